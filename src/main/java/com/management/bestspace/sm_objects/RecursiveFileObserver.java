/*
 * Watches a directory tree for files that finish writing or are moved in, and reacts by checking
 * storage limits and offering to move media to cloud storage. startWatching walks the tree once
 * and starts one SingleFileObserver per directory; each forwards its events to the outer onEvent,
 * which moves them to the main thread. onEvent hands qualifying paths to CheckAndUpload, which, by
 * the observer's type and the auto-move preferences, either starts an AsyncTask that loads a media
 * list or runs the free-space check. When a loaded list exceeds its size cap, selectAndUpload
 * picks files from the front of the list and shows a dialog whose Move button posts a progress
 * notification and starts UploadFiles. Partition sizes, loaded lists and the current selection
 * live in instance fields that each event overwrites.
 */
package com.management.bestspace.sm_objects;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;
import android.text.format.Formatter;
import android.view.WindowManager;
import android.widget.Toast;

import com.management.bestspace.AutomaticSpaceManNewActivity;
import com.management.bestspace.R;
import com.management.bestspace.amazon.Constants;
import com.management.bestspace.amazon.services.UploadFiles;
import com.management.bestspace.database.DatabaseFunctionsSM;
import com.management.bestspace.MainActivity;
import com.management.bestspace.utilities.Logcat;
import com.management.bestspace.utilities.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

/**
 * The base class's own watch is never started, because startWatching is overridden without calling
 * super; every event arrives through the per-directory observers in mObservers.
 */
public class RecursiveFileObserver extends FileObserver {

    /**
     * Posting with the same id on each move replaces the earlier progress notification instead of
     * adding another.
     */
    public static final int NOTIFICATION_ID = 1011;
    /**
     * Public and static, so both fields hold the manager and builder from the most recent
     * setNotification call on any instance; each call overwrites them.
     */
    public static NotificationManager mNotifyManager;
    public static NotificationCompat.Builder mBuilder;
    private static final String tag = "RecursiveFileObserver";
    private final String[] imageExtensions = {"jpg", "png", "gif", "jpeg"};
    /**
     * Used by the context constructor, so only finished writes and moves into a watched directory
     * raise events; the CREATE branch in onEvent fires only when the two-argument constructor is
     * given a mask that includes CREATE.
     */
    public static int CHANGES_ONLY = FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO;
    /**
     * Null while not watching; startWatching and stopWatching use that null as the watching flag.
     */
    ArrayList<SingleFileObserver> mObservers;

    /**
     * Picks the branch in onEvent and CheckAndUpload against Global.DCIM, Global.AUDIO and
     * Global.IMAGE; the two-argument constructor leaves it at its default.
     */
    int type;
    String mPath;
    int mMask;
    /**
     * Byte figures for the data partition, refreshed by CheckAndUpload and checkTotalInternalSpace
     * before use.
     */
    long blockSize;
    long availableSize;
    long totalSize;
    long usedSize;
    private long limit_upload;
    /**
     * Each size task replaces its list field, and each selectAndUpload call replaces
     * arrayMediaToUpload.
     */
    private ArrayList<MediaFile> arrayImages, arrayAudios, arrayVideos, arrayMediaToUpload;
    PendingIntent contentIntent;
    private Context mContext;
    /**
     * Bytes already recorded in the database plus the selected files not yet saved there, set by
     * selectAndUpload.
     */
    private long mTotalSize;

    public RecursiveFileObserver(String path, int mask) {
        super(path, mask);
        mPath = path;
        mMask = mask;
    }

    /**
     * Context constructor: watches only CHANGES_ONLY events and records which media type the tree
     * holds.
     */
    public RecursiveFileObserver(String path, Context context, int what) {
        this(path, CHANGES_ONLY);
        mContext = context;
        this.type = what;
    }

    @Override
    public void startWatching() {
        Logcat.e(tag, "startWatching");

        // A second call keeps the existing observers instead of adding duplicates for the same
        // directories.
        if (mObservers != null) {
            return;
        }

        mObservers = new ArrayList<SingleFileObserver>();
        // Depth-first walk with an explicit stack, so deep trees do not grow the call stack.
        // Example: a root holding a/ and b/, with c/ inside a/, and listFiles returning a then b,
        // pops root, b, a, then c, giving four observers.
        Stack<String> stack = new Stack<String>();
        stack.push(mPath);

        while (!stack.isEmpty()) {
            Logcat.e(tag, "!stack.isEmpty()");
            String parent = String.valueOf(stack.pop());
            mObservers.add(new SingleFileObserver(parent, mMask));
            File path = new File(parent);
            // listFiles returns null when the path is not a readable directory; that directory
            // keeps the observer just added but contributes no children.
            File[] files = path.listFiles();
            if (files == null)
                continue;
            for (File f : files) {
                if (f.isDirectory() && !f.getName().equals(".") && !f.getName().equals("..")) {
                    stack.push(f.getPath());
                    Logcat.e("RecursiveFObs if", f.getPath());
                }
            }
        }
        // Observers start only after the walk ends, so every directory present then is watched; a
        // directory created later gets no observer until stopWatching and startWatching run again.
        for (SingleFileObserver sfo : mObservers) {
            sfo.startWatching();
            Logcat.e(tag, "startWatching");
        }
    }

