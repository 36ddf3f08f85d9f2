/*
 * Reads every SMS row from the system SMS provider on a background thread, skips rows whose type
 * is "3", and turns each remaining row into a map of message fields plus contact details found by
 * getContInfo. When the task finishes, the list is stored in Main.all_sms_list on the UI thread.
 * Main.context must be set before the task runs, because both queries use it.
 */
package com.syvavia.ykemer.smsqartuladmessenger;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class getAllSMS1 extends AsyncTask<Void, Void, ArrayList> {

	@Override
	protected ArrayList doInBackground(Void... params) {
		// Each element is a Map with the keys id, name, address, image, message_id, body, type and
		// date, all holding String values.
		ArrayList all_sms_list = new ArrayList<Map<String,Object>>();
		// this is the context needed to get smss
		Context context = Main.context;
		Cursor cur = null;
		try {
	    	Uri smsUri = Uri.parse("content://sms/");
	    	// With a null projection, selection and sort order, the query returns every column of
	    	// every row in the provider's default order.
	    	cur = context.getContentResolver().query(smsUri, null, null, null, null);
			while (cur.moveToNext()) {
				// SMS data
				ArrayList al = new ArrayList<String>();
				String id = "";
				String name = "";
				String address = "";
				String image = "";
				String message_id = "";
				String body = "";
				String message_type = "";
				String date = "";
				
				// checking if this sms is a draft
				String check = cur.getString(cur.getColumnIndexOrThrow("type")).toString();
				if (check.equals("3")) {
					continue; // skip drafts
				}
				else {
					// sms info
					address = cur.getString(cur.getColumnIndexOrThrow("address"));
					// getting contact's data
					al = getContInfo(address);
					// getContInfo always returns three entries in a fixed order: id, name, then a
					// "YES"/"NO" photo flag. With no contact match, id and name both equal the
					// address, and the check below relies on that.
					id = (String)al.get(0);
					name = (String)al.get(1);
					image = (String)al.get(2);
					message_id = cur.getString(cur.getColumnIndexOrThrow("_id"));
					body = cur.getString(cur.getColumnIndexOrThrow("body"));
					message_type = cur.getString(cur.getColumnIndexOrThrow("type"));
					date = cur.getString(cur.getColumnIndexOrThrow("date"));
					// if not in the contacts address is PHONE NUMBER
					// strip "+", "-", "(", ")" and spaces from it
					if (id.equals(address)) {
						// For example, "+1 (555) 010-2000" becomes "15550102000".
						id = id.replace("+", "");
						id = id.replace("-", "");
						id = id.replace("(", "");
						id = id.replace(")", "");
						id = id.replace(" ", "");
					}
					// add all data related to sms into all_sms_list
					Map<String,Object> map = new HashMap<String,Object>();
					map.put("id", id);
					map.put("name", name);
					map.put("address", address);
					map.put("image", image);
					map.put("message_id",message_id);
					map.put("body", body);
					map.put("type", message_type);
					map.put("date", date);
					all_sms_list.add(map);
				}
			}
			cur.close();
	    } catch (Exception e) { // if something happened
	    	e.printStackTrace();
	    	if (cur != null) {
	    		cur.close();
	    	}
	    	// Any exception throws away the rows already collected, so Main.all_sms_list can end
	    	// up null.
	    	all_sms_list = null;
	    }
		return all_sms_list;
	}
	
	public static ArrayList<String> getContInfo(String phone) {
		// main context
		Context context = Main.context;
	    ArrayList<String> contInfo = new ArrayList<String>();
	    String contactID = phone;
	    String display_name = phone;
	    String image_flag = "NO";
	    String photo_uri = "";
	    
	   
	    Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
	    Cursor cursor = context.getContentResolver().query(phoneUri, new String []{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI}, null, null, null);
	    // Only the first matching contact is used, and the photo URI only sets the flag.
	    if(cursor.moveToFirst()) {
	        contactID = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
	        display_name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
	        photo_uri = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI));
	        if (photo_uri != null) {
	        	image_flag = "YES";
	        }
	    }
	    cursor.close();
	    
	    contInfo.add(contactID);
	    contInfo.add(display_name);
	    contInfo.add(image_flag);
	    return contInfo;
	}
	
	
	@Override
	protected void onPostExecute(ArrayList all_sms_list) {
		super.onPostExecute(all_sms_list);
		// This runs on the UI thread and replaces the shared list as a whole.
		Main.all_sms_list = all_sms_list;
	}
}
