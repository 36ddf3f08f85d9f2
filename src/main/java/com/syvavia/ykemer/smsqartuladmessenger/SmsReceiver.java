package com.syvavia.ykemer.smsqartuladmessenger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Hands a received SMS to SmsService: "id" is the sender's number, "name" the contact's name for
 * it (the number itself when no contact has it) and "body" the text, its parts joined in order.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // getMessagesFromIntent reads the "pdus" and "format" extras, and the parts of one long
        // SMS come in order in one broadcast.
        SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        StringBuilder body = new StringBuilder();
        for (SmsMessage part : parts) {
            body.append(part.getMessageBody());
        }
        // Every part has the same sender, so the first part gives it. A broadcast with no parts
        // would throw here.
        String number = parts[0].getOriginatingAddress();
        // AllSMSList looks the contact up through Main.context, which no Main may have set yet.
        Main.context = context.getApplicationContext();
        Intent service = new Intent(context, SmsService.class);
        service.putExtra("id", number);
        service.putExtra("name", AllSMSList.getContInfo(number).get(1));
        service.putExtra("body", body.toString());
        context.startService(service);
    }
}
