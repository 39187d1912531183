/*
 * Runs a music player screen shown over the lock screen. It finishes at once unless the
 * lock-screen play preference is on and storage permission is held; otherwise it sets window
 * flags, binds the views and opens a drawer that covers the screen. Playback data reaches the
 * views through subscriptions kept in one CompositeDisposable: a position poller drives the seek
 * bar and position text, a song stream sets the title, duration and album art, and play-state and
 * broadcast streams refresh the icon. A ServiceHandler drives the clock and the slide prompt with
 * delayed messages, and onDestroy clears the subscriptions and the receiver.
 */
package music.technostore.mp3player.activities;

import a.b.f_2;
import a.b.u;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.appthemeengine.ATEActivity;
import com.c.a.c.d_2;
import com.c.a.c.f;
import com.c.a.c.h;
import com.c.a.c.i;
import com.c.a.c.j;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import music.technostore.mp3player.MusicService;
import music.technostore.mp3player.PlaybackController;
import music.technostore.mp3player.R;
import music.technostore.mp3player.helpers.ServiceHandler;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.threading.BackgroundExecutor;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.utils.BitmapUtils;
import music.technostore.mp3player.utils.DeviceUtils;
import music.technostore.mp3player.utils.Logger;
import music.technostore.mp3player.utils.PermissionHelper;
import music.technostore.mp3player.utils.PlaybackPoller;
import music.technostore.mp3player.utils.PlayerBroadcasts;
import music.technostore.mp3player.widgets.HighLightTextView;

/**
 * 锁屏时播放页面
 */
