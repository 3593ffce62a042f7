/*
 * Runs one pending cloud operation per start. A restore goes to DownloadFiles after a progress
 * notification is posted, and any other pending type goes to Uploadobj. The work is described by
 * static fields that other code sets before starting the service, and handleEvent resets the type
 * afterwards so each request runs once. When the service is destroyed it broadcasts to
 * SensorRestarterBroadcastReceiver, and it returns START_STICKY so the system may recreate it.
 * setNotification keeps the notification manager, builder and tap intent in static fields of
 * MediaFileManagerActivity.
 */
package com.management.bestspace.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.management.bestspace.MediaFileManagerActivity;
import com.management.bestspace.R;
import com.management.bestspace.amazon.services.DownloadFiles;
import com.management.bestspace.amazon.services.UploadFiles;
import com.management.bestspace.interfaces.OnAWSFinished;
import com.management.bestspace.receivers.AlarmReceiver;
import com.management.bestspace.receivers.SensorRestarterBroadcastReceiver;
import com.management.bestspace.sm_objects.Global;
import com.management.bestspace.sm_objects.MediaFile;
import com.management.bestspace.sm_objects.Uploadobj;
import com.management.bestspace.utilities.Logcat;

import java.util.ArrayList;

public class MyCloudService extends Service {
    public static OnAWSFinished mOnAWSFinished;
    public static Context mContext;
    public static ArrayList<MediaFile> mediaList;
    /**
     * -1 means no operation is pending; handleEvent reads this value, picks a download or an
     * upload from it and then sets it back to -1.
     */
    public static int type = -1;
    public static int mediaType;
    private String tag = "MyCloudService";

    public MyCloudService(Context context) {
        Log.i("HERE", "here I am!");
    }

    /**
     * Android creates services through this no-argument constructor.
     */
    public MyCloudService() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logcat.e(tag, "onStartCommand");

        super.onStartCommand(intent, flags, startId);


        if (intent != null) {
            // handleEvent is skipped only when both transfers report running; for example, an
            // upload in progress with no download running still lets the event through.
            if (!UploadFiles.isRunning || !DownloadFiles.isRunning) {
                handleEvent(intent, flags);
            }

        } else {
            // A null intent arrives after a sticky restart, perhaps in a new process where the
            // static mContext was never set, so the toast is made with the service itself.
            Toast.makeText(this, "Not Deliverd", Toast.LENGTH_LONG).show();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("EXIT", "ondestroy!");
        // Sent on every destroy as an explicit intent naming the receiver class, so it goes to
        // SensorRestarterBroadcastReceiver in this app.
        Intent broadcastIntent = new Intent(this, SensorRestarterBroadcastReceiver.class);
        sendBroadcast(broadcastIntent);
    }


    public void handleEvent(Intent intent, int flags) {
        Logcat.e(tag, "handleEvent");
        Logcat.e(tag, "type :" + type);

        // type 3 is a restore (download), any other set type is an upload
        if (type == Global.RESTORE_FROM_CLOUD) {
            // The download gets the application context rather than the service, and the restore
            // notification is posted before execute is called.
            DownloadFiles downloadFiles = new DownloadFiles(mOnAWSFinished, this.getApplicationContext(), mediaList, mediaType, type);
            setNotification(this.getApplicationContext());
            downloadFiles.execute();
        } else if (type != -1) {
            // Uploads post their notification through Uploadobj.setNotification, not through this
            // class's setNotification.
            Uploadobj operation = new Uploadobj(mOnAWSFinished, this.getApplicationContext(), mediaList, type);
            operation.setNotification();
        }
        // Taken once: the start that SensorRestarterBroadcastReceiver makes after onDestroy finds
        // nothing pending instead of running the same operation again.
        type = -1;
    }

    public void setNotification(Context context) {
        // Android O and later require a channel for each notification; the channel id is
        // NOTIFICATION_ID as text, and setChannelId puts the same id on the builder, which ties
        // the notification to that channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Logcat.e(tag, "sendNotification    O");
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(String.valueOf(MediaFileManagerActivity.NOTIFICATION_ID), "YOUR_CHANNEL_NAME", importance);
            mChannel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");

            // The manager, builder and tap intent are stored in static fields of
            // MediaFileManagerActivity, so code outside this method can update the same
            // notification under NOTIFICATION_ID.
            MediaFileManagerActivity.mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mChannel.setShowBadge(true);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            MediaFileManagerActivity.mNotifyManager.createNotificationChannel(mChannel);

            MediaFileManagerActivity.mBuilder = new NotificationCompat.Builder(context);
            Intent notificationIntent = new Intent(context, AlarmReceiver.class);
            notificationIntent.putExtra("DATA_TYPE", 1);
            // Tapping broadcasts to AlarmReceiver with DATA_TYPE 1; request code 0 with
            // FLAG_UPDATE_CURRENT reuses any existing pending intent for the same target and
            // replaces its extras.
            MediaFileManagerActivity.contentIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            MediaFileManagerActivity.mBuilder.setContentTitle(context.getResources().getString(R.string.restore_media))
                    .setContentText(context.getResources().getString(R.string.restore_in_progress))
                    .setContentIntent(MediaFileManagerActivity.contentIntent)
                    .setSmallIcon(R.drawable.iclancher72)
                    .setChannelId(String.valueOf(MediaFileManagerActivity.NOTIFICATION_ID));
            // A determinate bar of 100 steps, starting at 0.
            MediaFileManagerActivity.mBuilder.setProgress(100, 0, false);
            MediaFileManagerActivity.mNotifyManager.notify(MediaFileManagerActivity.NOTIFICATION_ID, MediaFileManagerActivity.mBuilder.build());
        } else {
            // Before Android O no channel is needed, and only this branch sets auto-cancel, so
            // tapping the notification dismisses it on those versions.
            Intent notificationIntent = new Intent(context, AlarmReceiver.class);
            notificationIntent.putExtra("DATA_TYPE", 1);
            MediaFileManagerActivity.contentIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            MediaFileManagerActivity.mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            MediaFileManagerActivity.mBuilder = new NotificationCompat.Builder(context);

            MediaFileManagerActivity.mBuilder.setContentTitle(context.getResources().getString(R.string.restore_media))
                    .setContentText(context.getResources().getString(R.string.restore_in_progress))
                    .setContentIntent(MediaFileManagerActivity.contentIntent)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.iclancher72);

            MediaFileManagerActivity.mBuilder.setProgress(100, 0, false);

            MediaFileManagerActivity.mNotifyManager.notify(MediaFileManagerActivity.NOTIFICATION_ID, MediaFileManagerActivity.mBuilder.build());
        }
    }
}
