/*
 * Drives an on-screen keyboard that types Georgian letters into whichever EditText holds focus in
 * the host activity. The constructor wires a KeyboardView from the layout to a listener whose
 * onKey maps Latin character codes to Georgian letters. A caps flag, toggled by the shift key,
 * chooses between two letters on seven keys. registerEditText attaches focus, click and touch
 * listeners that call showCustomKeyboard or hideCustomKeyboard. Those two also resize
 * Main.smsTextLayout, so Main's static views must exist before the keyboard is shown.
 */
package com.syvavia.ykemer.smsqartuladmessenger;

import android.app.Activity;
import android.graphics.Color;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.List;

class CustomKeyboard {
    private KeyboardView mKeyboardView;
    private Activity mHostActivity;

    /**
     * viewid must name a KeyboardView in the host's current layout, and layoutid a keyboard XML
     * resource. findViewById returns null for a missing id, and the setKeyboard call then throws.
     */
    public CustomKeyboard(Activity host, int viewid, int layoutid) {
        mHostActivity = host;
        mKeyboardView = (KeyboardView) mHostActivity.findViewById(viewid);
        mKeyboardView.setKeyboard(new Keyboard(mHostActivity, layoutid));
        mKeyboardView.setPreviewEnabled(false);
        // The listener field's initializer has already run before the constructor body, so the
        // value passed here is not null.
        mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
        mKeyboardView.setBackgroundColor(Color.WHITE);
        // Keeps the system soft keyboard from appearing on its own when the window gains focus.
        mHostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private OnKeyboardActionListener mOnKeyboardActionListener = new OnKeyboardActionListener() {
        // caps persists across key presses and is flipped only by the shift key. It selects the
        // second letter on the seven dual keys.
        private boolean caps = false;
        // Held as compile-time constants so they can serve as case labels in onKey.
        public final static int CodeDelete   = Keyboard.KEYCODE_DELETE;
        public final static int CodeCancel   = Keyboard.KEYCODE_CANCEL;

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            View focusCurrent = mHostActivity.getWindow().getCurrentFocus();
            // The exact class is compared, so when an EditText subclass has focus, key presses do
            // nothing.
            if( focusCurrent==null || focusCurrent.getClass()!=EditText.class ) return;

            EditText edittext = (EditText) focusCurrent;
            Editable editable = edittext.getText();
            // Text is inserted at the selection start, and any selected range is left in place
            // rather than replaced.
            int start = edittext.getSelectionStart();

            switch (primaryCode){
                case CodeCancel:
                    hideCustomKeyboard();
                    break;

                case CodeDelete:
                    // Removes the single character before the cursor; at position 0 nothing
                    // happens.
                    if( editable!=null && start>0 ) editable.delete(start - 1, start);
                    break;

                case Keyboard.KEYCODE_SHIFT:
                    // relabel the keys that have a second letter on shift
                    List<Keyboard.Key> keys = mKeyboardView.getKeyboard().getKeys();
                    // Indices are positions in the layout's key list, so they must follow the key
                    // order in the keyboard XML. The labels set when caps turns on are the letters
                    // the shifted branches below insert, and the else branch restores the
                    // unshifted ones.
                    if(!caps){
                        keys.get(11).label = "ჭ";
                        keys.get(13).label = "ღ";
                        keys.get(14).label = "თ";
                        keys.get(21).label = "შ";
                        keys.get(26).label = "ჟ";
                        keys.get(30).label = "ძ";
                        keys.get(32).label = "ჩ";
                    }else{
                        keys.get(11).label = "წ";
                        keys.get(13).label = "რ";
                        keys.get(14).label = "ტ";
                        keys.get(21).label = "ს";
                        keys.get(26).label = "ჯ";
                        keys.get(30).label = "ზ";
                        keys.get(32).label = "ც";
                    }
                    caps = !caps;
                    // setShifted updates the view's shift state, and invalidateAllKeys redraws
                    // every key so the new labels appear.
                    mKeyboardView.setShifted(caps);

                    mKeyboardView.invalidateAllKeys();
                    break;

                // Codes are Unicode values of Latin letters: 119 is 'w', which types წ unshifted
                // and ჭ shifted.
                case 119:
                    if(!caps){
                        editable.insert(start, "წ");
                    }else{
                        editable.insert(start, "ჭ");
                    }
                    break;

                case 105:
                    if(!caps){
                        editable.insert(start, "ი");
                    }else{
                        editable.insert(start, "ი");
                    }
                    break;

                case 116:
                    if(!caps){
                        editable.insert(start, "ტ");
                    }else{
                        editable.insert(start, "თ");
                    }
                    break;

                case 121:
                    editable.insert(start, "ყ");
                    break;

                case 117:
                    editable.insert(start, "უ");
                    break;

                case 101:
                    editable.insert(start, "ე");
                    break;

                case 97:
                    editable.insert(start, "ა");
                    break;

                case 111:
                    editable.insert(start, "ო");
                    break;

                case 112:
                    editable.insert(start, "პ");
                    break;

                case 113:
                    editable.insert(start, "ქ");
                    break;

                case 115:
                    if(!caps){
                        editable.insert(start, "ს");
                    }else{
                        editable.insert(start, "შ");
                    }
                    break;

                case 100:
                    editable.insert(start, "დ");
                    break;

                case 102:
                    editable.insert(start, "ფ");
                    break;

                case 103:
                    editable.insert(start, "გ");
                    break;

                case 104:
                    editable.insert(start, "ჰ");
                    break;

                case 106:
                    if(!caps){
                        editable.insert(start, "ჯ");
                    }else{
                        editable.insert(start, "ჟ");
                    }
                    break;

                case 107:
                    editable.insert(start, "კ");
                    break;

                case 108:
                    editable.insert(start, "ლ");
                    break;

                case 122:
                    if(!caps){
                        editable.insert(start, "ზ");
                    }else{
                        editable.insert(start, "ძ");
                    }
                    break;

                case 120:
                    editable.insert(start, "ხ");
                    break;

                case 99:
                    if(!caps){
                        editable.insert(start, "ც");
                    }else{
                        editable.insert(start, "ჩ");
                    }
                    break;

                case 114:
                    if(!caps){
                        editable.insert(start, "რ");
                    }else{
                        editable.insert(start, "ღ");
                    }
                    break;

                case 118:
                    editable.insert(start, "ვ");
                    break;

                case 98:
                    editable.insert(start, "ბ");
                    break;

                case 110:
                    editable.insert(start, "ნ");
                    break;

                case 109:
                    editable.insert(start, "მ");
                    break;

                // Any other code is typed as its own character; for example, 44 inserts a comma.
                default: editable.insert(start, Character.toString((char) primaryCode));
            }
        }

        @Override public void onPress(int arg0) {
        }

        @Override public void onRelease(int primaryCode) {
        }

        @Override public void onText(CharSequence text) {
        }

        @Override public void swipeDown() {
        }

        @Override public void swipeLeft() {
        }

        @Override public void swipeRight() {
        }

        @Override public void swipeUp() {
        }
    };

