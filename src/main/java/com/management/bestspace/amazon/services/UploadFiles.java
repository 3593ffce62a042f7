/*
 * Uploads a list of media files to an S3 bucket one at a time on a background thread, skipping any
 * whose name the local database already holds, and for videos also uploads a JPEG thumbnail. Each
 * transfer is polled every 200 ms while a shared progress notification is updated; the
 * notification used depends on `from`. When the background work ends, onPostExecute runs on the UI
 * thread: it reports success or failure, and in move mode deletes the local copies and drops them
 * from the fragment lists and media scanner. It then starts a storage rescan, calls the listener
 * and stops the cloud service. Shared static state includes isRunning, the notification builders
 * on Uploadobj and RecursiveFileObserver, the fragment lists and Utility's file lists.
 */
package com.management.bestspace.amazon.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.management.bestspace.R;
import com.management.bestspace.amazon.Constants;
import com.management.bestspace.amazon.MainS3;
import com.management.bestspace.database.DatabaseFunctionsSM;
import com.management.bestspace.interfaces.OnAWSFinished;
import com.management.bestspace.services.MyCloudService;
import com.management.bestspace.sm_fragments.AudiosFragment;
import com.management.bestspace.sm_fragments.ImagesFragment;
import com.management.bestspace.sm_fragments.VideosFragment;
import com.management.bestspace.sm_objects.Global;
import com.management.bestspace.sm_objects.MediaFile;
import com.management.bestspace.sm_objects.PreferenceData;
import com.management.bestspace.sm_objects.RecursiveFileObserver;
import com.management.bestspace.sm_objects.Uploadobj;
import com.management.bestspace.utilities.Logcat;
import com.management.bestspace.utilities.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

public class UploadFiles extends AsyncTask<String,Integer,Boolean>{
	private static final String tag = "UploadFiles";

    /**
     * Set only when from is 0, 2 or 3; otherwise it stays null and onPostExecute makes no
     * callback.
     */
    private OnAWSFinished mOnAWSFinished;
    private Context mContext;
    private String mFolder;
    private ArrayList<MediaFile> mediaFiles;
    private long mTotalFile=0;
    /**
     * Static, so it is shared by every instance: true from onPreExecute until the very end of
     * onPostExecute.
     */
    public static boolean isRunning;
    /**
     * mode is only compared with Global.MOVE_TO_CLOUD; from picks the progress notification (0
     * uses Uploadobj, 1 uses RecursiveFileObserver, other values post none) and whether the
     * listener is used (0, 2, 3).
     */
    private int mode,from;
    int notificationId;
    MainS3 mainS3;
	private MyCloudService myCloudService;
	Intent mServiceIntent;

