/*
 * Sets up the phone Main works against, anew for each test: setUp resets static state that
 * outlives a test, replaces the SMS and contacts content providers with new empty ones, and queues
 * AsyncTask work instead of running it. sms and contact insert rows through the app's
 * ContentResolver and return the new ids, and finishBackground runs the queued work and then the
 * main looper, so a test decides when Main's loading ends. setUp must come before any insert,
 * since it drops the stores.
 */
package com.syvavia.ykemer.smsqartuladmessenger;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import hotchemi.android.rate.AppRate;
import phone.ContactsStore;
import phone.SmsStore;

/**
 * The phone around the app: its SMS store and contacts (the stand-ins from stubs/), and the
 * background thread that Main's AsyncTask runs on, which runs when finishBackground() says so.
 */
class Phone {
    /**
     * A file URI of a picture in the source tree, relative to the directory the tests run in.
     */
    static final String WOMAN_PHOTO = Uri.fromFile(new File("src/main/res/drawable/woman.png")).toString();

    /**
     * AsyncTask work in the order it was handed over.
     */
    private static final Queue<Runnable> background = new ArrayDeque<Runnable>();
    /**
     * Kept so the next setUp can shut the previous providers down.
     */
    private static final List<ContentProvider> stores = new ArrayList<ContentProvider>();

    static void setUp() throws ReflectiveOperationException {
        // Each test is a new start of the app, but AppRate and Main keep static state a process.
        Field appRate = AppRate.class.getDeclaredField("singleton");
        appRate.setAccessible(true);
        appRate.set(null, null);
        // Clears the new-SMS fields Main keeps statically, so none carries into the next test.
        Main.new_sms_id = Main.new_sms_name = Main.new_sms_body = null;
        for (ContentProvider store : stores) {
            store.shutdown();
        }
        stores.clear();
        stores.add(Robolectric.setupContentProvider(SmsStore.class, "sms"));
        stores.add(Robolectric.setupContentProvider(ContactsStore.class, ContactsContract.AUTHORITY));
        background.clear();
        // From here on, AsyncTask work only waits in the queue until finishBackground.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    /** Runs the background work that is waiting, then what it handed to the main thread. */
    static void finishBackground() {
        // Work that a task queues is run in the same loop; work the main thread queues while
        // idling waits for the next call.
        while (!background.isEmpty()) {
            background.poll().run();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Type and date are stored as given; the id is parsed from the inserted row's URI.
     */
    static long sms(String address, String body, int type, long date) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("type", type);
        values.put("date", date);
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://sms/"), values));
    }

    /**
     * Each number becomes a phone row linked by CONTACT_ID; no numbers gives a contact without a
     * phone, and the id comes back as text for building URIs.
     */
    static String contact(String name, String photoUri, String... numbers) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        values.put(ContactsContract.Contacts.PHOTO_URI, photoUri);
        long id = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(ContactsContract.Contacts.CONTENT_URI, values));
        for (String number : numbers) {
            ContentValues phone = new ContentValues();
            phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
            phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
        }
        return Long.toString(id);
    }
}
