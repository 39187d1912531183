/*
 * Lets the user rename an album and replace its cover, then writes the changes to MusicDatabase.
 * The Album arrives as a Serializable extra built by createIntent, and onCreate rejects a missing
 * or wrong extra, restores the edit flags, binds views, then loads the art and fills the title
 * field. A title edit goes through NameTextWatcher into titleChangeListener, and a new image goes
 * through pickImage, startCrop and onActivityResult; both reveal the save menu item. saveTags does
 * the database work inside a lambda that is handed Schedulers.newThread(), then closes the screen
 * on success or error. Back with the save item visible asks before discarding.
 */
package music.technostore.mp3player.activities;

import a.b.u;
import a.b.x;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.appthemeengine.ATEActivity;
import com.afollestad.appthemeengine.e_2;
import com.b.a.d.d.a.d_2;
import com.b.a.g_2;
import com.b.a.h.b.k;
import com.b.a.h.f;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yalantis.ucrop.UCrop;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import music.technostore.mp3player.R;
import music.technostore.mp3player.model.Album;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.glide.ArtSource;
import music.technostore.mp3player.provider.MusicDatabase;
import music.technostore.mp3player.storage.BackupStorage;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.LocaleWrapper;
import music.technostore.mp3player.utils.PlayerBroadcasts;
import music.technostore.mp3player.utils.ThemeHelper;

public class AlbumEditorActivity extends ATEActivity implements com.afollestad.appthemeengine.a.a_2 {

    /**
     * Callers start the editor with this intent; onCreate finishes at once unless the "album"
     * extra is present and is an Album.
     */
    public static Intent createIntent(Context context, Album album) {
        Intent intent = new Intent(context, AlbumEditorActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("album", album);
        intent.putExtras(extras);

        return intent;
    }

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.new_album_name)
    EditText albumEditText;
    @BindView(R.id.album_art)
    ImageView albumArt;
    @BindView(R.id.album_art_blurred)
    ImageView albumArtBackground;
    @BindView(R.id.album_title)
    TextView titleView;

    /**
     * Holds the save subscription so onDestroy can dispose it; a save still running when the
     * activity is destroyed then no longer reaches the result lambdas.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private Unbinder unbinder;
    private MenuItem saveMenuItem;
    private Album album;
    private String originalTitle; // original album title
    private Context context;
    private ProgressDialog progressDialog;

    /**
     * True between onResume and onPause; saveTags reads it to decide whether a result toast is
     * shown.
     */
    private boolean resumed;
    private boolean restored;
    private boolean coverChanged; // artwork is changed
    private boolean tagChanged; // title is changed

    /**
     * Absolute path of the file that crops are written into; createCoverFile sets it, saveTags
     * reads it, and it survives recreation through the saved state.
     */
    private String coverPath;
    /**
     * Uri of that same file; once set, later crops reuse it, and loadAlbumArt shows it instead of
     * the stored art after a restore with a changed cover.
     */
    private Uri captureUri;