    /**
     * When no listener is passed, the context itself is cast to OnAWSFinished; if that cast
     * throws, the exception is swallowed and the listener stays null.
     */
    public UploadFiles(OnAWSFinished mOnAWSFinished,Context context,String folder,ArrayList<MediaFile> mediaFiles,int mode,int from,int notificationId){
        mFolder=folder;
        mContext=context;
        this.mediaFiles=mediaFiles;
        this.mode=mode;
        this.from=from;
        this.notificationId=notificationId;
        if(from==0||from==2||from==3) {
            try {
                if (mOnAWSFinished != null) {
                    this.mOnAWSFinished = mOnAWSFinished;
                } else {
                    this.mOnAWSFinished = (OnAWSFinished) mContext;
                }
            } catch (Exception e) {
            }

        }
        mainS3=new MainS3(mContext);
        myCloudService = new MyCloudService(context);
        // Targets the MyCloudService class and is used only to stop that service once the task
        // finishes.
        mServiceIntent = new Intent(context, myCloudService.getClass());
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the database is open for
        // isFileAlreadySaved and saveMedia calls on the worker thread.
        isRunning = true;
        DatabaseFunctionsSM.openDB(mContext);

    }
    @Override
    protected Boolean doInBackground(String... strings) {
        try{
            // One TransferManager serves every upload in this run, including thumbnails, and is
            // shut down after the loop.
            TransferManager transferManager = new TransferManager(mainS3.getAmazonS3Client());

            // A null or empty list skips all work and still returns true, so the task reports
            // success.
            if(mediaFiles != null && mediaFiles.size() > 0){
                mTotalFile = mediaFiles.size();
                Logcat.e(tag,"UploadFiles TotalSize : " + mTotalFile);
                int count = 0;

                // Iterates over a copy because the skip branch removes entries from mediaFiles
                // inside the loop; removing from the list being iterated would throw
                // ConcurrentModificationException.
                for (MediaFile mediaFile : new ArrayList<>(mediaFiles)) {
                    Logcat.e(tag, "UploadFiles Type : " + mediaFile.getMediaType() + " MediaFile : " + mediaFile.getName());

                    if(!DatabaseFunctionsSM.isFileAlreadySaved(mediaFile.getName())){
                        File file = new File(mediaFile.getPath());
                        if(file.exists()){

                            //Key with directory;
                            Logcat.e(tag, "UploadFiles Key : " + mediaFile.getName());
                            // Key is folder prefix, then the type's media folder, then the
                            // URL-encoded name; URLEncoder turns a space into '+', so "my
                            // photo.jpg" becomes "my+photo.jpg".
                            String key = mFolder + MainS3.getMediaFolder(mediaFile.getMediaType()) + URLEncoder.encode(mediaFile.getName(), "UTF-8");
                            Logcat.e(tag, "UploadFiles Key : "+key);
                            PutObjectRequest objectRequest = new PutObjectRequest(Constants.BUCKET_NAME, key, file);
                            objectRequest.withCannedAcl(CannedAccessControlList.PublicRead);
                            // upload() returns at once and the transfer runs on the manager's own
                            // threads, which is why the loop below polls isDone.
                            Upload upload = transferManager.upload(objectRequest);

                            // count also includes skipped files, so progress accounts for every
                            // entry passed so far, not just uploaded ones.
                            count = count + 1;
                            int percent = 0;
                            while (!upload.isDone()) {
                                if (count != 0) {
                                    // Progress counts files, not bytes, and stays fixed for a
                                    // whole transfer: with 4 files, while the second uploads,
                                    // percent = 2 * 100 / 4 = 50.
                                    percent = (int) ((count * 100) / mTotalFile);
                                }
                                Logcat.e(tag, "Progress Percentage : " + percent);
                                if (from == 0)
                                {
                                    // From Android O a notification must belong to a channel, so a
                                    // channel keyed by the notification id is created and bound to
                                    // the builder with setChannelId.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                    {
                                        Logcat.e(tag, "sendNotification    O");

                                        CharSequence name = "YOUR_CHANNEL_NAME";// The user-visible name of the channel.
                                        String description = "YOUR_NOTIFICATION_CHANNEL_DISCRIPTION";//The user-visible description of the channel.
                                        int importance = NotificationManager.IMPORTANCE_DEFAULT;// Create a notification and set the notification channel.

                                        // The channel is built again on each 200 ms poll with the
                                        // same id, name and settings.
                                        NotificationChannel mChannel = new NotificationChannel(String.valueOf(Uploadobj.NOTIFICATION_ID), name, importance);

                                        mChannel.setDescription(description);
                                        mChannel.setSound(null, null);
                                        mChannel.setShowBadge(true);                      // Configure the notification channel.
                                        mChannel.enableLights(true);
                                        mChannel.setLightColor(Color.GREEN);
                                        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

                                        Uploadobj.mNotifyManager.createNotificationChannel(mChannel);

                                        // setProgress(100, percent, false) shows a determinate bar
                                        // out of 100 with the same figure as text.
                                        Uploadobj.mBuilder.setProgress(100, percent, false).setContentText( percent + "%")
                                                .setContentTitle(mContext.getString(R.string.uploading_files)).setChannelId(String.valueOf(Uploadobj.NOTIFICATION_ID));
                                        Uploadobj.mBuilder.setAutoCancel(true);
                                        Uploadobj.mNotifyManager.notify(Uploadobj.NOTIFICATION_ID, Uploadobj.mBuilder.build());
                                    }
                                    else
                                    {
                                        // Before Android O there are no channels, so sound is
                                        // turned off on the builder itself.
                                        Uploadobj.mBuilder.setSound(null);
                                        Uploadobj.mBuilder.setProgress(100, percent, false).setContentText( percent + "%").setContentTitle(mContext.getString(R.string.uploading_files));
                                        Uploadobj.mBuilder.setAutoCancel(true);
                                        Uploadobj.mNotifyManager.notify(Uploadobj.NOTIFICATION_ID, Uploadobj.mBuilder.build());
                                    }
                                }
                                else if(from == 1)
                                {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                    {
                                        Logcat.e(tag, "sendNotification    O");

                                        CharSequence name = "YOUR_CHANNEL_NAME";// The user-visible name of the channel.
                                        String description = "YOUR_NOTIFICATION_CHANNEL_DISCRIPTION";//The user-visible description of the channel.
                                        int importance = NotificationManager.IMPORTANCE_DEFAULT;// Create a notification and set the notification channel.

                                        NotificationChannel mChannel = new NotificationChannel(String.valueOf(RecursiveFileObserver.NOTIFICATION_ID), name, importance);

                                        mChannel.setDescription(description);
                                        mChannel.setSound(null, null);
                                        mChannel.setShowBadge(true);                      // Configure the notification channel.
                                        mChannel.enableLights(true);
                                        mChannel.setLightColor(Color.GREEN);
                                        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

                                        RecursiveFileObserver.mNotifyManager.createNotificationChannel(mChannel);

                                        // Same pattern as the from == 0 branch but on
                                        // RecursiveFileObserver's builder and manager, with the
                                        // moving_files title.
                                        RecursiveFileObserver.mBuilder.setProgress(100, percent, false).setContentText( percent + "%").setContentTitle(mContext.getString(R.string.moving_files))
                                                .setChannelId(String.valueOf(RecursiveFileObserver.NOTIFICATION_ID));
                                        RecursiveFileObserver.mBuilder.setAutoCancel(true);
                                        RecursiveFileObserver.mNotifyManager.notify(RecursiveFileObserver.NOTIFICATION_ID, RecursiveFileObserver.mBuilder.build());
                                    }
                                    else
                                    {
                                        RecursiveFileObserver.mBuilder.setSound(null);
                                        RecursiveFileObserver.mBuilder.setProgress(100, percent, false).setContentText( percent + "%").setContentTitle(mContext.getString(R.string.moving_files));
                                        RecursiveFileObserver.mBuilder.setAutoCancel(true);
                                        RecursiveFileObserver.mNotifyManager.notify(RecursiveFileObserver.NOTIFICATION_ID, RecursiveFileObserver.mBuilder.build());
                                    }
                                }
                                // 200 ms polling interval; an interrupt breaks out of polling, and
                                // the blocking wait below still applies.
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    Logcat.e(tag,"FileUpload Interrupt : "+e.toString());
                                    break;
                                    }
                                }
                            // isDone() is also true for a failed transfer; this then throws, so the task fails and deletes nothing
                            upload.waitForUploadResult();

                            // Create and upload a thumbnail image for each video
                            if(mediaFile.getMediaType() == Global.VIDEO)
                            {
                                // The thumbnail key reuses the folder prefix with the thumbnail
                                // media folder and the encoded base name plus ".jpg".
                                String fileName = Utility.getNameWithoutExtension(mediaFile.getName());
                                String thumbKey = mFolder + MainS3.getMediaFolder(Global.THUMBNAIL) + URLEncoder.encode(fileName, "UTF-8") + ".jpg";

                                File dir = new File(Global.ROOT + Global.DOWNLOAD_THUMBNAIL_PATH);
                                // mkdirs creates any missing parent directories as well.
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }

                                // Local temporary JPEG for the thumbnail; it is deleted after its
                                // upload finishes.
                                File thumbnailFile = new File(Global.ROOT + "/Mega Space/SM Temp Thumbnail/" + URLEncoder.encode(fileName) + ".jpg");

                                MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
                                mRetriever.setDataSource(mediaFile.getPath());
                                // getFrameAtTime takes microseconds, so this asks for the frame
                                // about 5 seconds into the video.
                                Bitmap mBitmap = mRetriever.getFrameAtTime(5000000);
                                mRetriever.release();
                                // When no frame can be taken, such as for an unreadable file, a
                                // bundled default image is used instead.
                                if(mBitmap == null) {
                                    Resources res = mContext.getResources();
                                    mBitmap = BitmapFactory.decodeResource(res, R.drawable.default_video_new);
                                }

                                try {
                                    OutputStream out = new FileOutputStream(thumbnailFile);
                                    // JPEG quality 50 keeps thumbnails small; the stream is
                                    // flushed and closed before upload so the file is complete.
                                    mBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                                    out.flush();
                                    out.close();

                                    PutObjectRequest thumbnailRequest = new PutObjectRequest(Constants.BUCKET_NAME, thumbKey, thumbnailFile).withCannedAcl(CannedAccessControlList.PublicRead);
                                    Upload uploadThumbnail = transferManager.upload(thumbnailRequest);
                                    // Only isDone is checked, so the loop ends on completion or
                                    // failure alike and the temporary file is then deleted either
                                    // way.
                                    while (!uploadThumbnail.isDone()) {
                                        try {
                                            Thread.sleep(200);
                                        } catch (InterruptedException e) {
                                            Logcat.e(tag, "Thumbnail UploadInterrupt : " + e.toString());
                                            break;
                                        }
                                    }

                                    thumbnailFile.delete();
                                } catch (Exception e) {
                                    // Any thumbnail error is only printed, so a video upload still
                                    // counts as done and is saved to the table.
                                    e.printStackTrace();
                                }
                            }

                            //file upload success now save to table
                            DatabaseFunctionsSM.saveMedia(mediaFile.getName(), mediaFile.getPath(), mediaFile.getMediaType(), mediaFile.getSize(),mediaFile.getMemoryType(),mediaFile.getThumbnail(),mediaFile.getDate(),mediaFile.getSizeLong()+"");


                            }
                    }else{
                        // Counted so later progress figures still include this entry.
                        count=count+1;
                        mediaFiles.remove(mediaFile); // not uploaded, so a move leaves it on the device
                        Logcat.e(tag, "FileUpload MediaFile : " + mediaFile.getName() + " Already uploaded");
                    }
                }

