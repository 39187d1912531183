/*
 * Static helpers used by screens and the background player. They push playlist-detail fragments,
 * build intents that reopen MainActivity in player or power-saving mode, share a video link, gate
 * work on network and Wi-Fi-only settings, start and stop the floating player service, and show a
 * power-saving tip as an overlay dialog. Both dialogs share one static MaterialDialog field. Each
 * show first dismisses whatever that field holds, and each dismiss listener clears the field only
 * if it still points at its own dialog. Resuming playback and starting the service pass the same
 * three gates: power-saving mode not 0, overlay permission granted, and Wi-Fi connected unless
 * Wi-Fi-only is off.
 */
package music.technostore.mp3player.youtube.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import music.technostore.mp3player.R;
import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.fragments.CustomToast;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.utils.Analytics;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.ConnectivityUtils;
import music.technostore.mp3player.utils.ContextHolder;
import music.technostore.mp3player.utils.LocaleWrapper;
import music.technostore.mp3player.utils.PermissionHelper;
import music.technostore.mp3player.youtube.model.Category;
import music.technostore.mp3player.youtube.model.VideoItem;
import music.technostore.mp3player.youtube.fragment.PlaylistDetailsFragment;
import music.technostore.mp3player.youtube.fragment.YoutubePlaylistDetailsFragment;
import music.technostore.mp3player.youtube.playback.OnlineQueue;
import music.technostore.mp3player.youtube.service.FloatPlayerService;

public class PowerSavingHelper {

