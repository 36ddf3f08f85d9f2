/*
 * Plays an incoming two-part SMS through the whole path: the test stores the joined message as the
 * phone would, broadcasts SMS_RECEIVED with one hand-built PDU per part, lets SmsReceiver run on
 * the main looper, then builds and starts SmsService from the intent the receiver started.
 * appInFront must be called first, because the outcome depends on it: in front, the test hands the
 * activity intent the service started to a running Main; behind, it takes the posted notification
 * and starts Main from its content intent.
 */
package com.syvavia.ykemer.smsqartuladmessenger;

import static com.syvavia.ykemer.smsqartuladmessenger.StartTest.MARCH_9;
import static com.syvavia.ykemer.smsqartuladmessenger.StartTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Telephony;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** Incoming SMS: the receiver hands it to SmsService, which opens its conversation or notifies. */
@RunWith(RobolectricTestRunner.class)
public class IncomingSmsTest {
    /**
     * The app's package, used as its process name.
     */
    static final String APP = "com.syvavia.ykemer.smsqartuladmessenger";
    Application app;

    @Before
    public void setUp() throws ReflectiveOperationException {
        Phone.setUp();
        app = RuntimeEnvironment.getApplication();
        // The contact's number carries spaces while both stored SMS come without, yet the
        // conversation still gets the contact's name.
        Phone.contact("Nino Beridze", null, "+995 555 11 22 33");
        Phone.sms("+995555112233", "gamarjoba", 1, MARCH_9);
        // No contact has this number.
        Phone.sms("+995577000111", "balansi", 1, MARCH_9);
    }

    /** An SMS-DELIVER PDU as a phone's radio hands it over: the sender and a UCS-2 text. */
    static byte[] pdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // Drops the leading "+", so from must start with one.
        String digits = from.substring(1);
        pdu.write(0);
        pdu.write(0x04);
        // The length field counts digits, not bytes.
        pdu.write(digits.length());
        pdu.write(0x91);
        // Digits go two to a byte, the second digit first: for "995577000111" the pair "01"
        // becomes 0x10; an odd count is padded with F.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        pdu.write(0);
        pdu.write(0x08);
        // A fixed seven-byte timestamp field.
        pdu.writeBytes(new byte[] {0x52, 0x30, (byte) 0x90, 0x21, 0, 0, 0});
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // One length byte counts the UTF-16BE bytes: "rogor " has 6 characters, so 12; a single
        // byte holds at most 255.
        pdu.write(body.length);
        pdu.writeBytes(body);
        return pdu.toByteArray();
    }

    /** Android 5+ shows an app its own process alone, in front or behind another app. */
    void appInFront(boolean inFront) {
        // A one-process list: the app sees only itself, in front or cached.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(APP, Process.myPid(), null);
        process.importance = inFront ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));
    }

    /** The phone stores a received SMS of two parts and broadcasts it; SmsService runs when started. */
    void receive(String from, String first, String second) {
        // The store row with the joined text is what Main later loads as the newest message.
        Phone.sms(from, first + second, 1, MARCH_9 + 1000);
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // One PDU per part; the receiver joins their bodies in this order.
        sms.putExtra("pdus", new Object[] {pdu(from, first), pdu(from, second)});
        sms.putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        // The broadcast is delivered on the main looper, so idling runs SmsReceiver.
        ShadowLooper.idleMainLooper();
        // The receiver's startService is only recorded, so the test builds the service from that
        // intent and runs onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(SmsService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    static void assertConversation(Main main, String name, String newest, int messages) {
        assertEquals(View.VISIBLE, main.userSMSview.getVisibility());
        assertEquals(name, ((TextView) main.findViewById(R.id.thisUserName)).getText().toString());
        assertEquals(messages, main.contList.getAdapter().getCount());
        View last = main.contList.getAdapter().getView(messages - 1, null, main.contList);
        assertEquals(newest, text(last, R.id.cMessage));
    }

    /** With Main in front, an SMS arrives, and Android brings Main forward with the service's intent. */
    Main receiveInFront(String from, String first, String second) {
        // Main's first load ends before the SMS arrives.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Phone.finishBackground();
        appInFront(true);
        receive(from, first, second);
        // The activity the service started comes to this Main as a new intent between pause and
        // resume; the reload it starts ends in the next finishBackground.
        controller.pause().newIntent(shadowOf(app).getNextStartedActivity()).resume();
        Phone.finishBackground();
        return controller.get();
    }

    @Test
    public void smsWithTheAppInFrontOpensItsConversation() {
        // Two messages: the stored gamarjoba and the joined "rogor khar?".
        assertConversation(receiveInFront("+995555112233", "rogor ", "khar?"), "Nino Beridze", "rogor khar?", 2);
    }

    @Test
    public void smsWithAnotherAppInFrontNotifiesAndTheNotificationOpensIt() {
        appInFront(false);

        receive("+995555112233", "rogor ", "khar?");
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        // The notification's text is the joined body of both parts.
        assertEquals("rogor khar?", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A new Main starts from the intent saved in the notification's PendingIntent.
        Main main = Robolectric.buildActivity(Main.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        Phone.finishBackground();
        assertConversation(main, "Nino Beridze", "rogor khar?", 2);
    }

    @Test
    public void smsFromANumberThatNoContactHasIsNamedByTheNumber() {
        // No contact has the number, so the conversation is named by it as received.
        assertConversation(receiveInFront("+995577000111", "gmadlobt", "!"), "+995577000111", "gmadlobt!", 2);
    }
}