                // Releases the manager's threads; every main upload has already been waited on by
                // this point.
                transferManager.shutdownNow();
            }
            return true;
        } catch (Exception e) {
            Logcat.e(tag,"UploadFiles Error : "+e.toString());
            // Any exception, including a failed upload rethrown by waitForUploadResult, stops the
            // remaining files; files already saved to the table stay recorded.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Runs on the UI thread with the result of doInBackground.
        super.onPostExecute(success);

        String text="";
        if(success){
            text=mContext.getString(R.string.backup_successfully);
            // Local cleanup happens only on success in move mode, and mediaFiles no longer holds
            // entries skipped as already saved, so those files stay on the device.
            if(mode==Global.MOVE_TO_CLOUD) {
                for (MediaFile mf : mediaFiles) {
                    Utility.deleteFile(mf.getPath());
                    if (mf.getMediaType() == Global.IMAGE) {
                        // The fragment list is static and may be null when that screen was never
                        // built, hence the null check.
                        if (ImagesFragment.arrayIamges != null) {
                            ImagesFragment.arrayIamges.remove(mf);
                        }
                        try {
                            // Scanner removal errors are ignored so one failure does not stop
                            // cleanup of the remaining files.
                            Utility.removeImagesFromMediaScanner(mContext, mf.getPath());
                        } catch (Exception e) { }

                        Utility.GalleryRefresh(mContext);
                    } else if (mf.getMediaType() == Global.VIDEO) {
                        if (VideosFragment.arrayVideos != null) {
                            VideosFragment.arrayVideos.remove(mf);
                        }
                        try {
                            Utility.removeVideoFromMediaScanner(mContext, mf.getPath());
                        } catch (Exception e) { }

                        Utility.GalleryRefresh(mContext);

                    } else if (mf.getMediaType() == Global.AUDIO) {
                        if (AudiosFragment.arrayAudios != null) {
                            AudiosFragment.arrayAudios.remove(mf);
                        }
                        try {
                            // Only the audio branch checks for a null or empty path before
                            // removal; the other branches rely on the catch.
                            if (mf.getPath() != null && !mf.getPath().equals("")) {
                                Utility.removeAudioFromMediaScanner(mContext, mf.getPath());
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
            // The need_refresh preference is set to true only on success, in both copy and move
            // modes.
            PreferenceData.setBooleanPref("need_refresh",mContext,true);

            // Runs on the thread pool executor so it does not queue behind other AsyncTasks on the
            // default serial executor.
            new ScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            text=mContext.getString(R.string.backup_failed);
        }

        // The final notification clears the bar with setProgress(0, 0, false) and shows the result
        // text; from values 2 and 3 post no notification.
        if(from==0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                Logcat.e(tag, "sendNotification    O");

                CharSequence name = "YOUR_CHANNEL_NAME";// The user-visible name of the channel.
                String description = "YOUR_NOTIFICATION_CHANNEL_DISCRIPTION";//The user-visible description of the channel.
                int importance = NotificationManager.IMPORTANCE_DEFAULT;// Create a notification and set the notification channel.

                NotificationChannel mChannel = new NotificationChannel(String.valueOf(Uploadobj.NOTIFICATION_ID), name, importance);

                mChannel.setDescription(description);
                mChannel.setSound(null, null);
                mChannel.setShowBadge(true);                      // Configure the notification channel.
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.GREEN);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

                Uploadobj.mNotifyManager.createNotificationChannel(mChannel);

                Uploadobj.mBuilder.setContentText(text)
                        .setProgress(0, 0, false).setChannelId(String.valueOf(Uploadobj.NOTIFICATION_ID));
                Uploadobj.mNotifyManager.notify(Uploadobj.NOTIFICATION_ID, Uploadobj.mBuilder.build());
            }
            else
            {
                Uploadobj.mBuilder.setSound(null);
                Uploadobj.mBuilder.setContentText(text)
                        .setProgress(0, 0, false);
                Uploadobj.mNotifyManager.notify(Uploadobj.NOTIFICATION_ID, Uploadobj.mBuilder.build());
            }
        }
        else if(from == 1)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                Logcat.e(tag, "sendNotification    O");

                CharSequence name = "YOUR_CHANNEL_NAME";// The user-visible name of the channel.
                String description = "YOUR_NOTIFICATION_CHANNEL_DISCRIPTION";//The user-visible description of the channel.
                int importance = NotificationManager.IMPORTANCE_DEFAULT;// Create a notification and set the notification channel.

                NotificationChannel mChannel = new NotificationChannel(String.valueOf(RecursiveFileObserver.NOTIFICATION_ID), name, importance);

                mChannel.setDescription(description);
                mChannel.setSound(null, null);
                mChannel.setShowBadge(true);                      // Configure the notification channel.
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.GREEN);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

                RecursiveFileObserver.mNotifyManager.createNotificationChannel(mChannel);

                RecursiveFileObserver.mBuilder.setContentText(text)
                        .setProgress(0, 0, false).setChannelId(String.valueOf(RecursiveFileObserver.NOTIFICATION_ID));
                RecursiveFileObserver.mNotifyManager.notify(RecursiveFileObserver.NOTIFICATION_ID, RecursiveFileObserver.mBuilder.build());
            }
            else
            {

                RecursiveFileObserver.mBuilder.setSound(null);
                RecursiveFileObserver.mBuilder.setContentText(text)
                        .setProgress(0, 0, false);
                RecursiveFileObserver.mNotifyManager.notify(RecursiveFileObserver.NOTIFICATION_ID, RecursiveFileObserver.mBuilder.build());
            }
        }

        // The toast is shown for every from value, on success and on failure.
        Toast.makeText(mContext,text,Toast.LENGTH_LONG).show();

        if (from==0 ||from==2||from==3) {
            if (mOnAWSFinished != null) {
                // The list passed back has already had skipped entries removed.
                mOnAWSFinished.uploadFinished(mediaFiles, mode);
            }
        }

        // Reset before stopping the service, after all other finishing work.
        isRunning = false;

        // The service is stopped whatever the outcome.
        mContext.stopService(mServiceIntent);
    }

    /**
     * Rebuilds Utility's static file lists from primary external storage and from a secondary
     * storage root.
     */
    private class ScanTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Cleared first so the scan replaces the previous results rather than adding to them.
            Utility.fileItems.clear();
            Utility.scanForFilesAndDirectories(Environment.getExternalStorageDirectory(),mContext);

            String sdCardPath = "";
            Utility.fileItemsSdcard.clear();
            File sdCardRoot;
            try {
                // When SECONDARY_STORAGE is unset, getenv returns null and new File(null) throws
                // NullPointerException, which leads into the catch.
                sdCardRoot = new File(System.getenv("SECONDARY_STORAGE"));
            } catch (Exception e) {
                e.printStackTrace();
                // No SECONDARY_STORAGE variable: fall back to the last external storage directory found
                try {
                    String[] paths;

                    paths = Utility.getExternalStorageDirectories(mContext);

                    for (int i = 0; i < paths.length; i++) {

                        Logcat.e(tag, "UploadFiles PAth : " + paths[i]);

                        // Each pass overwrites sdCardPath, so only the last returned path is kept;
                        // with no paths it keeps its initial value.
                        sdCardPath = paths[i];
                    }
                } catch (Exception f) {
                    f.printStackTrace();
                }
                sdCardRoot = new File(sdCardPath);

                Logcat.e(tag, "SD card Path : " + System.getenv(sdCardPath) + "  yourFile : " + sdCardRoot.getAbsolutePath());
            }

            // Scans whichever root was chosen above into fileItemsSdcard.
            Utility.scanForFilesAndDirectoriesSdcard(sdCardRoot,mContext);

            return null;
        }

        @Override
        protected void onPostExecute(Void avoid) {

        }
    }
}
