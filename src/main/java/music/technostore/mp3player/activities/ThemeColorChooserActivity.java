/*
 * Lets the user pick a player skin from a horizontal list and previews it live in two cached layer
 * drawables, one for the background and one for the content, which applyTheme repaints for the
 * chosen entry. Entries are built off the main thread by buildThemeList and keyed by an int: -2
 * for the first tile, 0 for the custom picture, 1 to 7 for built-in backgrounds, or a solid color.
 * Choosing a picture runs a pick intent, then UCrop, then a settings panel whose blur, overlay
 * alpha and accent color controls edit the cached layers. Save writes those values through
 * ThemeUtils.saveCustomTheme, while back or home puts back the values e_2 gives for the theme key.
 * Premium entries show a purchase bar whose state comes from AppPreferences.
 */
package music.technostore.mp3player.activities;

import a.b.u;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.appthemeengine.e_2;
import com.b.a.d.d.a.d_2;
import com.b.a.g_2;
import com.b.a.h.b.h;
import com.c.a.c.f;
import com.yalantis.ucrop.UCrop;
import com.zjs.glidetransform.BlurTransform;
import com.zjs.glidetransform.ColorFilterTransform;
import com.zjs.glidetransform.CropSquareTransform;
import com.zjs.glidetransform.RoundedCornersTransform;
import com.zjs.palette.PaletteRequestListener;
import com.zjsoft.baseadlib.config.AdConfig;
import com.zjsoft.funnyad.effects.ScreenUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import music.technostore.mp3player.R;
import music.technostore.mp3player.ads.AdManager;
import music.technostore.mp3player.ads.AdManager2;
import music.technostore.mp3player.ads.AdManager3;
import music.technostore.mp3player.ads.ThemeEvents;
import music.technostore.mp3player.adapters.PrimaryColorsAdapter;
import music.technostore.mp3player.adapters.ThemeColorListAdapter;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.storage.BackupStorage;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.DebugFlags;
import music.technostore.mp3player.utils.FileUtils2;
import music.technostore.mp3player.utils.FormatUtils;
import music.technostore.mp3player.utils.LocaleWrapper;
import music.technostore.mp3player.utils.PlayerBroadcasts;
import music.technostore.mp3player.utils.ThemeHelper;
import music.technostore.mp3player.utils.WrapLinearLayoutManager;
import music.technostore.mp3player.utils.Analytics2;

public class ThemeColorChooserActivity extends AppCompatActivity implements ThemeColorListAdapter.ThemeSelectionListener {
    /**
     * Time of the last counted tap in elapsedRealtime milliseconds; 0 means no tap sequence is
     * running.
     */
    long lastTapTime = 0L;
    /**
     * Number of taps that came within 700 ms of the previous one. It is reset to 0 only when it
     * reaches 10.
     */
    int tapCount = 0;
    @BindView(R.id.color_list)
    RecyclerView recyclerView;
    @BindView(R.id.primary_color_list)
    RecyclerView primaryColorList;
    @BindView(R.id.preview_container)
    View previewContainer;
    @BindView(R.id.preview_header)
    ImageView mPreviewHeader;
    @BindView(R.id.preview_content)
    ImageView mPreviewContent;
    @BindView(R.id.background_settings_layout)
    View backgroundSettingLayout;
    @BindView(R.id.bottom_layout)
    View mBottomLayout;
    @BindView(R.id.blur_seekbar)
    SeekBar blurSeekBar;
    @BindView(R.id.alpha_seekbar)
    SeekBar alphaSeekBar;
    @BindView(R.id.theme_type_layout)
    View themeTypeLayout;
    @BindView(R.id.purchase_layout)
    View purchaseLayout;
    @BindView(R.id.premium_icon)
    ImageView premiumIcon;
    @BindView(R.id.btn_watch_rewarded_ad)
    View rewardButton;
    @BindView(R.id.btn_subscribe)
    View subscribeButton;
    /**
     * Accent color for the custom theme. The settings panel's color list tints the content layer's
     * cover with it.
     */
    private int customPrimaryColor;
    /**
     * Blur radius for the custom background. It runs from 0 to 40, the blur seek bar's max, and is
     * passed straight to BlurTransform.
     */
    private int blur;
    /**
     * Alpha of the black overlay above the custom background, from 0 (invisible) to 255 (opaque),
     * matching the alpha seek bar's max.
     */
    private int coverAlpha;
    /**
     * File path of the custom background image. After a crop it holds the new file until save or
     * cancel.
     */
    private String backgroundPath;
    /**
     * Key of the selected entry, in the same int scheme applyTheme takes.
     */
    private int selectedThemeColor;
    private MenuItem saveMenuItem;
    private MenuItem loaderMenuItem;
    /**
     * Last UCrop output. createCropOutputUri keeps this file when it clears the artwork directory.
     */
    private Uri croppedUri;

    /**
     * Built once by buildBackgroundLayer. Every caller edits this same instance, which
     * previewContainer shows for the custom theme.
     */
    private LayerDrawable backgroundLayer;
    /**
     * Built once by buildContentLayer. Its preview_layer_content and preview_layer_cover layers
     * are swapped and tinted in place on each theme change.
     */
    private LayerDrawable contentLayer;
    ThemeColorListAdapter colorListAdapter;

