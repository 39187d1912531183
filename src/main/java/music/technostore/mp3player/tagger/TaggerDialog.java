/*
 * A dialog fragment that lets the user retype a genre's name and renames the genre off the main
 * thread when the name is non-empty and changed. newInstance packs the genre into the fragment
 * arguments. onCreateDialog reads it back and builds a text input filled with the current name.
 * The input callback checks the text and hands it to rename, which does its database work in one
 * callable on the io scheduler and shows a success or error toast on the main thread.
 */
package music.technostore.mp3player.tagger;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.a.b_2;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import music.technostore.mp3player.R;
import music.technostore.mp3player.data.DataManager;
import music.technostore.mp3player.model.Genre;
import music.technostore.mp3player.provider.MusicDatabase;

/**
 * Renames a genre. The new name is looked up among the stored genres (added when new) and every
 * song of the old genre is moved to it in the app's library database; the genre list follows the
 * database by itself.
 */
public class TaggerDialog extends DialogFragment {

    private static final String ARG_GENRE = "genre";

    public static TaggerDialog newInstance(Genre genre) {
        TaggerDialog dialog = new TaggerDialog();
        Bundle args = new Bundle();
        // Genre must be Serializable, because onCreateDialog casts it back from the same key.
        // Keeping it in the arguments bundle lets the fragment rebuild itself after recreation.
        args.putSerializable(ARG_GENRE, genre);
        dialog.setArguments(args);
        return dialog;
    }

    public void show(FragmentManager manager) {
        show(manager, TaggerDialog.class.getSimpleName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Genre genre = (Genre) getArguments().getSerializable(ARG_GENRE);
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.edit_tags)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                .input(getString(R.string.genre_title), genre.name, false, (dialog, input) -> {
                    // Trimming first means text of only spaces counts as empty and is refused with
                    // a toast.
                    String name = input.toString().trim();
                    // The application context is what the background work keeps, so its toast can
                    // still show after the dialog and its activity are gone.
                    Context context = getActivity().getApplicationContext();
                    if (TextUtils.isEmpty(name)) {
                        Toast.makeText(context, R.string.title_is_null, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A name that is unchanged after trimming ends here, so no database work runs.
                    if (name.equals(genre.name)) return;
                    rename(context, genre, name);
                })
                .positiveText(R.string.button_ok)
                .negativeText(R.string.dialog_cancel)
                .build();
    }

    private static void rename(Context context, Genre genre, String name) {
        Single.fromCallable(() -> {
            MusicDatabase database = MusicDatabase.getInstance();
            // The genre list queries audio_genres only: the name is written there again inside
            // the same transaction, so the list is told once the songs have moved.
            b_2 db = DataManager.getInstance().getDatabase();
            b_2.c_2 transaction = db.c();
            try {
                // -1 means the name was neither found nor added. Returning false still passes
                // through finally and leads to the error toast.
                int newId = database.getOrInsertGenreId(name);
                if (newId == -1) return false;
                // When the name already maps to this genre's id, no songs need to move and the
                // result is true. Otherwise the songs move from genre.id to newId.
                boolean moved = newId == genre.id || database.replaceGenre(genre.id, newId);
                ContentValues values = new ContentValues();
                values.put("name", name);
                db.a("audio_genres", values, "_id = ?", String.valueOf(newId));
                transaction.a();
                return moved;
            } finally {
                transaction.b();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> Toast.makeText(context,
                                success ? R.string.tag_edit_success : R.string.tag_edit_error, Toast.LENGTH_SHORT).show(),
                        error -> {
                            // An exception thrown by the database calls ends with the same toast
                            // as a false result.
                            error.printStackTrace();
                            Toast.makeText(context, R.string.tag_edit_error, Toast.LENGTH_SHORT).show();
                        });
    }
}
