/*
 * Builds and shows a themed bottom-sheet menu. PopupMenuBuilder collects a context, a MenuCallback
 * and an optional title, then constructs the dialog and shows it at once. The constructor lets the
 * callback fill a framework Menu, turns each visible item into a tinted row inside a card coloured
 * by cardColor, and caps the list height only once the sheet is shown. A row tap hands the item to
 * the callback before dismissing, and the dismiss listener then calls onDismiss, so onDismiss also
 * follows each item tap.
 */
package music.technostore.mp3player.bottomsheet;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import music.technostore.mp3player.R;
import music.technostore.mp3player.utils.ThemeHelper;

/**
 * A row's "more" menu shown as a bottom sheet: the title (the row's song, album, folder...) over
 * the visible items of a menu the caller inflates. Tapping an item reports it and closes the sheet;
 * every close is reported.
 */
public class PopupMenuHelper extends BottomSheetDialog {

    /**
     * Callers override the variants they were written with: createMenu or onCreateMenu to fill the
     * menu; onMenuItemClick, onItemSelected or onMenuItemSelected for the tapped item.
     */
    public interface MenuCallback {
        /**
         * The constructor calls this entry point, which forwards to createMenu by default, so
         * implementing either one fills the menu; an override here stops the forwarding.
         */
        default void onCreateMenu(MenuInflater inflater, Menu menu) {
            createMenu(inflater, menu);
        }

        default void createMenu(MenuInflater inflater, Menu menu) {
        }

        /**
         * Each row tap calls this entry point. The defaults pass the item on to onItemSelected and
         * then to the empty onMenuItemSelected, so implementing any one of the three receives the
         * tap.
         */
        default void onMenuItemClick(MenuItem item) {
            onItemSelected(item);
        }

        default void onItemSelected(MenuItem item) {
            onMenuItemSelected(item);
        }

        default void onMenuItemSelected(MenuItem item) {
        }

        /**
         * Called from the dialog's dismiss listener; after a row tap it runs once the item
         * callback has returned.
         */
        default void onDismiss() {
        }
    }

    public static class PopupMenuBuilder {
        private final Context context;
        private final MenuCallback callback;
        private CharSequence title;

        public PopupMenuBuilder(Context context, MenuCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        public PopupMenuBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * Builds the sheet and shows it.
         */
        public PopupMenuHelper build() {
            // Same as show(): each call makes and shows a new sheet, so two calls open two sheets.
            return show();
        }

        public PopupMenuHelper show() {
            // A null callback is allowed: the menu then stays empty and taps only dismiss.
            PopupMenuHelper helper = new PopupMenuHelper(context, callback, title);
            helper.show();
            return helper;
        }
    }

    private final MenuCallback callback;

