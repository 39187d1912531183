/*
 * Shows six editable tag fields for one song and passes values through String arrays in a fixed
 * order: title, artist, album, genre, year, track. loadTags fills the fields on an IO thread and
 * keeps the loaded array. hasChanges compares the trimmed field text with that array, so back and
 * up can ask before discarding. save checks the title, then on an IO thread writes the file,
 * rewrites the song object and its library row, and rescans the path; on success it finishes with
 * RESULT_OK. One CompositeDisposable holds every background job, and onDestroy clears it.
 */
package music.technostore.mp3player.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.util.Collections;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import music.technostore.mp3player.R;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.provider.MusicDatabase;
import music.technostore.mp3player.scanner.MediaScanner;

/**
 * Edits a song file's tags (title, artist, album, genre, year, track) with jaudiotagger. Saving
 * writes the file, updates the song's row in the library (so the lists show the new names at
 * once) and has the media scanner re-read the file. Leaving with unsaved changes asks first.
 */
public class SongTagEditorActivity extends BaseActivity {

    /**
     * Read from the "Extra_Song" extra in onCreate and changed in place by updateLibrary before it
     * is stored.
     */
    private Song song;
    /**
     * Each field's index in the value arrays follows this order.
     */
    private EditText titleView, artistView, albumView, genreView, yearView, trackView;
    /**
     * The values as loaded, to tell whether anything was changed.
     */
    private String[] loadedValues;
    /**
     * Built on the first showProgress and reused for later saves.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the load and save subscriptions so onDestroy can dispose whatever is still running.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Puts the song under the key onCreate reads back; the cast means Song must be Parcelable.
     */
    public static Intent createIntent(Context context, Song song) {
        Intent intent = new Intent(context, SongTagEditorActivity.class);
        intent.putExtra("Extra_Song", (Parcelable) song);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry the song, as createIntent's does, because the lines below
        // dereference it.
        song = getIntent().getParcelableExtra("Extra_Song");
        setContentView(R.layout.activity_song_tag_editor);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.edit_tags);

        titleView = (EditText) findViewById(R.id.tag_title);
        artistView = (EditText) findViewById(R.id.tag_artist);
        albumView = (EditText) findViewById(R.id.tag_album);
        genreView = (EditText) findViewById(R.id.tag_genre);
        yearView = (EditText) findViewById(R.id.tag_year);
        trackView = (EditText) findViewById(R.id.tag_track);
        ((TextView) findViewById(R.id.tag_file_path)).setText(song.path);

        // The default drawable stands in while the art loads and when loading fails; dontAnimate
        // shows the result without a fade.
        com.bumptech.glide.Glide.with(this)
                .load(song)
                .placeholder(R.drawable.ic_music_default_big)
                .error(R.drawable.ic_music_default_big)
                .dontAnimate()
                .into((ImageView) findViewById(R.id.album_art));

