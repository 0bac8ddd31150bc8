// Stand-in for the phone's media store (MediaStore's provider), under Robolectric: image rows in
// SQLite, with the columns that the platform adds on insert, and files removed with their rows.
// Phone registers it for MediaStore's authority.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Keeps image rows in an in-memory SQLite database and answers thumbnail queries from a view over
 * those rows.
 */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                + " description TEXT, datetaken INTEGER, _data TEXT, mime_type TEXT,"
                + " bucket_id TEXT, bucket_display_name TEXT)");
        // No smaller copies are made: an image's mini thumbnail is the image's own file.
        database.execSQL("CREATE VIEW thumbnails AS SELECT _id, _id AS image_id, "
                + MediaStore.Images.Thumbnails.MINI_KIND + " AS kind, _data FROM images");
        return true;
    }

    private String table(Uri uri) {
        return uri.getPathSegments().contains("thumbnails") ? "thumbnails" : "images";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Unlike the platform, an id at the end of the uri is ignored; only the selection filters
        // rows.
        return database.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File folder = new File(values.getAsString(MediaStore.MediaColumns.DATA)).getParentFile();
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, folder.getName());
        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, folder.getAbsolutePath().toLowerCase().hashCode());
        return ContentUris.withAppendedId(uri, database.insert("images", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Cursor files = database.query("images", new String[] {MediaStore.MediaColumns.DATA}, selection,
                selectionArgs, null, null, null);
        while (files.moveToNext()) {
            new File(files.getString(0)).delete();
        }
        files.close();
        return database.delete("images", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The platform's media store allows updates; this stub always throws.
        throw new UnsupportedOperationException("the app updates no media");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
