// Stand-in for App Theme Engine's ATEActivity (a vendor-modified one, with static window helpers): an AppCompatActivity themed by its key's Config.
package com.afollestad.appthemeengine;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

/**
 * Before creation the activity takes its theme (its own, a.a_2, or the key's stored one); after
 * creation its toolbar and system bars are themed (ATE.b) and its window takes the card colour.
 * When the key's values were marked
 * changed (ATE.d) after the activity was created, it is recreated on resume.
 */
public class ATEActivity extends AppCompatActivity {

    private long createTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = this instanceof com.afollestad.appthemeengine.a.a_2
                ? ((com.afollestad.appthemeengine.a.a_2) this).b()
                : e_2.activityTheme(this, a());
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        createTime = System.currentTimeMillis();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        a_2.b(this, a());
        // The window shows the key's card colour behind the content (a skin's colour on the
        // background themes, whose text is white).
        getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(e_2.e(this, a())));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (e_2.changedTime(this, a()) > createTime) {
            recreate();
        }
    }

    /**
     * The theme key of this activity; null for the default config.
     */
    public String a() {
        return null;
    }

    /**
     * Gives the activity an opaque status bar again, in the darker shade of its toolbar colour,
     * with content laid out below it.
     */
    public static void a(Activity activity) {
        String key = activity instanceof ATEActivity ? ((ATEActivity) activity).a() : null;
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                & ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE));
        activity.getWindow().setStatusBarColor(a_2.darker(a_2.toolbarColor(activity, key)));
    }

    /**
     * Makes the status bar transparent with content laid out beneath it.
     */
    public static void b(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Makes the navigation bar transparent.
     */
    public static void c(Activity activity) {
        activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
    }
}
