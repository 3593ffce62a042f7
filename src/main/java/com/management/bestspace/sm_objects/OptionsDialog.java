/*
 * Shows a small options dialog for a selection of media files held in a static list. The list is
 * set by the constructor and read when a button is clicked. Move and copy go through uploadFiles.
 * That method checks sign-in, any running upload and the network, and drops files already recorded
 * in the local database. It then checks the combined size against a byte limit, posts a progress
 * notification and starts an UploadFiles task. Delete asks for confirmation, removes each file
 * from disk, from the media scanner and from the matching fragment's static list, then refreshes
 * the fragments' adapters. The mode, total size, progress dialog and notification objects are
 * static, and the notification manager and builder are also stored into Uploadobj.
 */
package com.management.bestspace.sm_objects;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.management.bestspace.CloudSignupSMActivity;
import com.management.bestspace.MainActivity;
import com.management.bestspace.PremiumActivity;
import com.management.bestspace.R;
import com.management.bestspace.amazon.Constants;
import com.management.bestspace.amazon.services.UploadFiles;
import com.management.bestspace.database.DatabaseFunctionsSM;
import com.management.bestspace.sm_fragments.AudiosFragment;
import com.management.bestspace.sm_fragments.ImagesFragment;
import com.management.bestspace.sm_fragments.VideosFragment;
import com.management.bestspace.utilities.Logcat;
import com.management.bestspace.utilities.Utility;

import java.util.ArrayList;

public class OptionsDialog extends Dialog {

    private static final String tag = "OptionsDialog";
    private LinearLayout linearMoveToCloud, linearDeleteFile, linearCopyToCloud, linearRenameFile;
    public Context activity;
    /**
     * Static, so constructing another OptionsDialog replaces the list for every instance and its
     * pending callbacks. The upload and delete code read it when a button is clicked, not at
     * construction.
     */
    public static ArrayList<MediaFile> mediaFiles;
    private long limit_upload;
    /**
     * Created and shown only on the premium path of uploadFiles; this class never dismisses it.
     */
    public static ProgressDialog progD;
    /**
     * Holds the mode from the most recent uploadFiles call, either Global.MOVE_TO_CLOUD or
     * Global.COPY_TO_CLOUD from the click handlers. It is readable without an instance.
     */
    public static int mMode;
    /**
     * Byte total from the most recent uploadFiles call that reached the size check: sizes already
     * recorded in the database plus the not-yet-saved selected files.
     */
    public static long totalSize;

    public static NotificationManager mNotifyManager;
    public static NotificationCompat.Builder mBuilder;
    /**
     * The same ID goes to notify() in setNotification and to the UploadFiles constructor, so both
     * refer to one notification entry.
     */
    public static final int NOTIFICATION_ID = 1013;
    PendingIntent contentIntent;