public class LockScreenActivity extends BaseNoThemeActivity implements DrawerLayout.DrawerListener, View.OnClickListener, ServiceHandler.Callback, HighLightTextView.HintListener {
    private static final String TAG = "LockScreenActivity";
    /**
     * Message codes dispatched in handleMessage; scheduleMessage and onPromptHidden check them so
     * that at most one message per code is pending.
     */
    private static final int UPDATE_CLOCK = 101;
    private static final int SHOW_SLIDE_PROMPT = 103;
    private static final int FINISH = 8192;
    DrawerLayout drawerLayout;
    View drawer;
    TextView timeText;
    TextView dateText;
    ImageView albumArtView;
    ImageView prevButton;
    ImageView playPauseButton;
    ImageView nextButton;
    ImageView popupMenuButton;
    TextView positionText;
    TextView durationText;
    TextView songTitleText;
    SeekBar progressSeekBar;
    ServiceHandler<LockScreenActivity> messageHandler;
    /**
     * Pixel width read in onCreate before setupViews, which uses it to make the drawer as wide as
     * the screen.
     */
    int screenWidth;
    /**
     * Non-null only while registered, so the null checks keep registration and unregistration
     * paired even if onCreate or onDestroy runs more than once.
     */
    private BroadcastReceiver userPresentReceiver;
    ImageView backgroundView;
    HighLightTextView slidePromptView;
    /**
     * Both formatters take the default locale at the time the activity is created, and only
     * updateClock uses them.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd", Locale.getDefault());
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Id of the song whose art was last requested; loadAlbumArt skips a song with the same id. The
     * field starts at 0, so a first song whose id is 0 is treated as already shown.
     */
    private long lastSongId;
    /**
     * Kept in a field so the callback in makeAlbumArtSquare can reach its own subscription; each
     * call also adds it to subscriptions.
     */
    a.b.b.b_2 artDisposable;
    /**
     * Set by the seek-event subscription in onCreate; while true, updateProgress leaves the bar's
     * progress alone and only updates the position text.
     */
    private boolean seeking;
    /**
     * Collects every Rx subscription made here, including the ones added per seek, so onDestroy
     * can dispose them with one clear call.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();
    private boolean playPauseRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return after finish keeps the rest of onCreate from touching windows and views on an
        // activity that is already finishing.
        if (!AppPreferences.getInstance(this).isScreenLockPlay()) {
            finish();
            return;
        }
        // Finishing here also happens before any view is bound, which is why onDestroy null-checks
        // the seek bar and the receiver.
        if (!PermissionHelper.hasStoragePermission(this)) {
            finish();
            return;
        }
        // 在锁屏之上显示并解除键盘锁
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // 设置全屏显示
        setupDisplayCutout();
        ATEActivity.b(this);
        // This window background stays until applyBlurredBackground swaps it for a transparent
        // drawable behind the blurred image.
        getWindow().setBackgroundDrawableResource(R.drawable.lock_screen_bg);
        setContentView(R.layout.activity_lock_screen_drawer);
        // Created before setupViews, because updateClock there schedules its first message on this
        // handler.
        messageHandler = new ServiceHandler<>(this);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Views must be bound before setupViews, which uses them without null checks.
        bindViews();
        setupViews();
        registerUserPresentReceiver();

//        设置Rx响应式监听播放位置
        subscriptions.add(PlaybackPoller.getInstance()
                .getPollingObservable()
                .b(Schedulers.io())
                .a(AndroidSchedulers.mainThread())
                .a(playbackPosition -> {
                    // Each polled position is passed to updateProgress; errors are logged and the
                    // activity keeps running.
                    updateProgress(playbackPosition);
                }, throwable -> {
                    Logger.error(TAG, "PlayerPresenter: Error refreshing time text", throwable);
                }));

        // 未在播放时读取一次当前播放位置
        if (!PlayerBroadcasts.isPlaying) {
            // Only when PlayerBroadcasts.isPlaying is false, the position is read once from
            // PlaybackController.getPosition with Schedulers.single() and handed to
            // updateProgress, so a paused song shows where it stopped.
            subscriptions.add(u.b(PlaybackController::getPosition)
                    .b(Schedulers.single())
                    .a(AndroidSchedulers.mainThread())
                    .a(this::updateProgress, e -> ThrowableExtension.printStackTrace(e)));
        }

        // 响应和设置进度条控件状态
        if (progressSeekBar != null) {
            // One stream of seek bar events is built here and subscribed twice below: once to
            // track the seeking flag and once to act on progress changes.
            f_2<f> seekEvents = d_2.a(progressSeekBar)
                    .a(io.reactivex.BackpressureStrategy.LATEST)
                    .b(f.class)
                    .a(AndroidSchedulers.mainThread())
                    .g();

            subscriptions.add(seekEvents
                    .a((a.b.e.f<f>) event -> {
                        // Events of class i set seeking and events of class j clear it; any other
                        // event leaves the flag unchanged.
                        if (event instanceof i) {
                            seeking = true;
                        } else if (event instanceof j) {
                            seeking = false;
                        }
                    }, (a.b.e.f<Throwable>) throwable -> {
                        Logger.error(getClass().getSimpleName(), "Error in seek change event", throwable);
                    }));
            // The second subscription keeps only h events that pass h::c, with a 15 millisecond
            // time argument, and turns each into a seek.
            subscriptions.add(
                    seekEvents
                            .b(h.class)
                            .a((a.b.e.j<h>) h::c)
                            .b(15, TimeUnit.MILLISECONDS)
                            .a(progress -> {
                                        // Every accepted change adds another subscription to
                                        // subscriptions: PlaybackController.seekTo runs with
                                        // Schedulers.single(), then the position text is set to
                                        // the same value, so the text follows the seek before the
                                        // next poll.
                                        subscriptions.add(a.b.b_2.a(() -> {
                                            PlaybackController.seekTo(progress.b());
                                        })
                                                .b(Schedulers.single())
                                                .a(AndroidSchedulers.mainThread())
                                                .a(() -> {
                                                    // The value is in milliseconds; for example 95000
                                                    // makes setPositionText show 95 seconds.
                                                    setPositionText(progress.b());
                                                }, e -> ThrowableExtension.printStackTrace(e))
                                        );

                                    }
                                    , throwable -> {
                                        Logger.error(getClass().getSimpleName(), "Error receiving seekbar progress", throwable);
                                    }

                            )
            );
        }

        // 底部播放暂停按钮的状态更改
        subscriptions.add(PlayerBroadcasts.playStateSubject
                .g()
                .a(AndroidSchedulers.mainThread())
                .a(ignore -> {
                    // The emitted value is ignored; the icon is redrawn from
                    // PlayerBroadcasts.isPlaying alone.
                    updatePlayPauseIcon();
                }, e -> {
                    ThrowableExtension.printStackTrace(e);
                }));
        // 监听播放和更改的状态
        observePlayerBroadcasts();
        observeCurrentSong();
        // Runs once for the first layout; loadAlbumArt calls it again for each new song.
        makeAlbumArtSquare();
    }

    /**
     * On Android P and later the window may extend into the short-edge display cutout and gets a
     * translucent status bar; any exception is printed and onCreate goes on.
     */
    private void setupDisplayCutout() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().setAttributes(attributes);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Builds a dialog with a confirm message, a cancel button and a turn-off button; the callback
     * given to the builder calls disableLockScreen.
     */
    private void showTurnOffDialog() {
        com.afollestad.materialdialogs.f.a_2 builder = new com.afollestad.materialdialogs.f.a_2(this);
        builder.a(R.string.lock_screen_disable_confirm)
                .b(R.string.enable_lock_screen_tip)
                .d(R.string.dialog_cancel)
                .c(R.string.lock_screen_turn_off)
                .a((materialDialog, which) -> {
                    disableLockScreen();
                });
        builder.c();
    }