        // Until this delivers, the fields are empty and loadedValues is null, so back leaves
        // without asking.
        loadTags();
    }

    /**
     * Reads the file's tags off the main thread; a file whose tags can't be read shows the
     * library's values.
     */
    private void loadTags() {
        disposables.add(Single.fromCallable(() -> {
            // Library values are the fallback. Genre and year start empty, and a track of zero or
            // less becomes an empty string.
            String[] values = {song.title, artistOf(song), albumOf(song), "", "",
                    song.track > 0 ? String.valueOf(song.track) : ""};
            try {
                // A file that cannot be read or parsed throws here, and the fallback array is
                // returned as it is.
                Tag tag = AudioFileIO.read(new File(song.path)).getTag();
                if (tag != null) {
                    // first keeps the library value when the tag's value is empty; genre and year
                    // below take the tag's value even when it is empty.
                    values[0] = first(tag.getFirst(FieldKey.TITLE), values[0]);
                    values[1] = first(tag.getFirst(FieldKey.ARTIST), values[1]);
                    values[2] = first(tag.getFirst(FieldKey.ALBUM), values[2]);
                    values[3] = tag.getFirst(FieldKey.GENRE);
                    values[4] = tag.getFirst(FieldKey.YEAR);
                    // A track may be stored as "3/12"; the number is the part before the slash.
                    values[5] = first(tag.getFirst(FieldKey.TRACK).split("/")[0].trim(), values[5]);
                }
            } catch (Exception e) {
                // The exception is only logged, so the Single still succeeds with the fallbacks.
                ThrowableExtension.printStackTrace(e);
            }
            return values;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(values -> {
                    // The stored array is exactly what the fields receive, so right after loading
                    // hasChanges finds no difference.
                    loadedValues = values;
                    titleView.setText(values[0]);
                    artistView.setText(values[1]);
                    albumView.setText(values[2]);
                    genreView.setText(values[3]);
                    yearView.setText(values[4]);
                    trackView.setText(values[5]);
                }, error -> ThrowableExtension.printStackTrace(error)));
    }

    /**
     * Prefers artistName and uses artist only when it is null; albumOf works the same way.
     */
    private static String artistOf(Song song) {
        return song.artistName != null ? song.artistName : song.artist;
    }

    private static String albumOf(Song song) {
        return song.albumName != null ? song.albumName : song.album;
    }

    /**
     * Null and empty both count as missing.
     */
    private static String first(String value, String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    /**
     * Same index order as loadedValues; each entry is trimmed and never null.
     */
    private String[] currentValues() {
        return new String[]{titleView.getText().toString().trim(), artistView.getText().toString().trim(),
                albumView.getText().toString().trim(), genreView.getText().toString().trim(),
                yearView.getText().toString().trim(), trackView.getText().toString().trim()};
    }

    /**
     * A null loaded entry counts as empty, and loaded values are trimmed too, so a loaded " Song "
     * against a field reading "Song" is no change.
     */
    private boolean hasChanges() {
        if (loadedValues == null) return false;
        String[] values = currentValues();
        for (int i = 0; i < values.length; i++) {
            if (!TextUtils.equals(values[i], loadedValues[i] == null ? "" : loadedValues[i].trim())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.song_edit_menu, menu);
        menu.findItem(R.id.menu_save).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Routed through onBackPressed so the up arrow also asks about unsaved edits.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_save:
                save();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (!hasChanges()) {
            super.onBackPressed();
            return;
        }
        // OK finishes without saving; Cancel only closes the dialog and keeps the edits.
        new AlertDialog.Builder(this)
                .setTitle(R.string.discard)
                .setMessage(R.string.tag_edit_discard_change)
                .setPositiveButton(R.string.button_ok, (dialog, which) -> finish())
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    private void save() {
        final String[] values = currentValues();
        // The title is trimmed, so a title made only of spaces is refused here before any work
        // starts.
        if (values[0].isEmpty()) {
            Toast.makeText(this, R.string.title_is_null, Toast.LENGTH_SHORT).show();
            return;
        }
        showProgress();
        // The background job and the toasts use the application context, which stays valid after
        // finish().
        final Context context = getApplicationContext();
        disposables.add(Completable.fromAction(() -> {
            // Order matters: if writing the file throws, the library update and the scan are
            // skipped and the error branch runs.
            writeTags(values);
            updateLibrary(values);
            // The media store follows the file; the library row was updated above.
            MediaScanner.scan(context, Collections.singletonList(song.path),
                    Collections.<String>emptyList(), false, false, null);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    hideProgress();
                    Toast.makeText(context, R.string.tag_edit_success, Toast.LENGTH_LONG).show();
                    // Only this path sets RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                }, error -> {
                    // The screen stays open with the edits still in the fields, so the user can
                    // try again.
                    ThrowableExtension.printStackTrace(error);
                    hideProgress();
                    Toast.makeText(context, R.string.tag_edit_error, Toast.LENGTH_LONG).show();
                }));
    }

    /**
     * A file without a tag gets a default one created, all six fields are set or removed, and
     * commit writes them back. The track goes in as typed, so a stored "3/12" saved as "3" loses
     * its total.
     */
    private void writeTags(String[] values) throws Exception {
        AudioFile audioFile = AudioFileIO.read(new File(song.path));
        Tag tag = audioFile.getTagOrCreateAndSetDefault();
        setField(tag, FieldKey.TITLE, values[0]);
        setField(tag, FieldKey.ARTIST, values[1]);
        setField(tag, FieldKey.ALBUM, values[2]);
        setField(tag, FieldKey.GENRE, values[3]);
        setField(tag, FieldKey.YEAR, values[4]);
        setField(tag, FieldKey.TRACK, values[5]);
        audioFile.commit();
    }

    /**
     * An empty value removes the field.
     */
    private static void setField(Tag tag, FieldKey key, String value) throws Exception {
        // isEmpty is also true for null.
        if (TextUtils.isEmpty(value)) {
            tag.deleteField(key);
        } else {
            tag.setField(key, value);
        }
    }

    /**
     * Changes the song object in place and writes it to the library. Artist and album go into both
     * of their name fields, and the ids come from getOrInsert lookups, with the album keyed by
     * album name plus artist. A track of "7" stores 7; an empty track, or text that is not a whole
     * number such as "3/12", stores 0.
     */
    private void updateLibrary(String[] values) {
        MusicDatabase database = MusicDatabase.getInstance();
        song.title = values[0];
        song.artist = values[1];
        song.artistName = values[1];
        song.album = values[2];
        song.albumName = values[2];
        song.artistId = database.getOrInsertArtistId(values[1]);
        song.albumId = database.getOrInsertAlbumId(values[2], values[1]);
        try {
            song.track = values[5].isEmpty() ? 0 : Integer.parseInt(values[5]);
        } catch (NumberFormatException e) {
            song.track = 0;
        }
        // A song without a data path takes its file path before the row is written.
        if (song.data == null) song.data = song.path;
        database.updateSong(song);
    }

    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.saving_tags));
            progressDialog.setIndeterminate(true);
            // Not cancellable, so the dialog stays up until the save reports back.
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    private void hideProgress() {
        // Does nothing when the dialog was never built or is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing disposes pending jobs so their callbacks don't touch this activity's views
        // after it is gone; the dialog is closed so its window does not outlive the activity.
        disposables.clear();
        hideProgress();
        super.onDestroy();
    }
}
