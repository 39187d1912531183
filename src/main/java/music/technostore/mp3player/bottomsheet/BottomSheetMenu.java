/*
 * Shows a bottom-sheet dialog that lists saved playlist backups: one row for the manual backup and
 * one for the automatic backup, each added only when AppPreferences holds a nonzero backup time
 * for it. Callers go through Builder.show, which constructs the dialog, copies the title in and
 * calls populate before showing it, so the content view exists when the show listener resizes the
 * sheet. The constructor reads all theme colors once into fields, and populate and the row
 * builders then reuse them. Tapping a row calls the matching MenuListener method and then
 * dismisses the dialog, which also triggers onDismiss.
 */
package music.technostore.mp3player.bottomsheet;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import music.technostore.mp3player.R;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.DeviceUtils;
import music.technostore.mp3player.utils.ThemeHelper;

public class BottomSheetMenu extends BottomSheetDialog {
    /**
     * May be null; every call site checks it before invoking a callback.
     */
    private MenuListener listener;
    private String title;
    /**
     * Read once in the constructor and passed to every theme-engine color lookup.
     */
    private String themeKey;
    private int titleColor;
    private int subtitleColor;
    private int cardColor;
    private int cornerRadius;
    /**
     * Chooses the card background and divider color in populate: 0 takes a theme-engine color, and
     * 1 to 7 take fixed resource colors.
     */
    private int themeStyle;
    private boolean darkTheme;

    /**
     * A row tap calls the restore method for that row's backup. Every dismissal, whether after a
     * tap or not, calls onDismiss.
     */
    public interface MenuListener {
        void onManualRestore();
        void onAutoRestore();
        void onDismiss();
    }

    /**
     * Collects the title before the dialog is built, because populate reads the title only once.
     */
    public static class Builder {
        private final Context context;
        private final MenuListener listener;
        private String title;

        public Builder(Context context, MenuListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Order matters here. The title is assigned before populate so the header text gets set,
         * and populate sets the content view before show fires the show listener.
         */
        private BottomSheetMenu create() {
            BottomSheetMenu menu = new BottomSheetMenu(context, listener);
            menu.title = title;
            menu.populate();
            return menu;
        }

        /**
         * Calling the public constructor directly skips populate, so that dialog would have no
         * content view.
         */
        public BottomSheetMenu show() {
            BottomSheetMenu menu = create();
            menu.show();
            return menu;
        }
    }