    /**
     * context must be an AppCompatActivity; the cast is outside the try, so any other context
     * throws. The fragment in the container is hidden and a new one is added over it, pushed under
     * the class-name tag, so Back shows the hidden fragment again.
     */
    public static void showPlaylistDetails(Context context, Category category) {
        Analytics.trackScreen("Chart详情界面");
        String tag = PlaylistDetailsFragment.class.getSimpleName();
        AppCompatActivity activity = (AppCompatActivity) context;
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        PlaylistDetailsFragment fragment = PlaylistDetailsFragment.newInstance(category);

        Fragment fragmentSearch = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        try {
            if (fragmentSearch != null) {
                fragmentTransaction.hide(fragmentSearch);
            }
            fragmentTransaction.add(R.id.fragment_container, fragment, tag);
            // commitAllowingStateLoss lets this run after the activity saved its state, at the
            // cost of the transaction possibly being missing after a restore.
            fragmentTransaction.addToBackStack(tag).commitAllowingStateLoss();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static Intent createYoutubePlayerIntent(Context context) {
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and delivers the
        // intent to it instead of stacking a new one; NEW_TASK allows starting from a non-activity
        // context.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("music.technostore.mp3player.youtube_player");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public static void openYoutubePlayer(Context context) {
        // Same intent as createYoutubePlayerIntent, started immediately.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("music.technostore.mp3player.youtube_player");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void openPowerSavingPlayer(Context context) {
        // Same flags; only the action differs, which is how MainActivity tells the power-saving
        // player apart.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction("music.technostore.mp3player.youtube_power_saving_player");
        context.startActivity(intent);
    }

    /**
     * Returns silently when any gate fails. For example, with mode 1 and overlay permission
     * granted but only mobile data and Wi-Fi-only on, the queue is not resumed.
     */
    public static void resumePlayback(Context context) {
        if (AppPreferences.getInstance(context).getPowerSavingMode() == 0) {
            return;
        }
        if (!PermissionHelper.canDrawOverlays(context)) {
            return;
        }
        if (!ConnectivityUtils.isWifiConnected(context) && AppPreferences.getInstance(context).isWifiOnly()) {
            return;
        }
        OnlineQueue.getInstance().resume();
    }

    public static void pausePlayback(Context context) {
        // Unlike resumePlayback, no preference or permission gates are checked.
        OnlineQueue.getInstance().pause(false);
    }

    public static void shareVideo(Context context, VideoItem item) {
        // Sends plain text with the title, a watch URL built from the item id, and a store link
        // built from the package name. NEW_TASK allows a non-activity context.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        String text = context.getString(R.string.share_text, item.getTitle(), "https://www.youtube.com/watch?v=" + item.getId(),
                context.getString(music.technostore.mp3player.youtube.R.string.app_name) + " https://play.google.com/store/apps/details?id=" + context.getPackageName());

        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_youtube_tracker_title, context.getString(music.technostore.mp3player.youtube.R.string.app_name)));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If the chooser cannot be launched, the failure is logged and reported to analytics
        // instead of thrown.
        try {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Analytics2.logEvent(context, "分享Youtube失败", "");
        }
    }

    /**
     * Has the same AppCompatActivity precondition as showPlaylistDetails. An existing fragment
     * with the tag is reused only while it is not added; otherwise a new one is made for category.
     */
    public static void showYoutubePlaylistDetails(Context context, Category category) {
        Analytics.trackScreen("Chart详情界面");
        String tag = YoutubePlaylistDetailsFragment.class.getSimpleName();
        AppCompatActivity activity = (AppCompatActivity) context;
        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        Fragment fragment = supportFragmentManager.findFragmentByTag(tag);
        // A reused fragment keeps its own arguments; the category passed here is applied only to a
        // newly created one.
        if (fragment == null || fragment.isAdded())
            fragment = YoutubePlaylistDetailsFragment.newInstance(category);

        Fragment fragmentPlaylist = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        try {
            // If the container already shows this fragment type, nothing is committed, so repeated
            // taps do not stack duplicates.
            if (fragmentPlaylist instanceof YoutubePlaylistDetailsFragment)
                return;

            if (fragmentPlaylist != null) {
                fragmentTransaction.hide(fragmentPlaylist);
            }
            fragmentTransaction.add(R.id.fragment_container, fragment, tag);
            fragmentTransaction.addToBackStack(tag).commitAllowingStateLoss();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Has three outcomes. With no network a toast shows and callback does not run. On mobile data
     * with Wi-Fi-only set, a dialog appears, and callback runs only on confirm, which also turns
     * Wi-Fi-only off for good. Otherwise callback runs at once on the calling thread.
     */
    public static void runIfNetworkAllowed(AppCompatActivity activity, Runnable callback) {
        if (!ConnectivityUtils.isNetworkAvailable(activity)) {
            CustomToast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_LONG).show2();
            return;
        }
        if (!ConnectivityUtils.isWifiConnected(activity) && AppPreferences.getInstance(activity).isWifiOnly()) {
            // The static field holds one dialog, so any tip on screen is closed before this prompt
            // takes the slot.
            dismissPowerSavingTip();
            dialog = new MaterialDialog.Builder(activity)
                    .title(R.string.use_mobile_data_title)
                    .content(R.string.use_mobile_data)
                    .positiveText(R.string._continue)
                    .negativeText(R.string.dialog_cancel)
                    .onPositive((dialog, which) -> {
                        AppPreferences.getInstance(activity).disableWifiOnly();
                        callback.run();
                    }).build();

            dialog.setOnDismissListener(dialog1 -> {
                // Identity check, so a dialog dismissed late does not clear a newer dialog already
                // stored in the field.
                if (PowerSavingHelper.dialog == dialog1) {
                    PowerSavingHelper.dialog = null;
                }
            });
            dialog.show();
            // Back and outside taps do not dismiss it; only the buttons close it.
            dialog.setCancelable(false);
            return;
        }
        callback.run();
    }

    /**
     * Passes the same gates as resumePlayback. On O and up it uses startForegroundService, which
     * requires the service to call startForeground shortly after it starts.
     */
    public static void startPowerSavingService(Context context) {
        if (AppPreferences.getInstance(context).getPowerSavingMode() == 0) {
            return;
        }
        if (!PermissionHelper.canDrawOverlays(context)) {
            return;
        }
        if (!ConnectivityUtils.isWifiConnected(context) && AppPreferences.getInstance(context).isWifiOnly()) {
            return;
        }

        Intent intent = new Intent(context, FloatPlayerService.class);
        intent.setAction("music.technostore.mp3player.power_saving_start");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Only the mode gate applies. The stop is delivered as a start command carrying the stop
     * action.
     */
    public static void stopPowerSavingService(Context context) {
        if (AppPreferences.getInstance(context).getPowerSavingMode() == 0) {
            return;
        }
        Intent intent = new Intent(context, FloatPlayerService.class);
        intent.setAction("music.technostore.mp3player.power_saving_stop");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            // Below O a failing startService is logged instead of thrown.
            try {
                context.startService(intent);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Built on the application context from ContextHolder, wrapped with the saved language and a
     * light theme. Because of that it is shown as an overlay window rather than in the activity's
     * window; activity is used only for the preference write in the close handler.
     */
    public static void showPowerSavingTip(Activity activity) {
        Context context = ContextHolder.getInstance().getContext();
        dismissPowerSavingTip();
        dialog = new MaterialDialog.Builder(new ContextThemeWrapper(LocaleWrapper.wrap(context, AppPreferences.getInstance(context).getLanguage()), R.style.AppThemeNormalLight))
                .customView(R.layout.power_saving_tip, true).build();

        // A dialog on a non-activity context has no window token of its own, so its window type is
        // set before show.
        dialog.getWindow().setType(getOverlayWindowType());
        View view = dialog.getCustomView();
        TextView button = view.findViewById(R.id.dialog_button);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.dialog_close);
        CheckBox cb = (CheckBox) dialog.findViewById(R.id.dialog_checkBox);
        imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
        button.setBackgroundColor(ThemeUtils.getAccentColor(context));
        button.setTextColor(ThemeUtils.getAccentTextColor(context));
        // Opens the power-saving player and hides the tip for good if the box is checked. It then
        // dismisses the dialog and logs the click.
        button.setOnClickListener(v -> {
            openPowerSavingPlayer(v.getContext());
            if (cb.isChecked()) {
                AppPreferences.getInstance(v.getContext()).setPowerSavingTipHidden(true);
            }
            dismissPowerSavingTip();
            Analytics2.logEvent(context, "省电引导弹窗", "Try now点击量");
        });
        // Same as the button, but without opening the player.
        imageView.setOnClickListener(v -> {
            if (cb.isChecked()) {
                AppPreferences.getInstance(activity).setPowerSavingTipHidden(true);
            }
            dismissPowerSavingTip();
            Analytics2.logEvent(context, "省电引导弹窗", "关闭点击量");
        });

        dialog.setOnDismissListener(dialog12 -> {
            if (PowerSavingHelper.dialog == dialog12) {
                PowerSavingHelper.dialog = null;
            }
        });

        dialog.setCancelable(false);
        try {
            // A failure to add the overlay window is logged instead of thrown.
            dialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        Analytics2.logEvent(context, "省电引导弹窗", "展示量");
    }

    // Window type for the overlay dialog by API level; vivo devices from KitKat up to below N keep TYPE_PHONE
    private static int getOverlayWindowType() {
        // Worked example: API 18 gives TYPE_PHONE, API 23 gives TYPE_TOAST, API 25 gives
        // TYPE_SYSTEM_ALERT, and API 26 and up give TYPE_APPLICATION_OVERLAY.
        int type = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? WindowManager.LayoutParams.TYPE_PHONE : Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? WindowManager.LayoutParams.TYPE_TOAST : Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                String str = Build.MODEL;
                // Case-insensitive substring match on Build.MODEL; an empty model keeps the
                // API-based type.
                if (!TextUtils.isEmpty(str) && str.toLowerCase().contains("vivo")) {
                    type = WindowManager.LayoutParams.TYPE_PHONE;
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return type;
    }

    /**
     * Acts on whatever dialog the shared field holds, including the mobile-data prompt. A dialog
     * that is not showing stays referenced until it is replaced.
     */
    public static void dismissPowerSavingTip() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
             // Cleared here as well as in the dismiss listener, so the field is null even when
             // dismiss throws.
             dialog = null;
        }
    }

    /**
     * A playlist row of type 1 (a user's online playlist): its detail screen.
     */
    public static void showCategory(android.support.v4.app.FragmentActivity activity, Category category) {
        // Delegates, so the same cast applies: a FragmentActivity that is not an AppCompatActivity
        // throws ClassCastException.
        showYoutubePlaylistDetails(activity, category);
    }

    public static void openPlayer(android.support.v4.app.FragmentActivity activity) {
        openYoutubePlayer(activity);
    }

    public static void runWithCheck(AppCompatActivity activity, Runnable callback) {
        // Same three outcomes as runIfNetworkAllowed.
        runIfNetworkAllowed(activity, callback);
    }

    /**
     * Shuffle all on a list screen: the queue plays on in the background player, with the same
     * gates as resumePlayback.
     */
    public static void startPlayback(Activity activity) {
        resumePlayback(activity);
    }

    /**
     * Single shared slot for the dialog on screen. Being static, it keeps the dialog and its
     * context referenced until dismissed or replaced.
     */
    private static MaterialDialog dialog;
}