    /**
     * Stores the disabled preference before finishing, so the preference check in onCreate ends
     * every later launch at once.
     */
    private void disableLockScreen() {
        Analytics2.logEvent(this, "\u9501\u5c4f\u64ad\u653e\u5668", "\u5173\u95ed\u9501\u5c4f");
        AppPreferences.getInstance(this).disableScreenLockPlay();
        finish();
    }

    /**
     * Registers the shared broadcast receivers and handles each intent by action: metadata and
     * play-state changes both go to onMetaChanged, refresh to onRefresh and playlist changes to
     * onPlaylistChanged; any other action is ignored.
     */
    private void observePlayerBroadcasts() {
        PlayerBroadcasts.registerReceivers();
        subscriptions.add(
                PlayerBroadcasts.intentSubject.a(io.reactivex.BackpressureStrategy.LATEST)
                        .a(AndroidSchedulers.mainThread())
                        .a(intent -> {
                            String action = intent.getAction();
                            if (action.equals("music.technostore.mp3player.metachanged")) {
                                onMetaChanged();
                            } else if (action.equals("music.technostore.mp3player.playstatechanged")) {
                                onMetaChanged();
                            } else if (action.equals("music.technostore.mp3player.refresh")) {
                                onRefresh();
                            } else if (action.equals("music.technostore.mp3player.playlistchanged")) {
                                onPlaylistChanged();
                            }
                        }
                        , throwable -> {
                            Logger.error(TAG, "PlayerPresenter: Error sending broadcast", throwable);
                        }));
    }