    public boolean isCustomKeyboardVisible() {
        return mKeyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * Grows Main.smsTextLayout to a height of 500 pixels while the keyboard shows. It also hides
     * the system keyboard for v's window when v is given.
     */
    public void showCustomKeyboard( View v ) {
        Main.smsTextLayout.getLayoutParams().height = 500;
        Main.smsTextLayout.invalidate();
        mKeyboardView.setVisibility(View.VISIBLE);
        mKeyboardView.setEnabled(true);
        if( v!=null ) ((InputMethodManager)mHostActivity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Shrinks the same layout back to 100 pixels and disables the key view.
     */
    public void hideCustomKeyboard() {
        Main.smsTextLayout.getLayoutParams().height = 100;
        Main.smsTextLayout.invalidate();
        mKeyboardView.setVisibility(View.GONE);
        mKeyboardView.setEnabled(false);
    }

    /**
     * resid must name an EditText in the host layout. Gaining focus shows the custom keyboard and
     * losing it hides it, and a click shows it again.
     */
    public void registerEditText(int resid) {
        EditText edittext = (EditText) mHostActivity.findViewById(resid);

        edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) showCustomKeyboard(v); else hideCustomKeyboard();
            }
        });
        edittext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomKeyboard(v);
            }
        });
        edittext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Main.qart picks between the Georgian keyboard and the system one for this touch.
                if(Main.qart) {
                    // pass the touch on without letting the system keyboard show up
                    EditText edittext = (EditText) v;
                    // The original type is saved first and restored after onTouchEvent, so the
                    // field's input flags survive, including the no-suggestions flag added below.
                    int inType = edittext.getInputType();
                    Log.d("FFFFF", "qart");
                    edittext.setInputType(InputType.TYPE_NULL);
                    edittext.onTouchEvent(event);
                    edittext.setInputType(inType);
                }else{
                    hideCustomKeyboard();
                    Main.inputMethodManager.showSoftInput(Main.messageSMS, 0);
                }

                // Returning true consumes the touch, so the view's normal handling runs only
                // through the onTouchEvent call above.
                return true;
            }
        });
        // Adds the no-suggestions flag on top of the field's existing input type.
        edittext.setInputType(edittext.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }
}
