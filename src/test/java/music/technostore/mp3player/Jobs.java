package music.technostore.mp3player;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcel;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.commons.inappbilling.BillingHelper;
import com.zjsoft.baseadlib.AdSdk;
import com.zjsoft.baseadlib.RewardedVideo;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.data.DataManager;
import music.technostore.mp3player.helpers.MediaButtonIntentReceiver;
import music.technostore.mp3player.provider.DatabaseHelper;
import music.technostore.mp3player.stubs.AudioFiles;
import music.technostore.mp3player.stubs.MediaStoreStandIn;
import music.technostore.mp3player.utils.ContextHolder;
import music.technostore.mp3player.utils.PlayerBroadcasts;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the job tests: start the app as a user does, let it run, find and tap views by
 * text or id, follow the screens it opens. The host plays the system's part for the playback
 * service: it creates MusicService, hands the app its binder, and delivers each start intent the
 * app sends to onStartCommand.
 */
public final class Jobs {

    public static final String NO_ADS = "music.technostore.mp3player.no_ads";
    public static final String PREMIUM = "music.technostore.mp3player.premium";

    public static ServiceController<MusicService> service;
    /** The MainActivity of the last start or relaunch. */
    public static ActivityController<MainActivity> main;
    public static File musicFolder;

    private static Application process;
    private static final Set<Intent> delivered = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    private static int startId;

    private Jobs() {
    }

    /** Three tagged files: First Song, Second Song (Artist One, Album One, Rock), Third Song (Artist Two, Album Two, Jazz). */
    public static File threeSongs(File folder) throws Exception {
        AudioFiles.write(new File(folder, "first.wav"), 3, "First Song", "Artist One", "Album One", "Rock", 1);
        AudioFiles.write(new File(folder, "second.wav"), 4, "Second Song", "Artist One", "Album One", "Rock", 2);
        AudioFiles.write(new File(folder, "third.wav"), 5, "Third Song", "Artist Two", "Album Two", "Jazz", 1);
        return folder;
    }

    /** Two tagged files: Morning Tune (2 s; Ann, Days, Pop) and Evening Tune (3 s; Bob, Nights, Jazz). */
    public static File twoSongs(File folder) throws Exception {
        AudioFiles.write(new File(folder, "a.wav"), 2, "Morning Tune", "Ann", "Days", "Pop", 1);
        AudioFiles.write(new File(folder, "b.wav"), 3, "Evening Tune", "Bob", "Nights", "Jazz", 1);
        return folder;
    }

