/*
 * Shows the current song, its progress and its play state in the panel, and sends the user's taps
 * to the player. onCreateView wires the listeners, then subscribes to the position poller and the
 * song and play-state streams, all delivered on the main thread. Player commands run on the io
 * scheduler through runInBackground and are kept in their own container. onDestroyView clears both
 * containers and unbinds the views, and the callbacks check for unbound views before touching
 * them.
 */
package music.technostore.mp3player.subfragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import music.technostore.mp3player.PlaybackController;
import music.technostore.mp3player.R;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.utils.Navigator;
import music.technostore.mp3player.utils.PlaybackPoller;
import music.technostore.mp3player.utils.PlayerBroadcasts;
import music.technostore.mp3player.widgets.PlayPauseButton;

import net.steamcrafted.materialiconlib.MaterialIconView;

/**
 * The player in the sliding panel of the main screen. Its top strip (shown while the panel is
 * collapsed) has the art, title, artist, a play/pause button, the queue button and a thin progress
 * bar; the rest (shown as the panel opens) has the title and artist again over the blurred art, a
 * seek bar, and previous, play/pause and next. Tapping the strip opens the now-playing screen.
 */
public class QuickControlsFragment extends Fragment {

    View topContainer;
    View quickControlFrame;
    ProgressBar mProgress;
    SeekBar mSeekBar;
    PlayPauseButton mPlayPauseExpanded;
    ImageView mPlayPause;
    TextView mTitle;
    TextView mTitleExpanded;
    TextView mArtist;
    TextView mArtistExpanded;
    ImageView mAlbumArt;
    ImageView mBlurredArt;
    ImageView mPlayQueue;
    View playPauseWrapperExpanded;
    MaterialIconView previous;
    MaterialIconView next;

