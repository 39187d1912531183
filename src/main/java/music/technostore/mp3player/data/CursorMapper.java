package music.technostore.mp3player.data;

import a.b.e.g;
import a.b.m;
import a.b.u;

import android.content.Context;
import android.database.Cursor;

import com.squareup.a.c;

import java.util.ArrayList;
import java.util.List;

import music.technostore.mp3player.model.PlaylistQuery;

/**
 * Turns database queries into Rx streams of lists.
 */
public class CursorMapper {

    /**
     * Maps each run of a SqlBrite query to the list of its rows, through CursorListOperator. The
     * stream emits again whenever the query's table changes.
     */
    public static <T> m<List<T>> map(c query, g<Cursor, T> mapper) {
        return new m<List<T>>(query.source.lift(new CursorListOperator<T>(mapper)));
    }

    /**
     * Runs a content resolver query once, on subscription, and emits the mapped rows. A null
     * cursor gives an empty list.
     */
    public static <T> u<List<T>> query(final Context context, final g<Cursor, T> mapper,
                                       final PlaylistQuery query) {
        return u.b(() -> {
            List<T> list = new ArrayList<T>();
            Cursor cursor = context.getContentResolver().query(query.uri, query.projection,
                    query.selection, query.selectionArgs, query.sortOrder);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        list.add(mapper.a(cursor));
                    }
                } finally {
                    cursor.close();
                }
            }
            return list;
        });
    }
}
