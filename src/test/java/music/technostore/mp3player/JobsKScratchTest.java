package music.technostore.mp3player;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.ads.AdManager2;
import music.technostore.mp3player.utils.AppPreferences;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JobsKScratchTest {

    @Test
    public void explore() throws Exception {
        File music = StartApp.musicFolder();
        StartApp.registerMediaStore(music);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        StartApp.grantStoragePermission(activity);
        StartApp.idle();
        System.out.println("K: adsdk enabled " + com.zjsoft.baseadlib.AdSdk.isEnabled());
        System.out.println("K: premium " + AppPreferences.getInstance(activity).isPremiumUser());
        System.out.println("K: adm2 banner " + AdManager2.getInstance().isBannerEnabled() + " has " + AdManager2.getInstance().hasAd());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        Menu menu = toolbar == null ? null : toolbar.getMenu();
        System.out.println("K: toolbar menu ads " + (menu == null ? null : menu.findItem(R.id.action_ads)));
        if (menu != null && menu.findItem(R.id.action_ads) != null)
            System.out.println("K: ads item visible " + menu.findItem(R.id.action_ads).isVisible());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        System.out.println("K: nav remove visible " + nav.getMenu().findItem(R.id.nav_remove_ad).isVisible());
        dump(activity.getWindow().getDecorView(), "");
        System.out.println("K: dialog " + ShadowDialog.getLatestDialog());
        // funny ads
        boolean r = menu != null && menu.performIdentifierAction(R.id.action_ads, 0);
        StartApp.idle();
        System.out.println("K: performed ads " + r);
        View full = activity.findViewById(R.id.ad_full_layout);
        System.out.println("K: ad_full_layout vis " + full.getVisibility());
        dump(full, "F ");
        activity.onBackPressed();
        StartApp.idle();
        System.out.println("K: after back vis " + full.getVisibility() + " finishing " + activity.isFinishing());
        // remove ads
        nav.getMenu().performIdentifierAction(R.id.nav_remove_ad, 0);
        StartApp.idle();
        Activity top = StartApp.topActivity(activity);
        System.out.println("K: top " + top);
        View b = top.findViewById(R.id.subscription_remove_ads);
        System.out.println("K: button " + b);
        if (b != null) {
            b.performClick();
            StartApp.idle();
            System.out.println("K: toast " + ShadowToast.getTextOfLatestToast());
            System.out.println("K: premium " + AppPreferences.getInstance(activity).isPremiumUser() + " enabled " + b.isEnabled());
        }
    }

    static void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        try { if (view.getId() > 0) id = " #" + view.getResources().getResourceEntryName(view.getId()); } catch (Exception e) { }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println("K: " + indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dump(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
