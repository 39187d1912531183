/*
 * Drives a now-playing screen: subclasses pick a layout through getLayoutId, and this base class
 * binds whichever of the optional views that layout contains, then keeps them in step with
 * playback. setupViews subscribes to the PlaybackPoller stream and to the play-state, song and
 * loading subjects of PlayerBroadcasts, and those callbacks update the progress bars, digit
 * clocks, titles, art, favourite and repeat icons. Clicks and seeks send PlaybackController calls
 * through the same CompositeDisposable, so onDestroyView can drop every pending result before the
 * views are unbound. Empty hook methods let subclasses react to art, playback and metadata
 * changes.
 */
package music.technostore.mp3player.nowplaying;

import a.b.f_2;
import a.b.u;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import android.widget.Toast;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.appthemeengine.ATEActivity;
import com.afollestad.appthemeengine.e_2;
import com.b.a.h.b.k;
import com.c.a.c.f;
import com.c.a.c.h;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import music.technostore.mp3player.PlaybackController;
import music.technostore.mp3player.R;
import music.technostore.mp3player.activities.BaseActivity;
import music.technostore.mp3player.adapters.QueueAdapter;
import music.technostore.mp3player.data.DataManager;
import music.technostore.mp3player.diffcallbacks.SongDiffCallback;
import music.technostore.mp3player.fragments.CustomToast;
import music.technostore.mp3player.helpers.RepeatMode;
import music.technostore.mp3player.listeners.FragmentVisibilityListener;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.provider.PlaylistProvider;
import music.technostore.mp3player.timely.TimelyView;
import music.technostore.mp3player.utils.ActivityThemer;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.utils.DeviceUtils;
import music.technostore.mp3player.utils.GestureController;
import music.technostore.mp3player.utils.Logger;
import music.technostore.mp3player.utils.PlaybackPoller;
import music.technostore.mp3player.utils.PlayerBroadcasts;
import music.technostore.mp3player.utils.ThemeHelper;
import music.technostore.mp3player.widgets.AnimatedPlayPauseDrawable;
import music.technostore.mp3player.widgets.CircularSeekBar;
import music.technostore.mp3player.widgets.PlayPauseButton;

import net.steamcrafted.materialiconlib.MaterialIconView;

public abstract class BaseNowplayingFragment extends Fragment implements FragmentVisibilityListener {

