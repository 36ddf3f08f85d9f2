/*
 * Reads every SMS from the system SMS provider and turns each non-draft row into a map of message
 * fields, plus the sender's contact id, name and photo flag. getSMS walks the cursor and, for each
 * row, calls getContInfo, which runs one contacts lookup by phone number and falls back to the
 * number itself when nothing matches. Both methods read the static context held in Main, which
 * must be set before either is called.
 */
package com.syvavia.ykemer.smsqartuladmessenger;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AllSMSList {

    /**
     * Returns messages in the provider's default order. Every map value is a String, even though
     * the maps are typed Object, so callers must cast.
     */
    public static ArrayList<Map<String, Object>> getSMS(){
        ArrayList<Map<String, Object>> all_sms_list = new ArrayList<>();

        Context context = Main.context;

        Uri message = Uri.parse("content://sms/");
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(message, null, null, null, null);

        while (c.moveToNext()) {
            Map<String, Object> m;
            String type = c.getString(c.getColumnIndexOrThrow("type")).toString();

            // type 3 is a draft
            if(!type.equals("3")) {
                String sms_sender_address = c.getString(c.getColumnIndexOrThrow("address"));

                // One contacts query runs per message, so a sender with many messages is looked up
                // once for each of them.
                ArrayList<String> result = getContInfo(sms_sender_address);

                String sms_sender_id = result.get(0);
                String sms_sender_name = result.get(1);
                String sms_sender_image = result.get(2);

                String sms_message_id = c.getString(c.getColumnIndexOrThrow("_id"));
                String sms_message_text = c.getString(c.getColumnIndexOrThrow("body"));
                String sms_message_type = c.getString(c.getColumnIndexOrThrow("type"));
                String sms_message_date = c.getString(c.getColumnIndexOrThrow("date"));


                // no contact found: use the bare phone number as id
                if(sms_sender_id.equals(sms_sender_address)) {
                    // Strips formatting so that differently written numbers give one id. For
                    // example, "+995 (555) 12-34" becomes "9955551234" after the five replaces.
                    sms_sender_id = sms_sender_id.replace("+", "");
                    sms_sender_id = sms_sender_id.replace("-", "");
                    sms_sender_id = sms_sender_id.replace("(", "");
                    sms_sender_id = sms_sender_id.replace(")", "");
                    sms_sender_id = sms_sender_id.replace(" ", "");
                }

                m = new HashMap<>();

                m.put("id", sms_sender_id);
                m.put("name", sms_sender_name);
                m.put("address", sms_sender_address);
                m.put("image", sms_sender_image);
                m.put("message_id", sms_message_id);
                m.put("body", sms_message_text);
                m.put("type", sms_message_type);
                m.put("date", sms_message_date);

                all_sms_list.add(m);
            }
        }

        c.close();

        return all_sms_list;
    }

    /**
     * Returns a three-item list: contact id, display name, and "YES" or "NO" for whether the
     * contact has a photo URI. With no match, the first two items are phoneNumber unchanged and
     * the flag stays "NO".
     */
    public static ArrayList<String> getContInfo(String phoneNumber) {
        Context context = Main.context;
        String ID = phoneNumber;
        String name = phoneNumber;
        String image = "NO";

        ArrayList<String> result = new ArrayList<>();

        // The number is URL-encoded because it becomes a path segment of the filter URI, which
        // PhoneLookup matches against stored numbers.
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

        Cursor cur = context.getContentResolver().query(contactUri, new String[]{
                ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup.PHOTO_URI}
                , null, null, null);

        // Only the first matching contact is read; any others are ignored.
        if (cur.moveToFirst()) {
            ID = cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup._ID));
            name = cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            String image_uri = cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI ));

            if(image_uri != null){
                image = "YES";
            }
        }

        cur.close();

        result.add(ID);
        result.add(name);
        result.add(image);

        return result;
    }
}
