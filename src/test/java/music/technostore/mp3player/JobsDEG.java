package music.technostore.mp3player;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.stubs.AudioFiles;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps for the job tests of areas D (playlists), E (folders) and G (notification, lock
 * screen, widgets): start the app as a user does, pick a tab, find and click views by id or text.
 */
public final class JobsDEG {

    private JobsDEG() {
    }

    /** Three tagged songs in two albums, in the folder given. */
    public static File music(File folder) throws Exception {
        AudioFiles.write(new File(folder, "first.wav"), 3, "First Song", "Artist One", "Album One", "Rock", 1);
        AudioFiles.write(new File(folder, "second.wav"), 4, "Second Song", "Artist One", "Album One", "Rock", 2);
        AudioFiles.write(new File(folder, "third.wav"), 5, "Third Song", "Artist Two", "Album Two", "Jazz", 1);
        return folder;
    }

    /** The launcher start over the folder's songs, with the storage permission granted. */
    public static MainActivity start(File music) throws Exception {
        mediaStore(music);
        return launch();
    }

    /** The media store over the folder, before the app is launched (see launch). */
    public static void mediaStore(File music) throws Exception {
        StartApp.registerMediaStore(music);
        for (File file : music.listFiles()) {
            // two minutes a song, so that none ends while a test's clock moves on
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(120000, 0));
        }
    }

    /**
     * The playback service as the system runs it: made when the app first binds, handed each
     * start intent the app sends (see idle).
     */
    public static ServiceController<MusicService> service;

    /**
     * The app keeps its preferences in a singleton, made once per test run: this makes it read the
     * new app's own (each test's app starts with none).
     */
    public static music.technostore.mp3player.utils.AppPreferences preferences() throws Exception {
        java.lang.reflect.Field instance = music.technostore.mp3player.utils.AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        freshPreferences = true;
        return music.technostore.mp3player.utils.AppPreferences.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
    }

    private static boolean freshPreferences;

    /** The launcher start over the media store registered already. */
    public static MainActivity launch() throws Exception {
        if (!freshPreferences) {
            preferences();
        }
        freshPreferences = false;
        // What the last test's player told the screens (static) is no news to this app.
        music.technostore.mp3player.utils.PlayerBroadcasts.currentSongId = Integer.MIN_VALUE;
        music.technostore.mp3player.utils.PlayerBroadcasts.isPlaying = false;
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MusicService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.get().onBind(new Intent(app, MusicService.class)));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        StartApp.grantStoragePermission(activity);
        StartApp.idle();
        started = activity;
        return activity;
    }

    private static Activity started;

    /** Runs the main looper for one frame (lists lay out; a toast stays up for many of these). */
    public static void idle() {
        Intent started;
        while (service != null
                && (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent() != null
                    && MusicService.class.getName().equals(started.getComponent().getClassName())) {
                service.withIntent(started).startCommand(0, 1);
            }
        }
        org.robolectric.shadows.ShadowLooper.idleMainLooper(17, java.util.concurrent.TimeUnit.MILLISECONDS);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** Idles the main looper until the condition holds: work on Rx's io threads lands there. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; the screen shows "
                        + (started == null ? "" : screen(started)));
            }
            Thread.sleep(10);
        }
    }

    /** Selects the library tab with that title, as a tap on it does. */
    public static void selectTab(Activity activity, String title) {
        TabLayout tabs = activity.findViewById(id(activity, "tabs"));
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
                idle();
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    public static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    public static List<String> screen(Activity activity) {
        List<String> texts = texts(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.addAll(texts(dialog.getWindow().getDecorView()));
        }
        return texts;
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

    /** The visible view showing exactly that text, under root. */
    public static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the visible view with that id name under root (the first one found). */
    public static void click(View root, String idName) {
        View view = byId(root, root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
        if (view == null) {
            throw new AssertionError("no visible view " + idName);
        }
        view.performClick();
        idle();
    }

    /** Clicks the view showing that text, or its nearest clickable parent (a menu or list row). */
    public static void clickText(View root, String text) {
        View view = withText(root, text);
        if (view == null) {
            throw new AssertionError("no visible text " + text + " in " + texts(root));
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** The window of the dialog shown last. */
    public static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no dialog showing");
        }
        return dialog.getWindow().getDecorView();
    }

    /** The visible list row (a child of a RecyclerView) under root that shows that text, or null. */
    public static View row(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof android.support.v7.widget.RecyclerView) {
            ViewGroup list = (ViewGroup) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (withText(list.getChildAt(i), text) != null) {
                    return list.getChildAt(i);
                }
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the "more" menu (popup_menu) of the list row showing that text. */
    public static void rowMenu(Activity activity, String text) {
        View row = row(activity.getWindow().getDecorView(), text);
        if (row == null) {
            throw new AssertionError("no row " + text + " in " + screen(activity));
        }
        click(row, "popup_menu");
    }

    /** Confirms the dialog shown last (its positive button). */
    public static void positive() {
        View button = byId(dialog(), android.R.id.button1);
        if (button == null) {
            throw new AssertionError("no positive button in " + texts(dialog()));
        }
        button.performClick();
        idle();
    }

    /** Types into the first EditText under root. */
    public static void type(View root, String text) {
        View edit = firstOf(root, EditText.class);
        if (edit == null) {
            throw new AssertionError("no text field in " + texts(root));
        }
        ((EditText) edit).setText(text);
        idle();
    }

    /** The first view under root (root included) with a click listener, or null. */
    public static View firstClickable(View root) {
        if (root.hasOnClickListeners()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = firstClickable(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static View firstOf(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = firstOf(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The next request for a result to that activity class that from sent, or null. */
    public static ShadowActivity.IntentForResult startedForResult(Activity from, Class<?> type) {
        ShadowActivity.IntentForResult next;
        while ((next = org.robolectric.Shadows.shadowOf(from).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        return null;
    }

    /** Starts the activity the given one started last (as the system would), or null. */
    public static Activity next(Activity from) {
        return next(from, org.robolectric.Shadows.shadowOf(from).getNextStartedActivity());
    }

    public static Activity next(Activity from, Intent next) {
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static View byId(View root, int id) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root.getId() == id) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = byId(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
