package music.technostore.mp3player;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.commons.inappbilling.BillingHelper;
import com.zjsoft.baseadlib.AdSdk;
import com.zjsoft.baseadlib.RewardedVideo;

import io.reactivex.schedulers.Schedulers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.ads.AdManager;
import music.technostore.mp3player.ads.AdManager2;
import music.technostore.mp3player.ads.AdManager3;
import music.technostore.mp3player.ads.AdManager4;
import music.technostore.mp3player.ads.ThemeEvents;
import music.technostore.mp3player.data.DataManager;
import music.technostore.mp3player.stubs.AudioFiles;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.PlayerBroadcasts;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests of job area K (ads, billing, rating, web page). The host binds the
 * app to its playback service, as the system does. Each test starts from a fresh process: the
 * app's singletons (preferences cache, ad managers, ad SDK settings, library caches),
 * RxJava's threads and the test hooks of the billing and rewarded-video stand-ins are reset first.
 */
public final class JobsK {

    public static final String NO_ADS = "music.technostore.mp3player.no_ads";
    public static final String PREMIUM = "music.technostore.mp3player.premium";

    /** The MainActivity of the last start or relaunch. */
    public static ActivityController<MainActivity> main;

    private JobsK() {
    }

    /** A new process: no purchase, no reward, no singleton left from an earlier test. */
    public static void freshProcess() throws Exception {
        BillingHelper.setOwnedForTest(NO_ADS, false);
        BillingHelper.setOwnedForTest(PREMIUM, false);
        RewardedVideo.setRewardForTest(false);
        for (Class<?> type : new Class<?>[]{AppPreferences.class, AdManager.class, AdManager2.class,
                AdManager3.class, AdManager4.class, ThemeEvents.class}) {
            setStatic(type, "instance", null);
        }
        setStatic(AdSdk.class, "config", null);
        PlayerBroadcasts.queueSize = 0;
        renew(DataManager.getInstance());
        // A call to the playback service left waiting by an earlier test (its service is gone)
        // would hold RxJava's shared threads; new ones are started.
        Schedulers.shutdown();
        Schedulers.start();
    }

    /** Gives a singleton the fields of a newly made one (its library caches and queries). */
    private static void renew(Object singleton) throws Exception {
        Constructor<?> constructor = singleton.getClass().getDeclaredConstructor();
        constructor.setAccessible(true);
        Object fresh = constructor.newInstance();
        for (Field field : singleton.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(singleton, field.get(fresh));
            }
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The start of every job: media store over two songs, launcher intent, permission granted. */
    public static MainActivity start(File music) throws Exception {
        AudioFiles.write(new File(music, "a.wav"), 2, "Morning Tune", "Ann", "Days", "Pop", 1);
        AudioFiles.write(new File(music, "b.wav"), 3, "Evening Tune", "Bob", "Nights", "Jazz", 1);
        StartApp.registerMediaStore(music);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                Robolectric.buildService(MusicService.class).create().get().onBind(new Intent(app, MusicService.class)));
        return launch();
    }

    /** The user opens the app from the launcher; a MainActivity still open is closed first. */
    public static MainActivity launch() {
        if (main != null && !main.get().isDestroyed()) {
            main.pause().stop().destroy();
        }
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        StartApp.grantStoragePermission(main.get());
        StartApp.idle();
        return main.get();
    }

    /** The user leaves the library for another app and comes back. */
    public static void leaveAndReturn() {
        main.pause().stop().restart().start().resume();
        StartApp.idle();
    }

    /** Taps a drawer item and returns the screen on top afterwards. */
    public static Activity drawer(Activity main, int itemId) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        StartApp.idle();
        return StartApp.topActivity(main);
    }

    public static void idle() {
        StartApp.idle();
    }

    /** The screen on top after the activities start has started, each set up in turn. */
    public static Activity top(Activity start) {
        return StartApp.topActivity(start);
    }

    /**
     * Idles the main looper until the condition holds, waiting for the app's timers and
     * background threads (Rx computation and io) in between; gives up after about 10 s.
     */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            StartApp.idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return condition.call();
    }

    /** Lets the app's timers and background work run for about a second. */
    public static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            StartApp.idle();
            Thread.sleep(50);
        }
        StartApp.idle();
    }

    /** How many visible views show the placeholder ad ("Ad") under view. */
    public static int ads(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return 0;
        }
        int count = view instanceof TextView && "Ad".contentEquals(((TextView) view).getText()) ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += ads(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    public static int ads(Activity activity) {
        return ads(activity.getWindow().getDecorView());
    }
}