    /** The start of every job: media store, playback service, launcher intent, storage allowed. */
    public static MainActivity start(File music) throws Exception {
        if (Boolean.getBoolean("jobs.log")) {
            ShadowLog.stream = System.out;
        }
        registerMediaStore(music);
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MusicService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.get().onBind(new Intent(app, MusicService.class)));
        // as on a phone, where only a service that dies calls onServiceDisconnected, not unbindService
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        return launch();
    }

    /** The user opens the app from the launcher again; the MainActivity still open is closed first. */
    public static MainActivity relaunch() {
        if (main != null && !main.get().isDestroyed()) {
            main.pause().stop().destroy();
        }
        return launch();
    }

    private static MainActivity launch() {
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        grantStoragePermission(main.get());
        settle();
        return main.get();
    }

    /**
     * Robolectric keeps static fields from one test to the next, where the phone would start a new
     * process: once for each test's application, the earlier test's service ends and its threads
     * finish, then the app's singletons, the player state it keeps statically, the stand-ins' test
     * hooks and Rx's schedulers are made anew. A test that sets something up before start (a
     * purchase, a playlist) calls this first.
     */
    public static void freshProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (app == process) {
            return;
        }
        boolean first = process == null && ContextHolder.getInstance().getContext() == app;
        process = app;
        if (service != null) {
            // its test's files are gone: with no queue left, no late call plays them (see
            // MusicService.openCurrentAndMaybeNext, which retries missing files without end), and
            // with no song none records a play in this test's database
            Field queue = MusicService.class.getDeclaredField("playlist");
            queue.setAccessible(true);
            ((List<?>) queue.get(service.get())).clear();
            setField(service.get(), "song", null);
            service.destroy();
            for (Field field : MusicService.class.getDeclaredFields()) {
                if (field.getType() == HandlerThread.class) {
                    field.setAccessible(true);
                    ((Thread) field.get(service.get())).join(5000);
                }
            }
        }
        service = null;
        main = null;
        musicFolder = null;
        delivered.clear();
        opened.clear();
        if (first) {
            return;   // the first process of this JVM: nothing is left from an earlier one
        }
        // Threads of its own, so that a call an earlier test left waiting holds none of them; the
        // earlier ones are not shut down (the work still on them would be rejected).
        ThreadFactory threads = task -> {
            Thread thread = new Thread(task, "Rx " + app.hashCode());
            thread.setDaemon(true);
            return thread;
        };
        Scheduler computation = RxJavaPlugins.createComputationScheduler(threads);
        Scheduler io = RxJavaPlugins.createIoScheduler(threads);
        Scheduler single = RxJavaPlugins.createSingleScheduler(threads);
        Scheduler newThread = RxJavaPlugins.createNewThreadScheduler(threads);
        RxJavaPlugins.setComputationSchedulerHandler(old -> computation);
        RxJavaPlugins.setIoSchedulerHandler(old -> io);
        RxJavaPlugins.setSingleSchedulerHandler(old -> single);
        RxJavaPlugins.setNewThreadSchedulerHandler(old -> newThread);
        // the earlier test's screens hear nothing of this one
        for (Field field : PlayerBroadcasts.class.getFields()) {
            if (field.getType() == a.b.j.b_2.class) {
                field.set(null, a.b.j.b_2.a());
            }
        }
        PlayerBroadcasts.songSubject = a.b.j.a_2.a();
        PlayerBroadcasts.isPlaying = false;
        PlayerBroadcasts.currentSongId = Integer.MIN_VALUE;
        PlayerBroadcasts.currentSong = null;
        PlayerBroadcasts.queueSize = 0;
        setStatic(PlayerBroadcasts.class, "registered", false);
        PlaybackController.service = null;
        setStatic(MediaButtonIntentReceiver.class, "clickCount", 0);
        setStatic(MediaButtonIntentReceiver.class, "lastClickTime", 0L);
        setStatic(MediaButtonIntentReceiver.class, "wakeLock", null);
        BillingHelper.setOwnedForTest(NO_ADS, false);
        BillingHelper.setOwnedForTest(PREMIUM, false);
        RewardedVideo.setRewardForTest(false);
        setStatic(AdSdk.class, "config", null);
        setStatic(ContextHolder.class, "instance", null);
        ContextHolder.initialize(app);
        String[] singletons = {"provider.DatabaseHelper", "provider.ExcludeProvider", "provider.ProviderHelper",
                "provider.MediaProvider", "provider.PlaylistStore", "provider.ArtCache", "provider.MetaCache",
                "provider.FolderProvider", "utils.AppPreferences", "utils.Logger", "utils.DeviceUtils2",
                "storage.BackupStorage", "ads.AdManager", "ads.AdManager2", "ads.AdManager3", "ads.AdManager4",
                "ads.ThemeEvents"};
        for (String name : singletons) {
            for (Field field : Class.forName("music.technostore.mp3player." + name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType() == field.getDeclaringClass()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // DataManager's instance is final: it takes the fields of a new one, its queries ended
        DataManager manager = DataManager.getInstance();
        Constructor<DataManager> constructor = DataManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        DataManager fresh = constructor.newInstance();
        for (Field field : DataManager.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                if (field.get(manager) instanceof Disposable) {
                    ((Disposable) field.get(manager)).dispose();
                }
                field.set(manager, field.get(fresh));
            }
        }
        // the library's database is made here, as the app's start-up thread does in a new process
        DatabaseHelper.create(app).getWritableDatabase();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * The media store over the folder (in a fresh process); Robolectric's MediaPlayer gives each
     * file two minutes, so that no song ends while a test's clock moves on.
     */
    public static void registerMediaStore(File folder) throws Exception {
        freshProcess();
        if (musicFolder == null) {
            Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        }
        musicFolder = folder;
        MediaStoreStandIn.setMusicFolder(folder);
        for (File file : folder.listFiles()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(120000, 0));
        }
    }

    /** Answers the storage permission prompt as a user would: allow. */
    public static void grantStoragePermission(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (request != null) {
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = PackageManager.PERMISSION_GRANTED;
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    /** Hands the start intents the app sent to MusicService since the last call. */
    private static void deliver() {
        for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (service != null && delivered.add(started) && started.getComponent() != null
                    && MusicService.class.getName().equals(started.getComponent().getClassName())) {
                service.withIntent(started).startCommand(0, ++startId);
            }
        }
    }

    /** One frame of the main looper (lists lay out; a message the app shows stays up for many). */
    public static void frame() {
        deliver();
        ShadowLooper.idleMainLooper(17, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Lets the app run for two seconds of its clock: start intents go to the service, the main
     * looper is idled, work on the service's and Rx's threads is waited for.
     */
    public static void settle() {
        for (int i = 0; i < 8; i++) {
            deliver();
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
     * Settles until the condition holds (at most 40 rounds). It is read between rounds only, as it
     * may wait for the service's lock, which the service holds while a track prepares.
     */
    public static boolean settleUntil(Callable<Boolean> condition) throws Exception {
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 40; i++) {
            if (condition.call()) {
                return true;
            }
            settle();
        }
        // then up to 15 s more with the clock held: on a busy machine the threads may lag behind it
        for (int i = 0; i < 150 && !condition.call(); i++) {
            deliver();
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        return condition.call();
    }

    /** As settleUntil, which it must: the error names what and the screen's texts. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        if (!settleUntil(condition)) {
            throw new AssertionError("timed out waiting for " + what + "; the screen shows "
                    + (main == null ? "" : screen(main.get())));
        }
    }

    /** Waits for a message that the app shows for two seconds only: the screen is read every frame. */
    public static void waitForMessage(Activity activity, String text) throws Exception {
        for (int i = 0; i < 400 && !screen(activity).contains(text); i++) {
            frame();
            Thread.sleep(10);   // the work that shows it runs on Rx's threads
        }
        if (!screen(activity).contains(text)) {
            throw new AssertionError("timed out waiting for \"" + text + "\"; the screen shows " + screen(activity));
        }
    }

    /**
     * Whether the service plays and has told the screens so. Read without the service's lock,
     * which it holds while a track prepares (and the prepared callback needs the main looper).
     */
    public static boolean playing() {
        return service.get().isPlaying() && PlayerBroadcasts.isPlaying;
    }

    /** The texts of the visible TextViews under view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /** The texts of the screen, without its dialogs. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the screen and of its open dialog. */
    public static List<String> screen(Activity activity) {
        List<String> texts = texts(activity);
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

    /** How many visible views under view show the ad stand-in's placeholder ("Ad"). */
    public static int ads(View view) {
        return Collections.frequency(texts(view), "Ad");
    }

    public static int ads(Activity activity) {
        return ads(activity.getWindow().getDecorView());
    }

    /** The first view under root (root included) that matches, or null; if visible, a shown one. */
    private static View find(View root, boolean visible, Predicate<View> match) {
        if (visible && root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), visible, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first visible TextView under root showing exactly text, or null. */
    public static TextView withText(View root, String text) {
        return (TextView) find(root, true, view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()));
    }

    /** The first visible view under root (root included) with that id, or null. */
    public static View byId(View root, int id) {
        return find(root, true, view -> view.getId() == id);
    }

    /** The first view under root (root included) of that type, or null. */
    private static View firstOf(View root, Class<?> type) {
        return find(root, false, type::isInstance);
    }

    /** The first view under root (root included) with a click listener, or null. */
    public static View firstClickable(View root) {
        return find(root, false, View::hasOnClickListeners);
    }

    public static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /** Clicks the visible view with that id name under root, and settles. */
    public static void click(View root, String idName) {
        View view = byId(root, id(root.getContext(), idName));
        if (view == null) {
            throw new AssertionError("no visible view " + idName + " in " + texts(root));
        }
        view.performClick();
        settle();
    }

    /**
     * Clicks the view showing that text, or its nearest clickable parent (a menu item, a button),
     * and runs one frame: a message it brings stays up for the next wait.
     */
    public static void clickText(View root, String text) {
        View view = withText(root, text);
        if (view == null) {
            throw new AssertionError("no visible text " + text + " in " + texts(root));
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        frame();
    }

    /** Chooses the item with this text in the menu sheet (or dialog) shown last, and settles. */
    public static void choose(String item) {
        clickText(dialog(), item);
        settle();
    }

    /** The window of the dialog shown last. */
    public static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no dialog showing");
        }
        return dialog.getWindow().getDecorView();
    }

    /** Confirms the dialog shown last (its positive button). */
    public static void positive() {
        View button = byId(dialog(), android.R.id.button1);
        if (button == null) {
            throw new AssertionError("no positive button in " + texts(dialog()));
        }
        button.performClick();
        frame();
    }

    /** Types into the first text field under root. */
    public static void type(View root, String text) {
        View edit = firstOf(root, EditText.class);
        if (edit == null) {
            throw new AssertionError("no text field in " + texts(root));
        }
        ((EditText) edit).setText(text);
        frame();
    }

    /** Selects the library tab with that title, as a tap on it does. */
    public static void selectTab(Activity activity, String title) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
                settle();
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** The visible list row (a RecyclerView's child) under root that shows that text, or null. */
    public static View row(View root, String text) {
        return find(root, true, view -> view.getParent() instanceof RecyclerView && withText(view, text) != null);
    }

    /** The list row of the screen that shows that text, once it shows. */
    public static View waitForRow(Activity activity, String text) throws Exception {
        View decor = activity.getWindow().getDecorView();
        if (!settleUntil(() -> row(decor, text) != null)) {
            throw new AssertionError("no row " + text + " on " + screen(activity));
        }
        return row(decor, text);
    }

    /** Clicks the text on the list row that shows it (see clickText), once it shows, and settles. */
    public static void clickRow(Activity activity, String text) throws Exception {
        clickText(waitForRow(activity, text), text);
        settle();
    }

    /** Opens the "more" menu (popup_menu) of the list row that shows text, once it shows. */
    public static void rowMenu(Activity activity, String text) throws Exception {
        waitForRow(activity, text).findViewById(R.id.popup_menu).performClick();
        settle();
    }

    /** A tap on the drawer item with that id; returns the screen on top afterwards. */
    public static Activity drawer(Activity main, int itemId) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        settle();
        return top(main);
    }

    /** Sends an intent action to the running MainActivity, as the notification and widgets do. */
    public static void mainAction(String action) {
        main.newIntent(new Intent(action).setClass(main.get(), MainActivity.class));
        settle();
    }

    /** Sends an intent action to the playback service, as the notification and widgets do. */
    public static void serviceAction(String action) {
        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(action).setClass(app, MusicService.class));
        settle();
        settle();
    }

    /** The user leaves the library for another app and comes back. */
    public static void leaveAndReturn() {
        main.pause().stop().restart().start().resume();
        settle();
    }

    /** The Home key: every screen of the app pauses and stops, the top one first. */
    public static void home() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop();
        }
        main.pause().stop();
        settle();
    }

    /**
     * Builds the activity of the app the intent names (null if none), as the system would: on a
     * device the intent crosses to the system and back, so the screen gets copies of its extras.
     */
    public static Activity open(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(copy.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, copy).setup();
            opened.add(controller);
            settle();
            return controller.get();
        } catch (ClassNotFoundException notTheApps) {
            return null;
        }
    }

    /** The screen on top after the activities start has started, each built in turn (see open). */
    public static Activity top(Activity start) {
        Intent next;
        Activity top = start;
        Activity shown;
        while ((next = shadowOf(top).getNextStartedActivity()) != null && next.getComponent() != null
                && (shown = open(next)) != null) {
            top = shown;
        }
        return top;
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
            settle();
            return top(main.get());
        }
        return top(from);
    }

    /** The next request for a result to that activity class that from sent, or null. */
    public static ShadowActivity.IntentForResult startedForResult(Activity from, Class<?> type) {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(from).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        return null;
    }
}
