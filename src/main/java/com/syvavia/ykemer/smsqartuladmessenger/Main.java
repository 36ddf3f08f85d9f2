/*
 * Runs the screen for reading and sending SMS. A background AsyncTask reads the phone's SMS
 * provider into the static all_sms_list. getSMS folds that list into one row per sender for the
 * main list, and get_user_sms opens a conversation whose messages getThisUserSMS filters out of
 * the same list. Sending goes through sendIt, which settles TelephoneNumberToSend either directly
 * or through a number-choice dialog; send_message then hands the text to SmsManager, stores it in
 * the sent box, and append_sms adds it to the in-memory lists. The temorary_* fields, woman and
 * list_several_phones carry the open contact's state between adapters, dialogs and click handlers.
 * While qart is true, a CustomKeyboard replaces the system keyboard and a TextWatcher passes each
 * newly typed character through Words.check_letters.
 */
package com.syvavia.ykemer.smsqartuladmessenger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Several fields are static, so their values outlive one instance of the activity; onCreate
 * reassigns all_sms_list, qart and the contexts so a recreated activity starts from fresh values.
 */
public class Main extends Activity {
    /**
     * Master list of messages, one map per SMS keyed by the SMS_* constants. getSMS treats the
     * first entry per SMS_ID as the newest, and append_sms inserts at index 0 to keep that order.
     * getAllSMS empties it at once, and onPostExecute replaces it with the loaded list.
     */
    static ArrayList<Map<String, Object>> all_sms_list;
    /**
     * Application context read by the getAllSMS task from its background thread, where it queries
     * the SMS and contact providers.
     */
    public static Context context;
    public static Context context2;
    public static Context context3;

    /**
     * Georgian-input mode flag, set by langSwitch and read by the touch listener and the
     * TextWatcher. It starts true to match the switch being checked in onCreate.
     */
    static boolean qart = true;
    CustomKeyboard mCustomKeyboard;
    static EditText messageSMS;
    static InputMethodManager inputMethodManager;
    private Switch langSwitch;
    RelativeLayout userSMSview;
    RelativeLayout userSMSImageView;
    LinearLayout userSearchView;
    ListView lvSimple;
    ListView contList;

    /**
     * Result of WomanName.checkName for the open conversation's name; create_table_contact uses it
     * to pick the placeholder picture on incoming bubbles when the contact has no photo.
     */
    Boolean woman;
    /**
     * State of the open conversation, written by get_user_sms. onPostExecute rebuilds the
     * conversation from temorary_id, callThisUser reads temorary_address and temorary_id, and the
     * conversation adapter reads the image fields.
     */
    String temorary_id;
    String temorary_address;
    String temorary_image_isset;
    Bitmap temorary_image;
    String temorary_name;

    /**
     * Pending message to open on resume. getIncomingSMS acts only when all three are non-null,
     * then sets them back to null so the conversation does not reopen on the next resume.
     */
    public static String new_sms_id = null;
    public static String new_sms_name = null;
    public static String new_sms_body = null;

    static RelativeLayout smsTextLayout;
    private AdView adView;

    private InterstitialAd interstitial;
    /**
     * Id of the dialog most recently built by onCreateDialog. myClickListener reads it to decide
     * whether a tapped number is sent to, only remembered, or called (the literal 4).
     */
    int open_dialog = 0;
    final int DIALOG_ITEMS = 1;
    final int DIALOG_ITEMS_NO_SEND = 2;
    final int DIALOG_CALL = 3;

    final String SMS_MESSAGE_ID = "message_id";
    /**
     * SMS_ID is the grouping key for a conversation: the contact's _ID when the number matches a
     * contact, otherwise the number with "+", "-", "(", ")" and spaces removed.
     */
    final String SMS_ID = "id";
    final String SMS_NAME = "name";
    final String SMS_ADDRESS = "address";
    final String SMS_BODY = "body";
    final String SMS_DATE = "date";
    final String SMS_TYPE = "type";
    final String SMS_IMAGE = "image";

    /**
     * main_page_sms holds one summary map per conversation for the main list; user_page_sms holds
     * the open conversation's messages. Each backs the SimpleAdapter built over it.
     */
    ArrayList<Map<String, Object>> main_page_sms;
    ArrayList<Map<String, Object>> user_page_sms;
    /**
     * TelephoneNumber is the open conversation's address, and TelephoneNumberToSend is the number
     * chosen for sending. A null TelephoneNumberToSend makes sendIt work out the number again;
     * closing the conversation resets both to null.
     */
    String TelephoneNumber = null;
    String TelephoneNumberToSend = null;
    String TelephoneNumberToCall = null;
    /**
     * Numbers of the contact currently being acted on. It is filled by checkPhonesAmount, the
     * photo long-click, callThisUser and onNewIntent, and read by the number dialogs and
     * myClickListener. Those dialogs wrap this same list, so it must be filled before showDialog
     * runs.
     */
    ArrayList<String> list_several_phones = new ArrayList<String>();
    /**
     * Counter advanced by every advertisement() call. It wraps to 0 when it reaches 50, so after
     * the 50th call it reads 0. The interstitial shows only if the counter reads 20 at the moment
     * that ad finishes loading.
     */
    public Integer reklama = 0;

    ProgressDialog pd;
    SearchView searchView;
    SwipeRefreshLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up before presetup(), which attaches listeners to swipeLayout,
        // langSwitch and messageSMS. presetup() also creates pd before getAllSMS() starts the task
        // whose onPostExecute dismisses it. advertisement() creates adView before onPause and
        // onResume use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Reset because the static flag may still hold false from an earlier instance of this
        // activity.
        qart = true;

        inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Binds the custom keyboard view and its key layout to the message box; the touch listener
        // and langSwitch register the box again each time they show the keyboard.
        mCustomKeyboard = new CustomKeyboard(this, R.id.keyboardview,R.xml.hexkbd);
        mCustomKeyboard.registerEditText(R.id.messageText);

