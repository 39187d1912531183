package music.technostore.mp3player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.stubs.AudioFiles;
import music.technostore.mp3player.storage.BackupStorage;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.PlaylistBackup;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps for the job tests of areas H (themes, settings), I (editors) and J (online): start
 * the app as a user does, open a drawer item, follow the activities it starts, find and click views.
 */
public final class JobsHIJ {

    private static ActivityController<MainActivity> main;
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    private JobsHIJ() {
    }

    /**
     * Follows the intents the screen started: one to MainActivity (single top) reaches the
     * running MainActivity's onNewIntent, as on a device; then the screens started from there.
     */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        if (next != null && next.getComponent() != null
                && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            shadowOf(from).getNextStartedActivity();
            main.newIntent(next);
            StartApp.idle();
            return top(main.get());
        }
        return top(from);
    }

    /** The launcher start over two tagged songs, with the storage permission granted. */
    public static MainActivity start(File music) throws Exception {
        fresh();
        opened.clear();
        AudioFiles.write(new File(music, "a.wav"), 2, "Morning Tune", "Ann", "Days", "Pop", 1);
        AudioFiles.write(new File(music, "b.wav"), 3, "Evening Tune", "Ann", "Days", "Pop", 2);
        StartApp.registerMediaStore(music);
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        MainActivity activity = main.get();
        StartApp.grantStoragePermission(activity);
        StartApp.idle();
        return activity;
    }

    /**
     * The start with a saved online playlist, the way the app offers one while its online tab is
     * switched off: a playlist backup (from another phone) in the backup folder, the playlists
     * tab's More > Restore > Manual backups, then a tap on the restored list "Saved online". Its
     * three tracks are "Saved song 1..3" by "Saved artist 1..3", video ids smp01trk01..03.
     */
    public static MainActivity startOnlineList(File music) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File backup = new File(BackupStorage.getUserBackupDir(app));
        backup.mkdirs();
        StringBuilder tracks = new StringBuilder("#EXTM3U8\n");
        for (int i = 1; i <= 3; i++) {
            tracks.append("#EXTINF:Saved song ").append(i).append(" - Saved artist ").append(i)
                    .append("\nsmp01trk0").append(i).append("\n");
        }
        String name = Base64.encodeToString("Saved online".getBytes("UTF-8"), Base64.NO_WRAP);
        Files.write(new File(backup, name + ".m3uyp").toPath(), tracks.toString().getBytes("UTF-8"));
        PlaylistBackup.writeBackupInfo(1, 3, backup);

        MainActivity main = start(music);
        selectTab(main, main.getString(R.string.playlist));
        main.findViewById(id(main, "playlist_more")).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id(main, "restore_playlist")));
        waitFor("the restore sheet", () -> ShadowDialog.getLatestDialog() != null
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Manual backups") != null);
        View manual = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Manual backups");
        while (!manual.hasOnClickListeners()) {
            manual = (View) manual.getParent();
        }
        manual.performClick();
        row(main, "Saved online").performClick();
        idle();
        row(main, "Saved song 1");
        return main;
    }

    /**
     * Robolectric keeps static fields from one test to the next: the preferences object of the
     * last test's application would answer for this one.
     */
    public static void fresh() throws Exception {
        Field preferences = AppPreferences.class.getDeclaredField("instance");
        preferences.setAccessible(true);
        preferences.set(null, null);
    }

    /** A tap on the drawer item with that id name; returns the screen it opens. */
    public static Activity drawer(Activity main, String idName) {
        NavigationView nav = main.findViewById(id(main, "nav_view"));
        nav.getMenu().performIdentifierAction(id(main, idName), 0);
        StartApp.idle();
        return top(main);
    }

    public static void idle() {
        StartApp.idle();
    }

    /** Follows the activities the screen started, building each as the system would. */
    public static Activity top(Activity start) {
        Intent next;
        Activity top = start;
        while ((next = shadowOf(top).getNextStartedActivity()) != null && next.getComponent() != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                // On a device the intent crosses to the system and back, so the screen gets copies
                // of its extras, not the caller's objects.
                Parcel parcel = Parcel.obtain();
                next.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                next = Intent.CREATOR.createFromParcel(parcel);
                parcel.recycle();
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
                opened.add(controller);
                top = controller.get();
                StartApp.idle();
            } catch (ClassNotFoundException e) {
                break;
            }
        }
        return top;
    }

    /** The Home key: every screen of the app pauses and stops, the top one first. */
    public static void home() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop();
        }
        main.pause().stop();
        StartApp.idle();
    }

    /** Idles the main looper until the condition holds: work on Rx's io threads lands there. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            StartApp.idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    public static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** The texts of the visible views of the screen and of its open dialog. */
    public static List<String> screen(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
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
        return JobsDEG.withText(root, text);
    }

    /** Selects the library tab with that title, as a tap on it does. */
    public static void selectTab(Activity activity, String title) {
        TabLayout tabs = activity.findViewById(id(activity, "tabs"));
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
                StartApp.idle();
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /**
     * Opens the "more" menu of the list row showing rowText and taps the item showing itemText
     * in the sheet it opens.
     */
    public static void rowMenu(Activity activity, String rowText, String itemText) throws Exception {
        rowMenu(activity, rowText, "popup_menu", itemText);
    }

    /** The same with the row's menu button of that id name (online rows: action_view). */
    public static void rowMenu(Activity activity, String rowText, String button, String itemText) throws Exception {
        row(activity, rowText).findViewById(id(activity, button)).performClick();
        StartApp.idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        View item = withText(sheet.getWindow().getDecorView(), itemText);
        if (item == null) {
            throw new AssertionError("no menu item " + itemText + " in " + texts(sheet.getWindow().getDecorView()));
        }
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        StartApp.idle();
    }

    /** The list row (a RecyclerView's child) showing that text, once it shows. */
    public static View row(Activity activity, String rowText) throws Exception {
        try {
            waitFor("a row " + rowText, () -> withText(activity.getWindow().getDecorView(), rowText) != null);
        } catch (AssertionError notShown) {
            throw new AssertionError(notShown.getMessage() + " on " + screen(activity));
        }
        View row = withText(activity.getWindow().getDecorView(), rowText);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /** Clicks the view with that id name on the screen. */
    public static void click(Activity activity, String idName) {
        View view = activity.findViewById(id(activity, idName));
        if (view == null) {
            throw new AssertionError("no view " + idName + " on " + activity);
        }
        view.performClick();
        StartApp.idle();
    }
}
