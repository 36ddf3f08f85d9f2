/*
 * Checks what Main shows once started and its background load has ended, and holds helpers the
 * other test classes import: the times MARCH_9 and DAY, and start, row, text and placeholder. Each
 * test fills Phone's stores, starts Main, drains the background with Phone.finishBackground and
 * reads the views the list adapter inflates; the last test calls WomanName.checkName directly.
 */
package com.syvavia.ykemer.smsqartuladmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** Start: the conversation list, pull to refresh, the rating prompt and the ad banner. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Noon in the default time zone, so offsets of a few seconds keep the same date.
     */
    static final long MARCH_9 = new GregorianCalendar(2025, Calendar.MARCH, 9, 12, 0).getTimeInMillis();
    /**
     * Milliseconds in a day; the long suffix makes the product a long.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;

    @Before
    public void setUp() throws ReflectiveOperationException {
        Phone.setUp();
    }

    /**
     * Returns only after the background load has ended.
     */
    static Main start() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Phone.finishBackground();
        return main;
    }

    /**
     * Each call inflates a new row view.
     */
    static View row(Main main, int position) {
        return main.lvSimple.getAdapter().getView(position, null, main.lvSimple);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The resource a picture was made from, which tells placeholder drawables apart.
     */
    static int placeholder(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startListsOneRowASenderWithItsNewestMessage() {
        // Nino's number is stored with spaces and a prefix, yet SMS from "+995555112233" and
        // "555112233" both go to her row.
        Phone.contact("Nino Beridze", null, "+995 555 11 22 33");
        Phone.contact("Giorgi", Phone.WOMAN_PHOTO, "599000000");
        Phone.sms("+995555112233", "gamarjoba", 1, MARCH_9 - DAY);
        Phone.sms("555112233", "es aris dzalian grdzeli mesiji, romelic ar chaetevა", 2, MARCH_9);
        Phone.sms("577000111", "sad khar?", 1, MARCH_9 - 2 * DAY);
        Phone.sms("599000000", "modi", 1, MARCH_9 - 3 * DAY);
        // The type 3 row, though newest, is left out: 3 rows remain, Nino (MARCH_9), 577000111
        // (two days before) and Giorgi (three days before), newest first.
        Phone.sms("511000000", "draft", 3, MARCH_9 + DAY);

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The progress dialog shows until the background load ends.
        assertTrue(main.pd.isShowing());
        Phone.finishBackground();
        assertFalse(main.pd.isShowing());

        assertEquals(3, main.lvSimple.getAdapter().getCount());
        View nino = row(main, 0);
        assertEquals("Nino Beridze", text(nino, R.id.fName));
        // The long body is cut to its first 35 characters, ending in "rom", followed by "...".
        assertEquals("es aris dzalian grdzeli mesiji, rom...", text(nino, R.id.fSMS));
        assertEquals("09/03/2025", text(nino, R.id.fDate));
        // Nino's name gets the woman picture; the unknown number gets man2, and Giorgi, who has a
        // photo, some other picture.
        assertEquals(R.drawable.woman, placeholder(nino, R.id.fImage));
        View unknown = row(main, 1);
        assertEquals("577000111", text(unknown, R.id.fName));
        assertEquals("sad khar?", text(unknown, R.id.fSMS));
        assertEquals(R.drawable.man2, placeholder(unknown, R.id.fImage));
        View giorgi = row(main, 2);
        assertEquals("Giorgi", text(giorgi, R.id.fName));
        assertNotEquals(R.drawable.man2, placeholder(giorgi, R.id.fImage));
    }

    @Test
    public void aStoreThatFailsToLoadWarnsAndListsNothing() {
        // A row with a null address makes the load fail: a toast, an empty list, no spinner.
        Phone.sms(null, "MMS", 1, MARCH_9);
        Main main = start();
        assertFalse(main.pd.isShowing());
        assertEquals("მოხდა ტექნიკური შეცდომა", ShadowToast.getTextOfLatestToast());
        assertEquals(0, main.lvSimple.getAdapter().getCount());
    }

    @Test
    public void pullingTheListDownReloadsTheStore() {
        Phone.sms("577000111", "sad khar?", 1, MARCH_9);
        Main main = start();
        // Added after the first load, so only a reload can show it.
        Phone.sms("577000111", "movdivar", 1, MARCH_9 + DAY);

        View swipe = main.findViewById(R.id.swipe_container);
        long now = SystemClock.uptimeMillis();
        // A downward drag of 290 pixels from the top triggers the refresh; finishBackground then
        // runs the reload.
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 300, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 300, 0));
        Phone.finishBackground();

        assertEquals("movdivar", text(row(main, 0), R.id.fSMS));
    }

    /**
     * Counts shown dialogs other than the loading spinner.
     */
    static int dialogsBesideTheSpinner() {
        int shown = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!(dialog instanceof ProgressDialog)) {
                shown++;
            }
        }
        return shown;
    }

    @Test
    public void ratingPromptShowsAfterTwoDaysAndTwoStarts() {
        start();
        assertEquals(0, dialogsBesideTheSpinner());
        start();
        assertEquals(0, dialogsBesideTheSpinner());

        // Two starts show nothing; with the install date set back two days, the third start shows
        // the rating prompt as the one extra dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("android_rate_pref_file", 0).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - 2 * DAY).commit();
        start();
        assertEquals(1, dialogsBesideTheSpinner());
    }

    @Test
    public void adBannerHidesWhenNoAdComes() {
        Main main = start();
        // No ad arrives in the test, so the banner is GONE.
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void womanNameMatchesOneWholeWordInAnyScript() {
        assertTrue(WomanName.checkName("Nino Beridze"));
        assertTrue(WomanName.checkName("Нино"));
        assertTrue(WomanName.checkName("ბერიძე ნინო"));
        // "Nino" occurs in "Ninoshvili" only as part of a word, so it does not match.
        assertFalse(WomanName.checkName("Ninoshvili"));
        assertFalse(WomanName.checkName("Giorgi"));
    }
}