        // The lists must exist before getAllSMS() clears all_sms_list and before getSMS() fills
        // main_page_sms.
        all_sms_list = new ArrayList<Map<String, Object>>();
        main_page_sms = new ArrayList<Map<String, Object>>();
        user_page_sms = new ArrayList<Map<String, Object>>();
        Main.context = getApplicationContext();
        Main.context2 = this;
        Main.context3 = this;

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        userSearchView = (LinearLayout) findViewById(R.id.searchLayout);
        userSMSview = (RelativeLayout) findViewById(R.id.UserSMSLayout);
        smsTextLayout = (RelativeLayout) findViewById(R.id.smsInputBox);
        userSMSImageView = (RelativeLayout) findViewById(R.id.UserSMSImageLayout);
        messageSMS = (EditText) findViewById(R.id.messageText);
        langSwitch = (Switch) findViewById(R.id.lang_switch);
        // Checked here, before presetup() attaches the change listener, so this call does not run
        // the listener's keyboard switching.
        langSwitch.setChecked(true);

        presetup();
        getAllSMS();
        setupSearchView();
        advertisement();

        messageSMS.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
            }
        });
        messageSMS.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // In Georgian mode the system keyboard is requested and then hidden straight away,
                // leaving only the custom keyboard on screen. Otherwise the custom keyboard is
                // hidden and the system one is shown.
                if (qart == true) {
                    inputMethodManager.showSoftInput(messageSMS, 0);
                    inputMethodManager.hideSoftInputFromWindow(messageSMS.getWindowToken(), 0);
                    mCustomKeyboard.registerEditText(R.id.messageText);
                    mCustomKeyboard.showCustomKeyboard(messageSMS);
                } else {
                    mCustomKeyboard.hideCustomKeyboard();
                    inputMethodManager.showSoftInput(messageSMS, 0);
                }
                // Returning false lets the EditText still handle the touch itself, for example to
                // place the cursor.
                return false;
            }
        });
        messageSMS.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Asks for the system keyboard and returns false, so the editor action still gets
                // its default handling.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(messageSMS, 0);
                return false;
            }
        });
        messageSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void onPause() {

        super.onPause();
        // adView is assigned in advertisement() during onCreate, so it is set by the time these
        // lifecycle calls run.
        adView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
        // onResume also runs right after onCreate, so a pending message set in new_sms_* is opened
        // on first start as well as on return.
        getIncomingSMS();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        adView.destroy();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with a conversation open closes that conversation instead of going to
        // super.onKeyDown. A held key that repeats (repeat count above 0) is not handled here.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && userSMSview.getVisibility() == View.VISIBLE) {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(messageSMS.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            messageSMS.clearFocus();

            userSMSview.setVisibility(View.GONE);
            userSMSImageView.setVisibility(View.GONE);
            // setText("") fires the TextWatcher with start and count both 0, which its start +
            // count > 0 check skips.
            messageSMS.setText("");
            // Clearing the chosen number makes sendIt pick a number again for the next
            // conversation.
            TelephoneNumberToSend = null;
            TelephoneNumber = null;
            return false;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Sets up the rating prompt, the loading spinner, pull-to-refresh, the language switch and the
     * transliterating TextWatcher. The spinner shown here stays up until the first getAllSMS task
     * finishes.
     */
    public void presetup() {
        // AppRate is given thresholds of 2 install days and 2 launches. monitor() records this
        // launch, and showRateDialogIfMeetsConditions shows the prompt only once the thresholds
        // are met.
        AppRate.with(this)
                .setInstallDays(2)
                .setLaunchTimes(2)
                .setRemindInterval(1)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() { // callback listener.
                    @Override
                    public void onClickButton(int which) {
                        Log.d(Main.class.getName(), Integer.toString(which));
                    }
                })
                .monitor();

        // Show a dialog if meets conditions
        AppRate.showRateDialogIfMeetsConditions(this);

        // pd must be created before showProgressDialog(true), whose show branch does not check for
        // null.
        pd = new ProgressDialog(this);
        showProgressDialog(true);

        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // A pull reloads every message. The refresh indicator is stopped after a fixed 2000 ms,
        // whether or not the task has finished by then.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAllSMS();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(false);
                    }
                }, 2000);
            }
        });
        langSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // On: Georgian mode, a 500-high input box and the custom keyboard. Off: a 100-high
                // box and the system keyboard. The height is written straight into the existing
                // layout params.
                if (b) {
                    Main.qart = true;
                    smsTextLayout.getLayoutParams().height = 500;
                    smsTextLayout.invalidate();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(messageSMS, 0);
                    imm.hideSoftInputFromWindow(messageSMS.getWindowToken(), 0);
                    mCustomKeyboard.registerEditText(R.id.messageText);
                    mCustomKeyboard.showCustomKeyboard(messageSMS);
                } else {
                    smsTextLayout.getLayoutParams().height = 100;
                    smsTextLayout.invalidate();
                    Main.qart = false;
                    mCustomKeyboard.hideCustomKeyboard();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(messageSMS, 0);
                }
            }
        });
        messageSMS.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // In Georgian mode only the last character typed (the one before start + count) is
            // passed through Words.check_letters, and the text around it is kept as is. So each
            // typed character is converted once, as it arrives, wherever the cursor is.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String latin;
                String qartuli;

                // The check skips the case where no character is left to read: clearing the box
                // gives start 0 and count 0, and substring(start + count - 1) would then be
                // substring(-1).
                if (start + count > 0 && qart == true) {

                    // Example: typing "c" at the end of "ab" gives start 2 and count 1, so latin
                    // is "c", qartuli is "ab" and the tail substring(3) is "". The result is "ab"
                    // plus the converted letter, with the cursor placed after it.
                    latin = messageSMS.getText().toString().substring(start + count - 1, start + count);
                    qartuli = messageSMS.getText().toString().substring(0, start + count - 1);

                    latin = Words.check_letters(latin);

                    String result = qartuli + latin + messageSMS.getText().toString().substring(start + count);

                    // setText() fires this watcher again. This comparison stops the repeat once
                    // the converted text equals what is already shown. The cursor is then put
                    // back after the converted letter, because setText() would otherwise reset it.
                    if (!messageSMS.getText().toString().equals(result)) {

                        messageSMS.setText(result);
                        messageSMS.setSelection((qartuli + latin).length());
                    }
                }
            }
        });
    }
    /**
     * true shows an indeterminate spinner that a touch outside cannot dismiss; false dismisses it
     * only when it exists and is showing, so repeated false calls do nothing.
     */
    public void showProgressDialog(Boolean show) {
        if (show) {
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage("ერთი წამი");
            pd.setIndeterminate(true);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }
        else if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }
    /**
     * Runs from onCreate and again from every get_user_sms. Each call creates a new interstitial,
     * loads the banner into adView, hides the banner if loading fails, and advances reklama.
     */
    public void advertisement() {

        this.interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView = (AdView) this.findViewById(R.id.adView);
        // Requests coming from an emulator are marked as test requests.
        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        adView.setVisibility(View.VISIBLE);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adView.setVisibility(View.GONE);
            }
        });

        interstitial.loadAd(adRequest);
        // The listener reads reklama when the ad finishes loading, which is after the increment
        // below has already run.
        interstitial.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                if (reklama == 20) {
                    displayInterstitial();
                }
            }
        });
        reklama++;
        if (reklama == 50) {
            reklama = 0;
        }
    }
    public void displayInterstitial() {
        // If the interstitial has not loaded yet, nothing is shown.
        if (interstitial.isLoaded()){
            interstitial.show();

        }
    }

    public void reset() {


        // Public entry point that re-checks for a pending message in new_sms_*.
        getIncomingSMS();
    }

    //getIncomingSMS
    public void getIncomingSMS() {

        if (new_sms_id != null && new_sms_name != null && new_sms_body != null) {

            Bitmap image = null;
            // getContInfo returns [id, name, "YES" or "NO"]; the id equals new_sms_id itself when
            // no contact matches that number.
            ArrayList<String> result = getContInfo(new_sms_id);

            // getAllSMS() clears all_sms_list at once and refills it only when the background task
            // finishes. getSMS() here therefore works on whatever the list holds at this moment,
            // and onPostExecute rebuilds the main page and the conversation opened here later.
            getAllSMS();
            getSMS();

            // The photo is loaded only when the lookup reported a photo URI; otherwise image stays
            // null and the adapter falls back to a placeholder.
            if (result.get(2).equals("YES")) {
                image = getImage(result.get(0));
            }

            // An unknown number's messages are grouped under the number without "+", "-", "(", ")"
            // and spaces, as getAllSMS stores it.
            String id = result.get(0).equals(new_sms_id) ? new_sms_id.replaceAll("[+\\-() ]", "") : result.get(0);
            // Opens the conversation first, then clears the pending fields so the same message is
            // not opened twice.
            get_user_sms(id, new_sms_id, new_sms_name, result.get(2), image);
            new_sms_id = null;
            new_sms_name = null;
            new_sms_body = null;
        }
    }

    //getAllSMS
    public void getAllSMS() {
        // A new task object is created per call, because an AsyncTask instance can be executed
        // only once.
        all_sms_list.clear();
        new getAllSMS().execute();
    }
    /**
     * Inner task that reads every SMS off the UI thread. Being non-static, it uses the outer SMS_*
     * keys, and it has its own copy of getContInfo that goes through Main.context.
     */
    class getAllSMS extends AsyncTask<Void, Void, ArrayList> {

        @Override
        protected ArrayList doInBackground(Void... params) {
            // This local list shadows the field, so the background thread never touches the shared
            // list; onPostExecute swaps it in on the UI thread.
            ArrayList<Map<String, Object>> all_sms_list = new ArrayList<Map<String, Object>>();
            Context context = Main.context;
            Cursor c = null;
            try {
                // No projection, selection or sort order is given, so every column of every row
                // comes back in the provider's default order.
                Uri uriSms = Uri.parse("content://sms/");
                c = context.getContentResolver().query(uriSms, null, null, null,null);

                while (c.moveToNext()) {
                    String type = c.getString(c.getColumnIndexOrThrow("type")).toString();
                    // Rows whose type is "3" are left out; the kept type strings are stored as
                    // they are, and create_table_contact styles types "1" and "2".
                    if (!type.equals("3")) {
                        String sms_sender_address = c.getString(c.getColumnIndexOrThrow("address"));
                        String sms_sender_id;
                        String sms_sender_name;
                        String sms_sender_image;
                        // One contacts lookup runs per message row, which resolves the grouping
                        // id, display name and photo flag for that row's address.
                        ArrayList<String> result = getContInfo(sms_sender_address);
                        sms_sender_id = result.get(0);
                        sms_sender_name = result.get(1);
                        sms_sender_image = result.get(2);
                        String sms_message_id = c.getString(c.getColumnIndexOrThrow("_id"));
                        String sms_message_text = c.getString(c.getColumnIndexOrThrow("body"));
                        String sms_message_type = c.getString(c.getColumnIndexOrThrow("type"));
                        String sms_message_date = c.getString(c.getColumnIndexOrThrow("date"));
                        // An address with no contact match is normalised so spellings of one
                        // number group together. For example, "+12 (34) 5-6" becomes "123456".
                        // SMS_ADDRESS keeps the original text.
                        if (sms_sender_id.equals(sms_sender_address)) {
                            sms_sender_id = sms_sender_id.replace("+", "");
                            sms_sender_id = sms_sender_id.replace("-", "");
                            sms_sender_id = sms_sender_id.replace("(", "");
                            sms_sender_id = sms_sender_id.replace(")", "");
                            sms_sender_id = sms_sender_id.replace(" ", "");
                        }
                        Map<String, Object> m = new HashMap<String, Object>();
                        m.put(SMS_ID, sms_sender_id);
                        m.put(SMS_NAME, sms_sender_name);
                        m.put(SMS_ADDRESS, sms_sender_address);
                        m.put(SMS_IMAGE, sms_sender_image);
                        m.put(SMS_MESSAGE_ID, sms_message_id);
                        m.put(SMS_BODY, sms_message_text);
                        m.put(SMS_TYPE, sms_message_type);
                        m.put(SMS_DATE, sms_message_date);
                        all_sms_list.add(m);
                    }
                }
                // On success the cursor is closed here. On any exception it is closed in the catch
                // and null is returned, which onPostExecute reports as an error.
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
                if (c != null) {
                    c.close();
                }
                all_sms_list = null;
            }
            return all_sms_list;
        }
        /**
         * Same lookup as the outer getContInfo, but it queries through Main.context because it
         * runs on the background thread.
         */
        public ArrayList<String> getContInfo(String phone) {
            Context context = Main.context;
            ArrayList<String> result = new ArrayList<String>();
            String ID = phone;
            String name = phone;
            String image = "NO";
            // PhoneLookup matches the number against contact numbers; Uri.encode keeps characters
            // such as "+" or spaces valid in the path segment.
            Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
            Cursor cursor = context.getContentResolver().query(uri, new String[]{PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_URI}, null, null, null);
            // Only the first matching contact is used. With no match, id and name both stay as the
            // number and the flag stays "NO".
            if (cursor.moveToFirst()) {
                ID = cursor.getString(cursor.getColumnIndex(PhoneLookup._ID));
                name = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                String image_uri = cursor.getString(cursor.getColumnIndex(PhoneLookup.PHOTO_URI));

                if (image_uri != null) {
                    image = "YES";
                }
            }
            cursor.close();
            result.add(ID);
            result.add(name);
            result.add(image);
            return result;
        }
        /**
         * Runs on the UI thread. It swaps in the freshly loaded list, rebuilds the main page and
         * the open conversation, and closes the spinner started in presetup(). A failed load
         * (null) keeps the list that getAllSMS() emptied and says so.
         */
        @Override
        protected void onPostExecute(ArrayList allSMS) {
            super.onPostExecute(allSMS);
            if (allSMS != null) {
                all_sms_list = allSMS;
            } else {
                Toast.makeText(getApplicationContext(), "მოხდა ტექნიკური შეცდომა", Toast.LENGTH_LONG).show();
            }
            getSMS();
            if (userSMSview.getVisibility() == View.VISIBLE) {
                getThisUserSMS(temorary_id);
            }
            showProgressDialog(false);
        }
    }
    /**
     * Finds the contact row whose _ID equals contID, reads its photo URI and decodes the full
     * image through MediaStore. It returns null when the lookup fails or there is no photo, and
     * also when decoding throws. It runs on the calling thread, which for the list adapter is the
     * UI thread.
     */
    public Bitmap getImage(String contID) {

        String image_uri = null;

        Bitmap bitmap = null;
        try {
            Cursor cursor = getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI, null,
                    ContactsContract.Contacts._ID + " = ?",
                    new String[] { contID }, null);
            cursor.moveToFirst();

            image_uri = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (image_uri != null) {
            System.out.println(Uri.parse(image_uri));
            try {
                bitmap = MediaStore.Images.Media
                        .getBitmap(getContentResolver(),
                                Uri.parse(image_uri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return bitmap;
    }

    /**
     * Returns [id, name, "YES" or "NO"] for a phone number, on the UI thread. For a number with no
     * contact match it returns [number, number, "NO"], and callers recognise an unknown number by
     * comparing element 0 with the number they passed in.
     */
    public ArrayList<String> getContInfo(String phone) {
        ArrayList<String> result = new ArrayList<String>();
        String ID = phone;
        String name = phone;
        String image = "NO";
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        Cursor cursor = getContentResolver().query(uri, new String[]{PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_URI}, null, null, null);
        if (cursor.moveToFirst()) {
            ID = cursor.getString(cursor.getColumnIndex(PhoneLookup._ID));
            name = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
            String image_uri = cursor.getString(cursor.getColumnIndex(PhoneLookup.PHOTO_URI));

            if (image_uri != null) {
                image = "YES";
            }
        }
        cursor.close();
        result.add(ID);
        result.add(name);
        result.add(image);
        return result;
    }

    /**
     * Replaces list_several_phones with every number stored under the contact id. The list is
     * cleared first, so with no matching phone rows it ends up empty.
     */
    public void checkPhonesAmount( String id ) {

        list_several_phones.clear();
        //Get all contact numbers
        Cursor cursorPhone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);

        // Loop through all the phone numbers
        while (cursorPhone.moveToNext())
        {
            String phone = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            list_several_phones.add(phone);
        }
        cursorPhone.close();
    }
    /**
     * Builds the main list. It walks all_sms_list in order and keeps only the first entry for each
     * SMS_ID, so that entry's body and date become the conversation's preview.
     */
    public void getSMS() {

        main_page_sms.clear();
        ArrayList<String> get_sms_sender_id = new ArrayList<String>();
        ArrayList<String> get_sms_sender_name = new ArrayList<String>();
        ArrayList<String> get_sms_sender_address = new ArrayList<String>();
        ArrayList<String> get_sms_sender_image = new ArrayList<String>();
        ArrayList<String> get_sms_text_body = new ArrayList<String>();
        ArrayList<String> get_sms_text_date = new ArrayList<String>();

        boolean isset = false;
        String unique_id;
        for (int i = 0; i < all_sms_list.size(); i++) {
            unique_id = all_sms_list.get(i).get(SMS_ID).toString();
            isset = false;
            // The inner scan has no break; it only records whether the id is already present in
            // get_sms_sender_id.
            for (int a = 0; a < get_sms_sender_id.size(); a++) {
                if (unique_id.equals(get_sms_sender_id.get(a))) {
                    isset = true;
                }
            }
            if (isset == false) {
                get_sms_sender_id.add(all_sms_list.get(i).get(SMS_ID).toString());
                get_sms_sender_name.add(all_sms_list.get(i).get(SMS_NAME).toString());
                get_sms_sender_address.add(all_sms_list.get(i).get(SMS_ADDRESS).toString());
                get_sms_sender_image.add(all_sms_list.get(i).get(SMS_IMAGE).toString());
                String body = all_sms_list.get(i).get(SMS_BODY).toString();
                // Long previews are cut: a 40-character body becomes its first 35 characters plus
                // "...", giving 38 characters.
                if (body.length() > 35) {
                    body = body.substring(0, 35) + "...";
                }
                get_sms_text_body.add(body);
                get_sms_text_date.add(all_sms_list.get(i).get(SMS_DATE).toString());
            }
        }

        Map<String, Object> m = null;
        for (int i = 0; i < get_sms_sender_id.size(); i++) {
            m = new HashMap<String, Object>();
            m.put(SMS_ID, get_sms_sender_id.get(i));
            m.put(SMS_NAME, get_sms_sender_name.get(i));
            m.put(SMS_ADDRESS, get_sms_sender_address.get(i));
            m.put(SMS_BODY, get_sms_text_body.get(i));
            // The stored date must be a numeric millisecond string for Long.parseLong; append_sms
            // stores currentTime.toString() for that reason.
            String dateString = DateFormat.format("dd/MM/yyyy", Long.parseLong(get_sms_text_date.get(i))).toString();

            m.put(SMS_DATE, dateString);
            m.put(SMS_IMAGE, get_sms_sender_image.get(i));
            main_page_sms.add(m);
        }

        // Binding a new adapter is what makes the refreshed main_page_sms appear.
        create_table();
    }
    /**
     * Binds main_page_sms to the item layout. getView reads back the id, address, name and photo
     * flag from the TextViews that SimpleAdapter has just filled, then attaches the row's photo
     * and click handlers.
     */
    public void create_table() {

        String[] from = {SMS_ID, SMS_ADDRESS, SMS_NAME, SMS_BODY, SMS_DATE, SMS_IMAGE};
        int[] to = { R.id.fID, R.id.fADDR, R.id.fName, R.id.fSMS, R.id.fDate, R.id.fisImage };

        SimpleAdapter sAdapter;

        sAdapter = new SimpleAdapter(this, main_page_sms, R.layout.item, from,
                to) {
            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                LinearLayout thisContOpenSMS = (LinearLayout) v
                        .findViewById(R.id.ashotPashot);

                final String id = ((TextView) v.findViewById(R.id.fID))
                        .getText().toString();

                final String address = ((TextView) v.findViewById(R.id.fADDR))
                        .getText().toString();

                final String name = ((TextView) v.findViewById(R.id.fName))
                        .getText().toString();

                String image_isset = ((TextView) v.findViewById(R.id.fisImage))
                        .getText().toString();

                Bitmap image = null;
                ImageView photo = (ImageView) v.findViewById(R.id.fImage);


                // Long-pressing the photo prepares a call: for an unknown number the list holds
                // just that number, otherwise it holds all of the contact's numbers. The dialog is
                // then removed and rebuilt so it shows this contact.
                photo.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(50);
                        ArrayList<String> result = getContInfo(address);

                        String contactId = result.get(0);
                        list_several_phones.clear();

                        if (contactId.equals(address)) {
                            list_several_phones.add(address);
                        }
                        else {

                            checkPhonesAmount(contactId);
                        }
                        removeDialog(DIALOG_CALL);
                        showDialog(DIALOG_CALL);

                        return false;
                    }
                });

                // Photo choice: the contact's own photo when the flag is "YES", otherwise a
                // placeholder chosen by WomanName.checkName(name).
                Boolean isWoman = WomanName.checkName(name);
                if (image_isset.equals("YES")) {
                    image = getImage(id);
                    photo.setImageBitmap(image);
                }
                else if (isWoman) {
                    photo.setImageResource(R.drawable.woman);
                }
                else {
                    photo.setImageResource(R.drawable.man2);
                }
                // A final copy is taken so the click listener below can capture the bitmap loaded
                // for this row.
                final Bitmap finalImage = image;

                thisContOpenSMS.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            get_user_sms(id, address, name, image_isset, finalImage);
                    }
                });
                return v;
            }
        };
        lvSimple = (ListView) findViewById(R.id.lvSimple);

        lvSimple.setAdapter(sAdapter);
        lvSimple.setDivider(null);
    }
    /**
     * Stores the conversation's state before anything is built, because getThisUserSMS builds the
     * adapter whose getView reads woman, temorary_image_isset and temorary_image.
     * checkPhonesAmount then fills the numbers that sendIt picks from. For an unknown number, id
     * is the stripped number.
     */
    public void get_user_sms(String id, final String address, String name, String image_isset, Bitmap image) {
        woman = WomanName.checkName(name);
        temorary_id = id;
        temorary_address = address;
        temorary_name = name;
        temorary_image_isset = image_isset;
        temorary_image = image;

        getThisUserSMS(id);
        checkPhonesAmount(id);

        // Each opened conversation also advances the advertisement counter and starts new ad
        // loads.
        advertisement();
        TelephoneNumber = address;
        userSMSview.setVisibility(View.VISIBLE);
        userSMSImageView.setVisibility(View.VISIBLE);
        userSearchView.setVisibility(View.GONE);
        TextView thisUserName = (TextView) findViewById(R.id.thisUserName);
        thisUserName.setText(name);
    }
    /**
     * Collects the messages whose SMS_ID equals id, walking all_sms_list from the last index to
     * the first. The conversation therefore shows them in the reverse of the list's order, and a
     * message that append_sms put at index 0 appears last.
     */
    public void getThisUserSMS(String id) {
        // A new list object is built on each call and bound by the new adapter in
        // create_table_contact.
        user_page_sms = new ArrayList<Map<String, Object>>();
        for (int i = all_sms_list.size() - 1; i >= 0; i--) {
            if (all_sms_list.get(i).get(SMS_ID).toString().equals(id)) {
                Map<String, Object> m = new HashMap<String, Object>();
                m.put(SMS_MESSAGE_ID, all_sms_list.get(i).get(SMS_MESSAGE_ID).toString());
                m.put(SMS_BODY, all_sms_list.get(i).get(SMS_BODY).toString());
                String dateString = DateFormat.format("dd/MM/yyyy", Long.parseLong(all_sms_list.get(i).get(SMS_DATE).toString())).toString();
                m.put(SMS_DATE, dateString);
                m.put(SMS_TYPE, all_sms_list.get(i).get(SMS_TYPE).toString());
                user_page_sms.add(m);
            }
        }
        create_table_contact();
    }
    /**
     * Builds the conversation list. getView styles each bubble by type: "1" gets the in
     * background, right gravity, 125 of left padding and the contact's picture, while "2" gets the
     * out background, left gravity and 125 of right padding. A recycled row can keep another
     * message's style, so each branch sets the visibility of all four bubble images.
     */
    public void create_table_contact() {

        String[] from = {SMS_MESSAGE_ID, SMS_BODY, SMS_DATE, SMS_TYPE};
        int[] to = {R.id.cID, R.id.cMessage, R.id.cDate, R.id.cType};

        SimpleAdapter sAdapter;

        sAdapter = new SimpleAdapter(this, user_page_sms, R.layout.user_item, from,
                to) {
            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                LinearLayout userSMSLayout = (LinearLayout) v.findViewById(R.id.userSMSLinLay);
                LinearLayout textLayout = (LinearLayout) v.findViewById(R.id.smsTextLayout);
                LinearLayout smsLayout = (LinearLayout) v.findViewById(R.id.messageTextLayout);

                final TextView thisSMSField = ((TextView) v.findViewById(R.id.cMessage));
                final TextView thisSMSOld = ((TextView) v.findViewById(R.id.cOld));
                final TextView thisSMSDate = ((TextView) v.findViewById(R.id.cDate));
                TextView type = ((TextView) v.findViewById(R.id.cType));
                ImageView inImage = (ImageView) v.findViewById(R.id.userInImage);
                ImageView inCut = (ImageView) v.findViewById(R.id.userInCut);
                ImageView outImage = (ImageView) v.findViewById(R.id.userOutImage);
                ImageView outCut = (ImageView) v.findViewById(R.id.userOutCut);
                final String thisSMSText = thisSMSField.getText().toString();
                final String thisSMSType = type.getText().toString();
                if (thisSMSType.equals("1")) {

                    int sdk = android.os.Build.VERSION.SDK_INT;
                    // setBackground exists only from Jelly Bean on, so older versions use
                    // setBackgroundDrawable.
                    if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                        smsLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.in));
                    } else {
                        smsLayout.setBackground(getResources().getDrawable(R.drawable.in));
                    }
                    thisSMSField.setTextColor(Color.GRAY);
                    thisSMSDate.setTextColor(Color.GRAY);

                    textLayout.setGravity(Gravity.RIGHT);
                    textLayout.setBackgroundColor(Color.WHITE);
                    userSMSLayout.setPadding(125, 0, 0, 0);
                    inImage.setVisibility(View.VISIBLE);
                    inCut.setVisibility(View.VISIBLE);
                    outImage.setVisibility(View.GONE);
                    outCut.setVisibility(View.GONE);
                    // The same picture rules as the main list, taken from the state stored by
                    // get_user_sms.
                    if (temorary_image_isset.equals("YES")) {
                        inImage.setImageBitmap(temorary_image);
                    } else if (woman) {
                        inImage.setImageResource(R.drawable.woman);
                    } else {
                        inImage.setImageResource(R.drawable.man2);
                    }
                }
                if (thisSMSType.equals("2")) {
                    int sdk = android.os.Build.VERSION.SDK_INT;
                    if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                        smsLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.out));
                    } else {
                        smsLayout.setBackground(getResources().getDrawable(R.drawable.out));
                    }

                    thisSMSField.setTextColor(Color.WHITE);
                    thisSMSDate.setTextColor(Color.WHITE);

                    textLayout.setGravity(Gravity.LEFT);
                    textLayout.setBackgroundColor(Color.WHITE);
                    userSMSLayout.setPadding(0, 0, 125, 0);
                    inImage.setVisibility(View.GONE);
                    inCut.setVisibility(View.GONE);
                    outImage.setVisibility(View.VISIBLE);
                    outCut.setVisibility(View.VISIBLE);
                }
                // Tapping a bubble toggles between the original text and Words.check_this of it.
                // cOld holds the original while the converted text is shown: the first tap fills
                // it, and the second tap puts the original back and empties it.
                textLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String oldText = thisSMSOld.getText().toString();
                        if (oldText.length() == 0) {
                            String translatedSMS = Words.check_this(thisSMSText);
                            thisSMSField.setText(translatedSMS);
                            thisSMSOld.setText(thisSMSText);
                        } else {
                            thisSMSField.setText(oldText);
                            thisSMSOld.setText("");
                        }
                    }
                });

                return v;
            }
        };

        contList = (ListView) findViewById(R.id.listView);
        contList.setDivider(null);
        contList.setAdapter(sAdapter);
    }

    /**
     * Shared click handler for the number-list dialogs; which indexes list_several_phones because
     * their adapters wrap that list. DIALOG_ITEMS sends at once, DIALOG_ITEMS_NO_SEND only stores
     * the number for later sends, and 4 places a call.
     */
    Dialog.OnClickListener myClickListener = new Dialog.OnClickListener(){

        @Override
        public void onClick( DialogInterface dialog, int which ) {

            if( open_dialog == DIALOG_ITEMS) {
                TelephoneNumberToSend = list_several_phones.get(which);
                send_message();

            }
            if( open_dialog == DIALOG_ITEMS_NO_SEND) {
                TelephoneNumberToSend = list_several_phones.get(which);
            }
            if( open_dialog == 4) {
                TelephoneNumberToCall = list_several_phones.get(which);
                try {
                    // ACTION_CALL dials straight away rather than opening the dialer. If no
                    // activity handles it, a toast appears instead.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + TelephoneNumberToCall));
                    startActivity(callIntent);
                    ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(50);
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast toast = Toast.makeText(getApplicationContext(), "მოხდა ტექნიკური შეცდომა", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }
    };

    /**
     * Send button handler. An empty box shows a toast, and a number already chosen is used as is.
     * An unknown number (lookup id equals the number) is sent to directly. For a contact, no
     * numbers shows a toast, one number is used, and several open DIALOG_ITEMS, whose click then
     * sends.
     */
    public void sendIt(View v) {
        ArrayList<String> result = getContInfo(TelephoneNumber);
        if (messageSMS.getText().length() == 0) {
            Toast toast = Toast.makeText(this, "მესიჯი არ უნდა იყოს ცარიელი", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (TelephoneNumberToSend != null){
            send_message();
        } else {
            String id = result.get(0);
            if (id.equals(TelephoneNumber)) {
                TelephoneNumberToSend = TelephoneNumber;
                send_message();
            } else {
                // list_several_phones was filled for this contact by get_user_sms through
                // checkPhonesAmount.
                if (list_several_phones.size() == 0) {
                    Toast toast = Toast.makeText(this, "ეს კონტაკტი არ აქვს ტელეფონის ნომერი", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (list_several_phones.size() == 1){
                    TelephoneNumberToSend = list_several_phones.get(0);
                    send_message();
                }
                else {
                    removeDialog(DIALOG_ITEMS);
                    showDialog(DIALOG_ITEMS);
                }
            }
        }
    }
    /**
     * Button handler that prepares a call to the open conversation, in the same way as the photo
     * long-click but using temorary_address and temorary_id.
     */
    public void callThisUser(View v) {

        ArrayList<String> result = getContInfo(temorary_address);

        String contactId = result.get(0);

        list_several_phones.clear();

        if (contactId.equals(temorary_address)) {
            list_several_phones.add(temorary_address);
        }
        else {

            checkPhonesAmount(temorary_id);
        }
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(50);
        removeDialog(DIALOG_CALL);
        showDialog(DIALOG_CALL);

    }

    /**
     * The legacy showDialog() API calls this only on the first request for each id and then reuses
     * the dialog, so every showDialog() here follows a removeDialog(): each dialog is built anew
     * for the conversation it is shown for, routes its clicks and names that contact.
     */
    protected Dialog onCreateDialog(int id) {
        // Recorded on every build; because each showDialog here follows a removeDialog, this is
        // the id of the dialog now on screen.
        open_dialog = id;
        AlertDialog.Builder adb = null;
        if( id == DIALOG_ITEMS) {
            adb = new AlertDialog.Builder(this);
            adb.setTitle("აირჩიეთ ნომერი");

            ArrayAdapter adapter = new ArrayAdapter(this,
                    android.R.layout.select_dialog_item, list_several_phones);

            adb.setAdapter(adapter, myClickListener);

        } else if(id == DIALOG_ITEMS_NO_SEND) {

            adb = new AlertDialog.Builder(this);
            adb.setTitle("აირჩიეთ ნომერი");

            ArrayAdapter adapter = new ArrayAdapter(this,
                    android.R.layout.select_dialog_item, list_several_phones);

            adb.setAdapter(adapter, myClickListener);
        } else if (id == DIALOG_CALL) {
            // Confirmation that names the contact found for the first number; for an unknown
            // number the name is the number itself. With one number, "call" dials it directly;
            // with several, it opens dialog 4 to choose one.
            if (list_several_phones.size() > 0) {
                ArrayList<String> result = getContInfo(list_several_phones.get(0));
                String call_name = result.get(1);
                adb = new AlertDialog.Builder(this);
                adb.setMessage("დარწმუნებული ხართ, რომ გსურთ დარეკვა \"" + call_name + "\"ს ")
                        .setPositiveButton("დარეკვა", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {


                                if (list_several_phones.size() == 1) {
                                    TelephoneNumberToCall = list_several_phones.get(0);
                                    try {
                                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                                        callIntent.setData(Uri.parse("tel:" + TelephoneNumberToCall));
                                        startActivity(callIntent);
                                        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(50);
                                    } catch (android.content.ActivityNotFoundException ex) {
                                        Toast toast = Toast.makeText(getApplicationContext(), "მოხდა ტექნიკური შეცდომა", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                } else {
                                    // Dialog 4 is rebuilt from the current list_several_phones,
                                    // and building it sets open_dialog to 4 for myClickListener.
                                    removeDialog(4);
                                    showDialog(4);
                                }
                            }
                        })
                        .setNegativeButton("გაუქმება", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                            }
                        });
            }
        } else if (id == 4) {
            adb = new AlertDialog.Builder(this);
            adb.setTitle("რომელ ნომერზე გვრეკავთ?");

            ArrayAdapter adapter = new ArrayAdapter(this,
                    android.R.layout.select_dialog_item, list_several_phones);

            adb.setAdapter(adapter, myClickListener);
        } else {
            return null;
        }
        // no dialog for a contact without phone numbers
        if (adb == null) {
            return null;
        }
        return adb.create();
    }
    /**
     * Deletes one message by provider id; it returns true when the delete call did not throw, and
     * shows a toast in both cases.
     */
    public boolean deleteOneSms(String id) {
        boolean success = false;
        try {
            getApplicationContext().getContentResolver().delete(Uri.parse("content://sms/" + id), null, null);
            success = true;
            Toast.makeText(getApplicationContext(), "ТЫЩ ТЫЩ", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            success = false;
            Toast.makeText(getApplicationContext(), "ТЫЩ ТЫЩ", Toast.LENGTH_LONG).show();
        }
        return success;
    }
    /**
     * Sends the box's text to TelephoneNumberToSend. No sent or delivery intents are passed, so
     * the only feedback is whether sendTextMessage throws. On success it vibrates, shows a toast,
     * records the message in the provider's sent box, updates the lists in memory and empties the
     * box. Any exception leaves the text in place and shows an error toast.
     */
    public void send_message() {

        String message_text = messageSMS.getText().toString();
        try {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(TelephoneNumberToSend, null, message_text, null, null);
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(50);
            Toast toast = Toast.makeText(getApplicationContext(), "მესეჯი გაგზავნილია", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            ContentValues values = new ContentValues();
            values.put("address", TelephoneNumberToSend);
            values.put("body",message_text);
            // Only address and body are written; any other columns are left for the provider to
            // fill in.
            getContentResolver().insert(Uri.parse("content://sms/sent"), values);
            // "2" makes the new bubble use the outgoing style in create_table_contact.
            append_sms(TelephoneNumberToSend, "2", message_text);
            messageSMS.setText("");
        } catch (Exception e) {
            Toast toast = Toast.makeText(getApplicationContext(), "მოხდა ტექნიკური შეცდომა!", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            e.printStackTrace();
        }
    }
    /**
     * Adds a just-sent message to the front of all_sms_list, then refreshes the open conversation
     * and the main page. The new message id follows the list's last element, or is 1 when the
     * list is empty.
     */
    public void append_sms(String number, String type, String text) {


        Date d = new Date();
        Long currentTime = new Long(d.getTime());

        Map<String, Object> m = null;
        ArrayList<String> result = getContInfo(number);
        // The local message id is the last list entry's _id plus 1. For example, "120" gives 121.
        // It is a display id only; the provider assigns its own. An empty list gives 1.
        int id = all_sms_list.isEmpty() ? 1 : Integer.parseInt(all_sms_list.get(all_sms_list.size() - 1).get(SMS_MESSAGE_ID).toString()) + 1;
        String newest_id;
        String newest_name;
        String newest_image;
        newest_id = result.get(0);
        newest_name = result.get(1);
        newest_image = result.get(2);
        // The same normalisation as getAllSMS, so a message to an unknown number joins that
        // number's existing conversation.
        if (newest_id.equals(number)) {
            newest_id = newest_id.replace("+", "");
            newest_id = newest_id.replace("-", "");
            newest_id = newest_id.replace("(", "");
            newest_id = newest_id.replace(")", "");
            newest_id = newest_id.replace(" ", "");
        }
        m = new HashMap<String, Object>();
        m.put(SMS_ID, newest_id);
        m.put(SMS_NAME, newest_name);
        m.put(SMS_ADDRESS, number);
        m.put(SMS_IMAGE, newest_image);
        m.put(SMS_MESSAGE_ID, Integer.toString(id));
        m.put(SMS_BODY, text);
        m.put(SMS_TYPE, type);
        // Stored as a millisecond string so getSMS and getThisUserSMS can parse it with
        // Long.parseLong.
        m.put(SMS_DATE, currentTime.toString());

        // Index 0 makes this message the preview that getSMS picks for its conversation.
        all_sms_list.add(0, m);
        getThisUserSMS(newest_id);

        getSMS();
    }
    /**
     * Wires the search box to the searchable configuration declared for this activity. It looks up
     * the framework's "search_plate" view by name and paints it white when it exists. Closing the
     * search hides the search layout.
     */
    private void setupSearchView() {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) findViewById(R.id.searchView);
        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlate = searchView.findViewById(searchPlateId);
        if (searchPlate!=null) {
            searchPlate.setBackgroundColor(Color.WHITE);
        }
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());
        searchView.setSearchableInfo(searchableInfo);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                userSearchView.setVisibility(View.GONE);
                return false;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {

        list_several_phones.clear();
        if ("android.provider.Contacts.SEARCH_SUGGESTION_CLICKED".equals(intent.getAction())) {

            //=========================
            searchView.setQuery("", false);  //cleans the display of the SearchView.
            searchView.clearFocus();

            String searchID = null;
            String searchName = null;
            // If the row cannot be read, searchID stays null, and the phone query below then runs
            // with a null argument.
            Cursor idCursor = getContentResolver().query(intent.getData(), null, null, null, null);

            if (idCursor.moveToFirst()) {
                searchID = idCursor.getString(idCursor.getColumnIndex(ContactsContract.Contacts._ID));
                searchName = idCursor.getString(idCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            }
            idCursor.close();

            //=============================

            list_several_phones.clear();
            //Get all contact numbers
            Cursor cursorPhone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{searchID}, null);

            // Loop through all the phone numbers
            while (cursorPhone.moveToNext()) {
                String searchPhone = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                list_several_phones.add(searchPhone);
            }
            cursorPhone.close();
            if (list_several_phones.size() == 0) {

                Toast toast = Toast.makeText(this, R.string.contactNoPhone, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            else {
                Bitmap image = null;

                // The photo flag comes from looking up the first number, while the image itself is
                // loaded by the contact id from the suggestion.
                ArrayList<String> result = getContInfo(list_several_phones.get(0));

                if (result.get(2).equals("YES")) {
                    image = getImage(searchID);
                }
                if (list_several_phones.size() == 1) {
                    get_user_sms(searchID, list_several_phones.get(0), searchName, result.get(2), image);

                } else {
                    // With several numbers the conversation opens first, and DIALOG_ITEMS_NO_SEND
                    // then lets the user pick which number later sends go to. get_user_sms has
                    // just refilled list_several_phones with this contact's numbers.
                    get_user_sms(searchID, list_several_phones.get(0), searchName, result.get(2), image);
                    removeDialog(DIALOG_ITEMS_NO_SEND);
                    showDialog(DIALOG_ITEMS_NO_SEND);
                }
            }

        } else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            intent.getStringExtra(SearchManager.QUERY);
        }
    }
    /**
     * Layout click handler that closes the conversation exactly as the back key does, clearing the
     * draft and both numbers.
     */
    public void hideThisUser(View v) {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(messageSMS.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        messageSMS.clearFocus();

        userSMSview.setVisibility(View.GONE);
        userSMSImageView.setVisibility(View.GONE);
        messageSMS.setText("");
        TelephoneNumberToSend = null;
        TelephoneNumber = null;
    }

    /**
     * Starts a new message: it empties the box, shows the search layout and expands the search
     * view with focus so a contact can be chosen.
     */
    public void newOne(View v) {

        messageSMS.setText("");
        userSearchView.setVisibility(View.VISIBLE);

        searchView = (SearchView) findViewById(R.id.searchView);

        searchView.setFocusable(true);
        searchView.setIconified(false);
        searchView.requestFocus();
    }
    /**
     * Hides the search layout without touching the search view's query.
     */
    public void closeSearch(View v) {
        userSearchView.setVisibility(View.GONE);
    }
}