    ActionBar actionBar;
    /**
     * Holds the list-building and seek bar subscriptions so onDestroy can dispose them together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private Unbinder unbinder;

    /**
     * Index into the adapter's theme list of the highlighted entry. It is not a theme key;
     * onThemeSelected turns it into one.
     */
    private int selectPosition = 0;
    /**
     * Index of the entry highlighted before the last selection, used to record the previous theme
     * in onThemeSelected.
     */
    private int oldPosition = 0;

    @Override
    protected void onDestroy() {
        // Views are released first; clearing the disposables then disposes any pending list build
        // or seek bar stream, so their callbacks no longer run.
        unbinder.unbind();
        disposables.clear();
        super.onDestroy();
    }

    // 锁未被选中的主题
    private void lockOtherThemes() {
        // Only keys 4 to 7 are handled here. For example, with selectedThemeColor 5, keys 4, 6 and
        // 7 get lockSkinPremium and 5 keeps its state.
        for (int i = 4; i < 8; i++) {
            if (selectedThemeColor != i) {
                AppPreferences.getInstance(this).lockSkinPremium(i);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        saveState(outState);
        super.onSaveInstanceState(outState);
    }

    private void saveState(Bundle outState) {
        // backgroundPath is not stored here. After recreation it comes back from e_2.a in
        // loadThemeSettings.
        outState.putInt("blur", blur);
        outState.putInt("coverAlpha", coverAlpha);
        outState.putInt("selectedCustomPrimaryColor", customPrimaryColor);
        outState.putInt("selectedThemeColor", selectedThemeColor);
        outState.putInt("selectPosition", selectPosition);
        outState.putInt("oldPosition", oldPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    private void restoreState(Bundle savedInstanceState) {
        // Each missing key falls back to 0. These values overwrite what loadThemeSettings just
        // read, because onCreate calls this second.
        blur = savedInstanceState.getInt("blur", 0);
        coverAlpha = savedInstanceState.getInt("coverAlpha", 0);
        customPrimaryColor = savedInstanceState.getInt("selectedCustomPrimaryColor", 0);
        selectedThemeColor = savedInstanceState.getInt("selectedThemeColor", 0);
        selectPosition = savedInstanceState.getInt("selectPosition", 0);
        oldPosition = savedInstanceState.getInt("oldPosition", 0);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the language from AppPreferences before the activity
        // inflates anything, so resources load in that language.
        super.attachBaseContext(LocaleWrapper.wrap(newBase, AppPreferences.getInstance(newBase).getLanguage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_color_chooser);

        // Binding must come before setupWindow and setupViews, which use the @BindView fields.
        unbinder = ButterKnife.bind(this);

        // Fills the theme fields from e_2 first. A saved instance state, if present, then replaces
        // all of them except backgroundPath.
        loadThemeSettings();

        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        setupWindow();
        setupViews();

        // Paints the preview for the current key at once. The theme list itself arrives later from
        // the background build in loadThemeColors.
        applyTheme(selectedThemeColor);

        lockOtherThemes();
    }

    private void setupWindow() {
        // The window background is cleared; the action bar gets a plain white background instead.
        getWindow().setBackgroundDrawable(null);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        // Attaches the cached layers first. applyTheme may later swap previewContainer's
        // background for a resource or null.
        previewContainer.setBackground(buildBackgroundLayer());
        mPreviewContent.setBackground(buildContentLayer());
    }

    private void loadThemeSettings() {
        String prefKey = ThemeHelper.getThemeKey(this);
        // All five values are read with the same key from ThemeHelper.getThemeKey.
        // commitOrCancelBackgroundSettings and the save handler read them back the same way for
        // comparison.
        selectedThemeColor = e_2.h(this, prefKey);
        customPrimaryColor = e_2.d(this, prefKey);
        blur = e_2.b(this, prefKey);
        coverAlpha = e_2.c(this, prefKey);
        backgroundPath = e_2.a(this, prefKey);
    }

    @OnClick(R.id.btn_subscribe)
    public void onClickSubscribe() {
        Analytics2.logEvent(this, "付费订阅", "入口/皮肤主题");
        Intent intent = new Intent(this, SubscriptionActivity.class);
        // The extra_from value 1 is passed to SubscriptionActivity with the intent.
        intent.putExtra("extra_from", 1);
        startActivity(intent);
    }

    @OnClick(R.id.btn_watch_rewarded_ad)
    public void onClickWatchRewardVideo() {
        // Stores the key of the highlighted entry in the static PlayerBroadcasts.currentIndex
        // before RewardAdActivity starts, so that key is available outside this activity.
        PlayerBroadcasts.currentIndex = colorListAdapter.getThemes().get(selectPosition).first;
        Intent intent = new Intent(this, RewardAdActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics2.logPageView(this, "皮肤主题选择页面");
    }

    private void setupViews() {
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.theme);
        }

        // With no item animator, adapter refreshes redraw the tiles without the default change
        // animations.
        recyclerView.setItemAnimator(null);

        loadThemeColors();

        if ("online".equals("adTest")) {
            mPreviewHeader.setOnClickListener(v -> openDebugAdActivity());
        }

        int secondaryColor = getResources().getColor(R.color.alert_theme_yellow);
        // Both seek bars get their track and thumb tinted with alert_theme_yellow through SRC_ATOP
        // filters.
        blurSeekBar.getProgressDrawable().setColorFilter(secondaryColor, PorterDuff.Mode.SRC_ATOP);
        blurSeekBar.getThumb().setColorFilter(secondaryColor, PorterDuff.Mode.SRC_ATOP);

        alphaSeekBar.getProgressDrawable().setColorFilter(secondaryColor, PorterDuff.Mode.SRC_ATOP);
        alphaSeekBar.getThumb().setColorFilter(secondaryColor, PorterDuff.Mode.SRC_ATOP);
    }

    private void loadThemeColors() {
        // The lambda builds the list on the Schedulers.io thread and sets selectPosition to the
        // last index whose key equals selectedThemeColor. For example, with key 3 and no custom
        // image the list starts -2, 1, 2, 3, giving index 3; with a custom image it starts -2, 0,
        // 1, 2, 3, giving 4. If nothing matches, selectPosition keeps its old value.
        disposables.add(u.b(() -> {
            List<Pair<Integer, Drawable>> themeList = buildThemeList();
            for (int i = 0; i < themeList.size(); i++) {
                if (selectedThemeColor == themeList.get(i).first) {
                    selectPosition = i;
                }
            }

            return themeList;
        })
                .b(Schedulers.io())
                .a(AndroidSchedulers.mainThread())
                .a(integerDrawableList -> {
                    // Runs on the main thread. A new layout manager and adapter are created on
                    // every load, so a reload after save rebuilds the whole row.
                    recyclerView.setLayoutManager(new WrapLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                    colorListAdapter = new ThemeColorListAdapter(this, integerDrawableList, this, selectPosition);
                    recyclerView.setAdapter(colorListAdapter);
                }, throwable -> {
                    // On failure the stack trace is printed and the list stays without an adapter.
                    throwable.printStackTrace();
                }));
    }

    private List<Pair<Integer, Drawable>> buildThemeList() {
        List<Pair<Integer, Drawable>> theme = new ArrayList<>();
        TypedArray array = getResources().obtainTypedArray(R.array.theme_colors);
        // Index 0 of the list is always the -2 tile. The custom image entry, when present, follows
        // at index 1.
        theme.add(Pair.create(-2, AppCompatResources.getDrawable(this, R.drawable.icon_custom_background)));

        String prefKey = e_2.a(this, ThemeHelper.getThemeKey(this));
        // The key-0 entry is added only when e_2.a gives a non-empty path for the theme key.
        if (!TextUtils.isEmpty(prefKey)) {
            int size = ScreenUtils.dpToPx(this, 48.0F);
            try {
                // The thumbnail is cropped square and rounded to a 48 dp size, with a corner
                // radius of size/4; at 144 px that is 36 px. The blocking get() is why this method
                // runs on an io thread.
                theme.add(Pair.create(0, g_2.b(this)
                        .a(prefKey)
                        .a(new d_2[]{
                                new CropSquareTransform(this, size), new RoundedCornersTransform(this, size / 4, 0)
                        })
                        .c(size, size)
                        .get()));
            } catch (Throwable throwable) {
                // If loading the image fails, the key-0 entry keeps its slot but shows the generic
                // custom icon.
                theme.add(Pair.create(0, AppCompatResources.getDrawable(this, R.drawable.icon_custom_background)));
                throwable.printStackTrace();
            }
        }

        theme.add(Pair.create(1, AppCompatResources.getDrawable(this, R.drawable.theme_bg_0_preview)));
        theme.add(Pair.create(2, AppCompatResources.getDrawable(this, R.drawable.theme_bg_1_preview)));
        theme.add(Pair.create(3, AppCompatResources.getDrawable(this, R.drawable.theme_bg_2_preview)));
        theme.add(Pair.create(4, AppCompatResources.getDrawable(this, R.drawable.theme_bg_3_preview)));
        theme.add(Pair.create(5, AppCompatResources.getDrawable(this, R.drawable.theme_bg_4_preview)));
        theme.add(Pair.create(6, AppCompatResources.getDrawable(this, R.drawable.theme_bg_5_preview)));
        theme.add(Pair.create(7, AppCompatResources.getDrawable(this, R.drawable.theme_bg_6_preview)));

        Drawable drawable = AppCompatResources.getDrawable(this, R.drawable.round_theme_color);
        // Color entries start at index 7 of theme_colors. Each one uses its array color as both
        // key and tint, and array.getColor falls back to 0.
        for (int i = 7; i < array.length(); i++) {
            int color = array.getColor(i, 0);

            // mutate and newDrawable give each entry its own Drawable, so tinting one tile does
            // not change the others.
            Drawable themeColorDrawable = drawable.mutate().getConstantState().newDrawable(getResources());
            themeColorDrawable.setColorFilter(color, PorterDuff.Mode.SRC);

            theme.add(Pair.create(color, themeColorDrawable));
        }

        array.recycle();
        return theme;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so changes to isPremiumUser or isSkinPremium made while the
        // activity was paused show here. The bar is only shown plainly, without
        // showPurchaseAnimation, and is left alone while the settings panel is open.
        if (ThemeUtils.isPremiumTheme(selectedThemeColor)) {
            if (AppPreferences.getInstance(this).isPremiumUser() || AppPreferences.getInstance(this).isSkinPremium(selectedThemeColor)) {
                purchaseLayout.setVisibility(View.GONE);
            } else {
                if (backgroundSettingLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
                purchaseLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void openDebugAdActivity() {
        // Continues only when DebugFlags is already on or the tap sequence has just completed. The
        // first success turns the flag on for later taps.
        if (!DebugFlags.enabled && !isDebugTapSequence()) {
            return;
        }
        if (!DebugFlags.enabled) {
            DebugFlags.enabled = true;
            Toast.makeText(this, "DEBUG ON", Toast.LENGTH_SHORT).show();
        }

        try {
            Intent intent = new Intent();
            // The target class is named by string under this package. If it can't be started, the
            // exception is only printed.
            intent.setClassName(getPackageName(), getPackageName() + ".adtest.DebugAdActivity");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // true once ten taps followed each other within 700 ms
    private boolean isDebugTapSequence() {
        // Tap sequence trace: the first tap only records the time. Each later tap within 700 ms of
        // the one before adds 1 to tapCount, so ten such taps after the first return true and
        // clear the count. A tap 700 ms or more after the previous one clears lastTapTime, so the
        // next tap only records its time.
        long tapTime = SystemClock.elapsedRealtime();
        if (lastTapTime == 0L) {
            lastTapTime = tapTime;
        } else {
            if (tapTime - lastTapTime < 700L) {
                tapCount++;
                lastTapTime = tapTime;
                if (tapCount >= 10) {
                    tapCount = 0;
                    return true;
                }
            } else {
                lastTapTime = 0L;
            }
        }

        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This method runs each time the menu is prepared, so the menu is inflated only when it
        // doesn't have menu_save yet.
        if (menu.findItem(R.id.menu_save) == null) {
            getMenuInflater().inflate(R.menu.song_edit_menu, menu);
        }

        saveMenuItem = menu.findItem(R.id.menu_save);
        loaderMenuItem = menu.findItem(R.id.menu_loader);
        try {
            Drawable saveIcon = saveMenuItem.getIcon();
            // Tinting is wrapped so that a missing item or icon only prints a trace.
            saveIcon.setColorFilter(getResources().getColor(R.color.alert_theme_yellow), PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Drawable loader = null;
        try {
            loader = loaderMenuItem.getIcon();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (loader != null) {
            try {
                // The icon is mutated before tinting so the filter stays on this copy of the
                // drawable.
                loader.mutate();
                loader.setColorFilter(getResources().getColor(R.color.alert_theme_yellow), PorterDuff.Mode.SRC_ATOP);
                loaderMenuItem.setIcon(loader);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // Starts the loader icon's animation on each menu preparation; the item's visibility
            // decides whether it is seen.
            Animatable toggle = (Animatable) loaderMenuItem.getIcon();
            toggle.start();
        }

        // Save is shown only while the background settings panel is on screen. It is hidden again
        // in hideBackgroundSettings.
        if (backgroundSettingLayout != null && backgroundSettingLayout.isShown()) {
            saveMenuItem.setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // A visible loader means a save is in progress, so home is ignored until the
                // palette callback hides it.
                if (loaderMenuItem.isVisible()) {
                    return true;
                }
                // Leaves the activity only when the settings panel was not open; otherwise the
                // call closes the panel and puts back the saved values.
                if (commitOrCancelBackgroundSettings()) {
                    finish();
                }
                return true;
            case R.id.menu_save:
                if (backgroundSettingLayout.isShown()) {
                    // Swaps save for the loader, which also blocks home and back until the
                    // callback below runs.
                    saveMenuItem.setVisible(false);
                    loaderMenuItem.setVisible(true);

                    String prefKey = ThemeHelper.getThemeKey(this);
                    // The blurred, darkened image is loaded with the same blur and sampling as the
                    // preview, max(1, blur/4); blur 40 samples by 10, blur 2 by 1. The overlay is
                    // black with alpha coverAlpha.
                    PlayerBroadcasts.currentKey = backgroundPath;
                    g_2.a(this)
                            .a(PlayerBroadcasts.currentKey)
                            .a(new d_2[]{
                                    new BlurTransform(this, blur, Math.max(1, blur / 4)),
                                    new ColorFilterTransform(this, Color.argb(coverAlpha, 0, 0, 0))
                            })
                            .a(com.b.a.d.b.b_2.RESULT)
                            .a(PaletteRequestListener.forPath(PlayerBroadcasts.currentKey)
                                    .withCallback(palette -> {
                                        // try the palette colors one after another until one differs from the fallback
                                        int color = palette.b(0xFF202A3D);
                                        // The first palette result that is not 0xFF202A3D is kept.
                                        // If all four calls return it, 0xFF202A3D is what gets
                                        // saved.
                                        if (color == 0xFF202A3D) {
                                            color = palette.a(color);
                                        }
                                        if (color == 0xFF202A3D) {
                                            color = palette.d(color);
                                        }
                                        if (color == 0xFF202A3D) {
                                            color = palette.c(color);
                                        }

                                        loaderMenuItem.setVisible(false);
                                        // The old path and e_2.h value are read before
                                        // saveCustomTheme, so the checks below compare the values
                                        // from before and after the save.
                                        String oldPath = e_2.a(this, prefKey);
                                        int oldTheme = e_2.h(this, prefKey);
                                        ThemeUtils.saveCustomTheme(this, customPrimaryColor, backgroundPath, coverAlpha, blur, color);
                                        com.afollestad.appthemeengine.a_2.d(this, prefKey);

                                        hideBackgroundSettings();

                                        // A new path needs the whole list rebuilt so the key-0
                                        // thumbnail shows the new image. If only the e_2.h value
                                        // changed, the existing adapter is refreshed.
                                        if (!oldPath.equals(backgroundPath)) {
                                            loadThemeColors();
                                        } else if (oldTheme != e_2.h(this, prefKey)) {
                                            colorListAdapter.refresh();
                                        }
                                    })
                            )
                            .a(new h() {
                                @Override
                                public void a(Object resource, com.b.a.h.a.c_2 animation) {

                                }
                            });
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // While a save is in progress, back is ignored, just like home.
        if (loaderMenuItem.isVisible()) {
            return;
        }
        if (commitOrCancelBackgroundSettings()) {
            super.onBackPressed();
        }
    }

    /**
     * @return true to finish activity, false for background settings are dismissed.
     */
    private boolean commitOrCancelBackgroundSettings() {
        // While the panel is open, the stored values are put back and the panel closes. The result
        // is false, so the caller stays on this screen.
        if (backgroundSettingLayout.isShown()) {
            String prefKey = ThemeHelper.getThemeKey(this);
            int theme = e_2.h(this, prefKey);
            // When e_2.h gives 0 for the key, only the custom fields that differ are put back and
            // the preview is repainted. Otherwise the preview is redrawn for that key and the
            // adapter is refreshed.
            if (theme == 0) {
                String oldPath = e_2.a(this, prefKey);
                int oldBlur = e_2.b(this, prefKey);
                // The image is reloaded if either the path or the blur changed, since both feed
                // loadBlurredBackground.
                if (!oldPath.equals(backgroundPath) || blur != oldBlur) {
                    backgroundPath = e_2.a(this, prefKey);
                    blur = oldBlur;
                    loadBlurredBackground();
                }
                int oldCoverAlpha = e_2.c(this, prefKey);
                if (coverAlpha != oldCoverAlpha) {
                    coverAlpha = oldCoverAlpha;
                    // The alpha and accent changes act on the cached layers directly, without
                    // rebuilding the whole preview.
                    buildBackgroundLayer().findDrawableByLayerId(R.id.preview_layer_alpha).setAlpha(coverAlpha);
                    buildBackgroundLayer().invalidateSelf();
                }
                int oldPrimaryColor = e_2.d(this, prefKey);
                if (customPrimaryColor != oldPrimaryColor) {
                    customPrimaryColor = oldPrimaryColor;
                    buildContentLayer().findDrawableByLayerId(R.id.preview_layer_cover).setColorFilter(customPrimaryColor, PorterDuff.Mode.SRC_IN);
                    buildContentLayer().invalidateSelf();
                }
            } else {
                applyTheme(theme);
                colorListAdapter.refresh();
            }

            hideBackgroundSettings();
            return false;
        } else {
            // Logs the theme type name for the e_2.h value when the user leaves the screen.
            Analytics2.logEvent(this, "皮肤主题", "类型#" + FormatUtils.getThemeTypeName(e_2.h(this, ThemeHelper.getThemeKey(this))));
            return true;
        }
    }

    private void hideBackgroundSettings() {
        backgroundSettingLayout.setVisibility(View.GONE);
        // Mirrors showBackgroundSettings: the theme list comes back, the icon becomes a back arrow
        // and the preview gets a 41 dp bottom margin again.
        themeTypeLayout.setVisibility(View.VISIBLE);
        Drawable drawable = AppCompatResources.getDrawable(this, R.drawable.ic_arrow_back_24);
        actionBar.setHomeAsUpIndicator(drawable);
        actionBar.setTitle(R.string.theme);
        // saveMenuItem is set by onPrepareOptionsMenu, so this assumes the menu has been prepared.
        saveMenuItem.setVisible(false);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) previewContainer.getLayoutParams();
        layoutParams.bottomMargin = ScreenUtils.dpToPx(this, 41.0F);
        previewContainer.setLayoutParams(layoutParams);
    }

    private void setPreviewBackground(int resId) {
        // The header's color filter is cleared before a resource background replaces the cached
        // background layer.
        mPreviewHeader.setColorFilter(null);
        previewContainer.setBackgroundResource(resId);
    }

    private void applyThemeAt(int position) {
        // Turns a list index into its key. For example, index 0 gives -2, which falls into the
        // solid color branch of applyTheme.
        int themeId = colorListAdapter.getThemes().get(position).first;
        applyTheme(themeId);
    }

    /**
     * @param theme 0 for the custom background theme;
     * 1~7 for the built-in background themes; any other value is a solid theme color
     */
    private void applyTheme(int theme) {
        // The header image is chosen first. Key 0 to 7, or a key equal to
        // ThemeUtils.getSelectedPrimaryColor, gets preview_header_others; any other key gets
        // preview_header_for_white.
        int selectedPrimaryColor = ThemeUtils.getSelectedPrimaryColor(this);
        if (theme == selectedPrimaryColor || (theme >= 0 && theme <= 7)) {
            mPreviewHeader.setImageResource(R.drawable.preview_header_others);
        } else {
            mPreviewHeader.setImageResource(R.drawable.preview_header_for_white);
        }
        LayerDrawable contentLayer;
        switch (theme) {
            case 0:
                applyCustomTheme();
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // Built-in backgrounds come from ThemeUtils.getPreviewBackground. The content
                // layer's cover is tinted with the selected primary color, not customPrimaryColor.
                setPreviewBackground(ThemeUtils.getPreviewBackground(theme));
                contentLayer = buildContentLayer();

                contentLayer.setDrawableByLayerId(R.id.preview_layer_content, getResources().getDrawable(R.drawable.preview_content_bmp));
                contentLayer.findDrawableByLayerId(R.id.preview_layer_cover).setColorFilter(selectedPrimaryColor, PorterDuff.Mode.SRC_IN);
                contentLayer.invalidateSelf();
                break;
            default: {
                // Solid color keys drop the background and use the white content picture. The key
                // itself is used as the header tint with DST_ATOP.
                previewContainer.setBackground(null);
                contentLayer = buildContentLayer();
                contentLayer.setDrawableByLayerId(R.id.preview_layer_content, getResources().getDrawable(R.drawable.preview_content_white));
                contentLayer.findDrawableByLayerId(R.id.preview_layer_cover).setColorFilter(selectedPrimaryColor, PorterDuff.Mode.SRC_IN);

                mPreviewHeader.setColorFilter(theme, PorterDuff.Mode.DST_ATOP);
                contentLayer.invalidateSelf();
            }
            break;
        }

        // Runs for every key, so the premium icon and purchase bar always match the entry just
        // previewed.
        updatePurchaseVisibility(theme);
    }

    private void updatePurchaseVisibility(int theme) {
        if (ThemeUtils.isPremiumTheme(theme)) {
            premiumIcon.setVisibility(View.VISIBLE);
            // The purchase bar is hidden for premium users and for premium keys that isSkinPremium
            // reports as unlocked.
            if (AppPreferences.getInstance(this).isPremiumUser()) {
                purchaseLayout.setVisibility(View.GONE);
            } else {
                if (AppPreferences.getInstance(this).isSkinPremium(theme)) {
                    purchaseLayout.setVisibility(View.GONE);
                } else {
                    // The early return keeps the entry animation from replaying when the user
                    // moves between locked premium entries.
                    if (purchaseLayout.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    showPurchaseAnimation();
                }
            }
        } else {
            purchaseLayout.setVisibility(View.GONE);
            premiumIcon.setVisibility(View.GONE);
        }
    }

    private void applyCustomTheme() {
        LayerDrawable backgroundLayer = buildBackgroundLayer();
        LayerDrawable contentLayer = buildContentLayer();

        // The cached background layer is put back, since built-in and solid color keys may have
        // replaced previewContainer's background.
        previewContainer.setBackground(backgroundLayer);

        contentLayer.setDrawableByLayerId(R.id.preview_layer_content, getResources().getDrawable(R.drawable.preview_content_bmp));
        // Both content layers are reset here, because the built-in and solid color branches may
        // have swapped the content picture.
        contentLayer.setDrawableByLayerId(R.id.preview_layer_cover, getResources().getDrawable(R.drawable.preview_content_cover));
        contentLayer.findDrawableByLayerId(R.id.preview_layer_cover).setColorFilter(customPrimaryColor, PorterDuff.Mode.SRC_IN);
        contentLayer.invalidateSelf();

        mPreviewHeader.setColorFilter(null);
        // The blurred image arrives asynchronously; until then the background layer keeps its
        // previous drawable.
        loadBlurredBackground();
    }

    private void showPurchaseAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        float translationY = ScreenUtils.dpToPx(this, 40.0F);
        // The bar grows horizontally from 0 while rising 40 dp into place; both animators share
        // the 250 ms timing and interpolator.
        animatorSet.play(ObjectAnimator.ofFloat(purchaseLayout, "scaleX", 0, 1))
                .with(ObjectAnimator.ofFloat(purchaseLayout, "translationY", translationY, 0));

        animatorSet.setInterpolator(new android.support.v4.view.animation.LinearOutSlowInInterpolator());
        animatorSet.setDuration(250);
        animatorSet.start();
        // Made visible right after start, so the first animation frame scales it from zero.
        purchaseLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onThemeSelected(int position) {
        // Paints the preview before the indices change; the list lookup uses the new position
        // directly.
        applyThemeAt(position);

        // oldPosition has to take selectPosition's value before it is overwritten, or the previous
        // theme would be lost.
        oldPosition = selectPosition;
        selectPosition = position;

        selectedThemeColor = colorListAdapter.getThemes().get(selectPosition).first;

        AppPreferences instance = AppPreferences.getInstance(this);
        int oldThemes = colorListAdapter.getThemes().get(oldPosition).first;
        // The previous key is recorded as the last non-premium theme if it is not premium, or if
        // it is premium and unlocked.
        if (ThemeUtils.isPremiumTheme(oldThemes)) {
            if (instance.isSkinPremium(oldThemes)) {
                instance.setLastNotPremiumTheme(oldThemes);
            }
        } else {
            instance.setLastNotPremiumTheme(oldThemes);
        }

        int index = colorListAdapter.getThemes().get(selectPosition).first;
        // Locked premium keys for non-premium users stop here, so the ads below are preloaded only
        // for keys the user can use.
        if (ThemeUtils.isPremiumTheme(index) && !instance.isPremiumUser()) {
            return;
        }

        // 切皮肤
        AdManager2.getInstance().preload(this);
        AdManager.getInstance().preload(this);
        AdManager3.getInstance().loadBanner(this);
    }

    @Override
    public void onCustomThemeRequested() {
        pickImage();
    }

    @Override
    public void onDefaultThemeRequested() {
        // Selects key 0 and index 1, the slot the custom image entry takes in buildThemeList. The
        // current custom values are then saved, using e_2.e's value for the key as the last
        // argument.
        selectedThemeColor = 0;
        selectPosition = 1;
        applyCustomTheme();

        ThemeUtils.saveCustomTheme(this, customPrimaryColor, backgroundPath, coverAlpha, blur, e_2.e(this, ThemeHelper.getThemeKey(this)));
        updatePurchaseVisibility(0);
    }

    private void pickImage() {
        try {

            // ACTION_PICK is used when some app resolves it. Both this path and the fallback use
            // request code 902, so onActivityResult handles their results the same way.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");

            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 902);
            } else {
                pickImageFallback();
            }
        } catch (Exception e) {
            e.printStackTrace();
            pickImageFallback();
        }

    }

    private void pickImageFallback() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

            // The fallback asks for openable content through a chooser with no title. A failure
            // here is only printed.
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, null), 902);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // A successful result with no data is passed to the superclass and not handled here.
            if (data == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            switch (requestCode) {
                case 902:
                    Uri selectedImage = data.getData();
                    if (selectedImage == null) {
                        // A pick result without a URI is dropped without a message.
                        return;
                    }
                    cropImage(selectedImage);
                    break;
                case UCrop.REQUEST_CROP:
                    croppedUri = UCrop.getOutput(data);
                    // The path comes from FileUtils2. onCropResult then previews it, but nothing
                    // is saved until the save item is used.
                    backgroundPath = FileUtils2.getPath(this, croppedUri);
                    onCropResult();
                    break;
            }

            return;
        }

        // Results other than OK and UCrop.RESULT_ERROR, such as a cancel, are ignored.
        if (resultCode == UCrop.RESULT_ERROR) {
            Throwable cropError = UCrop.getError(data);
            if (cropError != null) {
                Log.e("ThemeActivity", "handleCropError: ", cropError);
                Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.change_cover_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void cropImage(Uri sourceUri) {
        // When AdConfig enables ads, ads are preloaded and ThemeEvents.show runs before the crop
        // screen opens.
        if (AdConfig.getInstance().isAdEnabled(this)) {
            g_2.a(this).a();
            AdManager.getInstance().preload(this);
            AdManager2.getInstance().preload(this);
            ThemeEvents.getInstance().show(this);
        }
        int width = ScreenUtils.getScreenWidth(this);
        int height = ScreenUtils.getScreenHeight(this);
        // The crop keeps the screen's aspect ratio and caps the output at 800 by 1440 pixels. It
        // is saved as JPEG with the bottom controls hidden and the frame shown.
        UCrop uCrop = UCrop.of(sourceUri, createCropOutputUri())
                .withAspectRatio(width, height)
                .withMaxResultSize(800, 1440);
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setHideBottomControls(true);
        options.setShowCropFrame(true);
        uCrop.withOptions(options);

        uCrop.start(this);
    }

    // create output uri and clear unused image
    private Uri createCropOutputUri() {
        File baseDir = new File(BackupStorage.getArtworkDir(this));
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        } else {
            // Before each new crop, every file in the artwork directory is deleted except the path
            // e_2.a gives for the theme key and the last cropped file.
            if (baseDir.isDirectory()) {
                File[] files = baseDir.listFiles();
                if (files != null) {
                    String path = e_2.a(this, ThemeHelper.getThemeKey(this));
                    for (File file : files) {
                        if (!path.equals(file.getAbsolutePath()) && (croppedUri == null || !file.getAbsolutePath().equals(croppedUri.getPath()))) {
                            file.delete();
                        }
                    }
                }

            }
        }

        // The new file is named from System.currentTimeMillis with an .artwork extension. It is
        // created empty so UCrop has a file URI to write to.
        File file = new File(baseDir, System.currentTimeMillis() + ".artwork");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return Uri.fromFile(file);
    }

    private LayerDrawable buildBackgroundLayer() {
        if (backgroundLayer == null) {
            // Layer 0 starts out transparent until loadBlurredBackground puts the image in. Layer
            // 1 is opaque black, its alpha set to coverAlpha, so 0 leaves the image as is and 255
            // hides it.
            Drawable background = new ColorDrawable(Color.argb(0, 0, 0, 0));
            Drawable backgroundAlpha = new ColorDrawable(Color.argb(255, 0, 0, 0));
            backgroundAlpha.setAlpha(coverAlpha);

            Drawable[] layers = new Drawable[2];
            layers[0] = background;
            layers[1] = backgroundAlpha;

            LayerDrawable layerDrawable = new LayerDrawable(layers);
            // The ids let later code find and replace layers by id instead of by index.
            layerDrawable.setId(0, R.id.preview_layer_background);
            layerDrawable.setId(1, R.id.preview_layer_alpha);

            backgroundLayer = layerDrawable;
        }

        return backgroundLayer;
    }

    private LayerDrawable buildContentLayer() {
        if (contentLayer == null) {
            Drawable[] layers = new Drawable[2];
            // Starts with the picture layer and its cover. applyTheme and applyCustomTheme swap or
            // tint these by id later.
            layers[0] = getResources().getDrawable(R.drawable.preview_content_bmp);
            layers[1] = getResources().getDrawable(R.drawable.preview_content_cover);

            LayerDrawable layerDrawable = new LayerDrawable(layers);
            layerDrawable.setId(0, R.id.preview_layer_content);
            layerDrawable.setId(1, R.id.preview_layer_cover);

            contentLayer = layerDrawable;
        }

        return contentLayer;
    }

    private void loadBlurredBackground() {
        // The load uses the application context. The blur settings match the save path, so the
        // preview looks like the saved background.
        g_2.b(getApplicationContext())
                .a(backgroundPath)
                .a(new d_2[]{new BlurTransform(this, blur, Math.max(1, blur / 4))})
                .a(new h<com.b.a.d.d.b.b_2>() {
                    @Override
                    public void a(com.b.a.d.d.b.b_2 resource, com.b.a.h.a.c_2<? super com.b.a.d.d.b.b_2> glideAnimation) {
                        // The cached layer is updated in place; previewContainer shows it only
                        // while the custom theme is applied.
                        buildBackgroundLayer().setDrawableByLayerId(R.id.preview_layer_background, resource);
                        buildBackgroundLayer().invalidateSelf();
                    }
                });
    }

    private void onCropResult() {
        // The cropped image is previewed, the settings panel opens and the purchase state is set
        // for key 0.
        applyCustomTheme();
        showBackgroundSettings();
        updatePurchaseVisibility(0);
    }

    public void showBackgroundSettings() {

        actionBar.setTitle("");
        Drawable drawable = AppCompatResources.getDrawable(this, R.drawable.ic_close_24);
        actionBar.setHomeAsUpIndicator(drawable);

        backgroundSettingLayout.setVisibility(View.VISIBLE);
        themeTypeLayout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) previewContainer.getLayoutParams();
        // The panel takes the space below the preview, so the 41 dp bottom margin used beside the
        // theme list is removed.
        layoutParams.bottomMargin = 0;
        previewContainer.setLayoutParams(layoutParams);

        // The max is set before the progress, so a blur above the default max of 100 can't occur,
        // and values up to 40 are kept.
        blurSeekBar.setMax(40);

        ThemeHelper.getThemeKey(this);
        blurSeekBar.setProgress(blur);

        alphaSeekBar.setProgress(coverAlpha);

        // Each progress change sets blur and reloads the blurred image.
        // BackpressureStrategy.LATEST keeps only the newest event when loads fall behind.
        disposables.add(com.c.a.c.d_2.a(blurSeekBar)
                .a(io.reactivex.BackpressureStrategy.LATEST)
                .b()
                .b(f.class)
                .a(AndroidSchedulers.mainThread())
                .a(seekBarProgressChangeEvent -> {
                    blur = blurSeekBar.getProgress();
                    loadBlurredBackground();
                }));

        alphaSeekBar.setMax(255);
        // Alpha changes only set the overlay layer's alpha, so no image reload is needed.
        disposables.add(com.c.a.c.d_2.a(alphaSeekBar).a(io.reactivex.BackpressureStrategy.LATEST)
                .b()
                .b(f.class)
                .a(AndroidSchedulers.mainThread())
                .a(seekBarProgressChangeEvent -> {
                    coverAlpha = alphaSeekBar.getProgress();
                    buildBackgroundLayer().findDrawableByLayerId(R.id.preview_layer_alpha).setAlpha(coverAlpha);
                    buildBackgroundLayer().invalidateSelf();
                }));

        // saveMenuItem is null until the menu has been prepared, and onPrepareOptionsMenu shows
        // save by itself while the panel is on screen.
        if (saveMenuItem != null) {
            saveMenuItem.setVisible(true);
        }

        // The color list is built once. Later openings reuse the adapter, and its callback tints
        // the content cover right away.
        if (primaryColorList.getAdapter() == null) {
            primaryColorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            PrimaryColorsAdapter primaryColorsAdapter = new PrimaryColorsAdapter(ThemeUtils.getPrimaryColors(), color -> {
                customPrimaryColor = color;
                buildContentLayer().findDrawableByLayerId(R.id.preview_layer_cover).setColorFilter(customPrimaryColor, PorterDuff.Mode.SRC_IN);
                buildContentLayer().invalidateSelf();
            });
            primaryColorList.setAdapter(primaryColorsAdapter);
        }
    }

    @OnClick(R.id.change_background)
    public void onChangeBackgroundClicked() {
        // Starts the same pick, crop and settings flow as onCustomThemeRequested.
        pickImage();
    }
}
