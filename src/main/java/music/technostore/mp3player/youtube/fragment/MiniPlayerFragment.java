/*
 * Shows a portrait mini player screen around a YouTube player view that it borrows from
 * YoutubePlayerManager rather than creating. It moves that view into its own container, sizes the
 * container to a 16:9 box, and mirrors playback in the title, artist, timers, seek bar,
 * play/pause, loop-mode and favourite controls. Player events arrive through one cached listener
 * that calls updatePlayState, updateProgress, updateDuration and updateSongInfo, while the
 * controls call back into the manager. onCreate must run before onCreateView, which uses the
 * window and host activity it stores, and onDestroyView tears down the listeners and subscriptions
 * that onCreateView set up.
 */
package music.technostore.mp3player.youtube.fragment;

import a.b.f_2;
import a.b.u;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.appthemeengine.ATEActivity;
import com.b.a.g_2;
import com.b.a.h.b.k;
import com.b.a.h.f;
import com.c.a.c.i;
import com.c.a.c.j;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zjs.glidetransform.BlurTransformation;
import com.zjs.glidetransform.ColorFilterTransformation;
import com.zjsoft.funnyad.effects.DensityUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import music.technostore.mp3player.R;
import music.technostore.mp3player.fragments.BaseFragment2;
import music.technostore.mp3player.fragments.CustomToast;
import music.technostore.mp3player.provider.PlaylistProvider;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.utils.ActivityLifecycleHelper;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.utils.DeviceUtils;
import music.technostore.mp3player.utils.Logger;
import music.technostore.mp3player.utils.ThemeHelper;
import music.technostore.mp3player.widgets.AnimatedPlayPauseDrawable;
import music.technostore.mp3player.widgets.PlayPauseButton;
import music.technostore.mp3player.youtube.activity.YoutubeQueueActivity;
import music.technostore.mp3player.youtube.model.VideoItem;
import music.technostore.mp3player.youtube.playback.YoutubePlayerManager;
import music.technostore.mp3player.youtube.helper.ThumbnailUrls;

