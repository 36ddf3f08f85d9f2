/*
 * Covers writing to a contact who has no conversation yet: newOne opens the search view, and a
 * picked suggestion reaches the running Main as a SEARCH_SUGGESTION_CLICKED intent whose data is
 * the contact's URI. The ids that Phone.contact returns are kept in fields so pick can build that
 * URI. What follows depends on the contact's numbers: one opens the conversation at once, two ask
 * with a chooser first, none shows only a toast.
 */
package com.syvavia.ykemer.smsqartuladmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** New message: the contact search opens a picked contact's conversation. */
@RunWith(RobolectricTestRunner.class)
public class NewMessageTest {
    /**
     * Kept so pick can hand new intents to the same running Main.
     */
    ActivityController<Main> controller;
    Main main;
    String nino;
    String giorgi;
    String eka;

    @Before
    public void setUp() throws ReflectiveOperationException {
        Phone.setUp();
        // No SMS is stored, so the list starts empty.
        nino = Phone.contact("Nino", null, "555112233");
        giorgi = Phone.contact("Giorgi", null, "599000001", "599000002");
        eka = Phone.contact("Eka", null);
        controller = Robolectric.buildActivity(Main.class).setup();
        Phone.finishBackground();
        main = controller.get();
    }

    /** Android hands the running Main the contact that was picked among the suggestions. */
    void pick(String contactId) {
        controller.newIntent(new Intent("android.provider.Contacts.SEARCH_SUGGESTION_CLICKED",
                Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId)));
    }

    String sendAndGetNumber(String text) {
        main.messageSMS.setText(text);
        main.sendIt(null);
        // Reads the last send; if nothing was sent, the params are null and this call fails.
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress();
    }

    @Test
    public void newButtonOpensTheSearchAndCloseHidesIt() {
        // newOne clears the draft and opens the search expanded, not iconified.
        main.messageSMS.setText("draft");
        main.newOne(null);
        SearchView searchView = main.findViewById(R.id.searchView);
        assertEquals(View.VISIBLE, main.userSearchView.getVisibility());
        assertFalse(searchView.isIconified());
        assertEquals("", main.messageSMS.getText().toString());

        main.closeSearch(null);
        assertEquals(View.GONE, main.userSearchView.getVisibility());

        main.newOne(null);
        // Iconifying the SearchView hides the search as closeSearch does.
        searchView.setIconified(true);
        assertEquals(View.GONE, main.userSearchView.getVisibility());
    }

    @Test
    public void pickedContactOpensItsConversationWithTheNumberToSendTo() {
        main.newOne(null);
        pick(nino);
        assertEquals(View.VISIBLE, main.userSMSview.getVisibility());
        assertEquals(View.GONE, main.userSearchView.getVisibility());
        assertEquals("Nino", ((TextView) main.findViewById(R.id.thisUserName)).getText().toString());
        // The phone holds no SMS yet: the first message is shown in the conversation and the list.
        assertEquals(0, main.contList.getAdapter().getCount());
        assertEquals("555112233", sendAndGetNumber("pirveli"));
        // After the first send there is one bubble and one list row.
        assertEquals(1, main.contList.getAdapter().getCount());
        assertEquals(1, main.lvSimple.getAdapter().getCount());
        assertEquals("", main.messageSMS.getText().toString());

        main.hideThisUser(null);
        pick(giorgi);
        // Giorgi's two numbers bring a chooser; item 1 opens his conversation with the second
        // number.
        assertEquals("აირჩიეთ ნომერი", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Giorgi", ((TextView) main.findViewById(R.id.thisUserName)).getText().toString());
        assertEquals("599000002", sendAndGetNumber("სად ხარ?"));

        main.hideThisUser(null);
        pick(eka);
        // A contact with no number gets the contactNoPhone toast and no conversation.
        assertEquals(main.getString(R.string.contactNoPhone), ShadowToast.getTextOfLatestToast());
        assertTrue(main.userSMSview.getVisibility() != View.VISIBLE);
    }
}
