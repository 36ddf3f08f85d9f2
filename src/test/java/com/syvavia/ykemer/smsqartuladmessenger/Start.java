package com.syvavia.ykemer.smsqartuladmessenger;

import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * Starts the app as a phone does: the phone's stores hold a few messages, Android creates Main,
 * the background load ends, and the conversation list that Main built is printed.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws ReflectiveOperationException {
        Phone.setUp();
        Phone.contact("Nino Beridze", Phone.WOMAN_PHOTO, "+995 555 11 22 33");
        // The dates are epoch milliseconds about 28 hours apart (100,000,000 ms). The third
        // message is newest, so its sender prints first.
        Phone.sms("+995555112233", "gamarjoba, rogor khar?", 1, 1765000000000L);
        Phone.sms("+995555112233", "kargad, shen?", 2, 1765100000000L);
        Phone.sms("+995577000111", "Tqveni balansi aris 5 lari. Magticom-is momsakhureba", 1, 1765200000000L);

        // The spaced contact number still names "+995555112233", so two conversations are listed.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Without this the list is read before the background load fills it.
        Phone.finishBackground();

        ListAdapter rows = main.lvSimple.getAdapter();
        System.out.println("SMS ქართულად: " + rows.getCount() + " conversations");
        for (int i = 0; i < rows.getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) rows.getItem(i);
            System.out.println(row.get("name") + " | " + row.get("body") + " | " + row.get("date"));
        }
    }
}