import musicplayer.youtube.player.IFrameYouTubePlayerView;
import musicplayer.youtube.player.PlayerConstants;
import musicplayer.youtube.player.listener.TrackChangeAdapter;
import musicplayer.youtube.player.listener.TrackChangeListener;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class MiniPlayerFragment extends BaseFragment2 {
    @BindView(R.id.player_container)
    FrameLayout  player_container;
    @BindView(R.id.songtitle)
    TextView songtitle;
    @BindView(R.id.songartist)
    TextView songartist;
    @BindView(R.id.songduration)
    TextView songduration;
    @BindView(R.id.elapsedtime)
    TextView elapsedtime;
    @BindView(R.id.next)
    MaterialIconView next;
    @BindView(R.id.previous)
    MaterialIconView previous;
    @BindView(R.id.shuffle)
    ImageView shuffle;
    @BindView(R.id.playPauseFloating)
    FloatingActionButton playPauseFloating;
    @BindView(R.id.mPlayPause)
    PlayPauseButton mPlayPause;
    @BindView(R.id.fullscreen)
    ImageView fullscreenMode;
    @BindView(R.id.backgroundView)
    ImageView backgroundView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.music_favourite)
    ImageView favourite;
    @BindView(R.id.mProgress)
    SeekBar mProgress;
    @BindView(R.id.spin_kit)
    SpinKitView loadingView;

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView, after which the
     * bound view fields must not be touched.
     */
    Unbinder unbinder;
    String themeKey;
    /**
     * Shared player view obtained from YoutubePlayerManager, not owned here; only the listener
     * this fragment added is removed on destroy.
     */
    IFrameYouTubePlayerView playerView;
    /**
     * Read once in onCreate and used to tint the floating play/pause button background and the
     * seek bar.
     */
    int accentColor;
    /**
     * Drawable shown inside playPauseFloating; setupControls sets it without animation and
     * setPlaying switches it with animation.
     */
    AnimatedPlayPauseDrawable playPauseDrawable = new AnimatedPlayPauseDrawable();

    private Activity hostActivity;

    private Window window;
    private int sdkVersion;

    /**
     * Collects both seek bar subscriptions from bindSeekBar so onDestroyView can dispose them
     * together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * True while the user drags the seek bar; updateProgress reads it so player progress callbacks
     * do not move the thumb out from under the finger.
     */
    private boolean seeking;
    /**
     * Created lazily by getPlayerListener so the same instance is added to and later removed from
     * playerView.
     */
    private TrackChangeListener playerListener;
    /**
     * Non-null only while a resize is pending; adjustPlayerSize checks it to avoid a second
     * subscription, and the callback and onDestroyView both clear it.
     */
    private a.b.b.b_2 resizeSubscription;
    /**
     * Kept so onDestroyView can remove the exact listener registered with ActivityLifecycleHelper.
     */
    private ActivityLifecycleHelper.LifecycleListener sessionListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        sdkVersion = Build.VERSION.SDK_INT;

        // hostActivity and window are stored here because onCreateView uses both before anything
        // else sets them.
        hostActivity = getActivity();

        window = hostActivity.getWindow();

        super.onCreate(savedInstanceState);

        themeKey = ThemeHelper.getThemeKey(getActivity());
        accentColor = ThemeUtils.getAccentColor(getActivity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity =  getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mini_youtube, container, false);

        // Takes the window out of fullscreen mode while this screen is shown.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Binding must come before attachPlayerContainer and adjustPlayerSize, which both use the
        // bound player_container.
        unbinder = ButterKnife.bind(this, view);

        //只支持竖屏
        hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        playerView = YoutubePlayerManager.getInstance().getPlayerView(getActivity());
        // getPlayerListener returns the cached instance, the same object onDestroyView later
        // removes.
        playerView.addListener(getPlayerListener());

        //把播放器添加到当前的布局中
        attachPlayerContainer();
        // Called after the player is attached, so the resize applies to the container that now
        // holds the player.
        adjustPlayerSize();

        setupViews();
        registerSessionListener();

        return view;
    }

    /**
     * 将播放器添加进布局
     */
    private void attachPlayerContainer() {
        YoutubePlayerManager.getInstance().attachTo(player_container);

    }

    private void ensurePlayerAttached() {
        if (!isAdded() || player_container == null) return;
        // Attaches only when the container is empty, so a player view already inside is not added
        // a second time.
        if(player_container.getChildCount() < 1) {
            YoutubePlayerManager.getInstance().attachTo(player_container);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs a screen view each time the fragment starts.
        Analytics2.logScreen(getActivity(), "Online播放界面");
    }

    @Override
    public void onResume() {
        super.onResume();
        ensurePlayerAttached();
        ATEActivity.a(hostActivity);
    }

    private void adjustPlayerSize() {
        // Skipped while an earlier resize subscription is still pending.
        if (resizeSubscription == null) {

            resizeSubscription = com.c.a.b.b_2.b(player_container)
                    .b(30l, TimeUnit.MILLISECONDS)
                    .a(AndroidSchedulers.mainThread())
                    .a((object)->{
                        int desiredHeight;
                        int desiredWidth;

                        // The parent's measured size is used, so the numbers are only meaningful
                        // once layout has measured the parent; before that both would be zero.
                        RelativeLayout parent = (RelativeLayout) player_container.getParent();

                        int containerWidth = parent.getMeasuredWidth();
                        int containerHeight = parent.getMeasuredHeight();

                        // The player box starts at 85% of the parent's width and its full height,
                        // then one side is cut down to reach 16:9.
                        desiredWidth = (int) (containerWidth * 0.85f);
                        desiredHeight = containerHeight;

                        // Example: parent 1080x700 gives 918x700, ratio about 1.31, so the else
                        // branch sets height 918*9/16 = 516; parent 1080x400 gives 918x400, ratio
                        // about 2.30, so width becomes 400*16/9 = 711.
                        float widthHeightRatio = (desiredWidth * 1.0f) / (desiredHeight * 1.0f);

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)player_container.getLayoutParams();
                        // 16:9
                        if (widthHeightRatio > 1.7777777777777777) {
                            //屏幕框比较宽
                            desiredWidth = desiredHeight * 16 / 9;
                            // In the wide case the parent is pushed down 60dp and the player is
                            // anchored bottom-centre instead of centred in the parent.
                            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) parent.getLayoutParams();
                            params2.topMargin = DensityUtils.dpToPx(context, 60.0f);
                            params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        } else {
                            //屏幕上下比较宽
                            desiredHeight = desiredWidth * 9 / 16;
                        }
                        params.width = desiredWidth;
                        params.height = desiredHeight;

                        // Width and height come from integer arithmetic, so the ratio is 16:9 only
                        // to within a pixel.
                        player_container.setLayoutParams(params);

                        // The resize runs once: the subscription is ended and the field cleared,
                        // so a later adjustPlayerSize call can subscribe again.
                        resizeSubscription.a();
                        resizeSubscription = null;

                    }, (ex)->{
                        ThrowableExtension.printStackTrace(ex);
                    });
        }
    }

    /**
     * 设定所有的View
     */
    private void setupViews() {

        // Toolbar and controls are set up before state is pushed into them by the update calls
        // that follow.
        setupToolbar();

        setupControls();

        updateSongInfo();

        updatePlayState();

        updateProgress((int)playerView.getCurrentPosition());

        setupShuffleButton();

        bindSeekBar();

        // updateSongInfo already set the duration from the video item; while playing, the player's
        // own duration replaces it.
        if(playerView.isPlaying()) {
            updateDuration((int) playerView.getDuration());
        }
    }

    private void loadBackgroundArt() {
        // Loads the current video's default thumbnail as a blurred, colour-filtered background.
        VideoItem video = YoutubePlayerManager.getInstance().getCurrentVideo();
        g_2.b(context).a(ThumbnailUrls.getDefaultThumbnailUrl(video.getId()))//background change to youtube default thumbnail
                .a().a(new f<String, com.b.a.d.d.b.b_2>() {
                    @Override
                    public boolean a(Exception e, String model, k<com.b.a.d.d.b.b_2> target, boolean isFirstResource) {
                        // On load failure a bundled default image with the same blur and colour
                        // filter is shown instead, but only while the fragment is still added.
                        if (!isAdded()) return false;
                        g_2.b(context).a(music.technostore.mp3player.youtube.R.drawable.ic_music_default_big).a().a(
                        new com.b.a.d.d.a.d_2[]{new BlurTransformation(context, 8,4),
                        new ColorFilterTransformation(context, 0x77000000)}
                        ).d().a(backgroundView);
                        return false;
                    }

                    @Override
                    public boolean a(com.b.a.d.d.b.b_2 resource, String model, k<com.b.a.d.d.b.b_2> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .a(
                new com.b.a.d.d.a.d_2[]{new BlurTransformation(getActivity(), 8 , 1),
                new ColorFilterTransformation(context, 0x77000000)}
        ).d().a(backgroundView);
    }

    @OnClick(R.id.tv_watch_youtube)
    public void onDevelopWithYoutubeClicked() {
        // Click handlers return early once the fragment is detached, since they use the host
        // activity.
        if (!isAdded()) return;
        Analytics2.logEvent(hostActivity, "在线音乐播放界面点击情况", "在Youtube观看点击量");

        // The callback given to the dialog builder calls openInYoutube.
        new com.afollestad.materialdialogs.f.a_2(getActivity())
                .b(R.string.watch_video_on_youtube)
                .c(R.string.button_ok)
                .d(R.string.dialog_cancel)
                .a((dialog, which) -> openInYoutube()).c();

    }

    private void openInYoutube() {
        if (!isAdded()) return;
        VideoItem video = YoutubePlayerManager.getInstance().getCurrentVideo();
        // No current video means there is no id to build the watch URI from, so nothing opens.
        if (video == null) return;
        Analytics2.logEvent(hostActivity, "在线音乐播放界面点击情况", "在youtube观看跳转量");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(ThumbnailUrls.getWatchUri(video.getId()));

        // startActivity throws when no app handles the view intent; the exception is logged and
        // the screen stays as it is.
        try {
            getActivity().startActivity(intent);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    @OnClick(R.id.queue)
    public void onQueueClicked() {
        if (!isAdded()) return;
        Analytics2.logEvent(hostActivity, "在线音乐播放界面点击情况", "队列按钮点击量");
        getActivity().startActivity(new Intent(getActivity(), YoutubeQueueActivity.class));
    }

    private void setupShuffleButton() {
        // The icon and toast are refreshed after toggleLoopMode, so both show the new mode.
        shuffle.setOnClickListener(view->{
            Analytics2.logEvent(hostActivity, "在线音乐播放界面点击情况", "模式切换");
            YoutubePlayerManager.getInstance().toggleLoopMode();
            updateRepeatIcon();
            showRepeatMode();
        });
        // Sets the initial icon without waiting for a click.
        updateRepeatIcon();
    }

    private void showRepeatMode() {
        //show the selected mode
        int repeatMode = YoutubePlayerManager.getInstance().getLoopMode();
        String mode = "顺序";
        int text = R.string.repeat_order;
        // Mode 0 maps to loop, 3 to repeat one and 1 to shuffle; any other value keeps the order
        // defaults. mode is the analytics label and text is the toast string.
        switch (repeatMode) {
            case 0:
                //循环播放
                mode = "循环";
                text = R.string.repeat_loop;
                break;
            case 3:
                //单曲循环
                mode = "单曲循环";
                text = R.string.repeat_repeat;
                break;
            case 1:
                //随机播放
                mode = "随机";
                text = R.string.repeat_shuffle;
                break;
        }

        // A failing toast is caught so the analytics event below is still logged.
        try {
            CustomToast.makeText(getActivity(), getString(text), false,Toast.LENGTH_SHORT)
                    .show2();
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }

        Analytics2.logEvent(getActivity(), "Youtube全屏播放器点击情况", mode);
    }

    @OnClick(R.id.fullscreen)
    public void onFullscreenMode() {
        if (!isAdded()) return;
        Analytics2.logEvent(hostActivity, "在线音乐播放界面点击情况", "全屏点击量");

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        String tag = FullScreenPlayerFragment.class.getSimpleName();
        // Does nothing if a fullscreen fragment with this tag already exists, so repeated taps
        // don't stack copies.
        if (fragmentManager.findFragmentByTag(tag) == null) {
            //show the fullscreen
            FullScreenPlayerFragment fragment = new FullScreenPlayerFragment();
            try {
                // Replaces the host's R.id.container and adds to the back stack so Back returns
                // here; commitAllowingStateLoss avoids the exception a plain commit throws after
                // state has been saved.
                fragmentManager.beginTransaction().replace(R.id.container, fragment, tag)
                        .addToBackStack(tag).commitAllowingStateLoss();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }


    /**
     * 根据当前的播放音乐的相关信息设置信息
     */
    private void updateSongInfo() {
        //get the current video
        VideoItem video = YoutubePlayerManager.getInstance().getCurrentVideo();
        // With no current video the text views keep whatever they showed before.
        if (video == null) return;

        songtitle.setText(video.getTitle());
        songartist.setText(video.getArtist());
        loadBackgroundArt();

        // The duration from the video item may later be overwritten by onDurationChanged with the
        // player's value.
        updateDuration(video.getDuration());
        updateFavouriteState();
    }

    private void setupControls() {
        if (mPlayPause != null) {
            if (getActivity() != null) {
                mPlayPause.setColor(Color.WHITE);
            }
        }

        if (playPauseFloating != null) {
            // The white multiply filter is applied before the drawable is set on the button.
            playPauseDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            playPauseFloating.setImageDrawable(playPauseDrawable);
            // The initial state is shown without animation; later changes go through setPlaying,
            // which animates.
            if(playerView.isPlaying()) {
                playPauseDrawable.showPause(false);
            } else {
                playPauseDrawable.showPlay(false);
            }
        }

        if (playPauseFloating != null) {
            playPauseFloating.setBackgroundTintList(ColorStateList.valueOf(accentColor));
        }

        if (mProgress != null) {
            mProgress.getProgressDrawable().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
            mProgress.getThumb().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        }

        if (playPauseFloating != null) {
            playPauseFloating.setOnClickListener(view->{
                if (!isAdded()) return;
                Analytics2.logEvent(hostActivity, "在线音乐播放界面点击情况", "暂停/播放");
                // Only asks the manager to toggle; the icon changes when the player reports the
                // new state through onStateChanged.
                YoutubePlayerManager.getInstance().togglePlayPause();
            });
        }

        next.setOnClickListener(view-> {
            Analytics2.logEvent(hostActivity, "在线音乐播放界面点击情况", "下一曲");

            YoutubePlayerManager.getInstance().playNext();
        });

        previous.setOnClickListener(view-> {
            Analytics2.logEvent(hostActivity, "在线音乐播放界面点击情况", "上一曲");
            YoutubePlayerManager.getInstance().playPrevious();
        });
    }

    private void setupToolbar() {
        // Layouts without a toolbar skip action bar setup.
        if (toolbar == null) return;

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
    }

    private void bindSeekBar() {
        if (mProgress != null) {
            // One stream of seek bar events is shared by the two subscriptions below.
            f_2<com.c.a.c.f> seekEvents = com.c.a.c.d_2.a(mProgress)
                    .a(io.reactivex.BackpressureStrategy.LATEST)
                    .b(com.c.a.c.f.class)
                    .a(AndroidSchedulers.mainThread())
                    .g();

            disposables.add(seekEvents.a((a.b.e.f<com.c.a.c.f>) progressChangeEvent-> {
                // Events of class i set seeking and events of class j clear it; nothing else
                // changes the flag.
                if (progressChangeEvent instanceof i) {
                    seeking = true;
                } else if (progressChangeEvent instanceof j) {
                    seeking = false;
                }
            },(a.b.e.f<Throwable>) (e) -> {
                Logger.logError(getClass().getSimpleName(), "Error in seek change event", e);
            }));


            // The second subscription keeps class h events that pass h::c and passes each event's
            // b() value to seekTo.
            disposables.add(seekEvents.b(com.c.a.c.h.class)
                    .a((a.b.e.j<com.c.a.c.h>) com.c.a.c.h::c)
                    .b(15L, TimeUnit.MILLISECONDS)
                    .a(AndroidSchedulers.mainThread())
                    .a(progressChangeEvent->{
                        seekTo((float) progressChangeEvent.b());
                    },(e) -> {
                        Logger.logError(getClass().getSimpleName(), "Error receiving seekbar progress", e);
                    }));
        }
    }

    private void seekTo(float newPosition) {
        if (!isAdded()) return;
        // The elapsed text is updated at once instead of waiting for the next player progress
        // callback.
        playerView.seekTo(newPosition);
        updateElapsedTime((int)newPosition);
    }

    private void updatePlayState() {
        Log.d("YoutubePlayer", "Youtube player:" + playerView.isPlaying());
        if (!isAdded()) return;
        setPlaying(playerView.isPlaying());

        // While the player is loading, the spinner replaces the floating play/pause button;
        // otherwise the button is shown and the spinner hidden.
        if(playerView.isLoading()) {
            playPauseFloating.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }else {
            playPauseFloating.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Animates between the play and pause shapes; called by updatePlayState with the player's
     * current state.
     */
    public void setPlaying(boolean playing) {
        if (playing) {
            playPauseDrawable.showPause(true);
        } else {
            playPauseDrawable.showPlay(true);
        }
    }

    private void updateRepeatIcon() {
        // Uses the same mode numbers as showRepeatMode; an unknown mode shows the none icon.
        int repeatMode = YoutubePlayerManager.getInstance().getLoopMode();
        int repeatIcon = R.drawable.ic_order_loop_none;
        switch (repeatMode) {
            case 0:
                repeatIcon = R.drawable.ic_order_loop_all;
                break;
            case 3:
                repeatIcon = R.drawable.ic_order_loop_one;
                break;
            case 1:
                repeatIcon = R.drawable.ic_order_shuffle_all;
                break;
        }

        shuffle.setImageResource(repeatIcon);
        com.afollestad.appthemeengine.c.b_2.a(shuffle, Color.WHITE);
    }

    private void updateFavouriteState() {
        VideoItem video = YoutubePlayerManager.getInstance().getCurrentVideo();
        if (!isAdded() || favourite == null || video == null) return;

        // The favourite lookup runs on the io scheduler and the result is applied on the main
        // thread; isAdded is checked again because the fragment may detach in between.
        u.b(() -> {
            return PlaylistProvider.isFavourite(getActivity(), video.getId());
        }).b(Schedulers.io())
                .a(AndroidSchedulers.mainThread())
                .a((added) -> {
                    if (!isAdded()) return;
                    // A favourite gets the filled icon in the theme highlight colour; otherwise
                    // the outline icon in white.
                    if (added) {
                        favourite.setImageResource(R.drawable.ic_song_favourite_added);
                        favourite.setColorFilter(ThemeUtils.getHighlightColor(getActivity()));
                    } else {
                        favourite.setImageResource(R.drawable.ic_song_favourite_add);
                        favourite.setColorFilter(Color.WHITE);
                    }
                }, (e) -> {
                    ThrowableExtension.printStackTrace(e);
                });
    }

    @OnClick(R.id.music_favourite)
    public void onFavouriteClicked() {
        if (!isAdded()) return;
        VideoItem video = YoutubePlayerManager.getInstance().getCurrentVideo();
        if (video == null) return;

        // Reads the current state and flips it off the main thread. added only changes when
        // removal returns true or the add count is positive; for example, if a video is not a
        // favourite and the add returns 0, added stays false and the icon still shows add.
        u.b(() -> {
            boolean added = PlaylistProvider.isFavourite(getActivity(), video.getId());
            if (added) {
                Analytics2.logEvent(getActivity(), "在线音乐播放界面点击情况", "收藏/加入");
                if (PlaylistProvider.removeFromFavourites(video.getId(), PlaylistProvider.getFavouritesPlaylistId(getActivity()))) {
                    added = false;
                }
            } else {
                Analytics2.logEvent(getActivity(), "在线音乐播放界面点击情况", "收藏/取消");
                if ((PlaylistProvider.addToFavourites(PlaylistProvider.getFavouritesPlaylistId(getActivity()), Collections.singletonList(video.getId()))) > 0) {
                    added = true;
                }
            }
            return added;
        }).b(Schedulers.io())
                .a(AndroidSchedulers.mainThread())
                .a((added) -> {
                    if (!isAdded()) return;
                    if (added) {
                        favourite.setImageResource(R.drawable.ic_song_favourite_added);
                        favourite.setColorFilter(ThemeUtils.getHighlightColor(getActivity()));
                    } else {
                        favourite.setImageResource(R.drawable.ic_song_favourite_add);
                        favourite.setColorFilter(Color.WHITE);
                    }
                }, (e) -> {
                    ThrowableExtension.printStackTrace(e);
                });
    }

    private void updateProgress(int position) {
        // While dragging, the thumb is left alone but the elapsed text still follows the player.
        if (mProgress != null && !seeking) {
            mProgress.setProgress(position);
        }
        updateElapsedTime(position);
    }

    private void updateElapsedTime(int position) {
        if (elapsedtime != null) {
            elapsedtime.setText(DeviceUtils.formatTime((Context) getActivity(), (long) position));
        }
    }


    @Override
    public void onDestroyView() {
        // Listeners and subscriptions are removed before unbinding so no callback reaches the
        // views after they are released.
        playerView.removeListener(playerListener);
        ActivityLifecycleHelper.getInstance().removeListener(sessionListener);

        disposables.dispose();

        // Ends a resize that never ran, so its callback cannot touch the unbound container.
        if (resizeSubscription != null) {
            resizeSubscription.a();
            resizeSubscription = null;
        }

        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Creates the fragment without an arguments bundle; all state comes from YoutubePlayerManager.
     */
    public static MiniPlayerFragment newInstance() {
        MiniPlayerFragment fragment = new MiniPlayerFragment();
        return fragment;
    }

    public TrackChangeListener getPlayerListener() {
        // Built once and reused, so addListener and removeListener get the same object.
        if (playerListener == null) {
            playerListener = new TrackChangeAdapter() {

                @Override
                public void onStateChanged(PlayerConstants.PlayerState state) {
                    updatePlayState();
                }

                @Override
                public void onProgress(float position) {
                    updateProgress((int)position);
                }

                @Override
                public void onDurationChanged(float duration) {
                    // Reads the duration from playerView rather than from the callback argument.
                    updateDuration((int) playerView.getDuration());
                }

                @Override
                public void onVideoChanged(String videoId) {
                    // A new video refreshes title, artist, background, duration and favourite
                    // state through updateSongInfo.
                    updateSongInfo();
                }
            };
        }

        return playerListener;
    }

    private void updateDuration(int duration) {
        if (songduration != null) {
            songduration.setText(DeviceUtils.formatTime((Context) getActivity(), (long) duration));
        }

        if (mProgress != null) {
            // The seek bar max is the duration, in the same units as the positions given to
            // setProgress and seekTo; a duration of 240 puts a position of 120 at half the bar.
            mProgress.setMax(duration);
        }
    }

    private void registerSessionListener() {
        sessionListener = new ActivityLifecycleHelper.LifecycleListener() {
            @Override
            public void onPlayerForeground() {
                if (!isAdded()) return;
                // Re-attaches the player whenever the helper reports the player screen back in
                // front, as long as the fragment is added. The listener is removed in onDestroyView.
                attachPlayerContainer();
            }

            // The remaining three callbacks do nothing.
            @Override
            public void onPlayerBackground() {

            }

            @Override
            public void onAppBackground() {

            }

            @Override
            public void onAppForeground() {

            }
        };
        // Registered with the singleton helper; onDestroyView removes it with the same reference.
        ActivityLifecycleHelper.getInstance().addListener(sessionListener);
    }
}