    public OptionsDialog(Context activity, ArrayList<MediaFile> paths) {
        super(activity);
        this.activity = activity;
        mediaFiles = paths;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content;
        // swapping these two lines throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_options);
        linearMoveToCloud = (LinearLayout) findViewById(R.id.linearMoveToCloud);
        linearCopyToCloud = (LinearLayout) findViewById(R.id.linearCopyToCloud);
        linearDeleteFile = (LinearLayout) findViewById(R.id.linearDeleteFile);
        linearRenameFile = (LinearLayout) findViewById(R.id.linearRenameFile);

        linearMoveToCloud.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logcat.e("onClick()", "linearMoveToCloud");
                // The options dialog closes before the upload starts. Later toasts and alerts are
                // built on activity, not on this dialog, so they still show after the dismiss.
                dismiss();
                if (Utility.isOnline(activity)) {
                    uploadFiles(Global.MOVE_TO_CLOUD);
                } else {
                    Toast.makeText(
                            activity,
                            R.string.no_internet_connection,
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        linearCopyToCloud.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logcat.e("onClick()", "linearCopyToCloud");
                dismiss();

                if (Utility.isOnline(activity)) {
                    uploadFiles(Global.COPY_TO_CLOUD);
                } else {
                    Toast.makeText(
                            activity,
                            R.string.no_internet_connection,
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        linearDeleteFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Logcat.e("onClick()", "linearDeleteFile");
                dismiss();

                // Nothing is deleted on this click; deletion happens only from the OK button of
                // the confirmation dialog.
                OpenConfirmationDialog();

            }
        });


    }


    private void OpenConfirmationDialog() {

        // Built on activity because this dialog has already been dismissed by the time it opens.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setMessage(R.string.delete_confirmation_message);
        alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                boolean deleted = false;
                // Uses the static list as it is when OK is pressed, which may differ from the list
                // given to this instance if another OptionsDialog was created meanwhile.
                for (int i = 0; i < mediaFiles.size(); i++) {
                    if (Utility.deleteFile(mediaFiles.get(i).getPath())) {
                        // deleted becomes true if at least one file was removed. For example, with
                        // 3 files of which only 1 deletes, the success toast still shows.
                        deleted = true;
                        // media type: 0 = image, 1 = video, 2 = audio
                        if (mediaFiles.get(i).getMediaType() == Global.IMAGE) {
                            // Exceptions from the media scanner update are swallowed, so the
                            // in-memory list still drops the item even if that update fails.
                            try {
                                Utility.removeImagesFromMediaScanner(activity, mediaFiles.get(i).getPath());
                            } catch (Exception ex) {
                            }
                            // List.remove(Object) drops the first element equal to this MediaFile
                            // by its equals method; if none matches, the list is unchanged.
                            ImagesFragment.arrayIamges.remove(mediaFiles.get(i));
                        } else if (mediaFiles.get(i).getMediaType() == Global.VIDEO) {
                            try {
                                Utility.removeVideoFromMediaScanner(activity, mediaFiles.get(i).getPath());
                            } catch (Exception ex) {
                            }
                            VideosFragment.arrayVideos.remove(mediaFiles.get(i));
                        } else if (mediaFiles.get(i).getMediaType() == Global.AUDIO) {
                            try {
                                // Audio files are removed from the scanner only when their path is
                                // non-null and non-empty; the list removal below runs either way.
                                if (mediaFiles.get(i).getPath() != null && !mediaFiles.get(i).getPath().equals(""))
                                    Utility.removeAudioFromMediaScanner(activity, mediaFiles.get(i).getPath());
                            } catch (Exception ex) {
                            }
                            AudiosFragment.arrayAudios.remove(mediaFiles.get(i));
                        }
                    } else {
                        Logcat.e(tag, "2131361945" + mediaFiles.get(i).getPath());
                    }
                }

                // Each adapter is null until its fragment has set it, so the checks let deletion
                // work when only some tabs were ever shown.
                if (deleted) {
                    Utility.GalleryRefresh(activity);
                    if (ImagesFragment.filesAdapter != null)
                        ImagesFragment.filesAdapter.notifyDataSetChanged();
                    if (VideosFragment.filesAdapter != null)
                        VideosFragment.filesAdapter.notifyDataSetChanged();
                    if (AudiosFragment.filesAdapter != null)
                        AudiosFragment.filesAdapter.notifyDataSetChanged();
                    Toast.makeText(
                            activity,
                            R.string.file_deleted,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(
                            activity,
                            R.string.could_not_delete_file,
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        alertBuilder.setNegativeButton(activity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertBuilder.create().show();
    }


    /**
     * Runs every gate in order, and each failing gate ends the method with one message. Those
     * gates are the sign-in folder, no running upload, online, network check, a non-empty
     * selection, at least one unsaved file and the size limit. When checkNetworkConnectivity
     * returns false, this method shows nothing itself.
     */
    public void uploadFiles(int mode) {
        mMode = mode;
        // The stored upload folder acts as the sign-in marker; when this branch is not taken, the
        // user is sent to sign up through alertForSignIn.
        String path = PreferenceData.getStringPref(PreferenceData.KEY_AMAZON_FOLDER, activity);
        if (path != null) {
            // UploadFiles.isRunning is a static flag that keeps a second upload from starting
            // while one is in progress.
            if (!UploadFiles.isRunning) {
                if (Utility.isOnline(activity)) {
                    if (Utility.checkNetworkConnectivity(activity, activity.getString(R.string.upload_files))) {
                        // The database must be open before isFileAlreadySaved and getAllMedia are
                        // queried below.
                        DatabaseFunctionsSM.openDB(activity);
                        ArrayList<MediaFile> mediaFilesToCompare = new ArrayList<MediaFile>();
                        boolean check = false;

                        if (mediaFiles != null && mediaFiles.size() > 0) {
                            for (int i = 0; i < mediaFiles.size(); i++) {
                                // Files are matched by name only, so a selected file whose name is
                                // already in the database counts as saved even if it is a
                                // different file.
                                boolean isSaved = DatabaseFunctionsSM.isFileAlreadySaved(mediaFiles.get(i).getName());
                                if (!isSaved) {
                                    mediaFilesToCompare.add(mediaFiles.get(i));
                                    check = true;
                                }
                            }

                            if (check) {

                                ArrayList<MediaFile> mediaFilesFromDB = DatabaseFunctionsSM.getAllMedia();
                                long totalSizeFromDb = 0;
                                if (mediaFilesFromDB != null && mediaFilesFromDB.size() > 0)
                                    totalSizeFromDb = MediaFile.getTotalFileSizeLong(mediaFilesFromDB);
                                // The database total counts every recorded file, not just this
                                // selection. For example, 1,500,000,000,000 bytes recorded plus
                                // 600,000,000,000 new gives 2,100,000,000,000, which is above the
                                // limit below.
                                totalSize = totalSizeFromDb + MediaFile.getTotalFileSize(mediaFilesToCompare);

                                // For premium users the method stops here after showing a progress
                                // dialog; no UploadFiles task is started from this method on that
                                // path.
                                if (Utility.isUserPremium(activity)) {
                                    if (Utility.isActiveUser) {
                                        limit_upload = 2000000000000L;
                                    } else {
                                        limit_upload = 0;
                                        Toast.makeText(activity, activity.getString(R.string.lookup_fail_msg_new),
                                                Toast.LENGTH_LONG).show();
                                    }
                                    progD = new ProgressDialog(activity);
                                    progD.setTitle(activity.getString(R.string.lookup_prog_msg));
                                    progD.show();
                                    return;
                                }

                                // Non-premium limit of 2,000,000,000,000 bytes. A total of exactly
                                // that value still passes the <= test; one byte more shows the
                                // limit-crossed toast.
                                limit_upload = 2000000000000L;
                                if (totalSize <= limit_upload) {
                                    Toast.makeText(
                                            activity,
                                            activity.getString(R.string.uploading_files),
                                            Toast.LENGTH_LONG).show();
                                    // The notification is posted, at 0 of 100, before the task
                                    // starts updating it.
                                    setNotification();
                                    // The task receives the full static mediaFiles list; the
                                    // filtered list built above is used only for the size check.
                                    // It also receives the stored mode and NOTIFICATION_ID.
                                    new UploadFiles(
                                            null,
                                            activity,
                                            Constants.getAmazonFolder(activity),
                                            mediaFiles,
                                            mode, 0, NOTIFICATION_ID).execute();
                                } else if (limit_upload == 2000000000000L) {
                                    Toast.makeText(
                                            activity,
                                            activity.getString(R.string.total_size_limit_crossed),
                                            Toast.LENGTH_LONG).show();
                                } else if (limit_upload == 0) {
                                    showPremiumDialog();
                                }
                            } else {
                                Toast.makeText(activity,
                                        activity.getString(R.string.files_already_uploaded), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.no_files_to_upload), Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(
                            activity,
                            activity.getResources().getString(R.string.no_internet_connection),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(activity,
                        activity.getString(R.string.upload_is_already_running),
                        Toast.LENGTH_LONG).show();
            }

        } else {
            alertForSignIn(activity.getString(R.string.signin_alert));
        }
    }


    /**
     * Any exception while building or showing the dialog is swallowed, in which case nothing
     * appears. The negative button has no listener and only closes the dialog.
     */
    private void showPremiumDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getString(R.string.total_size_limit_crossed) + "\n" + activity.getString(R.string.upgrade_account));
            builder.setNegativeButton(activity.getString(R.string.cancel), null);
            builder.setPositiveButton(activity.getString(R.string.upgrade), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Utility.isOpenPageFlow decides whether the upgrade opens in an external
                    // browser or in PremiumActivity.
                    if (Utility.isOpenPageFlow(activity)) {
                        Utility.OpenInExternalBrowser(activity);

                    } else {
                        Intent intent = new Intent(activity, PremiumActivity.class);
                        activity.startActivity(intent);
                    }
                }
            });
            builder.show();
        } catch (Exception ex) {
        }
    }


    /**
     * The neutral OK button is the only button, and it starts CloudSignupSMActivity; closing the
     * alert any other way starts nothing.
     */
    void alertForSignIn(String msg) {

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setMessage(msg);
        alert.setNeutralButton(activity.getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, CloudSignupSMActivity.class);
                        activity.startActivity(intent);
                    }
                });

        Logcat.d(tag, "Showing alert dialog: " + msg);
        alert.create().show();

    }

    public void setNotification() {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("DATA_TYPE", 1);
        // Request code 0 and flags 0 mean an existing matching PendingIntent is reused unchanged.
        // Intent matching ignores extras, so a previously created one keeps its own extras.
        contentIntent = PendingIntent.getActivity(activity,
                0, intent, 0);
        // The chained assignment stores the same manager, and below the same builder, both here
        // and in Uploadobj. That is why updates made through either class change one notification.
        mNotifyManager = Uploadobj.mNotifyManager = (NotificationManager)
                activity.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = Uploadobj.mBuilder = new NotificationCompat.Builder(activity);
        mBuilder.setContentTitle("Backup")
                .setContentText("Backup in progress")
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.iclancher72);
        // UploadFiles (from 0) updates this entry through Uploadobj's statics, which hold the same
        // manager and builder.
        mBuilder.setProgress(100, 0, false);
        mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

}