    public BottomSheetMenu(Context context, MenuListener listener) {
        super(context);
        this.listener = listener;
        // All colors are fetched here, before populate runs, so the row builders only read fields.
        themeKey = ThemeHelper.getThemeKey(context);
        titleColor = com.afollestad.appthemeengine.e_2.n(context, themeKey);
        subtitleColor = com.afollestad.appthemeengine.e_2.p(context, themeKey);
        cardColor = com.afollestad.appthemeengine.e_2.D(context, themeKey);
        cornerRadius = com.zjsoft.funnyad.effects.b_2.a(context, 24.0F);
        themeStyle = com.afollestad.appthemeengine.e_2.h(context, themeKey);
        darkTheme = ThemeUtils.isDarkTheme(context);
        // Runs when the dialog appears, after populate has set the content, because it needs the
        // sheet's views and their measured size.
        setOnShowListener(dialog -> {
            FrameLayout sheetContainer = (FrameLayout) ((BottomSheetDialog) dialog)
                    .findViewById(R.id.design_bottom_sheet);
            if (sheetContainer != null) {
                // Clears the sheet container's own background so that only the CardView from the
                // layout paints one.
                sheetContainer.setBackground(null);
                CoordinatorLayout.LayoutParams params =
                        (CoordinatorLayout.LayoutParams) sheetContainer.getLayoutParams();
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                sheetContainer.setLayoutParams(params);

                // The direct parent of menu_container is cast to ScrollView, so the layout must
                // keep a ScrollView as its immediate parent.
                LinearLayout menuContainer = (LinearLayout) sheetContainer.findViewById(
                        R.id.menu_container);
                ScrollView scrollView = (ScrollView) menuContainer.getParent();
                // A measure spec of 0 means UNSPECIFIED with no size, so this measures the list's
                // full natural height.
                menuContainer.measure(0, 0);
                int measuredHeight = menuContainer.getMeasuredHeight();
                int maxHeight = com.zjsoft.funnyad.effects.b_2.a(context, 300.0F);
                LinearLayout.LayoutParams scrollParams =
                        (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                // Caps the scroll area. With a maxHeight of 450, a list measuring 200 keeps 200,
                // while one measuring 600 is set to 450 and scrolls inside the ScrollView.
                scrollParams.height = measuredHeight < maxHeight ? measuredHeight : maxHeight;
                scrollView.setLayoutParams(scrollParams);
                // The peek height is the scroll height plus a further fixed amount, so the
                // collapsed sheet is taller than the list alone.
                int peekHeight = scrollParams.height + com.zjsoft.funnyad.effects.b_2.a(context, 60.0F);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(sheetContainer);
                behavior.setPeekHeight(peekHeight);
                behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(View bottomSheet, int newState) {
                        // Dragging is not allowed: snap back to the collapsed state
                        if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                    }
                    @Override
                    public void onSlide(View bottomSheet, float slideOffset) {}
                });
            }
        });
        // Fires on every dismissal, including the dismiss() after a row tap, so a tap produces the
        // restore callback first and onDismiss second.
        setOnDismissListener(dialog -> {
            if (this.listener != null) {
                this.listener.onDismiss();
            }
        });
    }

    /**
     * Inflates the sheet layout, colors the card, title and divider from the cached theme fields,
     * then appends the backup rows. It runs once, from Builder.create.
     */
    private void populate() {
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View containerView = View.inflate(context, R.layout.bottom_sheet_menu, null);
        setContentView(containerView);
        CardView menuCard = (CardView) containerView.findViewById(R.id.menu_card);
        // Style 0 takes its card color from the theme engine. Styles 1 to 7 map to the fixed
        // background resources.
        if (themeStyle == 0) {
            menuCard.setCardBackgroundColor(com.afollestad.appthemeengine.e_2.e(context, themeKey));
        } else {
            int cardBg;
            switch (themeStyle) {
                case 1:
                    cardBg = ContextCompat.getColor(context, R.color.bottom_sheet_theme_bg1);
                    break;
                case 2:
                    cardBg = ContextCompat.getColor(context, R.color.bottom_sheet_theme_bg2);
                    break;
                case 3:
                    cardBg = ContextCompat.getColor(context, R.color.bottom_sheet_theme_bg3);
                    break;
                case 4:
                    cardBg = ContextCompat.getColor(context, R.color.bottom_sheet_theme_bg4);
                    break;
                case 5:
                    cardBg = ContextCompat.getColor(context, R.color.bottom_sheet_theme_bg5);
                    break;
                case 6:
                    cardBg = ContextCompat.getColor(context, R.color.bottom_sheet_theme_bg6);
                    break;
                case 7:
                    cardBg = ContextCompat.getColor(context, R.color.bottom_sheet_theme_bg7);
                    break;
                default:
                    // An unknown style falls back to -1, which as an ARGB color int is opaque
                    // white.
                    cardBg = -1;
                    break;
            }
            menuCard.setCardBackgroundColor(cardBg);
        }
        TextView titleView = (TextView) containerView.findViewById(R.id.sheet_title);
        // Without a title the layout's own text stays, but its color is still set below.
        if (title != null) {
            titleView.setText(title);
        }
        // The header uses subtitleColor, not titleColor; titleColor is applied to the row titles
        // instead.
        titleView.setTextColor(subtitleColor);
        View divider = containerView.findViewById(R.id.divider);
        // Styles 1 to 4 get the dark divider. Styles 0, 5, 6, 7 and any other value get the light
        // one.
        switch (themeStyle) {
            case 1:  case 2:  case 3:  case 4:
                int darkDividerColor = ContextCompat.getColor(context,
                        R.color.bottom_sheet_divider_dark);
                divider.setBackgroundColor(darkDividerColor);
                break;
            default:
                int lightDividerColor = ContextCompat.getColor(context,
                        R.color.bottom_sheet_divider_light);
                divider.setBackgroundColor(lightDividerColor);
                break;
        }
        LinearLayout menuList = (LinearLayout) containerView.findViewById(R.id.menu_container);
        // The manual row comes first. Either row is skipped when its stored time is 0, so the list
        // can end up empty.
        addManualBackupItem(context, inflater, menuList);
        addAutoBackupItem(context, inflater, menuList);
    }