    private Unbinder unbinder;
    /**
     * These are the view's stream subscriptions; they are cleared in onDestroyView and filled
     * again by the next onCreateView.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /** Player commands sent off the main thread. */
    private final CompositeDisposable commands = new CompositeDisposable();
    /**
     * -1 means no art has been loaded for this view yet, so the first song always loads its art.
     */
    private long lastSongId = -1;
    /** True while the user holds the seek bar, so polled positions don't move it under the finger. */
    private boolean seeking;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playback_controls, container, false);
        // The unbinder is kept so onDestroyView can release the views.
        unbinder = ButterKnife.bind(this, view);
        setupClickListeners();
        subscribe();
        return view;
    }

    private void setupClickListeners() {
        topContainer.setOnClickListener(v -> {
            // This guards against taps after the fragment has left its activity, when getActivity
            // would give null.
            if (!isAdded()) return;
            Navigator.startNowPlaying(getActivity(), false);
        });
        mPlayPause.setOnClickListener(v -> playOrPause());
        playPauseWrapperExpanded.setOnClickListener(v -> {
            // Flipped at once; the play-state event that follows then finds it already right.
            mPlayPauseExpanded.setPlayed(!mPlayPauseExpanded.isPlayed());
            mPlayPauseExpanded.animateToggle();
            playOrPause();
        });
        next.setOnClickListener(v -> runInBackground(PlaybackController::next));
        previous.setOnClickListener(v -> {
            if (!isAdded()) return;
            // The context is read on the main thread while the fragment is attached, because by
            // the time the background action runs it may no longer be.
            android.content.Context context = getActivity();
            runInBackground(() -> PlaybackController.previous(context, false));
        });
        mPlayQueue.setOnClickListener(v -> {
            if (!isAdded()) return;
            startActivity(Navigator.queueIntent(getActivity()));
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                // The thin bar is set at once; the seek itself runs off the main thread.
                final long position = seekBar.getProgress();
                mProgress.setProgress((int) position);
                runInBackground(() -> PlaybackController.seek(position));
            }
        });
    }

    private void playOrPause() {
        runInBackground(PlaybackController::playOrPause);
    }

    private void runInBackground(io.reactivex.functions.Action action) {
        // Errors are only printed. Holding the task in commands lets onDestroyView dispose any
        // that are still pending.
        commands.add(Completable.fromAction(action)
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, Throwable::printStackTrace));
    }

    private void subscribe() {
        // Positions are in milliseconds, as is the song duration both bars take as their max.
        disposables.add(PlaybackPoller.getInstance()
                .getPollingObservable()
                .b(Schedulers.io())
                .a(AndroidSchedulers.mainThread())
                .a(position -> updateProgress(position),
                        error -> ThrowableExtension.printStackTrace(error)));
        disposables.add(PlayerBroadcasts.songSubject.a(io.reactivex.BackpressureStrategy.LATEST)
                .b()
                .a(AndroidSchedulers.mainThread())
                .a(song -> {
                    // A song change can come with a new play state, so the buttons are synced as
                    // well.
                    showSong(song);
                    syncPlayState();
                }, error -> ThrowableExtension.printStackTrace(error)));
        disposables.add(PlayerBroadcasts.playStateSubject.a(io.reactivex.BackpressureStrategy.LATEST)
                .b()
                .a(AndroidSchedulers.mainThread())
                .a(o -> syncPlayState(), error -> ThrowableExtension.printStackTrace(error)));
        // While paused nothing is polled, so the position is read once.
        if (!PlayerBroadcasts.isPlaying) {
            disposables.add(a.b.u.b(() -> PlaybackController.getPosition())
                    .b(Schedulers.single())
                    .a(AndroidSchedulers.mainThread())
                    .a(position -> updateProgress(position),
                            error -> ThrowableExtension.printStackTrace(error)));
        }
        // The song known at subscribe time is shown at once, without waiting for the next event.
        if (PlayerBroadcasts.currentSong != null) {
            showSong(PlayerBroadcasts.currentSong);
        }
        // The buttons are set from the current flag, since no play-state event may arrive for a
        // while.
        syncPlayState();
    }

    private void updateProgress(long position) {
        // The check returns early once the views are unbound.
        if (mProgress == null) return;
        mProgress.setProgress((int) position);
        // While the finger holds the seek bar only the thin bar follows playback, and
        // onStopTrackingTouch sets both bars from the chosen point.
        if (!seeking) {
            mSeekBar.setProgress((int) position);
        }
    }

    private void showSong(Song song) {
        if (mTitle == null || song == null) return;
        mTitle.setText(song.title);
        mTitleExpanded.setText(song.title);
        // Selection lets a marquee title scroll.
        mTitleExpanded.setSelected(true);
        mArtist.setText(song.artistName);
        mArtistExpanded.setText(song.artistName);
        mProgress.setMax(song.duration);
        mSeekBar.setMax(song.duration);
        // Art is fetched only when the song id changes, so the same song reported again, for
        // instance after a pause, is not reloaded.
        if (song.id != lastSongId) {
            lastSongId = song.id;
            loadArt(song);
        }
    }

    private void loadArt(Song song) {
        Glide.with(this)
                .load(song)
                .asBitmap()
                .placeholder(R.drawable.ic_music_default_small)
                .error(R.drawable.ic_music_default_small)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The load can finish after the view is destroyed, and then nothing is
                        // drawn.
                        if (mAlbumArt == null) return;
                        mAlbumArt.setImageBitmap(bitmap);
                        mBlurredArt.setImageBitmap(blur(bitmap));
                    }

                    @Override
                    public void onLoadFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
                        if (mAlbumArt == null) return;
                        mAlbumArt.setImageResource(R.drawable.ic_music_default_small);
                        mBlurredArt.setImageDrawable(null);
                    }
                });
    }

    /**
     * A cheap blur: the art shrunk to a few pixels and scaled back up with filtering.
     */
    private static Bitmap blur(Bitmap source) {
        // A 512x512 image shrinks to 32x32 and comes back at 256x256. The max keeps sides under 16
        // px, which would become 0, at 1.
        int width = Math.max(1, source.getWidth() / 16);
        int height = Math.max(1, source.getHeight() / 16);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        return Bitmap.createScaledBitmap(small, width * 8, height * 8, true);
    }

    private void syncPlayState() {
        if (mPlayPause == null) return;
        boolean playing = PlayerBroadcasts.isPlaying;
        mPlayPause.setImageResource(playing ? R.drawable.icon_pause_vector : R.drawable.icon_play_vector);
        // The toggle is animated only when the state differs, so a button already flipped by its
        // own click is not flipped back.
        if (mPlayPauseExpanded.isPlayed() != playing) {
            mPlayPauseExpanded.setPlayed(playing);
            mPlayPauseExpanded.animateToggle();
        }
    }

    @Override
    public void onDestroyView() {
        // clear disposes the subscriptions but keeps the containers usable for the next view.
        disposables.clear();
        commands.clear();
        // Resetting the id makes a recreated view load its art again.
        lastSongId = -1;
        unbinder.unbind();
        super.onDestroyView();
    }
}
