/*
 * Exercises the message box of an open conversation: setUp stores one SMS, starts Main, taps its
 * only row and takes the Georgian KeyboardView. type appends keys one by one to the box's text as
 * typing would, press calls the keyboard's action listener as a key tap does, and the layout
 * height of smsInputBox shows whether room was made for the keyboard. The last test calls Words
 * directly.
 */
package com.syvavia.ykemer.smsqartuladmessenger;

import static com.syvavia.ykemer.smsqartuladmessenger.StartTest.MARCH_9;
import static com.syvavia.ykemer.smsqartuladmessenger.StartTest.row;
import static com.syvavia.ykemer.smsqartuladmessenger.StartTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Typing Georgian: Latin-to-Georgian typing, the Georgian keyboard, the language switch. */
@RunWith(RobolectricTestRunner.class)
public class TypingTest {
    Main main;
    KeyboardView keyboard;

    @Before
    public void setUp() throws ReflectiveOperationException {
        Phone.setUp();
        Phone.sms("577000111", "sad khar?", 1, MARCH_9);
        main = start();
        row(main, 0).findViewById(R.id.ashotPashot).performClick();
        keyboard = main.findViewById(R.id.keyboardview);
    }

    void type(String keys) {
        for (char key : keys.toCharArray()) {
            // One key at a time, so each appended character is converted in turn.
            main.messageSMS.getText().append(key);
        }
    }

    /** Presses a key of the Georgian keyboard as the KeyboardView does: its listener gets the code. */
    void press(int code) {
        KeyboardView.OnKeyboardActionListener listener =
                ReflectionHelpers.callInstanceMethod(keyboard, "getOnKeyboardActionListener");
        listener.onKey(code, new int[] {code});
    }

    int inputBoxHeight() {
        return main.findViewById(R.id.smsInputBox).getLayoutParams().height;
    }

    @Test
    public void latinLettersTypedBecomeGeorgianWhileTheSwitchIsOn() {
        // With the switch on, as after start, "gamarjoba" becomes "გამარჯობა"; switched off, the
        // Latin text stays.
        type("gamarjoba");
        assertEquals("გამარჯობა", main.messageSMS.getText().toString());

        main.messageSMS.setText("");
        ((Switch) main.findViewById(R.id.lang_switch)).setChecked(false);
        type("gamarjoba");
        assertEquals("gamarjoba", main.messageSMS.getText().toString());
    }

    @Test
    public void georgianKeyboardTypesShiftsDeletesAndHides() {
        long now = SystemClock.uptimeMillis();
        // A tap focuses the box and shows the Georgian keyboard, making the box 500 high.
        main.messageSMS.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        main.messageSMS.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(main.messageSMS.isFocused());
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        assertEquals(500, inputBoxHeight());

        press('g');
        press('w');
        press(Keyboard.KEYCODE_SHIFT);
        List<Keyboard.Key> keys = keyboard.getKeyboard().getKeys();
        // With shift on, these keys show their shifted letters.
        assertEquals("ჭ ღ თ შ ჟ ძ ჩ", keys.get(11).label + " " + keys.get(13).label + " " + keys.get(14).label + " "
                + keys.get(21).label + " " + keys.get(26).label + " " + keys.get(30).label + " " + keys.get(32).label);
        press('w');
        press('c');
        // The second shift turns the labels back: key 11 shows წ again.
        press(Keyboard.KEYCODE_SHIFT);
        assertEquals("წ", keys.get(11).label);
        press('c');
        press(' ');
        // g gives გ and w წ; after shift w gives ჭ and c ჩ; after the second shift c gives ც, then
        // a space.
        assertEquals("გწჭჩც ", main.messageSMS.getText().toString());

        // Code -5 deletes the character before the cursor; with the cursor at 0 nothing changes.
        press(-5);
        assertEquals("გწჭჩც", main.messageSMS.getText().toString());
        main.messageSMS.setSelection(0);
        press(-5);
        assertEquals("გწჭჩც", main.messageSMS.getText().toString());

        // Code -3 hides the keyboard and the box returns to 100.
        press(-3);
        assertEquals(View.GONE, keyboard.getVisibility());
        assertEquals(100, inputBoxHeight());
    }

    @Test
    public void languageSwitchChoosesBetweenTheGeorgianAndTheSystemKeyboard() {
        Switch langSwitch = main.findViewById(R.id.lang_switch);
        InputMethodManager imm = (InputMethodManager) main.getSystemService(Main.INPUT_METHOD_SERVICE);

        // Off: the Georgian keyboard hides and the system soft keyboard shows; on: the reverse.
        langSwitch.setChecked(false);
        assertEquals(View.GONE, keyboard.getVisibility());
        assertEquals(100, inputBoxHeight());
        assertTrue(shadowOf(imm).isSoftInputVisible());

        langSwitch.setChecked(true);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        assertEquals(500, inputBoxHeight());
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void wordsReplacesWholeWordsThenEndingsThenLetters() {
        // Whole words match in any case, and words with an ending match by their stem, as
        // "MagtiSat" becomes "მაგთისათ".
        assertEquals("მაგთის მაგთიკომის მაგთიკომი მაგთისათ მაგთიკომ მაგთი",
                Words.check_this("MAGTIS MAGTICOMIS MAGTICOM MagtiSat Magticom Magti"));
        assertEquals("დღე დღე დღე", Words.check_this("DGE Dge dge"));
        assertEquals("მოდით. ჩართვა", Words.check_this("modit. chartva"));
        // check_letters reads sh, kh, ch and zh as single letters, in any case.
        assertEquals("შენ ხო ხო ხო ჩა ჟა", Words.check_letters("shen KHo Kho kho cha zha"));
        // Capital W R J T Z S C give other letters than their lowercase forms.
        assertEquals("ჭღჟთძშჩ წრჯტზსც", Words.check_letters("WRJTZSC wrjtzsc"));
    }
}