    private void startPlaybackService() {
        // The task, timed with a one-second argument on Schedulers.single(), starts MusicService
        // with the ui_recreated action only if PlayerBroadcasts.currentSong is still null at that
        // point.
        subscriptions.add(a.b.b_2.a(1, TimeUnit.SECONDS)
                .a(Schedulers.single())
                .a(() -> {
                    if (PlayerBroadcasts.currentSong == null) {
                        Intent serviceIntent = new Intent(this, MusicService.class);
                        serviceIntent.setAction("music.technostore.mp3player.ui_recreated");
                        // From Android O on, startForegroundService is used for the start; older
                        // releases use startService.
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            startForegroundService(serviceIntent);
                        } else {
                            startService(serviceIntent);
                        }
                    }
                }, e -> ThrowableExtension.printStackTrace(e)));

    }

    /**
     * Positions are in milliseconds and formatTime gets seconds; integer division drops the rest,
     * so both 95000 and 95999 show as 95 seconds.
     */
    private void setPositionText(int position) {
        positionText.setText(DeviceUtils.formatTime(this, position / 1000));
    }

    /**
     * Registers at most once; the receiver finishes the activity when the app's user_present
     * action arrives.
     */
    private void registerUserPresentReceiver() {
        if (userPresentReceiver == null) {
            userPresentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    finish();
                }
            };
            registerReceiver(userPresentReceiver, new IntentFilter("music.technostore.mp3player.user_present"));
        }
    }

    private void unregisterUserPresentReceiver() {
        if (userPresentReceiver != null) {
            unregisterReceiver(userPresentReceiver);
            userPresentReceiver = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics2.logScreen(this, "\u9501\u5c4f\u64ad\u653e\u9875\u9762");
    }

    @Override
    protected void onDestroy() {
        // clear disposes every subscription, including the per-seek ones, and leaves the container
        // usable.
        super.onDestroy();

        //Remove subscriptions and listeners
        subscriptions.clear();
        if (progressSeekBar != null)
            progressSeekBar.setOnTouchListener(null);
        seekTouchListener = null;
        unregisterUserPresentReceiver();
    }

    private void bindViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer = findViewById(R.id.drawer);
        timeText = (TextView) findViewById(R.id.tv_time);
        dateText = (TextView) findViewById(R.id.tv_date);
        albumArtView = (ImageView) findViewById(R.id.iv_album_art);
        songTitleText = (TextView) findViewById(R.id.tv_song_title);
        prevButton = (ImageView) findViewById(R.id.iv_btn_pre);
        playPauseButton = (ImageView) findViewById(R.id.iv_btn_play_pause);
        nextButton = (ImageView) findViewById(R.id.iv_btn_next);
        positionText = (TextView) findViewById(R.id.tv_song_position);
        durationText = (TextView) findViewById(R.id.tv_song_duration);
        progressSeekBar = (SeekBar) findViewById(R.id.sb_song_progress);
        slidePromptView = (HighLightTextView) findViewById(R.id.htv_slide_prompt);
        popupMenuButton = (ImageView) findViewById(R.id.iv_popup_menu);
        backgroundView = (ImageView) findViewById(R.id.iv_bg);
    }

    /**
     * The drawer starts open at the end edge, so the player is visible at once and closing it is
     * the unlock gesture.
     */
    private void setupViews() {
        //让抽屉右侧滑出
        drawerLayout.openDrawer(Gravity.END);
        drawerLayout.addDrawerListener(this);
        // The existing layout params object is edited in place, so the drawer takes the full
        // screen width at the next layout pass.
        drawer.getLayoutParams().width = screenWidth;
        playPauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        popupMenuButton.setOnClickListener(this);
        // seekTouchListener is declared further down, but as a field initializer it is already
        // assigned by the time onCreate runs.
        progressSeekBar.setOnTouchListener(seekTouchListener);
        progressSeekBar.setThumb(android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_lock_progress, null));
        songTitleText.setText("");
        //提示文字左侧的滑动图标
        slidePromptView.setCompoundDrawablesWithIntrinsicBounds(android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_lock_slide, null), null, null, null);
        // 显示/隐藏解锁的提示信息
        showSlidePrompt();
        // 每500毫秒更新一次时间
        updateClock();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    /**
     * Closing the drawer by sliding is the unlock action: it logs, hides the prompt and finishes
     * the activity. The other drawer callbacks do nothing.
     */
    @Override
    public void onDrawerClosed(View drawerView) {
        Analytics2.logEvent(this, "\u9501\u5c4f\u64ad\u653e\u5668", "Slide to unlock");
        slidePromptView.hide();
        finish();
    }

    /**
     * Once the base class reports the service connection, startPlaybackService schedules a service
     * start for the case that no song is known yet.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        startPlaybackService();
    }

    @Override
    public void onMetaChanged() {
        super.onMetaChanged();
    }

    /**
     * UPDATE_CLOCK re-runs updateClock, which schedules the next tick, so the clock keeps
     * refreshing every 500 ms for as long as the handler delivers messages.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case UPDATE_CLOCK:
                updateClock();
                break;
            case FINISH:
                finish();
                break;
            case SHOW_SLIDE_PROMPT:
                showSlidePrompt();
                break;
        }
    }

    /**
     * Posts only if no message with that code is pending; for example, a second updateClock call
     * 100 ms after the first finds UPDATE_CLOCK queued and adds nothing, so two clock loops never
     * run side by side.
     */
    private void scheduleMessage(int type, long delay) {
        if (!messageHandler.hasMessages(type)) {
            messageHandler.sendEmptyMessageDelayed(type, delay);
        }
    }

    private void updateClock() {
        Date time = new Date();
        dateText.setText(dateFormat.format(time));
        timeText.setText(timeFormat.format(time));
        scheduleMessage(UPDATE_CLOCK, 500);
    }

    /**
     * The bar's max is the song duration in milliseconds, so the position is used in the same
     * unit; the int cast holds up to about 24.8 days. A position of 125000 shows as 125 seconds.
     */
    private void updateProgress(long currentPosition) {
        if (progressSeekBar != null) {
            if (!seeking) {
                progressSeekBar.setProgress((int) currentPosition);
            }
            positionText.setText(DeviceUtils.formatTime(this, currentPosition / 1000));
        }
    }

    private void showSlidePrompt() {
        // Passing this as the listener makes onPromptHidden fire when the prompt hides, which
        // restarts the prompt loop.
        slidePromptView.show(HighLightTextView.Direction.RIGHT, this);
    }

    @Override
    public void onPromptHidden() {
        // The prompt is shown again 800 ms after it hides, which keeps it cycling; the pending
        // check stops re-shows from piling up.
        if (!messageHandler.hasMessages(SHOW_SLIDE_PROMPT)) {
            messageHandler.sendEmptyMessageDelayed(SHOW_SLIDE_PROMPT, 800);
        }
    }

    /*更新播放和暂停按钮的状态*/
    private void updatePlayPauseIcon() {
        if (PlayerBroadcasts.isPlaying) {
            playPauseButton.setImageResource(R.drawable.ic_lock_pause);
        } else {
            playPauseButton.setImageResource(R.drawable.ic_lock_play);
        }
    }

    // 观察当前音乐播放并设置相应的View控件
    private void observeCurrentSong() {
        subscriptions.add(
                PlayerBroadcasts.songSubject
                        .a(io.reactivex.BackpressureStrategy.LATEST)
                        .b()
                        .a(AndroidSchedulers.mainThread())
                        .a(song -> {
                            loadAlbumArt(song);
                            updatePlayPauseIcon();
                            // The line reads as title, a dash, then the artist, with <unknown>
                            // when the artist is null or empty, for example "Song - <unknown>".
                            StringBuilder builder = new StringBuilder(song.title).append(" - ").append(TextUtils.isEmpty(song.artist) ? "<unknown>" : song.artist);
                            songTitleText.setText(builder.toString());
                            // The duration in milliseconds is divided by 1000 for the text and
                            // used whole as the seek bar max, so progress and max share one unit.
                            long duration = song.duration;
                            durationText.setText(DeviceUtils.formatTime(this, duration / 1000));
                            progressSeekBar.setMax((int) duration);
                        }, e -> {
                            ThrowableExtension.printStackTrace(e);
                        }));
    }

    // 专辑图片加载进来
    private void loadAlbumArt(Song song) {
        // Don't load again if showing art of the same song
        if (song.id == lastSongId) return;
        // The id is recorded before loading, so the same song is not requested again on later
        // emissions, even if this load fails.
        lastSongId = song.id;
        com.b.a.g_2.b(getApplicationContext())
                .a(song)
                .b(R.drawable.ic_music_default_big)
                .a((ImageView) findViewById(R.id.iv_album_art));

        // 设置图片的尺寸
        makeAlbumArtSquare();

        // 设置背景,如果不能获取音乐图片的话直接显示默认的图标
        com.b.a.g_2.a(this)
                .a(song)
                .j()
                .a()
                .a(128, 128)
                .a(new com.b.a.h.b.h<Bitmap>() {
                    @Override
                    public void b(Drawable errorDrawable) {
                        super.b(errorDrawable);
                    }

                    @Override
                    public void a(Bitmap resource, com.b.a.h.a.c_2<? super Bitmap> glideAnimation) {
                        // A loaded bitmap of the song's art becomes the blurred background.
                        applyBlurredBackground(resource);
                    }

                    @Override
                    public void a(Exception e, Drawable errorDrawable) {
                        // If the song's art cannot be loaded, the default drawable is loaded as a
                        // bitmap and blurred the same way, so a song without art still gets a
                        // background.
                        super.a(e, errorDrawable);
                        com.b.a.g_2.b(getApplicationContext())
                                .a(Integer.valueOf(R.drawable.ic_music_default_big))
                                .j()
                                .a(new com.b.a.h.b.h<Bitmap>() {
                                    @Override
                                    public void a(Bitmap resource, com.b.a.h.a.c_2<? super Bitmap> glideAnimation) {
                                        applyBlurredBackground(resource);
                                    }
                                });
                    }
                });
    }

    // 加载模糊的背景图片
    private void applyBlurredBackground(final Bitmap icon) {
        // The blur runs with Schedulers.io(); the result replaces backgroundView's image, and the
        // window's first background is made transparent so it no longer covers the view.
        subscriptions.add(u.b(() -> {
            return BitmapUtils.blur(icon, this, 2, 25, 0x44000000);
        }).b(Schedulers.io())
                .a(AndroidSchedulers.mainThread())
                .a(backgroundDrawable -> {
                    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    backgroundView.setImageDrawable(backgroundDrawable);
                }, e -> ThrowableExtension.printStackTrace(e)));
    }

    /**
     * Watches albumArtView with a 30 millisecond time argument and on each signal shrinks the art
     * to a square of its parent's smaller side: a parent measured at 1080 by 900 gives 900 by 900.
     * Once the parent is square, a() is called on artDisposable and no resize is done.
     */
    private void makeAlbumArtSquare() {
        artDisposable = com.c.a.b.b_2.b(albumArtView)
                .b(30, TimeUnit.MILLISECONDS)
                .a(AndroidSchedulers.mainThread())
                .a(ignore -> {
                    FrameLayout albumArtLayout = (FrameLayout) albumArtView.getParent();
                    int width = albumArtLayout.getMeasuredWidth();
                    int height = albumArtLayout.getMeasuredHeight();
                    if (width == height) {
                        artDisposable.a();
                        return;
                    }
                    width = Math.min(width, height);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) albumArtView.getLayoutParams();
                    layoutParams.width = layoutParams.height = width;
                    albumArtView.setLayoutParams(layoutParams);

                }, e -> {
                    ThrowableExtension.printStackTrace(e);
                });
        subscriptions.add(artDisposable);
    }

    @Override
    public void onClick(View clickedView) {
        // Next runs on the calling thread, while previous and play/pause go through
        // BackgroundExecutor. The icon is not changed here; it is redrawn when the play-state
        // stream emits.
        switch (clickedView.getId()) {
            case R.id.iv_btn_next:
                Analytics2.logEvent(this, "\u9501\u5c4f\u64ad\u653e\u5668", "\u4e0b\u4e00\u66f2");
                PlaybackController.playNext(this);
                break;
            case R.id.iv_btn_pre:
                Analytics2.logEvent(this, "\u9501\u5c4f\u64ad\u653e\u5668", "\u4e0a\u4e00\u66f2");
                BackgroundExecutor.execute(() -> {
                    PlaybackController.playPrevious(this, true);
                });
                break;
            case R.id.iv_btn_play_pause:
                // The logged event follows the state before the toggle.
                if (PlayerBroadcasts.isPlaying) {
                    Analytics2.logEvent(this, "\u9501\u5c4f\u64ad\u653e\u5668", "\u6682\u505c");
                } else {
                    Analytics2.logEvent(this, "\u9501\u5c4f\u64ad\u653e\u5668", "\u64ad\u653e");
                }
                playPauseRequested = true;
                BackgroundExecutor.execute(() -> {
                    PlaybackController.togglePlayPause();
                });
                break;
            case R.id.iv_popup_menu:
                Analytics2.logEvent(this, "\u9501\u5c4f\u64ad\u653e\u5668", "\u66f4\u591a");
                showTurnOffDialog();
                break;
        }
    }

    /**
     * On press, the parent is told not to intercept, so the drawer does not take a drag on the bar
     * as a slide to unlock; on release, interception is allowed again. The event still goes to the
     * bar's own onTouchEvent, and returning true consumes it.
     */
    private View.OnTouchListener seekTouchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
            v.onTouchEvent(event);
            return true;
        }
    };
}