    /**
     * Adds the manual-backup row showing its date and its playlist and song counts.
     */
    private void addManualBackupItem(Context context, LayoutInflater inflater, LinearLayout menuList) {
        AppPreferences prefs = AppPreferences.getInstance(context);
        long timestamp = prefs.getLastUserBackupPlaylist();
        // A stored time of 0 means there is no backup, so no row is added.
        if (timestamp != 0) {
            View itemView = inflater.inflate(R.layout.menu_playlist_restore_item, menuList, false);
            TextView title = (TextView) itemView.findViewById(R.id.item_title);
            title.setText(R.string.manual_backups);
            title.setTextColor(titleColor);
            TextView date = (TextView) itemView.findViewById(R.id.item_date);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timestamp);
            // Formats the time in the configuration locale as an abbreviated month, the day, a
            // comma and a four-digit year.
            date.setText(new SimpleDateFormat("MMM d, yyyy", context.getResources()
                    .getConfiguration().locale).format(cal.getTime()));
            date.setTextColor(subtitleColor);
            TextView detail = (TextView) itemView.findViewById(R.id.item_detail);
            int songCount = prefs.getLastUserBackupSongCount();
            // Joins two plural strings with a comma. For example, 3 playlists and 42 songs gives
            // the NPlaylist text for 3, then ", ", then the Nsongs text for 42.
            detail.setText(DeviceUtils.getQuantityText(context, R.plurals.NPlaylist,
                    prefs.getLastUserBackupPlaylistCount()) + ", " +
                    DeviceUtils.getQuantityText(context, R.plurals.Nsongs, songCount));
            detail.setTextColor(subtitleColor);
            // Notifies the listener first, then dismisses, which fires onDismiss as well.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onManualRestore();
                }
                dismiss();
            });
            menuList.addView(itemView);
        }
    }

    /**
     * Follows the same steps as the manual row, but reads the automatic-backup time and counts and
     * calls onAutoRestore on tap.
     */
    private void addAutoBackupItem(Context context, LayoutInflater inflater, LinearLayout menuList) {
        AppPreferences prefs = AppPreferences.getInstance(context);
        long timestamp = prefs.getLastAutoBackupPlaylist();
        if (timestamp != 0) {
            View itemView = inflater.inflate(R.layout.menu_playlist_restore_item, menuList, false);
            TextView title = (TextView) itemView.findViewById(R.id.item_title);
            title.setText(R.string.auto_backups);
            title.setTextColor(titleColor);
            TextView date = (TextView) itemView.findViewById(R.id.item_date);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timestamp);
            date.setText(new SimpleDateFormat("MMM d, yyyy", context.getResources()
                    .getConfiguration().locale).format(cal.getTime()));
            date.setTextColor(subtitleColor);
            TextView detail = (TextView) itemView.findViewById(R.id.item_detail);
            int songCount = prefs.getLastAutoBackupSongCount();
            detail.setText(DeviceUtils.getQuantityText(context, R.plurals.NPlaylist,
                    prefs.getLastAutoBackupPlaylistCount()) + ", " +
                    DeviceUtils.getQuantityText(context, R.plurals.Nsongs, songCount));
            detail.setTextColor(subtitleColor);
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAutoRestore();
                }
                dismiss();
            });
            menuList.addView(itemView);
        }
    }
}
