package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the phone's SMS store (authority "sms"), which Robolectric lacks, on an in-memory
 * SQLite table. content://sms/ lists every message (_id, address, body, type, date in epoch
 * milliseconds), newest first; an insert into content://sms/sent is stored as sent (type 2) now;
 * content://sms/<id> deletes one message. Whoever starts the app registers it with
 * Robolectric.setupContentProvider and fills it through the resolver.
 */
public class SmsStore extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT,"
                + " body TEXT, type INTEGER, date INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Every URI lists all messages; the real store limits sms/inbox or sms/sent to that type.
        return db.query("sms", projection, selection, selectionArgs, null, null,
                sortOrder == null ? "date DESC" : sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if ("sent".equals(uri.getLastPathSegment())) {
            row.put("type", 2);
            row.put("date", System.currentTimeMillis());
        }
        return ContentUris.withAppendedId(Uri.parse("content://sms"), db.insert("sms", null, row));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("sms", "_id = ?", new String[] {uri.getLastPathSegment()});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app updates no message");
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