    /**
     * Holds every subscription made for the current view; onDestroyView uses clear() rather than
     * dispose(), which leaves the container usable when the fragment later inflates a new view.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set by the songSubject callback before it calls updateFavourite, which returns early while
     * this is still null.
     */
    protected Song currentSong;
    @BindView(R.id.album_art) ImageView albumart;
    @BindView(R.id.progress_bar) SeekBar mProgress;
    @BindView(R.id.progress_bar_circular) CircularSeekBar mCircularProgress;
    @BindView(R.id.playpause) PlayPauseButton mPlayPause;
    @BindView(R.id.song_title) TextView songtitle;
    @BindView(R.id.song_album) TextView songalbum;
    @BindView(R.id.song_artist) TextView songartist;
    @BindView(R.id.song_duration) TextView songduration;
    @BindView(R.id.duration_elapsed) TextView elapsedtime;
    @BindView(R.id.shuffle) ImageView shuffle;
    @BindView(R.id.album_art_recyclerview) RecyclerView recyclerView;
    @BindView(R.id.timelyView11) TimelyView timelyView11;
    @BindView(R.id.timelyView12) TimelyView timelyView12;
    @BindView(R.id.timelyView13) TimelyView timelyView13;
    @BindView(R.id.timelyView14) TimelyView timelyView14;
    @BindView(R.id.timelyView15) TimelyView timelyView15;
    @BindView(R.id.favourite_toggle) ImageView favourite;
    @BindView(R.id.next) MaterialIconView next;
    @BindView(R.id.previous) MaterialIconView previous;
    @BindView(R.id.playpause_toggle) FloatingActionButton playPauseFloating;
    @BindView(R.id.playpause_wrapper) View playPauseWrapper;
    @BindView(R.id.hour_colon) TextView hourColon;
    /**
     * Id of the song whose art was last requested; it is set before the image loads start, so a
     * failed load is not retried for the same song.
     */
    private double lastSongId;
    private Unbinder unbinder;
    QueueAdapter queueAdapter;
    String songTheme;
    int accentColor;
    GestureController gestureController;
    /**
     * True between the seek bar's com.c.a.c.i and com.c.a.c.j events; while it is set,
     * updateProgress leaves mProgress alone so polling does not pull the thumb away from the
     * user's finger.
     */
    private boolean isSeeking;
    /**
     * One drawable instance is reused by the floating button, so setFloatingPlaying and the click
     * handler animate the same object.
     */
    AnimatedPlayPauseDrawable playPauseDrawable = new AnimatedPlayPauseDrawable();
    /**
     * Last digit shown by each clock view, indexed 0 to 4 for timelyView11 to timelyView15; the -1
     * start means the first value set always differs and is animated in from -1.
     */
    int[] digits = {-1, -1, -1, -1, -1};
    /**
     * Chooses a digit layout from the length of the formatted text, which is built from whole
     * seconds (progress is divided by 1000).
     */
    private void showTime(long progress) {
        if (!isAdded() || timelyView11 == null) return;
        final String text = DeviceUtils.formatDuration(getActivity(), progress / 1000);
        // Four characters, e.g. "3:07": setMinuteTens gets 3, setMinuteOnes gets 0 and
        // setSecondOnes gets 7, so the last three clock views read 3, 0, 7.
        if (text.length() < 5) {
            // m:ss
            timelyView11.setVisibility(View.GONE);
            timelyView12.setVisibility(View.GONE);
            hourColon.setVisibility(View.GONE);
            setMinuteTens(text.charAt(0) - '0');
            setMinuteOnes(text.charAt(2) - '0');
            setSecondOnes(text.charAt(3) - '0');
        } else if (text.length() == 5) {
            // mm:ss
            timelyView11.setVisibility(View.GONE);
            hourColon.setVisibility(View.GONE);
            timelyView12.setVisibility(View.VISIBLE);
            // Five characters, e.g. "12:34": the digits go to setHourOnes, setMinuteTens,
            // setMinuteOnes and setSecondOnes, so timelyView12 to timelyView15 read 1, 2, 3, 4.
            setHourOnes(text.charAt(0) - '0');
            setMinuteTens(text.charAt(1) - '0');
            setMinuteOnes(text.charAt(3) - '0');
            setSecondOnes(text.charAt(4) - '0');
        } else {
            // Longer text keeps only its last seven characters; for "1:02:03" the digits read from
            // indices 0, 2, 3, 5 and 6 are 1, 0, 2, 0, 3, and the colons at indices 1 and 4 are
            // skipped.
            timelyView11.setVisibility(View.VISIBLE);
            timelyView12.setVisibility(View.VISIBLE);
            hourColon.setVisibility(View.VISIBLE);
            final String timeStr = text.length() > 7 ? text.substring(text.length() - 7) : text;
            setHourTens(timeStr.charAt(0) - '0');
            setHourOnes(timeStr.charAt(2) - '0');
            setMinuteTens(timeStr.charAt(3) - '0');
            setMinuteOnes(timeStr.charAt(5) - '0');
            setSecondOnes(timeStr.charAt(6) - '0');
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme key and accent are read once here, before the view exists, because setupViews uses
        // both while it builds the views.
        songTheme = ThemeHelper.getThemeKey(getActivity());
        accentColor = ThemeUtils.getAccentColor(getActivity());
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        View view = inflater.inflate(layoutId, container, false);
        // Every @BindView field stays null when the subclass layout lacks that id, which is why
        // nearly every method null-checks the view before using it.
        unbinder = ButterKnife.bind(this, view);
        setupViews(view);
        return view;
    }
    /**
     * Order matters here: queueAdapter is created before setupClickListeners runs, because that
     * method calls loadQueue, which diffs against queueAdapter.getQueue().
     */
    public void setupViews(View view) {
        // The toolbar is optional; when present it becomes the activity's support action bar, so
        // the host activity must be an AppCompatActivity.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
            // Pushes the toolbar down by the status bar height, so it is not drawn under the
            // status bar.
            params.topMargin = ActivityThemer.getStatusBarHeight(getActivity());
        }
        if (mPlayPause != null && getActivity() != null) {
            mPlayPause.setColor(Color.WHITE);
        }
        if (playPauseFloating != null) {
            // refreshColors tints this button with the accent color; the icon is black only when
            // e_2.h returns TRANSPARENT for songTheme and the accent is white, and white in every
            // other case.
            if (e_2.h(getActivity(), songTheme) != Color.TRANSPARENT || ThemeUtils.getAccentColor(getActivity()) != Color.WHITE) {
                playPauseDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            } else {
                playPauseDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
            }
            playPauseFloating.setImageDrawable(playPauseDrawable);
            // Starts in the current state without animating (false), so opening the screen does
            // not play a transition.
            if (PlayerBroadcasts.isPlaying) {
                playPauseDrawable.showPause(false);
            } else {
                playPauseDrawable.showPlay(false);
            }
        }
        if (mCircularProgress != null) {
            mCircularProgress.setCircleProgressColor(accentColor);
            mCircularProgress.setPointerColor(accentColor);
            mCircularProgress.setPointerHaloColor(accentColor);
        }
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Starts with an empty list; loadQueue later replaces it through a diff.
            queueAdapter = new QueueAdapter((AppCompatActivity) getActivity(), new ArrayList<Song>());
            recyclerView.setAdapter(queueAdapter);
        }
        // Every emission of the poller goes to updateProgress; an error is only logged.
        disposables.add(PlaybackPoller.getInstance()
                .getPollingObservable()
                .b(Schedulers.io())
                .a(AndroidSchedulers.mainThread())
                .a(
                        progress -> updateProgress(progress),
                        error -> Logger.error("BaseNowplayingFragment", "PlayerPresenter: Error refreshing time text", error))
        );
        // Called before the play-state and song subscriptions are added; the play/pause handlers
        // it installs read mPlayPause, which setPlayPauseState keeps in step with the playing
        // state.
        setupClickListeners();
        // On each play-state emission every visible queue row is rebound, so per-row state is
        // redrawn, and then both play/pause controls are synced to PlayerBroadcasts.isPlaying.
        disposables.add(PlayerBroadcasts.playStateSubject.a(io.reactivex.BackpressureStrategy.LATEST)
                .b()
                .a(AndroidSchedulers.mainThread())
                .a(o -> {
                    if (queueAdapter != null) {
                        queueAdapter.notifyItemRangeChanged(0, queueAdapter.getItemCount());
                    }
                    syncPlayState();
                }, error -> ThrowableExtension.printStackTrace(error))
        );
        // currentSong is assigned first because updateFavourite, called at the end of this
        // callback, reads it.
        disposables.add(PlayerBroadcasts.songSubject.a(io.reactivex.BackpressureStrategy.LATEST)
                .b()
                .a(AndroidSchedulers.mainThread())
                .a(song -> {
                    currentSong = song;
                    if (songtitle != null) {
                        songtitle.setText(song.title);
                        songtitle.setSelected(true);
                    }
                    if (songalbum != null) {
                        songalbum.setText(song.albumName);
                    }
                    if (songartist != null) {
                        songartist.setText(song.artistName);
                    }
                    // loadAlbumArt returns early when song.id equals lastSongId, so repeated
                    // emissions of the same song do not reload the art.
                    loadAlbumArt(song);
                    syncPlayState();
                    setDuration(song.duration);
                    updateFavourite();
                }, error -> ThrowableExtension.printStackTrace(error))
        );
        // While paused, the position is read once so the progress views start at the stored
        // position rather than at zero.
        if (!PlayerBroadcasts.isPlaying) {
            disposables.add(u.b(() -> PlaybackController.getPosition())
                    .b(Schedulers.single())
                    .a(AndroidSchedulers.mainThread())
                    .a(
                            progress -> updateProgress(progress),
                            error -> ThrowableExtension.printStackTrace(error))
            );
        }
        // The emitted value is ignored: any emission refreshes the repeat icon with a toast and
        // re-enables the shuffle view that its click handler disabled.
        disposables.add(PlayerBroadcasts.loadingSubject.a(AndroidSchedulers.mainThread())
                .a(
                        loading -> {
                            updateRepeatIcon(true);
                            if (shuffle != null) {
                                shuffle.setEnabled(true);
                            }
                        }, error -> ThrowableExtension.printStackTrace(error)
                )
        );
    }

    /**
     * Progress is in the same units as song.duration, which setDuration uses as both bars' max;
     * dividing by 1000 gives the seconds shown as text.
     */
    private void updateProgress(long progress) {
        // Only the linear bar respects isSeeking; the circular bar is always moved, and its
        // listener ignores changes that do not come from the user.
        if (mProgress != null && !isSeeking) {
            mProgress.setProgress((int) progress);
        }
        if (mCircularProgress != null) {
            mCircularProgress.setProgress((int) progress);
        }
        if (elapsedtime != null) {
            elapsedtime.setText(DeviceUtils.formatDuration(getActivity(), progress / 1000));
        }
        // The digit clock is drawn only when the layout has timelyView11, and showTime checks that
        // field again.
        if (timelyView11 != null) {
            showTime(progress);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The "dark_theme" preference defaults to false, so without a stored value the
        // "light_theme" key is passed.
        boolean night = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean("dark_theme", false);
        if (night) {
            com.afollestad.appthemeengine.a_2.a(this, "dark_theme");
        } else {
            com.afollestad.appthemeengine.a_2.a(this, "light_theme");
        }
        // Runs after the theme key is applied, so the accent read in refreshColors matches the
        // theme now in effect.
        refreshColors();
        ATEActivity.b(getActivity());
        ATEActivity.c(getActivity());
    }
    /**
     * Re-reads the accent and reapplies it to every accent-tinted view; the repeat and favourite
     * icons are refreshed too because their colors come from getIconColor or the accent.
     */
    private void refreshColors() {
        accentColor = ThemeUtils.getAccentColor(getActivity());
        if (playPauseFloating != null) {
            playPauseFloating.setBackgroundTintList(ColorStateList.valueOf(accentColor));
        }
        // Refreshes the repeat icon without a toast, since this is a color refresh and not a user
        // action.
        refreshShuffle();
        updateFavourite();
        if (mProgress != null) {
            mProgress.getProgressDrawable().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
            mProgress.getThumb().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        }
        if (mCircularProgress != null) {
            mCircularProgress.setCircleProgressColor(accentColor);
            mCircularProgress.setPointerColor(accentColor);
            mCircularProgress.setPointerHaloColor(accentColor);
        }
    }
    /**
     * Each handler checks isAdded first, because a click can arrive after the fragment has been
     * detached from its activity.
     */
    private void setupClickListeners() {
        // The queue is loaded only when the layout has a list; loadQueue dereferences
        // queueAdapter, which exists only in that case.
        if (recyclerView != null) {
            loadQueue();
        }
        setupSeekBar();
        // Logs an analytics event, calls PlaybackController.next with the single-thread scheduler
        // passed to the chain, and then calls the onPlaybackChanged hook on the main thread.
        if (next != null) {
            next.setOnClickListener(v -> {
                if (!isAdded()) return;
                Analytics2.logEvent(getActivity(), "\u5168\u5c4f\u64ad\u653e\u5668\u70b9\u51fb\u60c5\u51b5", "\u4e0b\u4e00\u66f2");
                disposables.add(a.b.b_2.a(() -> {
                    PlaybackController.next();
                }).b(Schedulers.single())
                        .a(AndroidSchedulers.mainThread())
                        .a(
                                () -> onPlaybackChanged(), error -> ThrowableExtension.printStackTrace(error))
                );
            });
        }
        if (previous != null) {
            // Mirrors the next handler; the activity and false go to PlaybackController.previous
            // as given.
            previous.setOnClickListener(v -> {
                if (!isAdded()) return;
                Analytics2.logEvent(getActivity(), "\u5168\u5c4f\u64ad\u653e\u5668\u70b9\u51fb\u60c5\u51b5", "\u4e0a\u4e00\u66f2");
                disposables.add(a.b.b_2.a(() -> {
                    PlaybackController.previous(getActivity(), false);
                }).b(Schedulers.single())
                        .a(AndroidSchedulers.mainThread())
                        .a(() -> onPlaybackChanged(), error -> ThrowableExtension.printStackTrace(error))
                );
            });
        }
        // Flips mPlayPause right away from its own state instead of waiting for the broadcast; a
        // later play-state emission goes through setPlayPauseState, which animates only if the
        // state still differs.
        if (playPauseWrapper != null) {
            playPauseWrapper.setOnClickListener(view -> {
                if (!isAdded()) return;
                if (!mPlayPause.isPlayed()) {
                    Analytics2.logEvent(getActivity(), "\u5168\u5c4f\u64ad\u653e\u5668\u70b9\u51fb\u60c5\u51b5", "\u64ad\u653e");
                    mPlayPause.setPlayed(true);
                    mPlayPause.animateToggle();
                } else {
                    Analytics2.logEvent(getActivity(), "\u5168\u5c4f\u64ad\u653e\u5668\u70b9\u51fb\u60c5\u51b5", "\u6682\u505c");
                    mPlayPause.setPlayed(false);
                    mPlayPause.animateToggle();
                }
                // After playOrPause completes, the whole adapter is rebound so row state follows
                // the new playing state.
                disposables.add(a.b.b_2.a(() -> {
                    PlaybackController.playOrPause();
                }).b(Schedulers.single())
                        .a(AndroidSchedulers.mainThread())
                        .a(() -> {
                            if (recyclerView != null && recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
                        }, error -> ThrowableExtension.printStackTrace(error)));
            } );
        }
        // The animation is chosen from PlayerBroadcasts.isPlaying before the call: when playing it
        // animates to the play icon, otherwise to the pause icon, and both animate (true).
        if (playPauseFloating != null) {
            playPauseFloating.setOnClickListener(view -> {
                if (!isAdded()) return;
                Analytics2.logEvent(getActivity(), "\u5168\u5c4f\u64ad\u653e\u5668\u70b9\u51fb\u60c5\u51b5",
                        PlayerBroadcasts.isPlaying ? "\u6682\u505c" : "\u64ad\u653e");
                if (PlayerBroadcasts.isPlaying) {
                    playPauseDrawable.showPlay(true);
                } else {
                    playPauseDrawable.showPause(true);
                }
                disposables.add(a.b.b_2.a(() -> {
                    PlaybackController.playOrPause();
                }).b(Schedulers.single())
                        .a(AndroidSchedulers.mainThread())
                        .a(() -> {
                            if (recyclerView != null && recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
                        }, error -> ThrowableExtension.printStackTrace(error)));
            });
        }
        // The shuffle view cycles the repeat mode rather than toggling shuffle; it is disabled on
        // click so taps cannot queue several cycles.
        if (shuffle != null) {
            shuffle.setOnClickListener(view -> {
                if (!isAdded()) return;
                shuffle.setEnabled(false);
                // On success true is handed to loadingSubject, and the subscription in setupViews
                // then shows the toast and re-enables the view; on error the view is re-enabled
                // here directly.
                disposables.add(a.b.b_2.a(() -> {
                    PlaybackController.cycleRepeatMode();
                }).b(Schedulers.single())
                        .a(AndroidSchedulers.mainThread())
                        .a(
                                () ->  PlayerBroadcasts.loadingSubject.a_(true) ,
                                error -> {
                                    ThrowableExtension.printStackTrace(error);
                                    shuffle.setEnabled(true);
                                })
                );
            });
        }
        // Sets the initial repeat icon without a toast.
        refreshShuffle();
    }
    public void refreshShuffle() {
        updateRepeatIcon(false);
    }
    /**
     * Reads the repeat mode with the single-thread scheduler, then sets the icon, tint and, when
     * displayToast is true, a toast and an analytics event.
     */
    public void updateRepeatIcon(final boolean displayToast) {
        if (!isAdded() || shuffle == null) return;
        disposables.add(u.b(() -> PlaybackController.getRepeatMode())
                .b(Schedulers.single())
                .a(AndroidSchedulers.mainThread())
                .a(repeatmode -> {
                    if (!isAdded()) return;
                    // MAX is folded into LOOP_ALL before the lookup, so it gets LOOP_ALL's icon,
                    // label and analytics value.
                    if (repeatmode == RepeatMode.MAX) repeatmode = RepeatMode.LOOP_ALL;
                    // repeatIcons has four entries indexed by ordinal, so its order must follow
                    // RepeatMode's declaration order, and every mode reaching this lookup needs an
                    // ordinal below 4.
                    shuffle.setImageResource(repeatIcons[repeatmode.ordinal()]);
                    int resource;
                    String mode;
                    // Any mode not listed, including the one the default branch is meant for, gets
                    // the order string and its analytics label.
                    switch (repeatmode) {
                        case SHUFFLE_ALL:
                            mode = "\u968f\u673a";
                            resource = R.string.repeat_shuffle;
                            break;
                        case LOOP_ALL:
                            mode = "\u5faa\u73af";
                            resource = R.string.repeat_loop;
                            break;
                        case LOOP_ONE:
                            mode = "\u5355\u66f2\u5faa\u73af";
                            resource = R.string.repeat_repeat;
                            break;
                        default:
                            mode = "\u987a\u5e8f";
                            resource = R.string.repeat_order;
                    }
                    // Tinted with getIconColor every time, since setImageResource replaces the
                    // drawable.
                    com.afollestad.appthemeengine.c.b_2.a(shuffle, getIconColor());
                    // A failure to show the toast is caught and logged, so the analytics event is
                    // still logged.
                    if (displayToast) {
                        try {
                            CustomToast.makeText(getActivity(), getString(resource), false, Toast.LENGTH_SHORT).show2();
                        } catch (Throwable e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        Analytics2.logEvent(getActivity(), "\u5168\u5c4f\u64ad\u653e\u5668\u70b9\u51fb\u60c5\u51b5", mode);
                    }
                }, error -> ThrowableExtension.printStackTrace(error)));
    }
    /**
     * Reads the favourite state on the io scheduler and sets the filled or outlined icon; filled
     * uses the accent color and outlined uses getIconColor.
     */
    public void updateFavourite() {
        if (!isAdded() ||  favourite == null || currentSong == null) return;
        // Keyed by currentSong.path, not by id.
        disposables.add(u.b(() -> PlaylistProvider.isFavourite(getActivity(), currentSong.path))
                .b(Schedulers.io())
                .a(AndroidSchedulers.mainThread())
                .a(added -> {
                    if (favourite == null) return;
                    if (added) {
                        favourite.setImageResource(R.drawable.ic_song_favourite_added);
                        favourite.setColorFilter(ThemeUtils.getAccentColor(getActivity()));
                    } else {
                        favourite.setImageResource(R.drawable.ic_song_favourite_add);
                        favourite.setColorFilter(getIconColor());
                    }
                }, error -> ThrowableExtension.printStackTrace(error)));
        // Re-installed on every call, so the newest listener replaces the previous one and always
        // acts on the current song.
        favourite.setOnClickListener(v -> {
            if (!isAdded()) return;
            // Checks and toggles the favourites playlist in one background call, and the result is
            // the state to draw.
            disposables.add(u.b(() -> {
                final long id = currentSong.id;
                final boolean isFavourite = PlaylistProvider.isFavourite(getActivity(), currentSong.path);
                // A successful remove returns false; if the remove fails, it falls through and
                // returns isFavourite (true), so the icon stays filled.
                if (isFavourite) {
                    Analytics2.logEvent(getActivity(), "\u5168\u5c4f\u64ad\u653e\u5668\u70b9\u51fb\u60c5\u51b5",
                            "\u6536\u85cf/\u52a0\u5165");
                    if (PlaylistProvider.removeFromPlaylist(
                            currentSong.path,
                            PlaylistProvider.getFavouritesPlaylistId(getActivity())
                    )) {
                        PlaybackController.notifyFavouritesChanged();
                        // notifyFavouritesChanged runs only when the playlist actually changed.
                        return false;
                    }
                } else {
                    Analytics2.logEvent(getActivity(), "\u5168\u5c4f\u64ad\u653e\u5668\u70b9\u51fb\u60c5\u51b5",
                            "\u6536\u85cf/\u53d6\u6d88");
                    // Adds a one-element list; a count of 0 means nothing was added, so the method
                    // falls through and returns false and the icon stays outlined.
                    int count = PlaylistProvider.addToPlaylist(
                            PlaylistProvider.getFavouritesPlaylistId(getActivity()),
                            java.util.Collections.singletonList(currentSong.path)
                    );
                    if (count > 0) {
                        PlaybackController.notifyFavouritesChanged();
                        return true;
                    }
                }
                // Reached only when the change failed, so the icon keeps its old state.
                return isFavourite;
            }).b(Schedulers.io())
                    .a(AndroidSchedulers.mainThread())
                    .a(added -> {
                        if (favourite == null) return;
                        if (added) {
                            favourite.setImageResource(R.drawable.ic_song_favourite_added);
                            favourite.setColorFilter(ThemeUtils.getAccentColor(getActivity()));
                        } else {
                            favourite.setImageResource(R.drawable.ic_song_favourite_add);
                            favourite.setColorFilter(getIconColor());
                        }
                    }, error -> ThrowableExtension.printStackTrace(error)));
        });
    }
    /**
     * Connects the linear bar through an event stream and the circular bar through a plain
     * listener; both send the user's position to seekTo.
     */
    private void setupSeekBar() {
        if (mProgress != null) {
            // The stream keeps only events of type f, uses the LATEST backpressure strategy and is
            // subscribed twice below.
            final f_2<f> seekStream = com.c.a.c.d_2.a(mProgress)
                    .a(io.reactivex.BackpressureStrategy.LATEST)
                    .b(f.class)
                    .a(AndroidSchedulers.mainThread())
                    .g();
            // The first subscription only tracks isSeeking from the com.c.a.c.i and com.c.a.c.j
            // event types.
            disposables.add(seekStream.a((a.b.e.f<f>) event -> {
                        if (event instanceof com.c.a.c.i) {
                            isSeeking = true;
                        } else if (event instanceof com.c.a.c.j) {
                            isSeeking = false;
                        }
                    }, (a.b.e.f<Throwable>) error -> Logger.error(getClass().getSimpleName(), "Error in seek change event", error))
            );
            // The second subscription takes h events that pass h::c and, after the 15 ms step,
            // seeks to event.b(), in the same units as the bar's max (the song duration).
            disposables.add(seekStream.b(h.class)
                    .a((a.b.e.j<h>) h::c)
                    .b(15, TimeUnit.MILLISECONDS)
                    .a(
                            event -> seekTo((long) event.b()),
                            error -> Logger.error(getClass().getSimpleName(), "Error receiving seekbar progress", error)
                    )
            );
        }
        // Only fromUser changes seek, so setProgress calls from updateProgress do not loop back
        // into a seek; every change during a drag issues its own seek.
        if (mCircularProgress != null) {
            mCircularProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                @Override
                public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        seekTo(progress);
                    }
                }
                @Override
                public void onStartTrackingTouch(CircularSeekBar seekBar) { }
                @Override
                public void onStopTrackingTouch(CircularSeekBar seekBar) { }
            });
        }
    }
    /**
     * Seeks with the single-thread scheduler, then updates the elapsed text and digit clock
     * straight away instead of waiting for the next poll.
     */
    private void seekTo(final long progress) {
        if (!isAdded()) return;
        disposables.add(a.b.b_2.a(() -> {
            PlaybackController.seek(progress);
        }).b(Schedulers.single())
                .a(AndroidSchedulers.mainThread())
                .a(
                        () -> {
                            // Converted to whole seconds for the text; showTime does its own
                            // division.
                            updateElapsedText((int) (progress / 1000));
                            showTime(progress);
                        }, error -> ThrowableExtension.printStackTrace(error)
                )
        );
    }
    /**
     * Takes seconds, unlike updateProgress, which takes the raw position.
     */
    private void updateElapsedText(int progress) {
        if (!isAdded()) return;
        if (elapsedtime != null) {
            elapsedtime.setText(DeviceUtils.formatDuration(getActivity(), progress));
        }
    }
    /**
     * Removes every listener this class installed and detaches the gesture controller; it runs
     * before unbind because it reads the bound view fields.
     */
    protected void releaseListeners() {
        if (mProgress != null) mProgress.setOnSeekBarChangeListener(null);
        if (mCircularProgress != null) mCircularProgress.setOnSeekBarChangeListener(null);
        if (playPauseWrapper != null) playPauseWrapper.setOnClickListener(null);
        if (playPauseFloating != null) playPauseFloating.setOnClickListener(null);
        if (next != null) next.setOnClickListener(null);
        if (previous != null) previous.setOnClickListener(null);
        if (shuffle != null) shuffle.setOnClickListener(null);
        if (favourite != null) favourite.setOnClickListener(null);
        // Nulled so a later setupFloatingHandler starts from a fresh controller.
        if (gestureController != null) {
            gestureController.detach();
            gestureController = null;
        }
    }
    /**
     * Disposing first stops pending callbacks from touching views that are about to be unbound;
     * unbind comes last because releaseListeners still needs the bound fields.
     */
    @Override
    public void onDestroyView() {
        disposables.clear();
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        unregisterBus();
        releaseListeners();
        // unbinder is set in onCreateView, so this assumes onCreateView completed.
        unbinder.unbind();
        super.onDestroyView();
    }
    /**
     * Both controls read the shared static PlayerBroadcasts.isPlaying, so they always agree with
     * each other.
     */
    private void syncPlayState() {
        if (mPlayPause != null) setPlayPauseState(PlayerBroadcasts.isPlaying);
        if (playPauseFloating != null) setFloatingPlaying(PlayerBroadcasts.isPlaying);
    }
    /**
     * duration is the same raw value polled progress uses, so it serves as both bars' max; for
     * example 215000 becomes the text for 215 seconds.
     */
    private void setDuration(int duration) {
        if (!isAdded()) return;
        if (mProgress != null) {
            mProgress.setMax(duration);
        }
        if (mCircularProgress != null) {
            mCircularProgress.setMax(duration);
        }
        if (songduration != null) {
            songduration.setText(DeviceUtils.formatDuration(getActivity(), duration/1000));
        }
    }
    /**
     * Runs two image requests for one song: a 128x128 bitmap handed to onAlbumArt, and a request
     * loaded into albumart with ic_music_default_big as its drawable.
     */
    private void loadAlbumArt(final Song song) {
        if (albumart != null){
            // Skips reloading when the song has not changed; lastSongId is updated only when
            // albumart exists.
            if (song.id == lastSongId) {
                return;
            }
            lastSongId = song.id;
            Context context = getActivity().getApplicationContext();
            // The application context is used for the requests instead of the activity.
            com.b.a.g_2.b(context)
                    .a(song)
                    .j()
                    .a()
                    .a(128, 128)
                    .a(new com.b.a.h.b.h<Bitmap>() {
                        @Override
                        public void b(Drawable placeholder) {
                            super.b(placeholder);
                        }
                        @Override
                        public void a(Bitmap bitmap, com.b.a.h.a.c_2<? super Bitmap> glideAnimation) {
                            if (!isAdded()) return;
                            onAlbumArt(bitmap);
                        }
                        // On failure the small default icon is loaded at the same 128x128 size and
                        // also handed to onAlbumArt, so subclasses still get a bitmap.
                        @Override
                        public void a(Exception e, Drawable errorDrawable) {
                            super.a(e, errorDrawable);
                            if (!isAdded()) return;
                            com.b.a.g_2.b(getActivity().getApplicationContext())
                                    .a(Integer.valueOf(R.drawable.ic_music_default_small))
                                    .j()
                                    .a(128, 128)
                                    .a(new com.b.a.h.b.h<Bitmap>() {
                                        @Override
                                        public void a(Bitmap bitmap, com.b.a.h.a.c_2<? super Bitmap> glideAnimation) {
                                            onAlbumArt(bitmap);
                                        }
                                    });
                        }
                    });
            // The listener only calls onAlbumArtFailed on an exception, and only while the
            // fragment is added.
            com.b.a.g_2.b(context)
                    .a(song)
                    .a()
                    .b(R.drawable.ic_music_default_big)
                    .a(new com.b.a.h.f<music.technostore.mp3player.glide.ArtSource, com.b.a.d.d.b.b_2>() {
                        @Override
                        public boolean a(Exception e, music.technostore.mp3player.glide.ArtSource model, k<com.b.a.d.d.b.b_2> target, boolean isFirstResource) {
                            if (!isAdded()) return false;
                            onAlbumArtFailed();
                            return false;
                        }
                        @Override
                        public boolean a(com.b.a.d.d.b.b_2 resource, music.technostore.mp3player.glide.ArtSource model, k<com.b.a.d.d.b.b_2> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .b(R.drawable.ic_music_default_big)
                    .d()
                    .a(albumart);
        }
    }
    /**
     * Subclass hook called when the albumart request fails.
     */
    protected void onAlbumArtFailed() { }
    /**
     * Builds the list in queue order; for a queue of ids [7, 3, 9], matching songs get ranks 0, 1
     * and 2 from indexOf and come out in that order.
     */
    public u<List<Song>> loadSongs() {
        return u.b(() -> {
            List<Long> currentPositionIds = new ArrayList<>();
            // Copied into a List<Long> so each library song can be matched by id and ranked by
            // indexOf; a repeated id ranks by its first position.
            long[] queue = PlaybackController.getQueue();
            for (long id : queue) {
                currentPositionIds.add(id);
            }
            // Only the queued songs, sorted in queue order
            return (List<Song>) DataManager.getInstance().getSongsFiltered(song -> com.a.a.j.a(currentPositionIds)
                    .c((com.a.a.a.j<Long>) id -> id.longValue() == song.id))
                    .e(songs -> com.a.a.j.a(songs).c((com.a.a.a.e_2<Song, Integer>) song -> currentPositionIds.indexOf(song.id)).c())
                    .f();
        })
                .b(Schedulers.single())
                .a(AndroidSchedulers.mainThread());
    }
    /**
     * Layout inflated by onCreateView; which of the bound ids it contains decides which features
     * this class turns on.
     */
    abstract int getLayoutId();
    /**
     * Subclass hook run on the main thread after a next or previous call completes.
     */
    public void onPlaybackChanged() {}
    /**
     * Receives the 128x128 bitmap, or the default small icon when loading fails.
     */
    public void onAlbumArt(Bitmap art) {}
    @Override
    public void onPlayStateChanged() {}
    @Override
    public void onMetaChanged() {}
    /**
     * Default tint for the repeat icon and the outlined favourite icon; subclasses may override
     * it.
     */
    protected int getIconColor() {
        return Color.WHITE;
    }
    /**
     * A non-empty result is diffed against the adapter's current queue using SongDiffCallback.
     */
    public void loadQueue() {
        if (!isAdded()) return;
        // An empty result is filtered out, so an empty queue never replaces the list.
        disposables.add(loadSongs()
                .a((a.b.e.j<List<Song>>) list -> list.size() > 0)
                .a(songs -> android.support.v4.g.j.a(songs, android.support.v7.d.c_2.a(new SongDiffCallback(songs, queueAdapter.getQueue()))))
                .a(
                        result -> {
                            // The new list goes into the adapter before the diff is applied to it,
                            // so the adapter already holds the new items when the change
                            // notifications arrive.
                            queueAdapter.setQueue(result.a);
                            result.b.a(queueAdapter);
                            scrollToCurrentSong();
                        }, error -> ThrowableExtension.printStackTrace(error)
                )
        );
    }
    private void scrollToCurrentSong() {
        disposables.add(u.b(() -> PlaybackController.getQueuePosition())
                .a((a.b.e.j<Integer>) position -> position > 1)
                .b(Schedulers.single())
                .a(AndroidSchedulers.mainThread())
                .a(
                        position -> {
                            // The view may be gone by the time the position arrives.
                            if (recyclerView == null) return;
                            // Leaves one row above the current song; for example, position 5
                            // scrolls to row 4, and positions 0 and 1 are filtered out, so no
                            // scroll happens.
                            recyclerView.scrollToPosition(position - 1);
                        }, error -> ThrowableExtension.printStackTrace(error)
                )
        );
    }
    /**
     * Animates only when the button's state differs from play, so repeated broadcasts of the same
     * state do not toggle it back and forth.
     */
    public void setPlayPauseState(boolean play) {
        if (play) {
            if (!mPlayPause.isPlayed()) {
                mPlayPause.setPlayed(true);
                mPlayPause.animateToggle();
            }
        } else {
            if (mPlayPause.isPlayed()) {
                mPlayPause.setPlayed(false);
                mPlayPause.animateToggle();
            }
        }
    }
    /**
     * Changes without animating; the click handler animates on its own before the broadcast
     * arrives.
     */
    public void setFloatingPlaying(boolean play) {
        if (play) {
            playPauseDrawable.showPause(false);
        } else {
            playPauseDrawable.showPlay(false);
        }
    }
    /**
     * Both listener callbacks reload the queue only when the layout has a list, since loadQueue
     * needs queueAdapter.
     */
    @Override
    public void onQueueChanged() {
        if (recyclerView != null) loadQueue();
    }
    @Override
    public void onPlaylistChanged() {
        if (recyclerView != null) loadQueue();
    }
    /**
     * Assumes the host activity is a BaseActivity; unregisterBus, called from onDestroyView, casts
     * the same way.
     */
    public void registerBus() {
        ((BaseActivity) getActivity()).addListener(this);
    }
    public void unregisterBus() {
        ((BaseActivity) getActivity()).removeListener(this);
    }
    /**
     * Each digit change animates for 400 ms from the old digit to the new one.
     */
    public void animateDigit(TimelyView timelyView, int start, int finish) {
        try {
            ObjectAnimator obj = timelyView.createAnimator(start, finish);
            obj.setDuration(400);
            obj.start();
        } catch (InvalidParameterException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
    /**
     * Each setter animates only when its digit changes and then stores it, so the clock animates
     * just the digits that moved from one tick to the next.
     */
    public void setHourTens(final int hourTens) {
        if (hourTens == digits[0]) return;
        animateDigit(timelyView11, digits[0], hourTens);
        digits[0] = hourTens;
    }
    public void setHourOnes(final int hourOnes) {
        if (hourOnes == digits[1]) return;
        animateDigit(timelyView12, digits[1], hourOnes);
        digits[1] = hourOnes;
    }
    public void setMinuteTens(final int minuteTens) {
        if (minuteTens == digits[2]) return;
        animateDigit(timelyView13, digits[2], minuteTens);
        digits[2] = minuteTens;
    }
    public void setMinuteOnes(final int minuteOnes) {
        if (minuteOnes == digits[3]) return;
        animateDigit(timelyView14, digits[3], minuteOnes);
        digits[3] = minuteOnes;
    }
    public void setSecondOnes(final int secondOnes) {
        if (secondOnes == digits[4]) return;
        animateDigit(timelyView15, digits[4], secondOnes);
        digits[4] = secondOnes;
    }
    /**
     * Gestures are attached only when enabled in AppPreferences; a swipe down finishes the host
     * activity, and releaseListeners detaches the controller.
     */
    protected void setupFloatingHandler(View view) {
        if (AppPreferences.getInstance(view.getContext()).isGesturesEnabled()) {
            gestureController = new GestureController() {
                @Override
                public void onSwipeDown() {
                    BaseNowplayingFragment.this.getActivity().finish();
                }
            };
            gestureController.attach(view);
        }
    }
    /**
     * Indexed by RepeatMode ordinal in updateRepeatIcon, so the order of these four drawables must
     * match the enum's order.
     */
    int[] repeatIcons = {R.drawable.ic_order_loop_all, R.drawable.ic_order_shuffle_all, R.drawable.ic_order_loop_none, R.drawable.ic_order_loop_one};
}