    /**
     * Picks the dark or light app style from the "dark_theme" preference, light when the
     * preference is unset.
     */
    @Override
    public int b() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", false) ?
                R.style.AppThemeDark : R.style.AppThemeLight;
    }

    /**
     * super receives LocaleWrapper's wrapper instead of the base context, so the stored language
     * setting applies to this activity's resources.
     */
    @Override
    protected void attachBaseContext(Context base) {
        AppPreferences appPreferences = AppPreferences.getInstance(base);
        // Apply Language
        int language = appPreferences.getLanguage();
        super.attachBaseContext(LocaleWrapper.wrap(base, language));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get extras
        Intent intent = getIntent();
        // Any missing piece of launch data (intent, extras, album) ends the activity before a
        // layout is set or views are bound.
        if (intent == null) {
            finish();
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            finish();
            return;
        }

        // Receive original album data
        Serializable serializable = extras.getSerializable("album");
        if (serializable == null || !(serializable instanceof Album)) {
            finish();
            return;
        }

        // Restore
        if (savedInstanceState != null) {
            // These are read before loadAlbumArt and onCreateOptionsMenu run, so after a rotation
            // the cropped cover and the visible save item come back.
            restored = true;
            coverChanged = savedInstanceState.getBoolean("CoverChanged", false);
            tagChanged = savedInstanceState.getBoolean("TagChanged", false);
            captureUri = savedInstanceState.getParcelable("CaptureUri");
            coverPath = savedInstanceState.getString("CoverPath");
        }

        album = (Album) serializable;
        setContentView(R.layout.album_tag_editor);
        if (ThemeUtils.isCustomTheme(this)) a(this);

        // Binding must follow setContentView and precede applyThemeColors, setupToolbar and
        // loadAlbumArt, which all use the bound fields.
        unbinder = ButterKnife.bind(this);
        context = this;

        applyThemeColors();
        setupToolbar();
        loadAlbumArt();
    }

    // Called in normal life cycle
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys must match those read in onCreate; the album itself is not saved because it comes
        // back from the intent extras.
        super.onSaveInstanceState(outState);

        // Save status
        outState.putParcelable("CaptureUri", captureUri);
        outState.putString("CoverPath", coverPath);
        outState.putBoolean("CoverChanged", coverChanged);
        outState.putBoolean("TagChanged", tagChanged);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        disposables.dispose();
        // unbinder is still null when onCreate finished early, hence the check.
        if (unbinder != null) unbinder.unbind();
    }

    @Override
    public String a() {
        return ThemeHelper.getAteKey(this);
    }

    /**
     * Chooses the source from the restored state: the cropped file at captureUri when a cover
     * change survived recreation, otherwise the album model. Each branch issues two requests, one
     * into albumArtBackground with the two transforms and one into albumArt, and both name
     * ic_music_default_big.
     */
    private void loadAlbumArt() {
        if (coverChanged && captureUri != null) {
            g_2.b(context)
                    .a(captureUri)
                    .a(new f<Uri, com.b.a.d.d.b.b_2>() {
                        @Override
                        public boolean a(Exception e, Uri model, k<com.b.a.d.d.b.b_2> target,
                                         boolean isFirstResource) {
                            // On the callback that receives the Exception, a separate request puts
                            // the default drawable, with the same two transforms, into
                            // albumArtBackground, and true is returned.
                            g_2.b(context)
                                    .a(Integer.valueOf(R.drawable.ic_music_default_big))
                                    .a(new d_2[]{new com.zjs.glidetransform.b_2(context.getApplicationContext(), 25),
                                            new com.zjs.glidetransform.a_2(context, 0x44000000)})
                                    .a(albumArtBackground);
                            return true;
                        }

                        @Override
                        public boolean a(com.b.a.d.d.b.b_2 resource, Uri model,
                                           k<com.b.a.d.d.b.b_2> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .a(new d_2[]{new com.zjs.glidetransform.b_2(context.getApplicationContext(), 25),
                            new com.zjs.glidetransform.a_2(context, 0x44000000)})
                    .a(albumArtBackground);

            g_2.b(context)
                    .a(captureUri)
                    .a(R.drawable.ic_music_default_big)
                    .b(R.drawable.ic_music_default_big)
                    .a(albumArt);
        } else {
            // Same pair of requests, keyed by the Album itself, which the listener types as an
            // ArtSource.
            g_2.b(context)
                    .a(album)
                    .a(new f<ArtSource, com.b.a.d.d.b.b_2>() {
                        @Override
                        public boolean a(Exception e, ArtSource model, k<com.b.a.d.d.b.b_2> target,
                                         boolean isFirstResource) {
                            g_2.b(context)
                                    .a(Integer.valueOf(R.drawable.ic_music_default_big))
                                    .a(new d_2[]{new com.zjs.glidetransform.b_2(context.getApplicationContext(), 25),
                                            new com.zjs.glidetransform.a_2(context, 0x44000000)})
                                    .a(albumArtBackground);
                            return true;
                        }

                        @Override
                        public boolean a(com.b.a.d.d.b.b_2 resource, ArtSource model,
                                       k<com.b.a.d.d.b.b_2> target,
                                       boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .a(new d_2[]{new com.zjs.glidetransform.b_2(context.getApplicationContext(), 25),
                            new com.zjs.glidetransform.a_2(context, 0x44000000)})
                    .a(albumArtBackground);

            g_2.b(context)
                    .a(album)
                    .a(R.drawable.ic_music_default_big)
                    .b(R.drawable.ic_music_default_big)
                    .a(albumArt);
        }

        // The title field is filled after the art requests are issued, on both paths.
        setupTitleField();
    }

    private void setupTitleField() {
        // originalTitle is what saveTags compares the trimmed new title against.
        originalTitle = album.title;
        // Text is set before the watcher is added, so this setText does not count as a change and
        // NameTextWatcher captures the album title as its original.
        albumEditText.setText(originalTitle);
        // Puts the cursor after the last character.
        albumEditText.setSelection(albumEditText.getText().length());
        albumEditText.addTextChangedListener(new NameTextWatcher(albumEditText, titleChangeListener));
    }

    /**
     * Without a custom theme the field is tinted once through the theme engine with the adjusted
     * widget color. With a custom theme its background filter follows focus: widgetActivated while
     * focused, primary otherwise.
     */
    private void applyThemeColors() {
        if (!ThemeUtils.isCustomTheme(this)) {
            int primary = e_2.p(this, a());
            int accent = e_2.n(this, a());
            titleView.setTextColor(primary);

            List<EditText> views = new ArrayList<>();
            views.add(albumEditText);

            int widgetColor = ThemeUtils.adjustColor(e_2.h(this, a()));
            ButterKnife.apply(views, (view, index) -> {
                // Apply theme
                com.afollestad.appthemeengine.c.b_2.a(view, widgetColor, false);

                view.setTextColor(accent);
            });
        } else {
            int primary = e_2.p(this, a());
            int accent = e_2.n(this, a());
            int widgetActivated = e_2.j(this, a());

            List<EditText> views = new ArrayList<>();
            views.add(albumEditText);

            View.OnFocusChangeListener listener = (v, hasFocus) -> v.getBackground().setColorFilter(
                    hasFocus ? widgetActivated : primary,
                    PorterDuff.Mode.SRC_IN);

            ButterKnife.apply(views, (view, index) -> {
                view.setTextColor(accent);
                // Sets the filter for the current focus right away, since the listener only reacts
                // to later focus changes.
                view.getBackground().setColorFilter(view.hasFocus() ? widgetActivated : primary,
                        PorterDuff.Mode.SRC_IN);
                view.setOnFocusChangeListener(listener);
            });
        }
    }

    // Setup toolbar
    public void setupToolbar() {
        // getSupportActionBar is used right after setSupportActionBar, which supplies it from the
        // toolbar.
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.edit_tags));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean returnVal = super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.song_edit_menu, menu);
        saveMenuItem = menu.findItem(R.id.menu_save);
        if (saveMenuItem != null) {
            // Tints the save icon with alert_theme_yellow using SRC_ATOP.
            saveMenuItem.getIcon().setColorFilter(getResources()
                    .getColor(R.color.alert_theme_yellow), PorterDuff.Mode.SRC_ATOP);

            // This is the only place here that shows the item from the saved flags, so a change
            // recorded before recreation shows it again.
            if (tagChanged || coverChanged) saveMenuItem.setVisible(true);
        }
        return returnVal;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through onBackPressed so it gets the same discard prompt as the back
                // key.
                onBackPressed();
                break;
            case R.id.menu_save:
                Analytics2.logEvent(context, "歌曲信息修改", "Save");
                validateAndSave();
                break;
        }
        // super is called for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    private void validateAndSave() {
        // not valid
        if (TextUtils.isEmpty(albumEditText.getText().toString().trim())) {
            Toast.makeText(this, R.string.title_is_null, Toast.LENGTH_SHORT).show();
            return;
        }

        saveTags();
    }

    @Override
    public void onBackPressed() {
        // A visible save item stands for an unsaved change.
        if (saveMenuItem.isVisible()) {
            confirmDiscard();
        } else {
            super.onBackPressed();
        }
    }

    private void confirmDiscard() {
        // The confirming lambda logs and finishes, the other only dismisses. If building or
        // showing the dialog throws, the trace is printed and the activity stays open.
        try {
            new com.afollestad.materialdialogs.f.a_2(context)
                    .a(R.string.discard)
                    .b(R.string.tag_edit_discard_change)
                    .c(R.string.button_ok)
                    .d(R.string.dialog_cancel)
                    .a((dialog, which) -> {
                        Analytics2.logEvent(context, "歌曲信息修改", "Discard");
                        finish();
                    })
                    .b((dialog, which) -> {
                        dialog.dismiss();
                    })
                    .c();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void saveTags() {
        // Example: title edited from "Help" to "Help!" with no crop gives changeTitle true and
        // changeCover false, so a new album row is inserted and the songs moved to it, with no
        // cover step.
        showSaveProgress();

        // These values are read on the main thread before the lambda runs; coverPath is read from
        // the field inside the lambda.
        final boolean saveVisible = saveMenuItem.isVisible();
        final String title = albumEditText.getText().toString().trim();
        final boolean cropDone = coverChanged;
        // The chain is given Schedulers.newThread() and AndroidSchedulers.mainThread(); the
        // lambdas after it touch the dialog, toasts and finish().
        a.b.b.b_2 subscription = u.a((x<Boolean>) emitter -> {
            if (saveVisible) {
                // A title change means trimmed, non-empty text that differs from the original; a
                // cover change means a crop finished into coverPath.
                boolean changeTitle = originalTitle != null && title != null &&
                        !originalTitle.equals(title);
                boolean changeCover = cropDone && coverPath != null;

                // Example: the text was edited and then restored and no crop finished, so nothing
                // differs and true is passed on without touching the database.
                if (!changeTitle && !changeCover) {
                    emitter.a(true);
                    return;
                }

                if (changeTitle || changeCover) {
                    // Update title
                    long newAlbumId = album.id;
                    if (changeTitle) {
                        Analytics2.logEvent(context, "专辑信息修改", "修改信息项/Album");
                        // insertAlbumWithArt's returned id receives the tracks (with the new title) and the
                        // cover below, so the title step must run first.
                        Album newAlbum = new Album(album.id, title, album.artist, album.artistId, 0, 0);
                        newAlbumId = MusicDatabase.getInstance().insertAlbumWithArt(newAlbum);
                        MusicDatabase.getInstance().updateSongsAlbum(album.id, newAlbumId, title);
                    }

                    // Update cover
                    if (changeCover) {
                        // The id is narrowed to int here. On success true goes to
                        // PlayerBroadcasts.shuffleSubject; on failure only an event is logged, and
                        // the lambda still ends with true.
                        if (MusicDatabase.getInstance().setModifiedAlbumArt((int) newAlbumId, coverPath)) {
                            Analytics2.logEvent(context, "专辑信息修改", "修改封面/成功");
                            PlayerBroadcasts.shuffleSubject.a_(true);
                        } else {
                            Analytics2.logEvent(context, "歌曲信息修改", "修改封面/失败");
                        }
                    }
                }

                emitter.a(true);
            }
        }).b(Schedulers.newThread())
                .a(AndroidSchedulers.mainThread()).a(success -> {
                    if (resumed) { // Only handle this while resumed
                        if (success) {
                            hideSaveProgress();
                            Toast.makeText(context, R.string.tag_edit_success, Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            hideSaveProgress();
                            Toast.makeText(context, R.string.tag_edit_error, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // While paused no toast is shown, but the dialog is still hidden and a
                        // successful save still finishes.
                        hideSaveProgress();
                        if (success) finish();
                    }
                }, throwable -> {
                    // An error always finishes the activity, with a toast only when resumed; the
                    // trace is printed after either branch.
                    if (resumed) {
                        hideSaveProgress();
                        Toast.makeText(context, R.string.tag_edit_error, Toast.LENGTH_LONG).show();
                        finish(); // When an error occurs, we simply dismiss it.
                    } else {
                        hideSaveProgress();
                        finish();
                    }

                    ThrowableExtension.printStackTrace(throwable);
                });

        // Adding to the composite lets onDestroy dispose this subscription.
        disposables.add(subscription);
    }

    private void showSaveProgress() {
        // The dialog is created on first use and reused; it cannot be cancelled, so it stays up
        // until a result lambda hides it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.saving_tags));
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
        }

        progressDialog.show();
    }

    private void hideSaveProgress() {
        // Does nothing if no dialog was created or it is not showing, so every result path can
        // call it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Artwork
     */
    @OnClick(R.id.album_art)
    public void chooseAlbumArtwork() {
        // Try loading image
        pickImage();
    }

    private void pickImage() {
        // Tries ACTION_PICK for images first. If no activity resolves it or starting throws,
        // pickImageFallback asks for openable content through a chooser. Both use request code
        // 902, which onActivityResult hands to startCrop.
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 902);
            } else {
                pickImageFallback();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            pickImageFallback();
        }
    }

    private void pickImageFallback() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, null), 902);
        } catch (Exception e) {
            // A failure here is only printed; no image is chosen.
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK and UCrop.RESULT_ERROR are handled; a cancelled pick or crop changes
        // nothing.
        if (resultCode == RESULT_OK) {
            if (data == null) {
                // With no data the result goes to super unhandled.
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            switch (requestCode) {
                case UCrop.REQUEST_CROP:
                    // startCrop sets captureUri before starting the crop, so the crop output is
                    // only taken from the data when the field is still null.
                    if (captureUri != null) {
                        // Crop results go through titleChangeListener too, so tagChanged becomes
                        // true for a cover change and the save item appears.
                        titleChangeListener.onChanged(true);
                        coverChanged = true;
                        showArtwork(captureUri);
                    } else {
                        captureUri = UCrop.getOutput(data);
                        titleChangeListener.onChanged(true);
                        coverChanged = true;
                        showArtwork(captureUri);
                    }
                    break;
                case 902:
                    // Start crop
                    Uri selectedImage = data.getData();
                    // A pick without an image Uri is ignored.
                    if (selectedImage == null) return;
                    startCrop(selectedImage);
                    break;
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
            // Without an error in the data a generic failure toast is shown.
            if (cropError != null) {
                Log.e("SongTagEditorActivity", "handleCropError: ", cropError);
                Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.change_cover_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void startCrop(Uri uri) {
        // The output file is created once and then reused, so each new crop overwrites the same
        // file that coverPath points to.
        if (captureUri == null) {
            captureUri = createCoverFile();
        }

        // The crop is fixed square, capped at 640 by 640 and saved as JPEG, with the bottom
        // controls hidden.
        UCrop crop = UCrop.of(uri, captureUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(640, 640);
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setHideBottomControls(true);
        options.setShowCropFrame(true);
        crop.withOptions(options).start(this);
    }

    // Create an empty artwork file and remember its path
    private Uri createCoverFile() {
        // The folder name is the hash of title and artist; for title "A" and artist "B",
        // "A_B".hashCode() is 65*961 + 95*31 + 66 = 65476, so the folder is "65476". A null title
        // or artist becomes the text "null".
        String title = album.title + "_" + album.artist;
        File root = BackupStorage.getCoverDir(this);
        File target = new File(root, title.hashCode() + "/");

        if (!target.exists()) {
            target.mkdirs();
        } else if (target.isDirectory()){
            // Clear target folder
            for (String child : target.list()) {
                new File(target, child).delete();
            }
        }

        // The millisecond timestamp gives each new crop target a fresh name.
        File result = new File(target, System.currentTimeMillis() + ".artwork");
        if (!result.exists()) {
            try {
                result.createNewFile();
            } catch (IOException e) {
                // If creation fails the trace is printed and the path is still stored and
                // returned.
                ThrowableExtension.printStackTrace(e);
            }
        }

        // saveTags stores coverPath as the cover once a crop has finished into it.
        coverPath = result.getAbsolutePath();
        return Uri.fromFile(result);
    }

    private void showArtwork(Uri uri) {
        // Shows the crop output in both views through the same modifier chain; the background
        // request also gets the two transforms used in loadAlbumArt.
        g_2.b(context)
                .a(uri)
                .d()
                .a(true)
                .a(com.b.a.d.b.b_2.NONE)
                .a(albumArt);

        g_2.b(context)
                .a(uri)
                .d()
                .a(true)
                .a(com.b.a.d.b.b_2.NONE)
                .a(new d_2[]{new com.zjs.glidetransform.b_2(context.getApplicationContext(), 25),
                        new com.zjs.glidetransform.a_2(context, 0x44000000)})
                .a(albumArtBackground);
    }

    /**
     * Reports whether the trimmed text is non-empty and differs from the original text
     */
    private static class NameTextWatcher implements TextWatcher {
        private String originalText;
        private ChangeListener listener;

        public NameTextWatcher(EditText editText, ChangeListener listener) {
            // Read at construction, after setupTitleField has filled the field with the album
            // title.
            originalText = editText.getText().toString();
            Log.e("SongTagEditorActivity", "Origin text:" + originalText);
            this.listener = listener;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example with original "Help": "Help " trims to "Help" and equals it, so false; ""
            // gives false; "Help!" gives true.
            String changedText = s.toString().trim();
            Log.e("SongTagEditorActivity", "New text:" + changedText);
            if (TextUtils.isEmpty(changedText) || changedText.equals(originalText)) {
                listener.onChanged(false);
            } else {
                listener.onChanged(true);
            }
        }
    }

    /**
     * Initialised with the instance, before onCreate, so setupTitleField and onActivityResult can
     * use it. Only true has an effect: once the save item is shown, reverting the text does not
     * hide it.
     */
    private ChangeListener titleChangeListener = changed -> {
        // Can be NPE
        if (saveMenuItem != null && changed) {
            tagChanged = true;
            saveMenuItem.setVisible(true);
        }
    };

    /**
     * Single-method interface, implemented above by a lambda.
     */
    interface ChangeListener {
        void onChanged(boolean valueChanged);
    }
}
