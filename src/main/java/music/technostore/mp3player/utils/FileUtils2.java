/*
 * Turns a URI into a file path by its scheme and provider. File URIs give their path directly.
 * Document URIs are handled separately for external storage, media and downloads providers. Other
 * content URIs are asked for their _data column. queryData is the shared lookup step, and it
 * returns null on a missing row or column or a runtime failure.
 */
package music.technostore.mp3player.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * File paths behind content URIs, and whether a file is in the media library.
 */
public class FileUtils2 {

    /**
     * The file path a URI stands for, or null when it has none: file URIs, media store and
     * external storage documents, and content URIs whose provider answers the _data column.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            // The limit of 2 keeps later colons in the second part; for example,
            // "primary:Music/a:b.mp3" splits into "primary" and "Music/a:b.mp3".
            String[] parts = documentId.split(":", 2);
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Only the primary volume maps to a path here; an id naming any other volume falls
                // through to null.
                if (parts.length == 2 && "primary".equalsIgnoreCase(parts[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + parts[1];
                }
                return null;
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && parts.length == 2) {
                Uri contentUri;
                if ("audio".equals(parts[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else if ("image".equals(parts[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(parts[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                // The part after the colon is matched against _id in the media table that the
                // prefix chose.
                return queryData(context, contentUri, "_id = ?", new String[]{parts[1]});
            }
            if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Ids prefixed with raw: already hold the path, so only the four-character prefix
                // is stripped.
                if (documentId.startsWith("raw:")) {
                    return documentId.substring(4);
                }
                // Any other download id must be a number; a non-numeric id fails parseLong and
                // means no path.
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId));
                    return queryData(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            return null;
        }
        return queryData(context, uri, null, null);
    }

    /**
     * Whether the media store knows the file as audio.
     */
    public static boolean isInLibrary(Context context, String path) {
        return path != null && DeviceUtils.getMediaUri(context, path) != null;
    }

    private static String queryData(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex("_data");
                return column >= 0 ? cursor.getString(column) : null;
            }
            return null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            // Closing in finally releases the cursor after every return, including the ones that
            // report no data.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
