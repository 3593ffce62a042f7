/*
 * Restores a user's media from an S3 bucket to local storage as a background task and shows
 * progress in a single notification. doInBackground first lists the user's cloud folder. If that
 * folder holds any object, each requested MediaFile is turned into an S3 key and a local path,
 * downloaded when the local file is missing, and handed to the media scanner. onPostExecute picks
 * a success or failure message and starts ScanTask, which rebuilds Utility's cached file lists,
 * calls the OnAWSFinished callback, clears the static isRunning flag, and posts the final
 * notification and a toast. All notification updates go through static fields of
 * MediaFileManagerActivity, which setNotification assigns.
 */
package com.management.bestspace.amazon.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transfermanager.Download;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.management.bestspace.MediaFileManagerActivity;
import com.management.bestspace.R;
import com.management.bestspace.amazon.Constants;
import com.management.bestspace.amazon.FileSummary;
import com.management.bestspace.amazon.MainS3;
import com.management.bestspace.interfaces.OnAWSFinished;
import com.management.bestspace.receivers.AlarmReceiver;
import com.management.bestspace.services.MyCloudService;
import com.management.bestspace.sm_objects.Global;
import com.management.bestspace.sm_objects.MediaFile;
import com.management.bestspace.sm_objects.PreferenceData;
import com.management.bestspace.utilities.Logcat;
import com.management.bestspace.utilities.Utility;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The Boolean result carries success from doInBackground to onPostExecute. The String parameters
 * are never read and publishProgress is never called, because progress is posted to the
 * notification directly from the worker thread.
 */
public class DownloadFiles extends AsyncTask<String, Integer, Boolean> {
    private static final String tag = "DownloadFiles";
    /**
     * Count of requested files. It is assigned only after the cloud folder proves non-empty, and
     * it is the denominator of the progress percentage.
     */
    private long mTotalFile = 0;
    /**
     * Chooses the notification branch in doInBackground, onPostExecute and ScanTask. Values 0, 1
     * and 2 post the same content. Any other value posts no notification at all, though ScanTask
     * still shows its toast.
     */
    private int type;
    private Context mContext;
    private ArrayList<MediaFile> mMediaFiles;
    private OnAWSFinished mOnAWSFinished;
    private OnAWSFinished onFinishedCallback;
    private int worktype;

    private String mCustomePath;
    /**
     * Static, so every instance shares it. It is true from onPreExecute until ScanTask finishes or
     * the failure branch of onPostExecute resets it.
     */
    public static boolean isRunning = false;
    /**
     * Serves as the notification id and, through String.valueOf, as the channel id, so every
     * update replaces the same notification in the same channel.
     */
    public static final int NOTIFICATION_ID = 1019;
    private MyCloudService myCloudService;
    /**
     * Targets the MyCloudService class. The instance built in the constructor is used only for
     * getClass, and this intent stops that service when the restore ends.
     */
    Intent mServiceIntent;

    /**
     * Supplies the S3 client for both the folder listing and the TransferManager downloads.
     */
    MainS3 mainS3;

    /**
     * Creates the S3 and service helpers and makes sure the public media directories exist, all on
     * the calling thread. No network work starts until the task is executed.
     */
    public DownloadFiles(OnAWSFinished mOnAWSFinished, Context mContext, ArrayList<MediaFile> mMediaFiles, int type ,int worktype) {
        this.mOnAWSFinished = mOnAWSFinished;
        this.mContext = mContext;
        this.mMediaFiles = mMediaFiles;
        this.type = type;
        mainS3=new MainS3(mContext);
        this.worktype=worktype;
        myCloudService=new MyCloudService(mContext);
        mServiceIntent=new Intent(mContext,myCloudService.getClass());
        createPublicDirectories();
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the flag is already set when the first
        // download starts.
        isRunning = true;
    }

