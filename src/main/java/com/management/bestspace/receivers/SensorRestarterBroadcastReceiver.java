package com.management.bestspace.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.management.bestspace.services.MyCloudService;

/**
 * Receives the broadcast MyCloudService sends from onDestroy and starts the service again.
 */
public class SensorRestarterBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, MyCloudService.class));
    }
}
