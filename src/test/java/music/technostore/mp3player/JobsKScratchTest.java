package music.technostore.mp3player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import com.commons.inappbilling.BillingHelper;

import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.activities.WebActivity;
import music.technostore.mp3player.ads.AdManager2;
import music.technostore.mp3player.utils.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class JobsKScratchTest {

    static void reset() throws Exception {
        for (Class<?> c : new Class<?>[]{AppPreferences.class, AdManager2.class, music.technostore.mp3player.ads.AdManager.class,
                music.technostore.mp3player.ads.AdManager3.class, music.technostore.mp3player.ads.AdManager4.class,
                music.technostore.mp3player.ads.ThemeEvents.class}) {
            Field f = c.getDeclaredField("instance"); f.setAccessible(true); f.set(null, null);
        }
        Field f = com.zjsoft.baseadlib.AdSdk.class.getDeclaredField("config"); f.setAccessible(true); f.set(null, null);
    }

    @After
    public void after() throws Exception {
        BillingHelper.setOwnedForTest("music.technostore.mp3player.no_ads", false);
        reset();
    }

    org.robolectric.android.controller.ActivityController<MainActivity> ctl;
    MainActivity start() throws Exception {
        reset();
        File music = StartApp.musicFolder();
        StartApp.registerMediaStore(music);
        ctl = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        MainActivity activity = ctl.get();
        StartApp.grantStoragePermission(activity);
        StartApp.idle();
        return activity;
    }

    @org.junit.Ignore @Test
    public void tabsAndInterstitial() throws Exception {
        MainActivity activity = start();
        System.out.println("K: songs ad " + count(activity.getWindow().getDecorView(), "Ad"));
        ViewPager pager = activity.findViewById(R.id.viewpager);
        for (int t = 1; t < 6; t++) {
            pager.setCurrentItem(t); StartApp.idle();
            System.out.println("K: tab " + t + " ads " + count(activity.getWindow().getDecorView(), "Ad"));
        }
        System.out.println("K: dialog " + ShadowDialog.getLatestDialog());
        for (int i = 0; i < 3; i++) {
            Robolectric.buildActivity(music.technostore.mp3player.activities.SettingsActivity.class); 
            activity.getSupportFragmentManager().getFragments();
            org.robolectric.android.controller.ActivityController<MainActivity> c = null;
            // pause/resume via starting another activity would be best; use lifecycle directly
            android.app.Instrumentation ins = new android.app.Instrumentation();
            ctl.pause(); ctl.resume();
            StartApp.idle(); Thread.sleep(700); StartApp.idle();
            Dialog d = ShadowDialog.getLatestDialog();
            System.out.println("K: resume " + i + " dialog " + d + (d == null ? "" : " showing " + d.isShowing()));
        }
    }

    @org.junit.Ignore @Test
    public void premiumStart() throws Exception {
        BillingHelper.setOwnedForTest("music.technostore.mp3player.no_ads", true);
        MainActivity activity = start();
        Thread.sleep(700); StartApp.idle();
        System.out.println("K: P premium " + AppPreferences.getInstance(activity).isPremiumUser());
        System.out.println("K: P adm2 " + AdManager2.getInstance().isBannerEnabled() + " " + AdManager2.getInstance().hasAd());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        System.out.println("K: P nav remove visible " + nav.getMenu().findItem(R.id.nav_remove_ad).isVisible());
        android.support.v7.widget.Toolbar tb = activity.findViewById(R.id.toolbar);
        System.out.println("K: P ads item visible " + tb.getMenu().findItem(R.id.action_ads).isVisible());
        System.out.println("K: P ads count " + count(activity.getWindow().getDecorView(), "Ad"));
    }

    @Test
    public void rate() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("Service", 0).edit().putLong("played_time", 4000).commit();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        MainActivity activity = start();
        System.out.println("K: R played " + PlaybackController.getPlayedTime() + " delay " + AppPreferences.getInstance(activity).getRateDelay() + " last " + AppPreferences.getInstance(activity).getLastCheckRatePlayTime() + " rated " + AppPreferences.getInstance(activity).hasRatedUs());
        Thread.sleep(500); StartApp.idle();
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("K: R dialog " + d);
        if (d instanceof android.app.AlertDialog) {
            android.app.AlertDialog a = (android.app.AlertDialog) d;
            System.out.println("K: R title showing " + a.isShowing());
            a.getListView().performItemClick(a.getListView().getChildAt(4), 4, 4);
            StartApp.idle();
            System.out.println("K: R rated " + AppPreferences.getInstance(activity).hasRatedUs());
        }
    }

    @org.junit.Ignore @Test
    public void nowPlayingCard() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("StartVersion", 1).putLong("Playing_Card_Show_Time", 1L).commit();
        MainActivity activity = start();
        Intent intent = new Intent("navigate_nowplaying").setClass(activity, MainActivity.class);
        ctl.newIntent(intent);
        StartApp.idle();
        Activity top = StartApp.topActivity(activity);
        Thread.sleep(300); StartApp.idle();
        System.out.println("K: N top " + top + " ads " + count(top.getWindow().getDecorView(), "Ad"));
        dumpTexts(top.getWindow().getDecorView(), "");
    }

    @org.junit.Ignore @Test
    public void web() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity w = Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class)).setup().get();
        System.out.println("K: W no url finishing " + w.isFinishing());
        Activity w2 = Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class)
                .putExtra("Extra_URL", "about:blank").putExtra("Extra_Title", "Terms")).setup().get();
        StartApp.idle();
        android.webkit.WebView wv = w2.findViewById(R.id.web_view);
        System.out.println("K: W finishing " + w2.isFinishing() + " url " + org.robolectric.Shadows.shadowOf(wv).getLastLoadedUrl()
           + " title " + ((android.support.v7.app.AppCompatActivity) w2).getSupportActionBar().getTitle());
    }

    static int count(View view, String text) {
        int n = 0;
        if (view.getVisibility() != View.VISIBLE) return 0;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) n++;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) n += count(((ViewGroup) view).getChildAt(i), text);
        return n;
    }
    static void dumpTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        try { if (view.getId() > 0) id = " #" + view.getResources().getResourceEntryName(view.getId()); } catch (Exception e) { }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println("K: " + indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dumpTexts(((ViewGroup) view).getChildAt(i), indent + " ");
    }
}