    /**
     * Runs on a worker thread. Any exception, whether from the listing, a download or a
     * notification call, ends the loop and yields false, so files after the failing one are not
     * fetched.
     */
    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            // The listing only decides whether to proceed. The files fetched come from
            // mMediaFiles, not from what the bucket actually holds.
            ArrayList<FileSummary> amazonMedia = getUploadedFiles();
            // When the user's folder has no matching object, nothing is downloaded and the method
            // still returns true, so the success message is shown.
            if (amazonMedia.size() > 0) {
                mTotalFile = mMediaFiles.size();
                int filesStarted = 0;
             // A new TransferManager is built for each run on the shared S3 client and shut down
             // after the loop.
             TransferManager  transferManager = new TransferManager(mainS3.getAmazonS3Client());
                for (MediaFile mediaFile : mMediaFiles) {
                    // A key is the user folder, then the type folder, then the URL-encoded name.
                    // For folder "u1" and an image named "my pic.jpg" the key is
                    // "u1/Images/my+pic.jpg". A media type outside the four known ones adds no
                    // type folder.
                    String key = Constants.getAmazonFolder(mContext) + getMediaFolder(mediaFile.getMediaType()) + URLEncoder.encode(mediaFile.getName());
                    filesStarted++;
                    // The local copy keeps the plain name, not the encoded form used in the key.
                    String filePath = getDownloadedFilePath(mediaFile.getMediaType(), mediaFile.getName());
                    java.io.File localFile = new java.io.File(filePath);
                    Logcat.e(tag, "FileDownload filePath : " + filePath);
                    // An existing local file is neither re-fetched nor overwritten. It still
                    // counts toward filesStarted and is still passed to the media scanner.
                    if (!localFile.exists()) {
                        Logcat.e(tag, "FileDownload filePath not exist : " + filePath);
                        // download returns at once. The transfer runs on the TransferManager's own
                        // threads while this thread polls it.
                        Download download = transferManager.download(
                                new GetObjectRequest(Constants.BUCKET_NAME, key), localFile);

                        // Progress is reported per file, polled until the current download is done
                        while (!download.isDone()) {
                            int progress = 0;
                            // Inside the loop mMediaFiles is non-empty, so mTotalFile is at least
                            // 1 and the division never divides by zero.
                            if (filesStarted != 0) {
                                // Progress counts files started, not bytes. With 4 files, while
                                // the third downloads filesStarted is 3 and progress is
                                // 3 * 100 / 4 = 75.
                                // mTotalFile is a long, so the division is done in long arithmetic
                                // before the cast.
                                progress = (int) ((filesStarted * 100) / mTotalFile);
                            }

                            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            // Each pass uses the same channel and notification id, so it updates
                            // one notification in place instead of stacking new ones.
                            switch (type) {
                                case 0:
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        Logcat.e(tag, "sendNotification    O");
                                        NotificationChannel mChannel = new NotificationChannel(String.valueOf(NOTIFICATION_ID), "YOUR_CHANNEL_NAME", NotificationManager.IMPORTANCE_DEFAULT);
                                        mChannel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
                                        mChannel.setSound(null,null);
                                        mChannel.setShowBadge(true);
                                        mChannel.enableLights(true);
                                        mChannel.setLightColor(Color.GREEN);
                                        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                                        // Re-registering a channel id that already exists does not
                                        // create a second channel, so calling this on every poll
                                        // leaves one channel.
                                        MediaFileManagerActivity.mNotifyManager.createNotificationChannel(mChannel);
                                        MediaFileManagerActivity.mBuilder.setContentTitle(mContext.getString(R.string.restoring_media))
                                                .setContentText(progress + "%").setChannelId(String.valueOf(NOTIFICATION_ID));
                                        // The determinate bar runs out of 100 and matches the
                                        // percentage in the text.
                                        MediaFileManagerActivity.mBuilder.setProgress(100, progress, false);
                                        MediaFileManagerActivity.mNotifyManager.notify(NOTIFICATION_ID, MediaFileManagerActivity.mBuilder.build());
                                    } else {
                                        // Before Android O there are no channels, so sound is
                                        // silenced on the builder instead.
                                        MediaFileManagerActivity.mBuilder.setSound(null);
                                        MediaFileManagerActivity.mBuilder.setProgress(100, progress, false);
                                        MediaFileManagerActivity.mBuilder.setContentTitle(mContext.getString(R.string.restoring_media));
                                        MediaFileManagerActivity.mBuilder.setContentText(progress + "%");
                                        MediaFileManagerActivity.mNotifyManager.notify(NOTIFICATION_ID, MediaFileManagerActivity.mBuilder.build());
                                    }
                                    break;

                                case 1:
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        Logcat.e(tag, "sendNotification    O");
                                        NotificationChannel mChannel = new NotificationChannel(String.valueOf(NOTIFICATION_ID), "YOUR_CHANNEL_NAME", NotificationManager.IMPORTANCE_DEFAULT);
                                        mChannel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
                                        mChannel.setSound(null,null);
                                        mChannel.setShowBadge(true);
                                        mChannel.enableLights(true);
                                        mChannel.setLightColor(Color.GREEN);
                                        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                                        MediaFileManagerActivity.mNotifyManager.createNotificationChannel(mChannel);
                                        MediaFileManagerActivity.mBuilder.setContentTitle(mContext.getString(R.string.restoring_media))
                                                .setContentText(progress + "%").setChannelId(String.valueOf(NOTIFICATION_ID));
                                        MediaFileManagerActivity.mBuilder.setProgress(100, progress, false);
                                        MediaFileManagerActivity.mNotifyManager.notify(NOTIFICATION_ID, MediaFileManagerActivity.mBuilder.build());
                                    } else {
                                        MediaFileManagerActivity.mBuilder.setSound(null);
                                        MediaFileManagerActivity.mBuilder.setProgress(100, progress, false);
                                        MediaFileManagerActivity.mBuilder.setContentTitle(mContext.getString(R.string.restoring_media));
                                        MediaFileManagerActivity.mBuilder.setContentText(progress + "%");
                                        MediaFileManagerActivity.mNotifyManager.notify(NOTIFICATION_ID, MediaFileManagerActivity.mBuilder.build());
                                    }
                                    break;

                                case 2:
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        Logcat.e(tag, "sendNotification    O");
                                        NotificationChannel mChannel = new NotificationChannel(String.valueOf(NOTIFICATION_ID), "YOUR_CHANNEL_NAME", NotificationManager.IMPORTANCE_DEFAULT);
                                        mChannel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
                                        mChannel.setSound(null,null);
                                        mChannel.setShowBadge(true);
                                        mChannel.enableLights(true);
                                        mChannel.setLightColor(Color.GREEN);
                                        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                                        MediaFileManagerActivity.mNotifyManager.createNotificationChannel(mChannel);
                                        MediaFileManagerActivity.mBuilder.setContentTitle(mContext.getString(R.string.restoring_media))
                                                .setContentText(progress + "%").setChannelId(String.valueOf(NOTIFICATION_ID));
                                        MediaFileManagerActivity.mBuilder.setProgress(100, progress, false);

                                        MediaFileManagerActivity.mNotifyManager.notify(NOTIFICATION_ID, MediaFileManagerActivity.mBuilder.build());
                                    } else {
                                        MediaFileManagerActivity.mBuilder.setSound(null);
                                        MediaFileManagerActivity.mBuilder.setProgress(100, progress, false)
                                                .setContentTitle(mContext.getString(R.string.restoring_media))
                                                .setContentText(progress + "%");
                                        MediaFileManagerActivity.mNotifyManager.notify(NOTIFICATION_ID, MediaFileManagerActivity.mBuilder.build());
                                    }
                                    break;
                            }
                            try {
                                // Polling every 200 ms rebuilds the notification at most about
                                // five times a second for each file.
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                Logcat.e(tag, "FileDownload Interrupt : " + e.toString());
                                // The break only leaves the polling loop. Catching the exception
                                // cleared the thread's interrupt status, so waitForCompletion
                                // below still waits for the transfer to end.
                                break;
                            }
                        }
                        // isDone() is also true for a failed transfer; this then throws, so the restore fails
                        download.waitForCompletion();
                    } else {
                        Logcat.e(tag, "FileDownload filePath not exist : " + filePath);
                        Logcat.e(tag, "FileDownloadFile already exists");
                    }
                    // Runs for downloaded and already present files alike, so the system media
                    // store learns of every requested file. The call is asynchronous and does not
                    // block the loop.
                    MediaScannerConnection.scanFile(mContext,
                            new String[]{localFile.getPath()}, null, null);
                }
                // Reached only when every file succeeded. The exception path returns before this
                // call.
                transferManager.shutdownNow();
            }
            return true;
        } catch (Exception ex) {
            // Any failure, such as a listing error or a failed transfer, lands here and becomes
            // the failure message in onPostExecute.
            Logcat.e(tag, "DownloadFileError : " + ex.toString());
            return false;
        }
    }

    /**
     * Set in onPostExecute before ScanTask starts. As a field it can be read later by ScanTask and
     * by the failure branch below.
     */
    String message = "";

    /**
     * Runs on the UI thread with doInBackground's result. The normal path hands the finishing work
     * to ScanTask. The catch branch does that work itself, because on that path ScanTask may never
     * have started.
     */
    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        try {

            // Refreshes the gallery before a message is chosen, so this runs for both outcomes.
            Utility.GalleryRefresh(mContext);
            if (success) {
                message = mContext.getString(R.string.restore_sucessfuly);
                // The need_refresh preference is set only on success. A failed restore leaves it
                // as it was.
                PreferenceData.setBooleanPref("need_refresh", mContext, true);

            } else {
                message = mContext.getString(R.string.restore_failed);
            }
            // The thread pool executor lets the rescan run alongside tasks queued on the
            // default serial executor. It also ends a failed restore (message, flag reset).
            new ScanTask().executeOnExecutor(THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            // Reached only if the steps above throw. The toast always uses the failure string,
            // while the notification below uses whatever message held when the exception occurred.
            Toast.makeText(mContext, R.string.restore_failed, Toast.LENGTH_LONG).show();
            if (mOnAWSFinished != null) {
                mOnAWSFinished.downloadFinished(mMediaFiles, Global.RESTORE_FROM_CLOUD);
            }
            // Reset here because ScanTask does not run its finishing steps on this path.
            isRunning = false;
            switch (type) {
                case 0:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Logcat.e(tag, "sendNotification    O");
                        NotificationChannel mChannel = new NotificationChannel(String.valueOf(NOTIFICATION_ID), "YOUR_CHANNEL_NAME", NotificationManager.IMPORTANCE_DEFAULT);
                        mChannel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
                        mChannel.setShowBadge(true);
                        mChannel.enableLights(true);
                        mChannel.setLightColor(Color.GREEN);
                        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                        MediaFileManagerActivity.mNotifyManager.createNotificationChannel(mChannel);

                        // setProgress(0, 0, false) removes the progress bar and leaves only the
                        // final text.
                        MediaFileManagerActivity.mBuilder.setContentText(message).setChannelId(String.valueOf(NOTIFICATION_ID))
                                .setProgress(0, 0, false);
                        MediaFileManagerActivity.mNotifyManager.notify(NOTIFICATION_ID, MediaFileManagerActivity.mBuilder.build());
                    } else {
                        MediaFileManagerActivity.mBuilder.setContentText(message)
                                .setProgress(0, 0, false);
                        MediaFileManagerActivity.mNotifyManager.notify(NOTIFICATION_ID, MediaFileManagerActivity.mBuilder.build());
                    }
                    break;

                case 1:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Logcat.e(tag, "sendNotification    O");
                        NotificationChannel mChannel = new NotificationChannel(String.valueOf(NOTIFICATION_ID), "YOUR_CHANNEL_NAME", NotificationManager.IMPORTANCE_DEFAULT);
                        mChannel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
                        mChannel.setShowBadge(true);
                        mChannel.enableLights(true);
                        mChannel.setLightColor(Color.GREEN);
                        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                        MediaFileManagerActivity.mNotifyManager.createNotificationChannel(mChannel);
                        MediaFileManagerActivity.mBuilder.setContentText(message).setChannelId(String.valueOf(NOTIFICATION_ID))
                                .setProgress(0, 0, false);
                        MediaFileManagerActivity.mNotifyManager.notify(NOTIFICATION_ID, MediaFileManagerActivity.mBuilder.build());
                    } else {
                        MediaFileManagerActivity.mBuilder.setContentText(message)
                                .setProgress(0, 0, false);
                        MediaFileManagerActivity.mNotifyManager.notify(NOTIFICATION_ID, MediaFileManagerActivity.mBuilder.build());
                    }
                    break;

                case 2:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Logcat.e(tag, "sendNotification    O");
                        NotificationChannel mChannel = new NotificationChannel(String.valueOf(NOTIFICATION_ID), "YOUR_CHANNEL_NAME", NotificationManager.IMPORTANCE_DEFAULT);
                        mChannel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
                        mChannel.setShowBadge(true);
                        mChannel.enableLights(true);
                        mChannel.setLightColor(Color.GREEN);
                        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                        MediaFileManagerActivity.mNotifyManager.createNotificationChannel(mChannel);
                        MediaFileManagerActivity.mBuilder.setContentText(message).setChannelId(String.valueOf(NOTIFICATION_ID))
                                .setProgress(0, 0, false);
                        MediaFileManagerActivity.mNotifyManager.notify(NOTIFICATION_ID, MediaFileManagerActivity.mBuilder.build());
                    } else {
                        MediaFileManagerActivity.mBuilder.setContentText(message)
                                .setProgress(0, 0, false);
                        MediaFileManagerActivity.mNotifyManager.notify(NOTIFICATION_ID, MediaFileManagerActivity.mBuilder.build());
                    }
                    break;
            }
        }
        // Runs on both paths without waiting for ScanTask, so the service is stopped while the
        // rescan may still be running.
        mContext.stopService(mServiceIntent);
    }

    /**
     * Maps a media type to a per-type folder under Global.ROOT. For IMAGE and "a.jpg" the result
     * is Global.ROOT, then the image folder, then "/a.jpg". Any other type returns an empty path.
     */
    private String getDownloadedFilePath(int mediaType, String name) {
        String filePath = "";
        switch (mediaType) {
            case Global.IMAGE:
                filePath = Global.ROOT + "/Mega Space/SM Images/" + name;
                break;
            case Global.VIDEO:
                filePath = Global.ROOT + "/Mega Space/SM Videos/" + name;
                break;
            case Global.AUDIO:
                filePath = Global.ROOT + "/Mega Space/SM Audios/" + name;
                break;
            case Global.DOCUMENT:
                filePath = Global.ROOT + "/Mega Space/SM Documents/" + name;
                break;
        }
        return filePath;
    }

    /**
     * Lists every object under the user's folder prefix, following batch continuation, and keeps
     * each object whose first key segment equals that folder exactly. doInBackground only checks
     * whether the result is empty.
     */
    private ArrayList<FileSummary> getUploadedFiles() {
        ArrayList<FileSummary> fileSummaries = new ArrayList<>();
        // The prefix has no trailing slash, so it also matches keys in any folder whose name
        // merely starts with the same text. For example, prefix "u1" also returns
        // "u10/Images/a.jpg".
        ObjectListing objectListing = mainS3.getAmazonS3Client().listObjects(Constants.BUCKET_NAME, Constants.getAmazonFolder(mContext));

        do {
            for (S3ObjectSummary file : objectListing.getObjectSummaries()) {
                // Top-level folder of the key must match this user's folder
                String firstFolder = file.getKey().substring(0, file.getKey().indexOf("/")).trim().replaceAll("[\n\r]", "").replace("", "");
                Logcat.e(tag, "Key Folder: " + firstFolder);
                Logcat.e(tag, "AmazonFolder: " + Constants.getAmazonFolder(mContext));
                if (firstFolder.equals(Constants.getAmazonFolder(mContext))) {
                    fileSummaries.add(new FileSummary(file));
                } else {
                    // A key of another folder that shares the prefix is skipped; the rest of the
                    // batch is still checked.
                    continue;
                }
            }
            // Each pass handles the current batch, then fetches the next one while the current
            // batch reports itself truncated, so the last batch is handled too.
            if (!objectListing.isTruncated()) {
                break;
            }
            // listNextBatchOfObjects continues from the marker held in the previous listing.
            objectListing = mainS3.getAmazonS3Client().listNextBatchOfObjects(objectListing);
        } while (true);
        return fileSummaries;
    }

    /**
     * Rebuilds the cached file lists for internal and external storage after a restore, then
     * sends the final notification and toast on the UI thread.
     */
    private class ScanTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        /**
         * Rebuilds the internal storage list first, then the SD card list. Each list is cleared
         * before its scan, so entries are rebuilt rather than appended to the old ones.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            Utility.fileItems.clear();
            File directory = Environment.getExternalStorageDirectory();
            Utility.scanForFilesAndDirectories(directory, mContext);
            Utility.fileItemsSdcard.clear();
            File sdCardRoot = null;
            try {
                // If SECONDARY_STORAGE is unset, getenv returns null and new File(null) throws
                // NullPointerException, so the catch below is the route taken on devices without
                // that variable.
                sdCardRoot = new File(System.getenv("SECONDARY_STORAGE"));

            } catch (Exception ex) {
                ex.printStackTrace();
                String sdCardPath="";
                try {

                    String[] allPath = Utility.getExternalStorageDirectories(mContext);

                    // Each pass overwrites sdCardPath, so the last path returned wins. For paths A
                    // then B, the SD card root becomes B.
                    for (int i = 0; i < allPath.length; i++) {
                        Logcat.e(tag,"All SD PAth : PAth : "+allPath[i]);
                       sdCardPath=allPath[i];
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
                // If the lookup threw or returned no paths, sdCardPath keeps its initial value.
                sdCardRoot = new File(sdCardPath);
                Logcat.e(tag,"SD card Path : "+System.getenv(sdCardPath)+"  yourFile : "+sdCardRoot.getAbsolutePath());
            }

            Utility.scanForFilesAndDirectoriesSdcard(sdCardRoot, mContext);
            return null;
        }

        /**
         * Runs on the UI thread after the rescan: the callback first, then the flag reset, the
         * final notification and a centred toast. An exception in any step is swallowed and skips
         * every step after it.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (mOnAWSFinished != null) {
                    mOnAWSFinished.downloadFinished(mMediaFiles, Global.RESTORE_FROM_CLOUD);
                }
                isRunning = false;
                switch (type) {
                    case 0:
                        Logcat.e(tag, "download image");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Logcat.e(tag, "sendNotification    O");
                            NotificationChannel mChannel = new NotificationChannel(String.valueOf(NOTIFICATION_ID), "YOUR_CHANNEL_NAME", NotificationManager.IMPORTANCE_DEFAULT);
                            mChannel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
                            mChannel.setShowBadge(true);
                            mChannel.enableLights(true);
                            mChannel.setLightColor(Color.GREEN);
                            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                            MediaFileManagerActivity.mNotifyManager.createNotificationChannel(mChannel);
                            mChannel.setSound(null,null);

                            MediaFileManagerActivity.mBuilder.setContentText(message).setChannelId(String.valueOf(NOTIFICATION_ID))
                                    .setProgress(0, 0, false);
                            MediaFileManagerActivity.mNotifyManager.notify(NOTIFICATION_ID, MediaFileManagerActivity.mBuilder.build());
                        } else {
                            // Before Android O the builder carries the sound setting, so it is
                            // cleared here.
                            MediaFileManagerActivity.mBuilder.setSound(null);
                            MediaFileManagerActivity.mBuilder.setContentText(message)
                                    .setProgress(0, 0, false);
                            MediaFileManagerActivity.mNotifyManager.notify(NOTIFICATION_ID, MediaFileManagerActivity.mBuilder.build());
                        }
                        break;

                    case 1:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Logcat.e(tag, "sendNotification    O");
                            NotificationChannel mChannel = new NotificationChannel(String.valueOf(NOTIFICATION_ID), "YOUR_CHANNEL_NAME", NotificationManager.IMPORTANCE_DEFAULT);
                            mChannel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
                            mChannel.setSound(null,null);
                            mChannel.setShowBadge(true);
                            mChannel.enableLights(true);
                            mChannel.setLightColor(Color.GREEN);
                            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                            MediaFileManagerActivity.mNotifyManager.createNotificationChannel(mChannel);
                            MediaFileManagerActivity.mBuilder.setContentText(message).setChannelId(String.valueOf(NOTIFICATION_ID))
                                    .setProgress(0, 0, false);
                            MediaFileManagerActivity.mNotifyManager.notify(NOTIFICATION_ID, MediaFileManagerActivity.mBuilder.build());
                        } else {
                            MediaFileManagerActivity.mBuilder.setSound(null);
                            MediaFileManagerActivity.mBuilder.setContentText(message)
                                    .setProgress(0, 0, false);
                            MediaFileManagerActivity.mNotifyManager.notify(NOTIFICATION_ID, MediaFileManagerActivity.mBuilder.build());
                        }
                        break;

                    case 2:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Logcat.e(tag, "sendNotification    O");
                            NotificationChannel mChannel = new NotificationChannel(String.valueOf(NOTIFICATION_ID), "YOUR_CHANNEL_NAME", NotificationManager.IMPORTANCE_DEFAULT);
                            mChannel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
                            mChannel.setSound(null,null);
                            mChannel.setShowBadge(true);
                            mChannel.enableLights(true);
                            mChannel.setLightColor(Color.GREEN);
                            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                            MediaFileManagerActivity.mNotifyManager.createNotificationChannel(mChannel);
                            MediaFileManagerActivity.mBuilder.setContentText(message).setChannelId(String.valueOf(NOTIFICATION_ID))
                                    .setProgress(0, 0, false);
                            MediaFileManagerActivity.mNotifyManager.notify(NOTIFICATION_ID, MediaFileManagerActivity.mBuilder.build());
                        } else {
                            MediaFileManagerActivity.mBuilder.setSound(null);
                            MediaFileManagerActivity.mBuilder.setContentText(message)
                                    .setProgress(0, 0, false);
                            MediaFileManagerActivity.mNotifyManager.notify(NOTIFICATION_ID, MediaFileManagerActivity.mBuilder.build());
                        }
                        break;
                }

                // Shows the success or failure string that onPostExecute chose.
                Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }catch (Exception e){

            }
        }
    }


    /**
     * Makes sure the public Pictures, Music, Movies and Documents directories exist. success is
     * reset to true before each check, so an existing folder counts as success and one failure
     * does not carry over to the next folder. Failures are only logged, never thrown.
     */
    private void createPublicDirectories() {
        try {
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString());
            boolean success = true;
            if (!folder.exists()) {
                success = folder.mkdirs();
            }
            if (!success) {
                Logcat.d(tag, "Directory creation Oops! Failed create images directory");
            }
            folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).toString());
            success = true;
            if (!folder.exists()) {
                success = folder.mkdirs();
            }
            if (!success) {
                Logcat.d(tag, "Directory creationOops! Failed create audio  directory");
            }

            folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).toString());
            success = true;
            if (!folder.exists()) {
                success = folder.mkdirs();
            }
            if (!success) {
                Logcat.d(tag, "Directory creation Oops! Failed create videos directory");
            }
            folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString());
            success = true;
            if (!folder.exists()) {
                success = folder.mkdirs();
            }
            if (!success) {
                Logcat.d(tag, "Directory creation Oops! Failed create document directory");
            }
        } catch (Exception e) {
            Logcat.d(tag, "Directory creation Error : " + e.toString());
        }
    }

    /**
     * Assigns the static notification manager, builder and content intent in
     * MediaFileManagerActivity, then posts the first notification at 0 of 100. The progress loop
     * and the final updates reuse these fields, so they depend on them being set first.
     */
    public void setNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logcat.e(tag, "sendNotification    O");
            NotificationChannel mChannel = new NotificationChannel(String.valueOf(NOTIFICATION_ID), "YOUR_CHANNEL_NAME", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
            MediaFileManagerActivity.mNotifyManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mChannel.setShowBadge(true);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            MediaFileManagerActivity.mNotifyManager.createNotificationChannel(mChannel);

            MediaFileManagerActivity.mBuilder = new NotificationCompat.Builder(mContext);
            // Tapping the notification sends a broadcast to AlarmReceiver with DATA_TYPE 1.
            // FLAG_UPDATE_CURRENT lets a later call replace the extras of the same PendingIntent.
            Intent notificationIntent = new Intent(mContext, AlarmReceiver.class);
            notificationIntent.putExtra("DATA_TYPE", 1);
            MediaFileManagerActivity.contentIntent = PendingIntent.getBroadcast(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            MediaFileManagerActivity.mBuilder.setContentTitle(mContext.getString(R.string.restoring_media))
                    .setContentText(mContext.getString(R.string.restore_in_progress))
                    .setContentIntent(MediaFileManagerActivity.contentIntent)
                    .setSmallIcon(R.drawable.iclancher72).setChannelId(String.valueOf(NOTIFICATION_ID));
            MediaFileManagerActivity.mBuilder.setProgress(100, 0, false);

            // Displays the progress bar for the first time.
            MediaFileManagerActivity.mNotifyManager.notify(NOTIFICATION_ID, MediaFileManagerActivity.mBuilder.build());
        } else {
            Intent notificationIntent = new Intent(mContext, AlarmReceiver.class);
            notificationIntent.putExtra("DATA_TYPE", 1);
            MediaFileManagerActivity.contentIntent = PendingIntent.getBroadcast(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            MediaFileManagerActivity.mNotifyManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            MediaFileManagerActivity.mBuilder = new NotificationCompat.Builder(mContext);
            // Only the pre-O builder is auto-cancelled, so only there does tapping the
            // notification also dismiss it.
            MediaFileManagerActivity.mBuilder.setContentTitle(mContext.getString(R.string.restoring_media))
                    .setContentText(mContext.getString(R.string.restore_in_progress))
                    .setContentIntent(MediaFileManagerActivity.contentIntent)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.iclancher72);
            MediaFileManagerActivity.mBuilder.setProgress(100, 0, false);

            // Displays the progress bar for the first time.
            MediaFileManagerActivity.mNotifyManager.notify(NOTIFICATION_ID, MediaFileManagerActivity.mBuilder.build());

        }
    }

    /**
     * Gives the type folder inside an S3 key, with slashes on both sides so it joins the user
     * folder and the name. Any unknown type returns an empty string, which puts the name right
     * after the user folder.
     */
    private String getMediaFolder(int mediaType) {
        String filedir = "";
        switch (mediaType) {
            case Global.IMAGE:
                filedir = "/Images/";
                break;
            case Global.VIDEO:
                filedir = "/Videos/";
                break;
            case Global.AUDIO:
                filedir = "/Audios/";
                break;
            case Global.DOCUMENT:
                filedir = "/Documents/";
                break;

        }
        return filedir;
    }

}
