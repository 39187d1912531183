/*
 * Sets up process-wide state when the app starts. Vector resources are enabled once at class load,
 * and MultiDex is installed before onCreate. onCreate then starts crash reporting off the main
 * thread, links lifecycle events to PowerSavingHelper, and checks permissions. In processes whose
 * name lacks ":main", it also sets up the context holder, resolves the theme and starts the
 * background worker thread.
 */
package music.technostore.mp3player;

import a.a.a.a.c_2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;

import com.afollestad.appthemeengine.e_2;
import com.crashlytics.android.Crashlytics;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import io.reactivex.schedulers.Schedulers;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.permission.PermissionChecker;
import music.technostore.mp3player.utils.ActivityLifecycleHelper;
import music.technostore.mp3player.utils.BackgroundWorker;
import music.technostore.mp3player.utils.ContextHolder;
import music.technostore.mp3player.utils.DeviceUtils;
import music.technostore.mp3player.utils.ThemeHelper;
import music.technostore.mp3player.youtube.helper.PowerSavingHelper;

public class MusicPlayerApp extends Application {

    static {
        // Runs once when the class loads, before any activity inflates layouts that use vector
        // resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext, before onCreate, so that classes in secondary dex files
        // can load during the rest of startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initCrashReporting();
        ActivityLifecycleHelper.getInstance().register(this);
        registerLifecycleListeners();
        PermissionChecker.check(this);

        // The rest of the setup is skipped in the ":main" process
        String processName = DeviceUtils.getProcessName(this, android.os.Process.myPid());
        // A null process name counts as not ":main", so the full setup below still runs.
        boolean isMainProcess = processName != null && processName.contains(":main");
        if (!isMainProcess) {
            ContextHolder.initialize(this);
            String theme = ThemeHelper.getThemeKey(this);

            ThemeUtils.prepareTheme(this);

            // If this check fails, a light style and two flags are applied and committed, and
            // theme index 1 is stored. Otherwise the stored value chooses the theme: 0 gives the
            // default theme, and any other number, such as 2, is applied as that index.
            if (!com.afollestad.appthemeengine.a_2.a(this, theme).a()) {
                com.afollestad.appthemeengine.a_2.a(this, theme)
                        .a(R.style.AppThemeLight)
                        .a(false)
                        .b(true)
                        .b();
                ThemeUtils.applyThemeIndex(this, 1);
            } else {
                if (e_2.h(this, theme) == 0) {
                    ThemeUtils.applyDefaultTheme(this);
                } else {
                    ThemeUtils.applyThemeIndex(this, e_2.h(this, theme));
                }
            }

            // Started last, after the theme steps above have completed.
            startBackgroundWorker();
        }
    }

    private void initCrashReporting() {
        // The work runs on a new thread so onCreate does not wait for it. Errors thrown inside are
        // caught and printed, and the error callback prints anything that escapes.
        a.b.b_2.a(() -> {
            try {
                c_2.a(this, new Crashlytics());
            } catch (Exception | Error e) {
                ThrowableExtension.printStackTrace(e);
            }
        }).b(Schedulers.newThread()).a(() -> {

        }, e -> {
            ThrowableExtension.printStackTrace(e);
        });
    }

    private void registerLifecycleListeners() {
        ActivityLifecycleHelper.LifecycleListener lifecycleListener = new ActivityLifecycleHelper.LifecycleListener() {

            @Override
            public void onPlayerForeground() {
                PowerSavingHelper.pausePlayback(MusicPlayerApp.this);
            }

            @Override
            public void onPlayerBackground() {
                PowerSavingHelper.resumePlayback(MusicPlayerApp.this);
            }

            @Override
            public void onAppBackground() {
                // Each time the whole app moves to the background the power-saving service starts,
                // and onAppForeground stops it again.
                PowerSavingHelper.startPowerSavingService(MusicPlayerApp.this);
            }

            @Override
            public void onAppForeground() {
                PowerSavingHelper.stopPowerSavingService(MusicPlayerApp.this);
            }
        };

        ActivityLifecycleHelper.getInstance().addListener(lifecycleListener);
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Pausing any activity dismisses the power-saving tip, whichever screen is showing
                // it.
                PowerSavingHelper.dismissPowerSavingTip();
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Runs the background worker on a separate thread.
     */
    private void startBackgroundWorker() {
        // A plain thread that is not tied to any lifecycle, started once per onCreate in processes
        // other than ":main".
        new Thread(() -> BackgroundWorker.run(this)).start();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        com.b.a.g_2.b(this).a();
    }

}
