/*
 * Drives Main through an open conversation with Phone's stores filled by setUp: Main starts, its
 * background load ends, and each test opens a sender's row before checking bubbles, Georgian
 * display, sending, calling, closing or deleting. The helpers share the one Main in the field:
 * open finds a row by the "name" entry of the adapter's map, message inflates a bubble, and sentTo
 * reads what Robolectric's SmsManager shadow last recorded, which setUp clears so that only a
 * test's own sends show.
 */
package com.syvavia.ykemer.smsqartuladmessenger;

import static com.syvavia.ykemer.smsqartuladmessenger.StartTest.MARCH_9;
import static com.syvavia.ykemer.smsqartuladmessenger.StartTest.row;
import static com.syvavia.ykemer.smsqartuladmessenger.StartTest.start;
import static com.syvavia.ykemer.smsqartuladmessenger.StartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** An open conversation: open, read in Georgian, send, call, close, delete. */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
    /**
     * A new Main for each test, built by StartTest.start(), so its background load has already
     * ended.
     */
    Main main;

    @Before
    public void setUp() throws ReflectiveOperationException {
        Phone.setUp();
        // Nino has one number, Giorgi two, so sending or calling to him asks which one, and Eka
        // none.
        Phone.contact("Nino", null, "555112233");
        Phone.contact("Giorgi", null, "599000001", "599000002");
        Phone.contact("Eka", null);
        // Type 1 is a received message and type 2 a sent one: the bubble test expects gamarjoba in
        // the incoming style and rogor khar? in the outgoing one.
        Phone.sms("555112233", "gamarjoba", 1, MARCH_9);
        Phone.sms("555112233", "rogor khar?", 2, MARCH_9 + 1000);
        Phone.sms("599000001", "sad khar?", 1, MARCH_9 - 1000);
        // No contact has this number, so its row is named by the address exactly as stored, spaces
        // included.
        Phone.sms("+995 577 000 111", "modi", 1, MARCH_9 - 2000);
        main = start();
        // Cleared here, sentTo() returns null until the test itself sends something.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    /** Taps the sender's row in the list. */
    void open(String sender) {
        // The loop has no upper bound, so the sender must be one of the list's rows.
        int position = 0;
        while (!sender.equals(((Map<?, ?>) main.lvSimple.getAdapter().getItem(position)).get("name"))) {
            position++;
        }
        // The tap goes to the row's ashotPashot view, whose click opens that conversation.
        row(main, position).findViewById(R.id.ashotPashot).performClick();
    }

    /**
     * Each call inflates a new view, so a test that clicks a bubble must keep and reread that same
     * view.
     */
    View message(int position) {
        return main.contList.getAdapter().getView(position, null, main.contList);
    }

    /**
     * Null means nothing was sent since setUp cleared the record.
     */
    String sentTo() {
        SmsManager smsManager = SmsManager.getDefault();
        return shadowOf(smsManager).getLastSentTextMessageParams() == null ? null
                : shadowOf(smsManager).getLastSentTextMessageParams().getDestinationAddress();
    }

    /**
     * Passing null calls sendIt the way a button would, but with no View.
     */
    void send(String text) {
        main.messageSMS.setText(text);
        main.sendIt(null);
    }

    @Test
    public void tapOnARowOpensThatSendersMessagesInTheirBubbles() {
        open("Nino");

        assertEquals(View.VISIBLE, main.userSMSview.getVisibility());
        assertEquals("Nino", ((TextView) main.findViewById(R.id.thisUserName)).getText().toString());
        assertEquals(2, main.contList.getAdapter().getCount());
        View in = message(0);
        assertEquals("gamarjoba", text(in, R.id.cMessage));
        assertEquals(R.drawable.in, shadowOf(in.findViewById(R.id.messageTextLayout).getBackground()).getCreatedFromResId());
        assertEquals(Color.GRAY, ((TextView) in.findViewById(R.id.cMessage)).getCurrentTextColor());
        assertEquals(View.VISIBLE, in.findViewById(R.id.userInImage).getVisibility());
        assertEquals(View.GONE, in.findViewById(R.id.userOutImage).getVisibility());
        View out = message(1);
        assertEquals("rogor khar?", text(out, R.id.cMessage));
        assertEquals(R.drawable.out, shadowOf(out.findViewById(R.id.messageTextLayout).getBackground()).getCreatedFromResId());
        assertEquals(Color.WHITE, ((TextView) out.findViewById(R.id.cMessage)).getCurrentTextColor());
        assertEquals(View.GONE, out.findViewById(R.id.userInImage).getVisibility());
    }

    @Test
    public void tapOnAMessageShowsItInGeorgianAndBack() {
        open("Nino");
        // Position 1 is Nino's sent "rogor khar?".
        View message = message(1);

        message.findViewById(R.id.smsTextLayout).performClick();
        // The first tap swaps the text for its Words.check_this form, the second tap brings the
        // Latin text back.
        assertEquals(Words.check_this("rogor khar?"), text(message, R.id.cMessage));
        assertEquals("როგორ ხარ?", text(message, R.id.cMessage));
        message.findViewById(R.id.smsTextLayout).performClick();
        assertEquals("rogor khar?", text(message, R.id.cMessage));
    }

    @Test
    public void sendGoesToTheNumberThatTheConversationGives() {
        open("+995 577 000 111");
        // Empty text only shows a toast; nothing is sent.
        send("");
        assertEquals("მესიჯი არ უნდა იყოს ცარიელი", ShadowToast.getTextOfLatestToast());
        assertNull(sentTo());

        send("მოვდივარ");
        // The message goes to the address as stored, spaces and all.
        assertEquals("+995 577 000 111", sentTo());
        assertEquals("", main.messageSMS.getText().toString());
        // The sent text is the conversation's last bubble and, as the newest message, the text of
        // list row 0.
        assertEquals("მოვდივარ", text(message(main.contList.getAdapter().getCount() - 1), R.id.cMessage));
        assertEquals("მოვდივარ", text(row(main, 0), R.id.fSMS));
        // The send is also written to the SMS store as a type 2 row.
        Cursor sent = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://sms/"), null, "type = 2 AND body = ?", new String[] {"მოვდივარ"}, null);
        assertEquals(1, sent.getCount());
        sent.close();

        main.hideThisUser(null);
        open("Nino");
        send("აქ ვარ");
        assertEquals("555112233", sentTo());

        main.hideThisUser(null);
        open("Giorgi");
        send("რა ხდება?");
        // Giorgi has two numbers, so a chooser opens; item 0 is the first number he was given.
        assertEquals("აირჩიეთ ნომერი", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("599000001", sentTo());
        main.hideThisUser(null);
        // Cancelling a call confirmation leaves the number still unchosen: the next send asks
        // again, and item 1 gives the second number.
        open("Giorgi");
        main.callThisUser(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        send("სად ხარ?");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("599000002", sentTo());
    }

    @Test
    public void sendToAContactWithoutANumberOnlyWarns() {
        open("Nino");
        // With Nino's conversation open, contact 3 is picked; of setUp's contacts only Eka has no
        // number, and the warning that follows relies on that.
        main.onNewIntent(new Intent("android.provider.Contacts.SEARCH_SUGGESTION_CLICKED",
                Uri.parse("content://com.android.contacts/contacts/3")));
        send("გამარჯობა");
        assertEquals("ეს კონტაკტი არ აქვს ტელეფონის ნომერი", ShadowToast.getTextOfLatestToast());
        // No chooser or other dialog opens, only the toast.
        assertEquals(0, StartTest.dialogsBesideTheSpinner());
        assertNull(sentTo());
    }

    @Test
    public void callAsksWithTheContactsNameAndCalls() {
        open("Nino");
        main.callThisUser(null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation names the contact in quotes before the call.
        assertTrue(shadowOf(confirm).getMessage().toString().contains("\"Nino\""));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After the positive button and an idle looper, Main has started an ACTION_CALL to the
        // tel: URI.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555112233", call.getDataString());

        main.hideThisUser(null);
        // Rows go newest first: Nino (MARCH_9 + 1000), Giorgi (MARCH_9 - 1000), then the unknown
        // number (MARCH_9 - 2000), so row 1 is Giorgi, and a long press on his picture offers a
        // call too.
        row(main, 1).findViewById(R.id.fImage).performLongClick();
        confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("\"Giorgi\""));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After confirming, Giorgi's two numbers need a choice; item 1 calls the second.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("tel:599000002", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void backClosesTheConversationAndClearsTheDraft() {
        open("Nino");
        main.messageSMS.setText("draft");
        // Set by hand so the back key can be shown to clear it.
        main.TelephoneNumberToSend = "555112233";
        // With a conversation open, back closes it, clears the draft and the number, and onKeyDown
        // returns false.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, main.userSMSview.getVisibility());
        assertEquals("", main.messageSMS.getText().toString());
        assertNull(main.TelephoneNumberToSend);

        open("Nino");
        main.messageSMS.setText("draft");
        // Closing by button clears the draft too.
        main.hideThisUser(null);
        assertEquals(View.GONE, main.userSMSview.getVisibility());
        assertEquals("", main.messageSMS.getText().toString());

        // With nothing open, onKeyDown returns true.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void deleteOneSmsRemovesItFromTheStore() {
        // Inserted after Main started, so only the store holds it; deleteOneSms takes the row id
        // as text and returns true here.
        long id = Phone.sms("555112233", "waishale", 1, MARCH_9);
        assertTrue(main.deleteOneSms(Long.toString(id)));
        Cursor left = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://sms/"), null, "_id = ?", new String[] {Long.toString(id)}, null);
        assertEquals(0, left.getCount());
        left.close();
    }
}
