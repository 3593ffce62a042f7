/*
 * Keeps three recursive file observers running on the Pictures, Music and DCIM folders of external
 * storage while this started service lives. Each start command rebuilds the folder paths, stops
 * any observers left from an earlier start, creates fresh ones tagged with their media category
 * and starts them, then shows a toast. The three observer fields are the only state kept between
 * calls, and onDestroy stops the ones that the last start command created.
 */
package com.management.bestspace.services;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import com.management.bestspace.R;
import com.management.bestspace.sm_objects.Global;
import com.management.bestspace.sm_objects.RecursiveFileObserver;
import com.management.bestspace.utilities.Logcat;

public class FileObserverService extends Service
{
    public static final String tag = "FileObserverService";
    public static final String ACTION = "com.management.bestspace.services.FileObserverService";

    public static final String KEY_AMAZON_SYNC_TYPE = "AmazonSyncType";
    public static final String ACTION_TYPE_PROGRESS = "ActionProgress";
    public static final String REMOTE_FOLDER_PATH = "remote_folder_path";

    /**
     * Null until the first start command; all three are assigned together in onStartCommand, so
     * when one is set the others are set too.
     */
    RecursiveFileObserver pictures;
    RecursiveFileObserver music;
    RecursiveFileObserver dcim;

    public FileObserverService()
    {
        super();
        Logcat.e(tag,"constructor created");
    }

    @Override
    public void onCreate() {
        Logcat.e(tag, "onCreate called");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {

        Logcat.e(tag, "Service is running");

        // Each path is the external storage root, a slash and a standard folder name; a root of
        // /storage/emulated/0 gives /storage/emulated/0/Pictures.
        String DIRECTORY_PICTURES = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_PICTURES;
        String DIRECTORY_MUSIC = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_MUSIC;
        String DIRECTORY_DCIM = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DCIM;

        Logcat.e(tag, "DIRECTORY_PICTURES : " + DIRECTORY_PICTURES);
        Logcat.e(tag, "DIRECTORY_MUSIC : " + DIRECTORY_MUSIC);
        Logcat.e(tag, "DIRECTORY_DCIM : " + DIRECTORY_DCIM);

        // a repeated start command replaces the observers, so the old ones stop watching first
        if (dcim != null)
        {
            dcim.stopWatching();
            pictures.stopWatching();
            music.stopWatching();
        }

        // the last argument tells each observer which media category it watches
        pictures = new RecursiveFileObserver(DIRECTORY_PICTURES, this, Global.IMAGE);
        music = new RecursiveFileObserver(DIRECTORY_MUSIC, this, Global.AUDIO);
        dcim = new RecursiveFileObserver(DIRECTORY_DCIM, this, Global.DCIM);

        dcim.startWatching();
        pictures.startWatching();
        music.startWatching();

        Toast.makeText(this, getString(R.string.service_started),Toast.LENGTH_LONG).show();
        // START_STICKY asks the system to recreate the service after it is killed and call this
        // method again, possibly with a null intent; the intent is not read here, so the observers
        // are rebuilt the same way.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means no client can bind; the service only runs when started.
        return null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        dcim.stopWatching();
        pictures.stopWatching();
        music.stopWatching();
        Toast.makeText(this, getString(R.string.service_stopped),Toast.LENGTH_LONG).show();
        Logcat.e(tag, "Service stopped");
    }

}
