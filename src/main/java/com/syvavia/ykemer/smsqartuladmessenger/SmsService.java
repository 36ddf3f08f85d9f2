/*
 * Handles incoming SMS details passed as intent extras. When the app's process is in the
 * foreground, it stores them in Main's static new_sms fields and relaunches the app's launch
 * activity. Otherwise it posts a notification and stores the same fields. Each call overwrites
 * those fields, so they hold only the latest message.
 */
package com.syvavia.ykemer.smsqartuladmessenger;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public class SmsService extends Service {

    NotificationManager nm;

    @Override
    public void onCreate() {
        super.onCreate();
        nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start without extras, including a restart with a null intent, does nothing.
        if(intent != null && intent.getExtras() != null) {
            String id = intent.getExtras().getString("id");
            String my_name = intent.getExtras().getString("name");
            String my_message = intent.getExtras().getString("body");

            // This app is in front when its own process is. Since Android 5 the running tasks are
            // only the app's own, so they cannot tell.
            boolean foreground = false;
            for (ActivityManager.RunningAppProcessInfo process : ((ActivityManager)getSystemService (Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
                // Any process with this package name at foreground importance sets the flag, and
                // the loop never resets it to false.
                foreground |= process.processName.equalsIgnoreCase("com.syvavia.ykemer.smsqartuladmessenger")
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }

            // app is in the foreground: bring it up instead of notifying
            if (foreground) {
                final PackageManager pm = getApplicationContext().getPackageManager();
                Main.new_sms_id = id;
                Main.new_sms_name = my_name;
                Main.new_sms_body = my_message;
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context.
                // CLEAR_TOP drops activities above an existing instance of the target.
                Intent i = pm.getLaunchIntentForPackage(
                        getApplicationContext().getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("test", "test");
                startActivity(i);
            } else {
                showNotification(id, my_name, my_message);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void showNotification(String id, String name, String message) {
        Intent intent = new Intent(this, Main.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The pending intent uses request code 0 and FLAG_ONE_SHOT, so it can be sent once. It
        // carries no message data; the data travels through Main's static fields instead.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("SMS ქართულად")
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new notification replace the previous one.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

        // Stored after posting, as on the foreground path, so both paths leave the latest message
        // in the same fields.
        Main.new_sms_id = id;
        Main.new_sms_name = name;
        Main.new_sms_body = message;
    }
}