    private PopupMenuHelper(Context context, MenuCallback callback, CharSequence title) {
        super(context);
        this.callback = callback;
        // The values below are looked up for this theme key. titleColor tints item icons and text,
        // subtitleColor the sheet title, and themeStyle picks the card and divider colours.
        String themeKey = ThemeHelper.getThemeKey(context);
        int titleColor = com.afollestad.appthemeengine.e_2.n(context, themeKey);
        int subtitleColor = com.afollestad.appthemeengine.e_2.p(context, themeKey);
        int themeStyle = com.afollestad.appthemeengine.e_2.h(context, themeKey);

        View containerView = View.inflate(context, R.layout.bottom_sheet_menu, null);
        setContentView(containerView);
        CardView menuCard = (CardView) containerView.findViewById(R.id.menu_card);
        menuCard.setCardBackgroundColor(cardColor(context, themeKey, themeStyle));
        TextView titleView = (TextView) containerView.findViewById(R.id.sheet_title);
        // A null title leaves whatever text the layout already holds.
        if (title != null) {
            titleView.setText(title);
        }
        titleView.setTextColor(subtitleColor);
        // Styles 1 to 4 are dark backgrounds, as in BottomSheetMenu.
        boolean dark = themeStyle >= 1 && themeStyle <= 4;
        containerView.findViewById(R.id.divider).setBackgroundColor(ContextCompat.getColor(context,
                dark ? R.color.bottom_sheet_divider_dark : R.color.bottom_sheet_divider_light));

        // PopupMenu is used only to obtain an empty Menu that the inflater can fill; it is never
        // shown, and containerView merely fills its anchor argument.
        Menu menu = new PopupMenu(context, containerView).getMenu();
        if (callback != null) {
            callback.onCreateMenu(new MenuInflater(context), menu);
        }
        LinearLayout menuList = (LinearLayout) containerView.findViewById(R.id.menu_container);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Rows follow the menu's item order. Hidden items get no row, so a menu whose items are
        // all hidden gives an empty card.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) continue;
            // menuList is passed as the parent for its layout params, but attach is false, so the
            // row is added by addView below.
            View row = inflater.inflate(R.layout.item_popup_menu, menuList, false);
            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            // An item without an icon has its icon view set to GONE, so the view takes no space.
            if (item.getIcon() != null) {
                icon.setImageDrawable(item.getIcon().mutate());
                // SRC_IN keeps the icon's shape and replaces its colours with titleColor.
                icon.setColorFilter(titleColor, PorterDuff.Mode.SRC_IN);
            } else {
                icon.setVisibility(View.GONE);
            }
            TextView text = (TextView) row.findViewById(R.id.title);
            text.setText(item.getTitle());
            text.setTextColor(titleColor);
            // item is captured per iteration, so each row reports its own item.
            row.setOnClickListener(v -> {
                if (this.callback != null) {
                    this.callback.onMenuItemClick(item);
                }
                // This runs after the callback, so the callback still sees the sheet open.
                dismiss();
            });
            menuList.addView(row);
        }

        // Sized once showing, like BottomSheetMenu: the list scrolls past about 300dp.
        setOnShowListener(dialog -> {
            // Sizing applies only when the layout wraps the list in a ScrollView; otherwise the
            // list keeps its natural height.
            if (!(menuList.getParent() instanceof ScrollView)) return;
            ScrollView scrollView = (ScrollView) menuList.getParent();
            // measure(0, 0) passes UNSPECIFIED for both dimensions, which gives the list's full,
            // unconstrained height.
            menuList.measure(0, 0);
            float density = context.getResources().getDisplayMetrics().density;
            // 300dp in pixels; at density 3.0 that is 900px.
            int maxHeight = (int) (300 * density);
            // This cast holds only if the ScrollView's parent is a LinearLayout.
            LinearLayout.LayoutParams scrollParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
            // Shorter lists keep their own height. For example, a 1200px list at density 3.0 gets
            // a 900px ScrollView and scrolls the rest.
            scrollParams.height = Math.min(menuList.getMeasuredHeight(), maxHeight);
            scrollView.setLayoutParams(scrollParams);
        });
        setOnDismissListener(dialog -> {
            if (this.callback != null) {
                this.callback.onDismiss();
            }
        });
    }

    /**
     * Style 0 takes the card colour from the theme; styles 1 to 7 have fixed colours.
     */
    private static int cardColor(Context context, String themeKey, int themeStyle) {
        switch (themeStyle) {
            case 0:
                return com.afollestad.appthemeengine.e_2.e(context, themeKey);
            case 1:
                return ContextCompat.getColor(context, R.color.bottom_sheet_theme_bg1);
            case 2:
                return ContextCompat.getColor(context, R.color.bottom_sheet_theme_bg2);
            case 3:
                return ContextCompat.getColor(context, R.color.bottom_sheet_theme_bg3);
            case 4:
                return ContextCompat.getColor(context, R.color.bottom_sheet_theme_bg4);
            case 5:
                return ContextCompat.getColor(context, R.color.bottom_sheet_theme_bg5);
            case 6:
                return ContextCompat.getColor(context, R.color.bottom_sheet_theme_bg6);
            case 7:
                return ContextCompat.getColor(context, R.color.bottom_sheet_theme_bg7);
            // Styles outside 0 to 7 fall through to -1, which as an ARGB int is opaque white.
            default:
                return -1;
        }
    }
}