    @Override
    public void stopWatching() {
        if (mObservers == null)
            return;
        for (SingleFileObserver sfo : mObservers) {
            sfo.stopWatching();
        }
        mObservers.clear();
        // Resetting to null lets a later startWatching rebuild the whole tree.
        mObservers = null;
        Logcat.e(tag, "stop Watching");
    }

    @Override
    public void onEvent(final int event, final String path) {

        if (path == null) {
            return;
        }
        // inotify delivers events on the observer's own thread; the checks start tasks and show
        // dialogs, so they run on the main thread
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-posts the same event to the main looper and returns; the repeated call then
            // passes this check and runs the branches below.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    onEvent(event, path);
                }
            });
            return;
        }
        if ((event & FileObserver.CREATE) != 0) {
            Logcat.e(tag, "CREATE: " + path);
        }

        // Finished writes are acted on only for the DCIM type and only for image names; other
        // types react to moves alone.
        if ((event & FileObserver.CLOSE_WRITE) != 0) {
            Logcat.e(tag, "CLOSE_WRITE: " + path);

            if (type == Global.DCIM) {
                if (isFileImage(mPath + "/" + path)) {
                    CheckAndUpload(mPath + "/" + path);
                }
            }
        }
        // A move into any watched directory triggers the check for every type, with no extension
        // filter here; CheckAndUpload chooses the branch.
        if ((event & FileObserver.MOVED_TO) != 0) {
            Logcat.e(tag, "MOVED_TO: " + path);
            CheckAndUpload(mPath + "/" + path);
        }

    }

    private void checkTotalInternalSpace() {
        Logcat.e(tag, "checkTotalInternalSpace");
        // With the notify preference off, nothing is measured or shown.
        if (PreferenceData.getBooleanPref("notify", mContext)) {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = statFs.getBlockSizeLong();
                totalSize = statFs.getTotalBytes();
                availableSize = statFs.getAvailableBlocksLong() * blockSize;
            } else {
                blockSize = statFs.getBlockSize();
                totalSize = statFs.getTotalBytes();
                availableSize = statFs.getAvailableBlocks() * blockSize;
            }

            int warnPercent = PreferenceData.getIntPref("progressPercentage", mContext);
            // Threshold as a share of total bytes. Example: 64,000,000,000 total and warnPercent
            // 10 give 6,400,000,000; with 5,000,000,000 available the dialog shows.
            long freeSizeLongPreference = (totalSize * warnPercent) / 100;
            Logcat.e(tag, "freeSizeLongPreference: " + freeSizeLongPreference);

            if (availableSize < freeSizeLongPreference) {
                Logcat.e(tag, "availableSize < freeSizeLongPreference");
                // warn the user with a system alert dialog
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                alertDialog.setTitle(mContext.getString(R.string.app_name));
                alertDialog.setMessage(mContext.getString(R.string.alert_size_limit) + " " + warnPercent + "%\nFree up some space!!");
                alertDialog.setNeutralButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    // The empty listener still closes the dialog, since AlertDialog buttons
                    // dismiss it after the click.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                final AlertDialog dialog = alertDialog.create();
                // As a system alert window the dialog can appear without an activity window; this
                // window type needs the system alert window permission.
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                dialog.show();

            } else {
                Logcat.e(tag, "availableSize > freeSizeLongPreference");

            }
        }
    }

    /**
     * Refreshes the cached partition sizes first. Each branch either starts a size task when its
     * auto-move preference is on or falls back to the free-space check.
     */
    private void CheckAndUpload(String path) {

        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSizeLong();
            // Total is block count times block size. Example: 15,625,000 blocks of 4,096 bytes
            // give 64,000,000,000.
            totalSize = statFs.getBlockCountLong() * blockSize;
            availableSize = statFs.getAvailableBlocksLong() * blockSize;
        } else {
            blockSize = statFs.getBlockSize();
            totalSize = statFs.getBlockCount() * blockSize;
            availableSize = statFs.getAvailableBlocks() * blockSize;
        }
        usedSize = totalSize - availableSize;

        Logcat.e(tag, "File path:" + path);

        // In DCIM, image extensions go to the image task and every other name, whatever its kind,
        // goes to the video task.
        if (type == Global.DCIM) {
            if (isFileImage(path)) {
                Logcat.e(tag, "File added is image/ DCIM");
                if (PreferenceData.getBooleanPref("move_images_auto", mContext)) {
                    new getImagesMediaSize().execute();
                } else
                    checkTotalInternalSpace();
            } else {
                Logcat.e(tag, "File added is video/ DCIM");
                if (PreferenceData.getBooleanPref("move_videos_auto", mContext)) {
                    new getVideosMediaSize().execute();
                } else {
                    checkTotalInternalSpace();
                }
            }


        } else if (type == Global.AUDIO) {
            Logcat.e(tag, "File added is audio");

            if (PreferenceData.getBooleanPref("move_audios_auto", mContext)) {
                new getAudiosMediaSize().execute();
            } else
                checkTotalInternalSpace();

        } else if (type == Global.IMAGE) {
            Logcat.e(tag, "File added is image/ Picture");

            if (PreferenceData.getBooleanPref("move_images_auto", mContext)) {
                new getImagesMediaSize().execute();
            } else
                checkTotalInternalSpace();
        }
    }


    /**
     * Case-insensitive suffix test with no dot: "IMG_1.JPEG" lowercases to "img_1.jpeg" and
     * matches "jpeg", and any name ending in those letters also matches.
     */
    private boolean isFileImage(String filename) {
        for (String extension : imageExtensions) {
            if (filename.toLowerCase().endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Watches one directory and forwards each event to the outer onEvent with its own directory
     * joined in front of the reported name.
     */
    class SingleFileObserver extends FileObserver {
        String mPath;

        /**
         * Watches all events; startWatching uses the two-argument form with the outer mask
         * instead.
         */
        public SingleFileObserver(String path) {
            this(path, ALL_EVENTS);
            mPath = path;
        }

        public SingleFileObserver(String path, int mask) {
            super(path, mask);
            mPath = path;
        }

        @Override
        public void onEvent(int event, String path) {
            // Example: an observer on /sdcard/DCIM/Camera reporting a.jpg forwards
            // /sdcard/DCIM/Camera/a.jpg.
            String newPath = mPath + "/" + path;
            RecursiveFileObserver.this.onEvent(event, newPath);
        }

        @Override
        public void finalize() {
            super.finalize();
            Logcat.e(tag, "Finalized");
        }
    }


    /**
     * Loads the image list off the main thread. Back on the main thread, it compares the list's
     * total size with the applied image limit and either selects files to move or falls
     * back to the free-space check. A null list does neither.
     */
    private class getImagesMediaSize extends AsyncTask<String, Integer, ArrayList<MediaFile>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected ArrayList<MediaFile> doInBackground(String... params) {
            arrayImages = new ArrayList<MediaFile>();
            // The empty list made just above is replaced by the query result, which onPostExecute
            // checks for null.
            arrayImages = MediaFile.getGalleryImages(mContext, " ASC", 1);
            return arrayImages;
        }

        @Override
        protected void onPostExecute(ArrayList<MediaFile> arrayListImages) {
            if (arrayImages != null) {
                long totalContentSize = MediaFile.getTotalFileSize(arrayImages);
                // The cap is the image limit in bytes that AutomaticSpaceManNewActivity applied.
                long maxSizeLongImages = PreferenceData.getLongPref("maximumimages", mContext);
                Logcat.e(tag, "totalSizeLongImages: " + totalContentSize);
                Logcat.e(tag, "maxSizeLongImages: " + maxSizeLongImages);

                // Example: 5,000,000,000 bytes of images against a 4,000,000,000 cap pass
                // 1,000,000,000 to selectAndUpload; at or below the cap the free-space check runs
                // instead.
                if (totalContentSize > maxSizeLongImages) {
                    Logcat.e(tag, "totalSizeLongImages > maxSizeLongImages");
                    long fileSizeToRemove = (totalContentSize - maxSizeLongImages);
                    selectAndUpload(fileSizeToRemove, arrayImages, "images");
                } else {
                    checkTotalInternalSpace();
                }
            }
            super.onPostExecute(arrayListImages);
        }
    }


    /**
     * Same flow as the image task, using the audio list and the audio limit.
     */
    private class getAudiosMediaSize extends AsyncTask<String, Integer, ArrayList<MediaFile>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected ArrayList<MediaFile> doInBackground(String... params) {
            arrayAudios = new ArrayList<MediaFile>();
            arrayAudios = MediaFile.getGalleryAudios(mContext, " ASC", 1);
            return arrayAudios;
        }

        @Override
        protected void onPostExecute(ArrayList<MediaFile> arrayListAudios) {
            if (arrayAudios != null) {
                long totalContentSize = MediaFile.getTotalFileSize(arrayAudios);
                long maxSizeLongAudios = PreferenceData.getLongPref("maximumaudios", mContext);
                Logcat.e(tag, "totalSizeLongAudios: " + totalContentSize);
                Logcat.e(tag, "maxSizeLongAudios: " + maxSizeLongAudios);

                if (totalContentSize > maxSizeLongAudios) {
                    Logcat.e(tag, "totalSizeLongAudios > maxSizeLongAudios");
                    long fileSizeToRemove = (totalContentSize - maxSizeLongAudios);
                    // The word "audios" is passed through into the dialog text.
                    selectAndUpload(fileSizeToRemove, arrayAudios, "audios");
                } else {
                    checkTotalInternalSpace();
                }
            }
            super.onPostExecute(arrayListAudios);
        }
    }


    /**
     * Picks files from the front of the list until the picked bytes reach fileSizeToRemove, then a
     * cloud-quota check decides between the move dialog and a limit message. The order the loading
     * query returns decides which files go first. A null list does nothing, with no dialog.
     */
    private void selectAndUpload(long fileSizeToRemove, ArrayList<MediaFile> array, final String type) {
        Logcat.e(tag, "selectAndUpload:" + type);

        Logcat.e(tag, "selectAndUpload: fileSizeToRemove= " + fileSizeToRemove);
        long size = 0;

        // select a number of files to be moved to amazon
        // make an arrayList of all items to be sent to amazon
        if (array != null) {
            arrayMediaToUpload = new ArrayList<MediaFile>();
            // The Move button uploads this list, the one its dialog describes, even if a later
            // event has replaced the field by then.
            final ArrayList<MediaFile> selected = arrayMediaToUpload;
            ArrayList<MediaFile> arrayMediaAutoToUpload = new ArrayList<MediaFile>();
            DatabaseFunctionsSM.openDB(mContext);
            for (int counter = 0; counter < array.size(); counter++) {
                // The check runs before each file, so the pick can overshoot by one file: with
                // 300,000,000 to remove and files of 120,000,000, 150,000,000 and 100,000,000,
                // size goes 120M, 270M, 370M and the loop stops at the fourth. A missing file is
                // still picked but adds nothing to size.
                if (size < fileSizeToRemove) {
                    File file = new File(array.get(counter).getPath());
                    if (file.exists()) {
                        size = size + file.length();
                        Logcat.e(tag, "selectAndUpload: size = " + size);
                    }
                    arrayMediaToUpload.add(array.get(counter));
                    Logcat.e(tag, "arrayMediaToUpload: " + array.get(counter).getPath());
                    // Only files whose name the database lacks count toward the new cloud total;
                    // files already saved stay in the move list.
                    if (!DatabaseFunctionsSM.isFileAlreadySaved(array.get(counter).getName()))
                        arrayMediaAutoToUpload.add(array.get(counter));

                } else {
                    Logcat.e(tag, "selectAndUpload: size > fileSizeToRemove");
                    break;
                }
            }

            ArrayList<MediaFile> arrayMediaAll;
            arrayMediaAll = DatabaseFunctionsSM.getAllMedia();
            long allSize = 0;
            if (arrayMediaAll != null && arrayMediaAll.size() > 0)
                allSize = MediaFile.getTotalFileSizeLong(arrayMediaAll);

            // Example: 1,500,000,000 bytes recorded plus 300,000,000 bytes of unsaved picks give
            // 1,800,000,000, under the 2,000,000,000,000 cap, so the move dialog shows.
            mTotalSize = allSize + MediaFile.getTotalFileSize(arrayMediaAutoToUpload);

            if (Utility.isUserPremium(mContext))
                limit_upload = 2000000000000L;
            else
                limit_upload = 2000000000000L;

            if (mTotalSize <= limit_upload) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                alertDialog.setTitle(mContext.getString(R.string.app_name));
                // The size shown sums only picked files that exist, while the count includes every
                // picked entry.
                alertDialog.setMessage(mContext.getString(R.string.exceeded_limit) + " " + type + "\n" + arrayMediaToUpload.size() + " " + type + "(" + Formatter.formatFileSize(mContext, size) + ") should be moved from your phone to cloud");
                alertDialog.setPositiveButton(mContext.getString(R.string.move_files), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // When this check returns false, nothing is posted or uploaded and the
                        // dialog closes.
                        if (Utility.checkNetworkConnectivity(mContext,
                                mContext.getString(R.string.upload_files))) {
                            // made before the task starts, since UploadFiles updates it
                            setNotification();
                            new UploadFiles(null, mContext,
                                    Constants.getAmazonFolder(mContext), selected, Global.MOVE_TO_CLOUD, Global.FROM_RECURSIVE_FILE, RecursiveFileObserver.NOTIFICATION_ID).execute();


                        }
                    }
                });
                alertDialog.setNegativeButton(mContext.getString(R.string.not_now), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                final AlertDialog dialog = alertDialog.create();
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                dialog.show();

            } else {
                // Over the cap: premium users get a toast chosen by Utility.isActiveUser, all
                // others get the upgrade dialog.
                if (Utility.isUserPremium(mContext)) {
                    if (Utility.isActiveUser) {
                        Toast.makeText(mContext, mContext.getString(R.string.total_size_limit_crossed), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.lookup_fail_msg_new), Toast.LENGTH_SHORT).show();
                    }
                } else
                    showPremiumDialog();
            }


        }
    }

    private void showPremiumDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(mContext.getString(R.string.total_size_limit_crossed)
                    + "\n"
                    + mContext
                    .getString(R.string.upgrade_account));
            // A null listener still closes the dialog on Cancel.
            builder.setNegativeButton(mContext.getString(R.string.cancel),
                    null);
            builder.setPositiveButton(mContext.getString(R.string.upgrade),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The upgrade action runs only when AutomaticSpaceManNewActivity has
                            // set its static hook; otherwise the button just closes the dialog.
                            if (AutomaticSpaceManNewActivity.sUpgradeToPremium != null) {
                                AutomaticSpaceManNewActivity.sUpgradeToPremium.clickOnUpgradeToPremium();
                            }
                        }
                    });
            AlertDialog dialogs = builder.create();
            dialogs.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialogs.show();
        } catch (Exception exception) {
            // the system alert window may not be allowed; the dialog is then skipped
        }
    }

    /**
     * Posts a determinate progress notification at 0 of 100 under NOTIFICATION_ID, the same id
     * passed to UploadFiles. Its intent opens MainActivity on the cloud tab (DATA_TYPE 1).
     */
    private void setNotification() {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("DATA_TYPE", 1);
        contentIntent = PendingIntent.getActivity(mContext, 0, intent, 0);

        mNotifyManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Each call builds a new builder and stores it in the static field, replacing the one from
        // any earlier move.
        mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setContentTitle("Moving files").setContentText("Moving files in progress")
                .setContentIntent(contentIntent).setSmallIcon(R.drawable.iclancher72);

        mBuilder.setProgress(100, 0, false);
        mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());

    }

    /**
     * Same flow as the image task, using the video list and the video limit.
     */
    private class getVideosMediaSize extends AsyncTask<String, Integer, ArrayList<MediaFile>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected ArrayList<MediaFile> doInBackground(String... params) {
            arrayVideos = new ArrayList<MediaFile>();
            arrayVideos = MediaFile.getGalleryVideos(mContext, " ASC", 1);
            return arrayVideos;
        }

        @Override
        protected void onPostExecute(ArrayList<MediaFile> arrayListVideos) {
            if (arrayVideos != null) {
                long totalContentSize = MediaFile.getTotalFileSize(arrayVideos);
                // Compared directly with the summed byte sizes of the loaded video list, like the
                // image and audio caps.
                long maxSizeLongVideos = PreferenceData.getLongPref("maximumvideos", mContext);
                Logcat.e(tag, "totalSizeLongVideos: " + totalContentSize);
                Logcat.e(tag, "maxSizeLongVideos: " + maxSizeLongVideos);

                if (totalContentSize > maxSizeLongVideos) {
                    Logcat.e(tag, "totalSizeLongVideos > maxSizeLongVideos");
                    long fileSizeToRemove = (totalContentSize - maxSizeLongVideos);
                    selectAndUpload(fileSizeToRemove, arrayVideos, "videos");
                } else {
                    checkTotalInternalSpace();
                }
            }
            super.onPostExecute(arrayListVideos);
        }
    }

}
