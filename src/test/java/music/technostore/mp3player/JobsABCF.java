package music.technostore.mp3player;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.stubs.AudioFiles;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests of job areas A, B, C and F. The host plays the system's part for the
 * playback service: it creates MusicService when the app first binds or starts it, hands the app
 * its binder, and delivers each start intent the app sends to onStartCommand.
 */
final class JobsABCF {

    static ServiceController<MusicService> service;
    static ActivityController<MainActivity> main;
    static File musicFolder;

    private JobsABCF() {
    }

    /** Three tagged files: First Song, Second Song (Artist One, Album One), Third Song (Artist Two). */
    static File threeSongs(File folder) throws Exception {
        AudioFiles.write(new File(folder, "first.wav"), 3, "First Song", "Artist One", "Album One", "Rock", 1);
        AudioFiles.write(new File(folder, "second.wav"), 4, "Second Song", "Artist One", "Album One", "Rock", 2);
        AudioFiles.write(new File(folder, "third.wav"), 5, "Third Song", "Artist Two", "Album Two", "Jazz", 1);
        return folder;
    }

    /** The start of every job: media store, playback service, launcher intent, permission granted. */
    static MainActivity start(File music) throws Exception {
        if (Boolean.getBoolean("jobs.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        freshProcess();
        musicFolder = music;
        StartApp.registerMediaStore(music);
        for (File file : music.listFiles()) {
            // two minutes a song, so that no song ends while a test's clock moves on
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(120000, 0));
        }
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MusicService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.get().onBind(new Intent(app, MusicService.class)));
        // as on a phone, where only a service that dies calls onServiceDisconnected, not unbindService
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        MainActivity activity = main.get();
        StartApp.grantStoragePermission(activity);
        settle();
        return activity;
    }

    /**
     * Robolectric keeps static fields from one test to the next in the same JVM, where the phone
     * would start a new process: the app's lazily made singletons and the player state it keeps
     * statically are dropped, so that this start makes them anew.
     */
    static void freshProcess() throws Exception {
        JobsK.freshProcess();
        java.lang.reflect.Field registered = music.technostore.mp3player.utils.PlayerBroadcasts.class
                .getDeclaredField("registered");
        registered.setAccessible(true);
        registered.set(null, false);
        // the library opens its database with this start's context, not an earlier start's
        java.lang.reflect.Field holder = music.technostore.mp3player.utils.ContextHolder.class.getDeclaredField("instance");
        holder.setAccessible(true);
        holder.set(null, null);
        music.technostore.mp3player.utils.ContextHolder.initialize(RuntimeEnvironment.getApplication());
        PlaybackController.service = null;
        music.technostore.mp3player.utils.PlayerBroadcasts.isPlaying = false;
        music.technostore.mp3player.utils.PlayerBroadcasts.currentSongId = Integer.MIN_VALUE;
        music.technostore.mp3player.utils.PlayerBroadcasts.currentSong = null;
        String[] singletons = {"provider.DatabaseHelper", "provider.ExcludeProvider", "provider.ProviderHelper",
                "provider.MediaProvider", "provider.PlaylistStore", "provider.ArtCache", "provider.MetaCache",
                "provider.FolderProvider", "utils.AppPreferences", "utils.Logger",
                "utils.DeviceUtils2", "storage.BackupStorage"};
        for (String name : singletons) {
            for (java.lang.reflect.Field field : Class.forName("music.technostore.mp3player." + name).getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers())
                        && !java.lang.reflect.Modifier.isFinal(field.getModifiers())
                        && field.getType() == field.getDeclaringClass()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * Lets the app run for about a second of its clock: start intents go to the service, the main
     * looper is idled, work on the service's and Rx's threads is waited for.
     */
    static void settle() {
        for (int i = 0; i < 8; i++) {
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (started.getComponent() != null
                        && MusicService.class.getName().equals(started.getComponent().getClassName())) {
                    service.withIntent(started).startCommand(0, i);
                }
            }
            ShadowLooper.idleMainLooper();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            try {
                Thread.sleep(25);   // the service's handler threads and Rx threads run on their own
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Whether the service plays and has told the screens so. Read without the service's lock,
     * which it holds while a track prepares (and the prepared callback needs the main looper).
     */
    static boolean playing() {
        return service.get().isPlaying() && music.technostore.mp3player.utils.PlayerBroadcasts.isPlaying;
    }

    /** Settles until the condition holds (at most 40 rounds of settle). */
    static boolean settleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 40; i++) {
            if (condition.call()) {
                return true;
            }
            settle();
        }
        return condition.call();
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first visible TextView under view showing text, or null. */
    static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Selects the library tab with this title, as a tap on it does. */
    static void selectTab(Activity activity, String title) {
        View tab = findText(activity.findViewById(R.id.tabs), title);
        if (tab == null) {
            throw new AssertionError("no tab " + title);
        }
        ((View) tab.getParent()).performClick();
        settle();
    }

    /** Chooses the item with this title in the bottom-sheet menu (or dialog) shown last. */
    static void chooseInSheet(String title) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null) {
            throw new AssertionError("no menu shown");
        }
        View view = findText(dialog.getWindow().getDecorView(), title);
        if (view == null) {
            throw new AssertionError("no item " + title + ": " + texts(dialog.getWindow().getDecorView()));
        }
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /** Opens the "more" menu of the list row that shows text. */
    static void openRowMenu(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no row shows " + text + ": " + texts(activity));
        }
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.findViewById(R.id.popup_menu).performClick();
        settle();
    }

    /** Sends an intent action to the running MainActivity, as the notification and widgets do. */
    static void mainAction(String action) {
        main.newIntent(new Intent(action).setClass(main.get(), MainActivity.class));
        settle();
    }

    /** Sends an intent action to the playback service, as the notification and widgets do. */
    static void serviceAction(String action) {
        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(action).setClass(app, MusicService.class));
        settle();
        settle();
    }

    /** Clicks the list row (the RecyclerView's child) that shows text. */
    static void clickRow(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no row shows " + text + ": " + texts(activity));
        }
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }
}
