package com.management.bestspace.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.management.bestspace.MainActivity;

/**
 * Receives the tap on the upload, move and restore progress notifications and opens the app with
 * the notification's extras (DATA_TYPE = 1: the cloud tab).
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startActivity(new Intent(context, MainActivity.class).putExtras(intent)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }
}
