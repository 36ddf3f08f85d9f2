package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the phone's contacts (authority "com.android.contacts"), which Robolectric lacks,
 * on in-memory SQLite tables: contacts (_id, display_name, photo_uri) and their phone numbers
 * (contact_id, data1). It answers the phone-number lookup, matching numbers whatever their
 * formatting as a phone does, the contacts list and one contact by its URI, and the phone
 * numbers. Whoever starts the app registers it with Robolectric.setupContentProvider and fills
 * it through the resolver.
 */
public class ContactsStore extends ContentProvider {
    private static final int LOOKUP = 1;
    private static final int CONTACTS = 2;
    private static final int CONTACT = 3;
    private static final int PHONES = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", LOOKUP);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " display_name TEXT, photo_uri TEXT)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " contact_id INTEGER, data1 TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        switch (MATCHER.match(uri)) {
            case LOOKUP:
                List<String> ids = contactsWithNumber(uri.getLastPathSegment());
                String marks = String.join(",", Collections.nCopies(ids.size(), "?"));
                return db.query("contacts", projection, "_id IN (" + marks + ")",
                        ids.toArray(new String[0]), null, null, sortOrder);
            case CONTACTS:
                return db.query("contacts", projection, selection, selectionArgs, null, null,
                        sortOrder);
            case CONTACT:
                return db.query("contacts", projection, "_id = ?",
                        new String[] {uri.getLastPathSegment()}, null, null, sortOrder);
            case PHONES:
                return db.query("phones", projection, selection, selectionArgs, null, null,
                        sortOrder);
            default:
                throw new IllegalArgumentException("unknown URI " + uri);
        }
    }

    private List<String> contactsWithNumber(String number) {
        List<String> ids = new ArrayList<String>();
        Cursor phones = db.query("phones", new String[] {"contact_id", "data1"}, null, null,
                null, null, null);
        while (phones.moveToNext()) {
            if (PhoneNumberUtils.compare(number, phones.getString(1))) {
                ids.add(phones.getString(0));
            }
        }
        phones.close();
        return ids;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Any URI except data/phones inserts into contacts, even a lookup or unmatched URI, which
        // the real contacts provider refuses.
        String table = MATCHER.match(uri) == PHONES ? "phones" : "contacts";
        return ContentUris.withAppendedId(uri, db.insert(table, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deleting always throws here, while the real contacts provider deletes the matching rows.
        throw new UnsupportedOperationException("the app deletes no contact");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updating always throws here, while the real contacts provider changes the matching rows.
        throw new UnsupportedOperationException("the app changes no contact");
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, unlike the real contacts provider, which reports a MIME type
        // for each URI it knows.
        return null;
    }
}
