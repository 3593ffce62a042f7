/*
 * Lets the user set how many bytes images, videos and audios may each take on storage, and turns
 * an automatic mode on or off that saves those limits for FileObserverService. setSettings
 * measures storage with StatFs and starts three background tasks that list and size each type.
 * AsyncTask.execute runs tasks one after another by default, so the audio task's onPostExecute
 * comes last; it loads the saved limits, fixes the bytes per seekbar step and works out the other
 * used space and the remaining space. Seekbar callbacks then move each limit in steps, always
 * keeping total = limits + other + remaining, and redraw the weighted storage bar. The apply
 * button saves the limits, starts the service and, for each moved type that is over its limit,
 * picks files from the front of its date-sorted list to cover the excess and offers to move them
 * to the cloud through Uploadobj. Deactivating clears the saved limits and reloads the sizes.
 */
package com.management.bestspace;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.management.bestspace.amazon.services.UploadFiles;
import com.management.bestspace.database.DatabaseFunctionsSM;
import com.management.bestspace.interfaces.OnAWSFinished;
import com.management.bestspace.interfaces.UpgradeToPremium;
import com.management.bestspace.receivers.AlarmReceiver;
import com.management.bestspace.services.FileObserverService;
import com.management.bestspace.services.MyCloudService;
import com.management.bestspace.sm_objects.Global;
import com.management.bestspace.sm_objects.MediaFile;
import com.management.bestspace.sm_objects.PreferenceData;
import com.management.bestspace.sm_objects.Uploadobj;
import com.management.bestspace.utilities.Logcat;
import com.management.bestspace.utilities.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Holds all screen state in fields shared by the UI-thread callbacks and the three background
 * tasks. It implements the upload-callback interface, whose callbacks clear the move flags, and
 * UpgradeToPremium, so the static sUpgradeToPremium can send the user to the upgrade page.
 */
public class AutomaticSpaceManNewActivity extends AppCompatActivity implements OnAWSFinished, UpgradeToPremium
{
    private static final String tag = "AutomaticSpaceManNewActivity";

    /**
     * freesizetext* labels show each type's chosen limit as formatted bytes, maxsizetext* labels
     * show a remaining-space line, and FreeRemainingSize shows the space left after all three
     * limits and the other used data.
     */
    private TextView freesizetextImages,freesizetextVideos,freesizetextAudios;
    private TextView maxsizetextImages,maxsizetextVideos,maxsizetextAudios,FreeRemainingSize;
    /**
     * Static, so the notification built in setNotification can be reached without this instance;
     * each setNotification call replaces both.
     */
    public static NotificationManager mNotifyManager;
    public static NotificationCompat.Builder mBuilder;

    /**
     * NOTIFICATION_ID also names the channel created on Android O and later; the other three ids
     * are passed per type to the selection methods.
     */
    public static final int NOTIFICATION_ID = 1019;
    public static final int IMAGES_NOTIFICATION_ID = 1020;
    public static final int VIDEOS_NOTIFICATION_ID = 1021;
    public static final int AUDIOS_NOTIFICATION_ID = 1022;

    /**
     * Each selection method builds its own list in one of these fields, because the Move button's
     * click handler runs later and must read the files chosen for that type. With separate fields,
     * the image, video and audio dialogs can be open at the same time without overwriting one
     * another's selection.
     */
    private ArrayList<MediaFile> arrayMediaToUpload, arrayMediaToUploadVideo, arrayMediaToUploadAudio;
    /**
     * Filled off the UI thread by the size tasks, sorted ascending by getDate, then walked from
     * the front when choosing files to move.
     */
    private ArrayList<MediaFile> arrayImages;
    private ArrayList<MediaFile> arrayVideos;
    private ArrayList<MediaFile> arrayAudios;

    /**
     * totalSizeLong* is the number of bytes the type takes on storage now; lctotalSizeLong* is the
     * limit chosen on that type's seekbar, also in bytes.
     */
    private long totalSizeLongImages, lctotalSizeLongImages;
    private long totalSizeLongVideos, lctotalSizeLongVideos;
    private long totalSizeLongAudios, lctotalSizeLongAudios;

    private long usedsizeimagevideos,usedSizeimageaudio, usedsizeaudioapksvideos;
    /**
     * othersSize is the used space not counted in the three limits. It is fixed when the audio
     * task finishes, as usedSize minus the limits loaded at that moment, and stays the same while
     * the bars move.
     */
    private long othersSize,usedsizevideoaudios, usedsizevideoimages, usedsizeaudioimage, usedsizeaudiovideo,  usedsizeaudioapksimage,  usedsizeapksimagesvideos;

    /**
     * TotalRemainingSizeLong is kept equal to totalSizeLong minus the three limits and othersSize;
     * every rise on a seekbar is checked against it. setSettings starts it at availableSize.
     */
    private long freeSpaceLong,mainFreeSpaceLong, TotalRemainingSizeLong;
    private SeekBar sbImagesManual,sbVideosManual,sbAudiosManual;
    /**
     * Last accepted position of each bar, in steps of OneProgressValue. A rise is measured from
     * here, and a blocked move puts the bar back to this value.
     */
    private int progressImages, progressVideos, progressAudios;

    /**
     * Horizontal weighted bar redrawn by setInternalStorageAfter; each child view's weight is a
     * whole percent of totalSizeLong.
     */
    private LinearLayout linearInternalStorageAfter;
    private View progressViewInternalAfter;
    private View progressViewInternalImagesAfter;
    private View progressViewInternalVideosAfter;
    private View progressViewInternalAudiosAfter;
    private View progressViewInternalOtherAfter;

    private Boolean isseekbar_imgstop;
    private Boolean isseekbar_vidstop, isseekbar_audstop;

    private Button applybtn;
    /**
     * Mirrors the fileObserver preference: true while automatic mode is on, and in that state the
     * seekbars stay disabled.
     */
    private Boolean activeAuto;
    /**
     * Cap for the saved-plus-newly-selected size in the selection methods; premium and other users
     * get the same value.
     */
    private long limit_upload;



    /**
     * Bytes per seekbar step, set to totalSizeLong / 100 in the audio task's onPostExecute. Until
     * then it is 0, so any number of steps times it is 0 and no rise can be refused.
     */
    long OneProgressValue;

    /**
     * totalSizeLong and availableSize come from StatFs, and usedSize is their difference.
     * totalSize holds the last saved-plus-selected size computed in a selection method.
     */
    private long usedSize,totalSize,totalSizeLong,availableSize;
    private String freeSpace,maxImagesSize,maxVideosSize,maxAudiosSize;

    private long maxImagesSizeLong;
    private long maxVideosSizeLong;
    private long maxAudiosSizeLong;

    /**
     * Kept in a field so the premium dialog's Cancel handler can dismiss the dialog it belongs to.
     */
    AlertDialog alertDialog;

    PendingIntent contentIntent;
    /**
     * Intent naming MyCloudService, built in onCreate and passed to stopService in onDestroy.
     */
    Intent mServiceIntent;
    private MyCloudService myCloudService;
    /**
     * Points at the most recently created instance of this screen, because onCreate overwrites it
     * each time.
     */
    public static UpgradeToPremium sUpgradeToPremium;



    /**
     * flag is set to 1 when saved positions are found on load and back to 0 on apply or
     * deactivate. existFlag stays 0 until the audio task has loaded the sizes; before then a
     * seekbar callback records the position as no change and takes no step against free space.
     */
    int flag = 0, existFlag = 0;
    /**
     * Set when the user turns automatic mode off, so the next load makes each type's limit its
     * present size instead of reading the saved limits; cleared at the end of that load.
     */
    boolean IS_DEACTIVATE = false;
    /**
     * Set by every seekbar callback, including those caused by programmatic setProgress calls, and
     * cleared at the end of loading and on each upload callback. runAutoCheck offers a move only
     * for a type whose flag is set.
     */
    boolean IS_MOVE_IMG_SEEKER = false;
    boolean IS_MOVE_VIDEO_SEEKER = false;
    boolean IS_MOVE_AUDIO_SEEKER = false;

    /**
     * Listener handed to each Uploadobj; it is this activity, assigned in onCreate.
     */
    private OnAWSFinished mOnAWSFinished;
    private int mErrorCode;
    private String mMessage;

    /**
     * setLocale runs before setContentView so the layout inflates with the chosen language.
     * initGlobals must run before setSettings, because setSettings writes to the views that
     * initGlobals looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setLocale();
        setContentView(R.layout.activity_automaticspaceman);

        // Each new instance replaces it, so the static always refers to the latest screen.
        sUpgradeToPremium = this;

        // If actionBarTitleSize throws, the exception is logged and mOnAWSFinished, assigned after
        // it in the same try, stays null.
        try {
            actionBarTitleSize();
            mOnAWSFinished = this;
        } catch (Exception e) {
            Logcat.e("actionBarTitleSize", "Exception: " + e.toString());
        }

        initGlobals();
        setSettings();

        // The service intent is built from the instance's class; in the code here it is only used
        // to stop the service in onDestroy.
        myCloudService = new MyCloudService(this);
        mServiceIntent = new Intent(this, myCloudService.getClass());
    }

    public void actionBarTitleSize()
    {
        ActionBar actionBar = getSupportActionBar();
        TextView titleTV = new TextView(getApplicationContext());
        titleTV.setLayoutParams(new RelativeLayout.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
        titleTV.setText(getString(R.string.Automatic_space_managment));
        titleTV.setTextColor(Color.WHITE);
        titleTV.setSingleLine(true);
        titleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(titleTV);
    }

    /**
     * Measures external storage, fills the labels with the free space, resets every limit to 0 and
     * starts the three size tasks. The tasks are started in this order on purpose: the image task
     * scans storage when Utility.fileItems is null, and the video and audio tasks, run after it,
     * read that same scan.
     */
    private void setSettings()
    {
        StatFs path = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        long blockSize, totalBlocks, availableBlocks;
        // From API 18 the long getters are used. Older versions return int values, but they are
        // stored in long locals, so the products below are still long multiplications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            blockSize = path.getBlockSizeLong();
            totalBlocks = path.getBlockCountLong();
            availableBlocks = path.getAvailableBlocksLong();
            // Example: 4096-byte blocks times 15,625,000 blocks gives a totalSizeLong of
            // 64,000,000,000 bytes.
            totalSizeLong = totalBlocks * blockSize;
            availableSize = availableBlocks * blockSize;
        }
        else
        {
            blockSize = path.getBlockSize();
            totalBlocks = path.getBlockCount();
            availableBlocks = path.getAvailableBlocks();
            totalSizeLong = totalBlocks * blockSize;
            availableSize = availableBlocks * blockSize;
        }

        // freeSpaceLong feeds the labels, and TotalRemainingSizeLong is the budget the seekbars
        // draw from; the audio task recomputes it once the sizes are known.
        usedSize = totalSizeLong - availableSize;
        freeSpaceLong = availableSize;
        mainFreeSpaceLong = availableSize;
        TotalRemainingSizeLong = availableSize;
        freeSpace = Formatter.formatFileSize(AutomaticSpaceManNewActivity.this, freeSpaceLong);
        maxsizetextImages.setText(getString(R.string.remaining_free_space) + " " + freeSpace);
        maxsizetextVideos.setText(getString(R.string.remaining_free_space) + " " + freeSpace);
        maxsizetextAudios.setText(getString(R.string.remaining_free_space) + " " + freeSpace);

        // Limits start at 0 until the audio task either loads the saved ones or defaults each to
        // the type's present size.
        lctotalSizeLongImages = 0;
        lctotalSizeLongAudios = 0;
        lctotalSizeLongVideos = 0;
        maxImagesSizeLong = 0;
        maxAudiosSizeLong = 0;
        maxVideosSizeLong = 0;

        isseekbar_imgstop = false;
        isseekbar_vidstop = false;
        isseekbar_audstop = false;

        new getImagesMediaSize().execute();
        new getVideosMediaSize().execute();
        new getAudiosMediaSize().execute();
    }

    /**
     * Finds the views, sets the button and seekbars to match the saved automatic state and
     * registers the listeners. It is also called again on deactivation, which re-reads the
     * now-false preference, enables the bars and zeroes the progress fields.
     */
    private void initGlobals()
    {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sbImagesManual = (SeekBar) findViewById(R.id.seekBar_images);
        sbVideosManual = (SeekBar) findViewById(R.id.seekBar_videos);
        sbAudiosManual = (SeekBar) findViewById(R.id.seekBar_audios);

        freesizetextImages = (TextView) findViewById(R.id.freetextima_size);
        freesizetextVideos = (TextView) findViewById(R.id.freetextvideos_size);
        freesizetextAudios = (TextView) findViewById(R.id.freetextaudios_size);

        FreeRemainingSize = (TextView) findViewById(R.id.totalfreesize);

        maxsizetextImages = (TextView) findViewById(R.id.maximum_imagessize);
        maxsizetextVideos = (TextView) findViewById(R.id.maximum_videossize);
        maxsizetextAudios = (TextView) findViewById(R.id.maximum_audiossize);

        linearInternalStorageAfter = (LinearLayout) findViewById(R.id.linear_internal_storage_after);

        progressViewInternalAfter = findViewById(R.id.progress_view_internal_after);
        progressViewInternalImagesAfter = findViewById(R.id.progress_view_internal_images_after);
        progressViewInternalVideosAfter = findViewById(R.id.progress_view_internal_videos_after);
        progressViewInternalAudiosAfter = findViewById(R.id.progress_view_internal_audios_after);
        progressViewInternalOtherAfter = findViewById(R.id.progress_view_internal_other_after);

        applybtn = (Button) findViewById(R.id.apply_btn);

        // Automatic mode on means the limits are fixed: the button offers deactivation and the
        // seekbars are disabled.
        activeAuto = PreferenceData.getBooleanPref("fileObserver", AutomaticSpaceManNewActivity.this);
        if (activeAuto)
        {
            applybtn.setText(R.string.automativ_deactivate);
            disable_allseeker();
        }
        else
        {
            applybtn.setText(R.string.automativ_applybutton);
            enable_allseeker();
        }

        // Reset before the listeners are attached; the saved positions are read later, in the
        // audio task.
        progressImages = 0;
        progressAudios = 0;
        progressVideos = 0;

        // Every progress change, whether from the user or from a setProgress call, is routed to
        // setimagesseekbar unless an upload is running. setProgress only notifies the listener
        // when the value actually changes.
        sbImagesManual.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                Logcat.e(tag, "onProgressChanged");

                // While UploadFiles.isRunning, the bar is put back to progressImages. That
                // setProgress call comes back here once more, shows the toast again and sets the
                // same value, which ends the chain.
                if (!UploadFiles.isRunning)
                {
                    if (!isseekbar_vidstop || !isseekbar_audstop)
                    {
                        // Marks the image limit as moved, so runAutoCheck will consider moving
                        // image files.
                        IS_MOVE_IMG_SEEKER = true;
                        setimagesseekbar(progress);
                    }
                }
                else
                {
                    Toast.makeText(AutomaticSpaceManNewActivity.this, getString(R.string.backup_in_progress), Toast.LENGTH_SHORT).show();
                    sbImagesManual.setProgress(progressImages);
                }
            }

            // Each new drag clears all three stop flags before any progress change is handled.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                Logcat.e(tag, "onStartTrackingTouch");
                isseekbar_vidstop = false;
                isseekbar_audstop = false;
                isseekbar_imgstop = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                Logcat.e(tag, "onStartTraonStopTrackingTouchckingTouch");
            }
        });

        // Same routing as the image bar, applied to the video limit and progressVideos.
        sbVideosManual.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                if (!UploadFiles.isRunning)
                {
                    if (!isseekbar_imgstop || !isseekbar_audstop)
                    {
                        IS_MOVE_VIDEO_SEEKER = true;
                        setvideosseekbar(progress);
                    }
                }
                else
                {
                    Toast.makeText(AutomaticSpaceManNewActivity.this, getString(R.string.backup_in_progress), Toast.LENGTH_SHORT).show();
                    sbVideosManual.setProgress(progressVideos);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                isseekbar_vidstop = false;
                isseekbar_audstop = false;
                isseekbar_imgstop = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });

        // Same routing again for the audio limit and progressAudios.
        sbAudiosManual.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                if (!UploadFiles.isRunning)
                {
                    if (!isseekbar_imgstop || !isseekbar_vidstop)
                    {
                        IS_MOVE_AUDIO_SEEKER = true;
                        setaudiosseekbar(progress);
                    }
                }
                else
                {
                    Toast.makeText(AutomaticSpaceManNewActivity.this, getString(R.string.backup_in_progress), Toast.LENGTH_SHORT).show();
                    sbAudiosManual.setProgress(progressAudios);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                isseekbar_vidstop = false;
                isseekbar_audstop = false;
                isseekbar_imgstop = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });

        // Checks in order that the user is premium, is active and that no upload is running, and
        // only then toggles automatic mode. Each failed check shows its own message and changes no
        // state.
        applybtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (Utility.isUserPremium(AutomaticSpaceManNewActivity.this))
                {
                    if(Utility.isActiveUser)
                    {
                        if (!UploadFiles.isRunning)
                        {
                            if (!activeAuto)
                            {
                                Logcat.e(tag, "amazon folder :" + PreferenceData.getStringPref("amazon_folder", AutomaticSpaceManNewActivity.this));
                                // An empty or "0" folder preference blocks activation: the mode
                                // stays off, the preference is written as false and the sign-in
                                // alert is shown.
                                if (PreferenceData.getStringPref("amazon_folder", AutomaticSpaceManNewActivity.this).equals("") || PreferenceData.getStringPref("amazon_folder", AutomaticSpaceManNewActivity.this).equals("0"))
                                {
                                    activeAuto = false;
                                    PreferenceData.setBooleanPref("fileObserver", AutomaticSpaceManNewActivity.this, false);
                                    alertForSignIn(getString(R.string.signin_alert));
                                }
                                else
                                {
                                    // Activation stores the mode, starts FileObserverService and
                                    // locks the seekbars; runAutoCheck then saves the limits and
                                    // offers moves for types over their limit.
                                    activeAuto = true;
                                    PreferenceData.setBooleanPref("fileObserver", AutomaticSpaceManNewActivity.this, true);
                                    startService(new Intent(AutomaticSpaceManNewActivity.this, FileObserverService.class));
                                    applybtn.setText(R.string.automativ_deactivate);
                                    disable_allseeker();
                                    flag = 0;
                                    runAutoCheck();
                                    IS_DEACTIVATE = false;
                                }
                            }
                            else
                            {
                                // Deactivation stops the service and clears every saved percent
                                // and limit, including the apks keys that this screen never sets.
                                activeAuto = false;
                                PreferenceData.setBooleanPref("fileObserver", AutomaticSpaceManNewActivity.this, false);

                                stopService(new Intent(AutomaticSpaceManNewActivity.this, FileObserverService.class));

                                PreferenceData.setIntPref("progressPercentageImagesAuto", AutomaticSpaceManNewActivity.this, 0);
                                PreferenceData.setIntPref("progressPercentageVideosAuto", AutomaticSpaceManNewActivity.this, 0);
                                PreferenceData.setIntPref("progressPercentageAudiosAuto", AutomaticSpaceManNewActivity.this, 0);
                                PreferenceData.setIntPref("progressPercentageApksAuto", AutomaticSpaceManNewActivity.this, 0);
                                PreferenceData.setIntPref("progressPercentage", AutomaticSpaceManNewActivity.this, 0);

                                PreferenceData.setLongPref("maximumimages", AutomaticSpaceManNewActivity.this, 0);
                                PreferenceData.setLongPref("maximumvideos", AutomaticSpaceManNewActivity.this, 0);
                                PreferenceData.setLongPref("maximumaudios", AutomaticSpaceManNewActivity.this, 0);
                                PreferenceData.setLongPref("maximumapks", AutomaticSpaceManNewActivity.this, 0);

                                // initGlobals re-reads the preference just written as false,
                                // re-registers the listeners and zeroes the progress fields.
                                initGlobals();
                                applybtn.setText(R.string.automativ_applybutton);
                                enable_allseeker();
                                flag = 0;

                                // IS_DEACTIVATE makes the reload below take each type's present
                                // size as its limit. existFlag 0 keeps seekbar callbacks during
                                // the reload from spending free space, and the move flags are
                                // cleared so no type counts as moved.
                                IS_DEACTIVATE = true;
                                existFlag = 0;
                                IS_MOVE_IMG_SEEKER = false;
                                IS_MOVE_VIDEO_SEEKER = false;
                                IS_MOVE_AUDIO_SEEKER = false;

                                // Shown with the old limits only briefly; setSettings then resets
                                // TotalRemainingSizeLong to the free space and reloads every size.
                                TotalRemainingSizeLong = totalSizeLong - (lctotalSizeLongVideos + lctotalSizeLongImages + lctotalSizeLongAudios + othersSize);

                                FreeRemainingSize.setText(getString(R.string.remaining_free_space) + " : " + Formatter.formatFileSize(AutomaticSpaceManNewActivity.this, TotalRemainingSizeLong));

                                setSettings();
                            }
                        }
                        else
                        {
                            Toast.makeText(AutomaticSpaceManNewActivity.this, getString(R.string.backup_in_progress), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        showDialog(getString(R.string.lookup_fail_msg_new));
                    }
                }
                else
                {
                    showAlertDialogForPremium();
                }

            }
        });
    }

    /**
     * Non-cancelable message with a single OK button that only dismisses; used when the user is
     * premium but not active.
     */
    private void showDialog(String messageDialog)
    {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setCancelable(false).setMessage(messageDialog)
                .setPositiveButton(getString(R.string.ok_dialog), new android.content.DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(android.content.DialogInterface dialog, int whichButton)
                    {
                        dialog.dismiss();
                    }
                });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Offers the upgrade. The positive button opens the external page or starts PremiumActivity,
     * as Utility.isOpenPageFlow decides; Cancel dismisses through the alertDialog field, which is
     * assigned before the dialog is shown.
     */
    public void showAlertDialogForPremium()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getResources().getString(R.string.premium_msg));
        alertDialogBuilder.setPositiveButton(""+getResources().getString(R.string.upgrade_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(Utility.isOpenPageFlow(AutomaticSpaceManNewActivity.this))
                {
                    Utility.OpenInExternalBrowser(AutomaticSpaceManNewActivity.this);
                }
                else
                {
                    Intent intent = new Intent(AutomaticSpaceManNewActivity.this, PremiumActivity.class);
                    startActivity(intent);
                }
            }
        });
        alertDialogBuilder.setNegativeButton(""+getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alertDialog.dismiss();
            }
        });
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Bars are enabled only while automatic mode is off. Programmatic setProgress calls on
     * disabled bars still reach the listeners.
     */
    public void enable_allseeker()
    {
        sbImagesManual.setEnabled(true);
        sbVideosManual.setEnabled(true);
        sbAudiosManual.setEnabled(true);
    }

    public void disable_allseeker()
    {
        sbImagesManual.setEnabled(false);
        sbVideosManual.setEnabled(false);
        sbAudiosManual.setEnabled(false);
    }

    /**
     * Turns a bar position into the image limit in bytes. A rise is allowed only while free space
     * remains: a rise bigger than the free space is clamped, and once no free space is left a rise
     * snaps the bar back to the current limit's percent. Every path updates the labels and ends by
     * redrawing the storage bar.
     */
    public void setimagesseekbar(int progress)
    {
        Logcat.e(tag, "setimagesseekbar");
        int progressDifferences = 0;
        int current;

        // Until the existing sizes are loaded, the seekbar only records the value
        if (existFlag == 0)
        {
            progressImages = progress;
            current = 0;
        }
        else
        {
            current = progress;
        }

        // The size of the change is checked against free space only when the bar rises. A drop
        // always fits and takes the bar's whole-step value.
        if (current > progressImages)
        {
            progressDifferences = current - progressImages;
        }
        else
        {
            if (current == 0)
            {
                progressDifferences = 0;
            }
            else
            {
                progressDifferences = progressImages - current;
            }
        }

        if (TotalRemainingSizeLong != 0)
        {
            // Example: with OneProgressValue 640,000,000 and a rise from 10 to 14, the change is 4
            // steps, 2,560,000,000 bytes, which is compared with the remaining free space.
            long upgradTotalImageSizeLong = progressDifferences * OneProgressValue;

            Logcat.e(tag, "setimagesseekbar  upgradTotalImageSizeLong :" + upgradTotalImageSizeLong);
            if (current > progressImages && upgradTotalImageSizeLong > TotalRemainingSizeLong)
            {
                Toast.makeText(AutomaticSpaceManNewActivity.this, getString(R.string.no_more_space), Toast.LENGTH_SHORT).show();
                // Picks the first step i from progressImages whose absolute size i times
                // OneProgressValue reaches the remaining space; the limit then grows by exactly
                // that remaining space, which brings TotalRemainingSizeLong to 0. Example on
                // 100,000,000,000 bytes: step 1,000,000,000, progressImages 10, remaining
                // 3,500,000,000, so i is 10 at once and the limit becomes 13,500,000,000. The
                // setProgress(10) call re-enters this method, which, with no space left, snaps the
                // bar to 13.
                for (int i = progressImages; i < 101; i++)
                {
                    if (i * OneProgressValue >= TotalRemainingSizeLong)
                    {
                        lctotalSizeLongImages = lctotalSizeLongImages + TotalRemainingSizeLong;
                        TotalRemainingSizeLong = totalSizeLong - (lctotalSizeLongVideos + lctotalSizeLongImages + lctotalSizeLongAudios + othersSize);
                        FreeRemainingSize.setText(getString(R.string.remaining_free_space) + " : " + Formatter.formatFileSize(this, TotalRemainingSizeLong));
                        progressImages = i;
                        Logcat.e(tag, "progreass Image :" + progressImages);
                        sbImagesManual.setProgress(progressImages);
                        break;
                    }
                }
            }
            else
            {
                // Within free space, or on a drop, the limit is the whole-step value of the bar.
                progressImages = progress;
                // Example: the bar at 25 with OneProgressValue 640,000,000 gives a limit of
                // 16,000,000,000 bytes, and the remaining space shrinks by the difference from the
                // previous limit.
                lctotalSizeLongImages = progressImages * OneProgressValue;
                TotalRemainingSizeLong = totalSizeLong - (lctotalSizeLongVideos + lctotalSizeLongImages + lctotalSizeLongAudios + othersSize);
                FreeRemainingSize.setText(getString(R.string.remaining_free_space) + " : " + Formatter.formatFileSize(this, TotalRemainingSizeLong));
            }

            maxImagesSize = Formatter.formatFileSize(AutomaticSpaceManNewActivity.this, lctotalSizeLongImages);
            freesizetextImages.setText(maxImagesSize);
            maxsizetextImages.setText(getString(R.string.remaining_free_space) + " " + Formatter.formatFileSize(this, maxImagesSizeLong));
        }
        else if (current < progressImages)
        {
            // Reached only when no free space is left. Lowering the bar still frees space: moving
            // it to 0 clears the limit, any other position makes the limit the new whole-step
            // size.
            if (current == 0)
            {
                lctotalSizeLongImages = 0;
                TotalRemainingSizeLong = totalSizeLong - (lctotalSizeLongVideos + lctotalSizeLongImages + lctotalSizeLongAudios + othersSize);
                FreeRemainingSize.setText(getString(R.string.remaining_free_space) + " : " + Formatter.formatFileSize(this, TotalRemainingSizeLong));
            }
            else
            {
                progressImages = progress;
                lctotalSizeLongImages = progressImages * OneProgressValue;
                TotalRemainingSizeLong = totalSizeLong - (lctotalSizeLongVideos + lctotalSizeLongImages + lctotalSizeLongAudios + othersSize);
                FreeRemainingSize.setText(getString(R.string.remaining_free_space) + " : " + Formatter.formatFileSize(this, TotalRemainingSizeLong));
            }

            maxImagesSize = Formatter.formatFileSize(AutomaticSpaceManNewActivity.this, lctotalSizeLongImages);
            freesizetextImages.setText(maxImagesSize);
            maxsizetextImages.setText(getString(R.string.remaining_free_space) + " " + Formatter.formatFileSize(this, maxImagesSizeLong));
        }
        else
        {
            // With no free space and no drop, the position is recomputed from the current limit as
            // a whole percent of totalSizeLong and the bar is set to it. Example: a limit of
            // 13,500,000,000 on 100,000,000,000 gives 13.
            if (current == 0)
            {
                progressImages = 0;
            }
            else
            {
                progressImages = (int) ((((lctotalSizeLongImages * 100L) / totalSizeLong)));
                sbImagesManual.setProgress(progressImages);
            }

            maxImagesSize = Formatter.formatFileSize(AutomaticSpaceManNewActivity.this, lctotalSizeLongImages);
            freesizetextImages.setText(maxImagesSize);
            maxsizetextImages.setText(getString(R.string.remaining_free_space) + " " + Formatter.formatFileSize(this, maxImagesSizeLong));
        }
        // Runs on every path, so the storage bar always reflects the latest limits.
        setInternalStorageAfter();
    }

    /**
     * Applies the same three branches as setimagesseekbar to the video limit lctotalSizeLongVideos
     * and progressVideos. The space check uses the same shared TotalRemainingSizeLong, so raising
     * videos leaves less room for images and audios.
     */
    public void setvideosseekbar(int progress)
    {
        Logcat.e(tag, "setvideosseekbar");
        int progressDifferences = 0;
        int current;

        // Before the load finishes, the position is only recorded and treated as no change.
        if (existFlag == 0)
        {
            progressVideos = progress;
            current = 0;
        }
        else
        {
            current = progress;
        }

        if (current > progressVideos)
        {
            progressDifferences = current - progressVideos;
        }
        else
        {
            if (current == 0)
            {
                progressDifferences = 0;
            }
            else
            {
                progressDifferences = progressVideos - current;
            }
        }

        if (TotalRemainingSizeLong != 0)
        {
            // Example: a total of 64,000,000,000 gives a step of 640,000,000; moving videos from 5
            // to 9 asks for 2,560,000,000 bytes.
            long upgradTotalVideoSizeLong = progressDifferences * OneProgressValue;

            Logcat.e(tag, "setvideosseekbar  upgradTotalVideoSizeLong:" + upgradTotalVideoSizeLong);

            if (current > progressVideos && upgradTotalVideoSizeLong > TotalRemainingSizeLong)
            {
                Toast.makeText(AutomaticSpaceManNewActivity.this, getString(R.string.no_more_space), Toast.LENGTH_SHORT).show();
                // Clamps the rise: the first step from progressVideos whose absolute size reaches
                // the remaining space is chosen, the video limit takes all of the remaining space,
                // and the setProgress call re-enters this method with no space left.
                for (int i = progressVideos; i < 101; i++)
                {
                    if (i * OneProgressValue >= TotalRemainingSizeLong)
                    {
                        lctotalSizeLongVideos = lctotalSizeLongVideos + TotalRemainingSizeLong;
                        TotalRemainingSizeLong = totalSizeLong - (lctotalSizeLongVideos + lctotalSizeLongImages + lctotalSizeLongAudios + othersSize);
                        FreeRemainingSize.setText(getString(R.string.remaining_free_space) + " : " + Formatter.formatFileSize(this, TotalRemainingSizeLong));
                        progressVideos = i;
                        sbVideosManual.setProgress(progressVideos);
                        break;
                    }
                }
            }
            else
            {
                // Example: step 640,000,000 and the bar at 3 give a video limit of 1,920,000,000
                // bytes.
                progressVideos = progress;
                lctotalSizeLongVideos = progressVideos * OneProgressValue;
                TotalRemainingSizeLong = totalSizeLong - (lctotalSizeLongVideos + lctotalSizeLongImages + lctotalSizeLongAudios + othersSize);
                FreeRemainingSize.setText(getString(R.string.remaining_free_space) + " : " + Formatter.formatFileSize(this, TotalRemainingSizeLong));
            }
            maxVideosSize = Formatter.formatFileSize(AutomaticSpaceManNewActivity.this, (lctotalSizeLongVideos));
            freesizetextVideos.setText(maxVideosSize);
            maxsizetextVideos.setText(getString(R.string.remaining_free_space) + " " + Formatter.formatFileSize(this, maxVideosSizeLong));

        }
        else if (current < progressVideos)
        {
            // Once free space is gone, only lowering the video bar changes the limit.
            if (current == 0)
            {
                lctotalSizeLongVideos = 0;
                TotalRemainingSizeLong = totalSizeLong - (lctotalSizeLongVideos + lctotalSizeLongImages + lctotalSizeLongAudios + othersSize);
                FreeRemainingSize.setText(getString(R.string.remaining_free_space) + " : " + Formatter.formatFileSize(this, TotalRemainingSizeLong));
            }
            else
            {
                progressVideos = progress;
                lctotalSizeLongVideos = progressVideos * OneProgressValue;
                TotalRemainingSizeLong = totalSizeLong - (lctotalSizeLongVideos + lctotalSizeLongImages + lctotalSizeLongAudios + othersSize);
                FreeRemainingSize.setText(getString(R.string.remaining_free_space) + " : " + Formatter.formatFileSize(this, TotalRemainingSizeLong));
            }

            maxVideosSize = Formatter.formatFileSize(AutomaticSpaceManNewActivity.this, lctotalSizeLongVideos);
            freesizetextVideos.setText(maxVideosSize);
            maxsizetextVideos.setText(getString(R.string.remaining_free_space) + " " + Formatter.formatFileSize(this, maxVideosSizeLong));
        }
        else
        {
            if (current == 0)
            {
                progressVideos = 0;
            }
            else
            {
                // Example: a 6,400,000,000-byte video limit on 64,000,000,000 gives position 10.
                progressVideos = (int) (((lctotalSizeLongVideos * 100L) / totalSizeLong));
                sbVideosManual.setProgress(progressVideos);
            }

            maxVideosSize = Formatter.formatFileSize(AutomaticSpaceManNewActivity.this, lctotalSizeLongVideos);
            freesizetextVideos.setText(maxVideosSize);
            maxsizetextVideos.setText(getString(R.string.remaining_free_space) + " " + Formatter.formatFileSize(this, maxVideosSizeLong));
        }

        setInternalStorageAfter();
    }

    /**
     * Audio counterpart of the two methods above, with the same three branches on the shared
     * remaining space.
     */
    public void setaudiosseekbar(int progress)
    {
        Logcat.e(tag, "setaudiosseekbar :");
        int progressDifferences = 0;
        int current;

        if (existFlag == 0)
        {
            progressAudios = progress;
            current = 0;
        }
        else
        {
            current = progress;
        }

        if (current > progressAudios)
        {
            progressDifferences = current - progressAudios;
        }
        else
        {
            if (current == 0)
            {
                progressDifferences = 0;
            }
            else
            {
                progressDifferences = progressAudios - current;
            }
        }

        if (TotalRemainingSizeLong != 0)
        {
            // Before the audio task sets OneProgressValue this product is 0, so no rise is refused
            // and no clamp happens.
            long upgradTotalAudioSizeLong = progressDifferences * OneProgressValue;
            Logcat.e(tag, "setaudiosseekbar upgradTotalAudioSizeLong:" + upgradTotalAudioSizeLong);
            if (current > progressAudios && upgradTotalAudioSizeLong > TotalRemainingSizeLong)
            {
                Toast.makeText(AutomaticSpaceManNewActivity.this, getString(R.string.no_more_space), Toast.LENGTH_SHORT).show();
                // Example on 50,000,000,000 bytes, step 500,000,000, progressAudios 2, remaining
                // 1,200,000,000: i = 2 gives 1,000,000,000, short of it; i = 3 gives
                // 1,500,000,000, so the audio limit grows by 1,200,000,000 and the bar is set to
                // 3.
                for (int i = progressAudios; i < 101; i++)
                {
                    if (i * OneProgressValue >= TotalRemainingSizeLong)
                    {
                        lctotalSizeLongAudios = lctotalSizeLongAudios + TotalRemainingSizeLong;
                        TotalRemainingSizeLong = totalSizeLong - (lctotalSizeLongVideos + lctotalSizeLongImages + lctotalSizeLongAudios + othersSize);
                        FreeRemainingSize.setText(getString(R.string.remaining_free_space) + " : " + Formatter.formatFileSize(this, TotalRemainingSizeLong));
                        progressAudios = i;
                        sbAudiosManual.setProgress(progressAudios);
                        break;
                    }
                }
            }
            else
            {
                progressAudios = progress;
                // The limit is the whole-step size of the new position, not the exact byte count
                // it had before.
                lctotalSizeLongAudios = progressAudios * OneProgressValue;
                TotalRemainingSizeLong = totalSizeLong - (lctotalSizeLongVideos + lctotalSizeLongImages + lctotalSizeLongAudios + othersSize);
                FreeRemainingSize.setText(getString(R.string.remaining_free_space) + " : " + Formatter.formatFileSize(this, TotalRemainingSizeLong));

                Logcat.e(tag, "if else : lctotalSizeLongAudios : " + lctotalSizeLongAudios + " currentVideoProgress : " + current + " progressAudios : " + progressAudios);
            }

            maxAudiosSize = Formatter.formatFileSize(AutomaticSpaceManNewActivity.this, lctotalSizeLongAudios);
            freesizetextAudios.setText(maxAudiosSize);
            maxsizetextAudios.setText(getString(R.string.remaining_free_space) + " " + Formatter.formatFileSize(this, maxAudiosSizeLong));

            Logcat.e(tag, "if lctotalSizeLongAudios : " + lctotalSizeLongAudios + " currentVideoProgress : " + current + " progressAudios : " + progressAudios);

        }
        else if (current < progressAudios)
        {
            if (current == 0)
            {
                lctotalSizeLongAudios = 0;
                TotalRemainingSizeLong = totalSizeLong - (lctotalSizeLongVideos + lctotalSizeLongImages + lctotalSizeLongAudios + othersSize);
                FreeRemainingSize.setText(getString(R.string.remaining_free_space) + " : " + Formatter.formatFileSize(this, TotalRemainingSizeLong));
                Logcat.e(tag, "else if if  :  lctotalSizeLongAudios : " + lctotalSizeLongAudios + " currentVideoProgress : " + current + " progressAudios : " + progressAudios);
            }
            else
            {
                progressAudios = progress;
                lctotalSizeLongAudios = progressAudios * OneProgressValue;
                TotalRemainingSizeLong = totalSizeLong - (lctotalSizeLongVideos + lctotalSizeLongImages + lctotalSizeLongAudios + othersSize);
                FreeRemainingSize.setText(getString(R.string.remaining_free_space) + " : " + Formatter.formatFileSize(this, TotalRemainingSizeLong));
            }

            maxAudiosSize = Formatter.formatFileSize(AutomaticSpaceManNewActivity.this, lctotalSizeLongAudios);
            freesizetextAudios.setText(maxAudiosSize);
            maxsizetextAudios.setText(getString(R.string.remaining_free_space) + " " + Formatter.formatFileSize(this, maxAudiosSizeLong));

        }
        else
        {
            if (current == 0)
            {
                progressAudios = 0;
            }
            else
            {
                // Whole percent, truncated: a 1,200,000,000-byte limit on 50,000,000,000 gives 2.
                progressAudios = (int) (((lctotalSizeLongAudios * 100L) / totalSizeLong));
                sbAudiosManual.setProgress(progressAudios);
            }

            maxAudiosSize = Formatter.formatFileSize(AutomaticSpaceManNewActivity.this, lctotalSizeLongAudios);
            freesizetextAudios.setText(maxAudiosSize);
            maxsizetextAudios.setText(getString(R.string.remaining_free_space) + " " + Formatter.formatFileSize(this, maxAudiosSizeLong));
        }

        setInternalStorageAfter();
    }

    /**
     * The up arrow behaves like back, then the activity is finished.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            case android.R.id.home:

                onBackPressed();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Redraws the storage bar. Free, image, video and audio segments get whole-percent weights of
     * totalSizeLong, and the other segment gets what is left of 100, so rounding losses land
     * there. Example on 64,000,000,000: free 20,000,000,000 gives 31, images 5,000,000,000 give 7,
     * videos 10,000,000,000 give 15, audios 1,000,000,000 give 1, and other gets 46.
     */
    private void setInternalStorageAfter()
    {
        // Equals othersSize while TotalRemainingSizeLong follows its formula; it and extraSize are
        // used only for logging.
        long othersSizenew = totalSizeLong
                - TotalRemainingSizeLong
                - (lctotalSizeLongVideos + lctotalSizeLongImages + lctotalSizeLongAudios);
        long extraSize = totalSizeLong - othersSizenew;

        Logcat.e(tag,"extra : "+extraSize+" Perc : "+(float)((extraSize * 100L) / totalSizeLong));

        // Always 100 for a nonzero totalSizeLong. totalSizeLong must not be 0 here, as every
        // weight divides by it.
        float weightSum = 100L * totalSizeLong / totalSizeLong;

        linearInternalStorageAfter.setWeightSum(weightSum);

        // The cast applies only to the first term; each term is already a truncated long percent,
        // so the weights set below add up to exactly 100.
        float otherWeightSum = weightSum - ((float) ((100L * TotalRemainingSizeLong) / totalSizeLong)
                + ((100L * lctotalSizeLongImages) / totalSizeLong)
                + ((100L * lctotalSizeLongVideos) / totalSizeLong)
                + ((100L * lctotalSizeLongAudios) / totalSizeLong) );

        ((LinearLayout.LayoutParams) progressViewInternalAfter.getLayoutParams()).weight =  100L * TotalRemainingSizeLong / totalSizeLong;
        ((LinearLayout.LayoutParams) progressViewInternalImagesAfter.getLayoutParams()).weight = (100L * lctotalSizeLongImages) / totalSizeLong;
        ((LinearLayout.LayoutParams) progressViewInternalVideosAfter.getLayoutParams()).weight = (100L * lctotalSizeLongVideos) / totalSizeLong;
        ((LinearLayout.LayoutParams) progressViewInternalAudiosAfter.getLayoutParams()).weight = (100L * lctotalSizeLongAudios) / totalSizeLong;
        ((LinearLayout.LayoutParams) progressViewInternalOtherAfter.getLayoutParams()).weight = otherWeightSum;

        // Changing LayoutParams weights in place does not lay the views out again by itself, so a
        // new layout pass is requested.
        linearInternalStorageAfter.requestLayout();

        Logcat.e(tag, "setInternalStorageAfter Image : " + ((100L * lctotalSizeLongImages) / totalSizeLong) + " Video : " + ((100L * lctotalSizeLongVideos) / totalSizeLong) +
                " Audio : " + ((100L * lctotalSizeLongAudios) / totalSizeLong) + " Other : " + ((100L * othersSizenew) / totalSizeLong));
    }

    /**
     * Saves the current positions and byte limits for the file-watching service and locks the
     * screen. Then, for each type that was moved, has a nonzero limit and is larger than that
     * limit, it asks to move the excess. Example: 12,000,000,000 bytes of images with an
     * 8,000,000,000 limit passes 4,000,000,000 to selectAndUpload.
     */
    private void runAutoCheck()
    {
        PreferenceData.setIntPref("progressPercentageImagesAuto", AutomaticSpaceManNewActivity.this, progressImages);
        PreferenceData.setIntPref("progressPercentageVideosAuto", AutomaticSpaceManNewActivity.this, progressVideos);
        PreferenceData.setIntPref("progressPercentageAudiosAuto", AutomaticSpaceManNewActivity.this, progressAudios);

        PreferenceData.setLongPref("maximumimages", AutomaticSpaceManNewActivity.this, lctotalSizeLongImages);
        PreferenceData.setLongPref("maximumvideos", AutomaticSpaceManNewActivity.this, lctotalSizeLongVideos);
        PreferenceData.setLongPref("maximumaudios", AutomaticSpaceManNewActivity.this, lctotalSizeLongAudios);
        // FileObserverService watches the types that have a limit, and warns once free space drops
        // below the share these limits leave free
        PreferenceData.setBooleanPref("move_images_auto", AutomaticSpaceManNewActivity.this, lctotalSizeLongImages > 0);
        PreferenceData.setBooleanPref("move_videos_auto", AutomaticSpaceManNewActivity.this, lctotalSizeLongVideos > 0);
        PreferenceData.setBooleanPref("move_audios_auto", AutomaticSpaceManNewActivity.this, lctotalSizeLongAudios > 0);
        PreferenceData.setBooleanPref("notify", AutomaticSpaceManNewActivity.this, true);
        // Stores the free share left after the limits, as a whole percent: 20,000,000,000 free of
        // 64,000,000,000 gives 31.
        PreferenceData.setIntPref("progressPercentage", AutomaticSpaceManNewActivity.this, (int) (100L * TotalRemainingSizeLong / totalSizeLong));

        Logcat.e(tag, "Save Long Details Images : " + lctotalSizeLongImages + " Videos :" + lctotalSizeLongVideos + " Audios : " + lctotalSizeLongAudios);

        // The button and seekbars are put in the active state here as well as in the click
        // handler.
        applybtn.setText(R.string.automativ_deactivate);
        activeAuto = true;
        disable_allseeker();

        // A type not moved since loading keeps its files, even when it is over its limit.
        if (totalSizeLongImages > lctotalSizeLongImages)
        {
            if (totalSizeLongImages > lctotalSizeLongImages && IS_MOVE_IMG_SEEKER)
            {
                if (lctotalSizeLongImages > 0 && lctotalSizeLongImages > 0)
                {
                    Logcat.e(tag, "Image move");
                    // The image list is in ascending getDate order, so the files at its front are
                    // the ones selected.
                    selectAndUpload(totalSizeLongImages - lctotalSizeLongImages, arrayImages, getString(R.string.images), IMAGES_NOTIFICATION_ID);
                }
            }
        }

        if (totalSizeLongVideos > lctotalSizeLongVideos)
        {
            if (totalSizeLongVideos > lctotalSizeLongVideos && IS_MOVE_VIDEO_SEEKER)
            {
                if (lctotalSizeLongVideos > 0 && lctotalSizeLongVideos > 0)
                {
                    Logcat.e(tag, "video move");
                    selectAndUploadVideo(totalSizeLongVideos - lctotalSizeLongVideos, arrayVideos, getString(R.string.videos), VIDEOS_NOTIFICATION_ID);
                }
            }
        }

        Logcat.e(tag, "Images : " + totalSizeLongAudios + " Videos :" + lctotalSizeLongAudios + " Audios : " + IS_MOVE_AUDIO_SEEKER);
        if (totalSizeLongAudios > lctotalSizeLongAudios)
        {
            if (totalSizeLongAudios > lctotalSizeLongAudios && IS_MOVE_AUDIO_SEEKER)
            {
                if (lctotalSizeLongAudios > 0 && lctotalSizeLongAudios > 0)
                {
                    Logcat.e(tag, "Audio move");
                    selectAndUploadAudio(totalSizeLongAudios - lctotalSizeLongAudios, arrayAudios, getString(R.string.audio), AUDIOS_NOTIFICATION_ID);
                }
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Stops the service named by mServiceIntent when the screen is destroyed. FileObserverService
     * is not stopped here, so automatic mode outlives the screen.
     */
    @Override
    protected void onDestroy()
    {
        stopService(mServiceIntent);
        Log.i("MAINACT", "onDestroy!");
        super.onDestroy();
    }

    /**
     * Lists and sizes images off the UI thread. It alone starts the storage scan when
     * Utility.fileItems is null, so it has to run before the video and audio tasks.
     */
    private class getImagesMediaSize extends AsyncTask<String, Integer, Long>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(String... params)
        {
            arrayImages = new ArrayList<>();
            if (Utility.fileItems == null)
            {
                Utility.scanForFilesAndDirectories(Environment.getExternalStorageDirectory(), getApplicationContext());
            }
            arrayImages = Utility.getMediaFiles(Global.IMAGE);
            // Sorted ascending by getDate, so the selection methods walk the files in that order.
            Collections.sort(arrayImages, new Comparator<MediaFile>() {
                @Override
                public int compare(MediaFile mediaFile, MediaFile mediaFile2) {
                    return mediaFile.getDate().compareTo(mediaFile2.getDate());
                }
            });

            // The size from Utility.getMediaSize is replaced in onPostExecute by the sum over the
            // listed files.
            totalSizeLongImages = Utility.getMediaSize(Global.IMAGE, AutomaticSpaceManNewActivity.this);

            // On deactivation the limit becomes the present image size, stored as a whole percent:
            // 5,000,000,000 on 64,000,000,000 is 7.
            if (IS_DEACTIVATE)
            {
                lctotalSizeLongImages = totalSizeLongImages;
                progressImages = (int) ((((lctotalSizeLongImages * 100L) / totalSizeLong)));
            }
            return totalSizeLongImages;
        }

        @Override
        protected void onPostExecute(Long result)
        {
            Logcat.e(tag, "getImagesMediaSize result: " + result);

            if (result != null)
            {
                // Runs on the UI thread before the audio task's result is handled, since this task
                // finishes first, so the later setup sees this sum.
                totalSizeLongImages = MediaFile.getTotalFileSize(arrayImages);
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Video counterpart; it reads the scan the image task has already run.
     */
    private class getVideosMediaSize extends AsyncTask<String, Integer, Long>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(String... params)
        {
            arrayVideos = new ArrayList<>();
            arrayVideos = Utility.getMediaFiles(Global.VIDEO);
            Collections.sort(arrayVideos, new Comparator<MediaFile>()
            {
                @Override
                public int compare(MediaFile mediaFile, MediaFile mediaFile2) {
                    return mediaFile.getDate().compareTo(mediaFile2.getDate());
                }
            });

            // Unlike the image size, this one is kept exactly as Utility.getMediaSize returned it.
            totalSizeLongVideos = Utility.getMediaSize(Global.VIDEO, AutomaticSpaceManNewActivity.this);

            if(IS_DEACTIVATE)
            {
                lctotalSizeLongVideos = totalSizeLongVideos;
                progressVideos = (int) ((((lctotalSizeLongVideos * 100L) / totalSizeLong)));
            }
            return totalSizeLongVideos;
        }

        @Override
        protected void onPostExecute(Long result)
        {
            Logcat.e(tag, "getVideosMediaSize result: " + result);
            super.onPostExecute(result);
        }
    }

    /**
     * Sizes the audio files and, in onPostExecute, completes the whole screen setup. As the last
     * of the three tasks to run, it sees all three totals.
     */
    private class getAudiosMediaSize extends AsyncTask<String, Integer, Long>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(String... params)
        {
            arrayAudios = new ArrayList<>();
            arrayAudios = Utility.getMediaFiles(Global.AUDIO);
            Collections.sort(arrayAudios, new Comparator<MediaFile>() {
                @Override
                public int compare(MediaFile mediaFile, MediaFile mediaFile2) {
                    return mediaFile.getDate().compareTo(mediaFile2.getDate());
                }
            });

            totalSizeLongAudios = Utility.getMediaSize(Global.AUDIO, AutomaticSpaceManNewActivity.this);

            if (IS_DEACTIVATE)
            {
                lctotalSizeLongAudios = totalSizeLongAudios;
                progressAudios = (int) ((((lctotalSizeLongAudios * 100L) / totalSizeLong)));
            }
            return totalSizeLongAudios;
        }

        @Override
        protected void onPostExecute(Long result)
        {
            Logcat.e(tag, "getAudiosMediaSize result: " + result);

            if (result != null)
            {
                // Outside deactivation, the saved limits and positions are loaded; any saved
                // nonzero position locks the seekbars and sets flag to 1.
                if(!IS_DEACTIVATE)
                {
                    lctotalSizeLongImages = PreferenceData.getLongPref("maximumimages", AutomaticSpaceManNewActivity.this);
                    lctotalSizeLongVideos = PreferenceData.getLongPref("maximumvideos", AutomaticSpaceManNewActivity.this);
                    lctotalSizeLongAudios = PreferenceData.getLongPref("maximumaudios", AutomaticSpaceManNewActivity.this);
                    Logcat.e(tag, "Get Save Long Details Images : " + lctotalSizeLongImages + " Videos :" + lctotalSizeLongVideos + " Audios : " + lctotalSizeLongAudios);

                    progressImages = PreferenceData.getIntPref("progressPercentageImagesAuto", AutomaticSpaceManNewActivity.this);
                    progressVideos = PreferenceData.getIntPref("progressPercentageVideosAuto", AutomaticSpaceManNewActivity.this);
                    progressAudios = PreferenceData.getIntPref("progressPercentageAudiosAuto", AutomaticSpaceManNewActivity.this);

                    Logcat.e(tag, "Get Save Details Images : " + progressImages + " Videos :" + progressVideos + " Audios : " + progressAudios);

                    if (progressImages > 0 || progressVideos > 0 || progressAudios > 0)
                    {
                        disable_allseeker();
                        flag = 1;
                    }

                    if (maxImagesSizeLong > 0)
                    {
                        maxsizetextImages.setText(getString(R.string.remaining_free_space) + " " + Formatter.formatFileSize(AutomaticSpaceManNewActivity.this, maxImagesSizeLong));
                        maxImagesSize = Formatter.formatFileSize(AutomaticSpaceManNewActivity.this, freeSpaceLong-maxImagesSizeLong);
                        freesizetextImages.setText(maxImagesSize);
                    }
                    else
                    {
                        maxImagesSize = Formatter.formatFileSize(AutomaticSpaceManNewActivity.this, 0);
                        freesizetextImages.setText(maxImagesSize);
                    }

                    if (maxVideosSizeLong > 0)
                    {
                        maxVideosSize = Formatter.formatFileSize(AutomaticSpaceManNewActivity.this, (maxImagesSizeLong-maxVideosSizeLong));
                        freesizetextVideos.setText(maxVideosSize);
                        maxsizetextVideos.setText(getString(R.string.remaining_free_space) + " " + Formatter.formatFileSize(AutomaticSpaceManNewActivity.this, maxVideosSizeLong));
                    }
                    else
                    {
                        maxVideosSize = Formatter.formatFileSize(AutomaticSpaceManNewActivity.this, 0);
                        freesizetextVideos.setText(maxVideosSize);
                    }

                    if (maxAudiosSizeLong > 0)
                    {
                        maxAudiosSize = Formatter.formatFileSize(AutomaticSpaceManNewActivity.this, (maxVideosSizeLong-maxAudiosSizeLong));
                        freesizetextAudios.setText(maxAudiosSize);
                        maxsizetextAudios.setText(getString(R.string.remaining_free_space) + " " + Formatter.formatFileSize(AutomaticSpaceManNewActivity.this, maxAudiosSizeLong));
                    }
                    else
                    {
                        maxAudiosSize = Formatter.formatFileSize(AutomaticSpaceManNewActivity.this, 0);
                        freesizetextAudios.setText(maxAudiosSize);
                    }
                }

                // One seekbar step is one percent of the total storage
                OneProgressValue = totalSizeLong / 100;

                // A type with no saved position defaults its limit to its present size. If the new
                // position differs from the bar's current value, setProgress reaches the listener
                // while existFlag is still 0, and setimagesseekbar then sets the limit to that
                // position times OneProgressValue: 5,000,000,000 bytes at step 640,000,000 become
                // 7 steps, 4,480,000,000 bytes.
                if (progressImages == 0)
                {
                    lctotalSizeLongImages = totalSizeLongImages;
                    progressImages = (int) ((((lctotalSizeLongImages * 100L) / totalSizeLong)));
                    sbImagesManual.setProgress(progressImages);
                    // Under one step the bar stays at 0, so the label is filled here from the
                    // exact byte size.
                    if (progressImages == 0)
                    {
                        if(IS_DEACTIVATE)
                        {
                            lctotalSizeLongImages = totalSizeLongImages;
                        }
                        maxImagesSize = Formatter.formatFileSize(AutomaticSpaceManNewActivity.this, lctotalSizeLongImages);
                        freesizetextImages.setText(maxImagesSize);
                        maxsizetextImages.setText(getString(R.string.remaining_free_space) + " " + Formatter.formatFileSize(AutomaticSpaceManNewActivity.this, maxImagesSizeLong));
                        usedsizeimagevideos = lctotalSizeLongImages + lctotalSizeLongVideos;
                        usedSizeimageaudio = lctotalSizeLongImages + lctotalSizeLongAudios;
                        usedsizeaudioapksvideos = lctotalSizeLongVideos + lctotalSizeLongAudios;
                    }
                }
                else
                {
                    sbImagesManual.setProgress(progressImages);
                }

                // Same default for videos; a saved nonzero position is restored onto the bar as it
                // is.
                if (progressVideos == 0)
                {
                    lctotalSizeLongVideos = totalSizeLongVideos;
                    progressVideos = (int) ((((lctotalSizeLongVideos * 100L) / totalSizeLong)));
                    sbVideosManual.setProgress(progressVideos);
                    if (progressVideos == 0)
                    {
                        if(IS_DEACTIVATE)
                        {
                            lctotalSizeLongVideos = totalSizeLongVideos;
                        }
                        maxVideosSize = Formatter.formatFileSize(AutomaticSpaceManNewActivity.this, lctotalSizeLongVideos);
                        freesizetextVideos.setText(maxVideosSize);
                        maxsizetextVideos.setText(getString(R.string.remaining_free_space) + " " + Formatter.formatFileSize(AutomaticSpaceManNewActivity.this, maxVideosSizeLong));

                        usedsizevideoaudios = lctotalSizeLongVideos + lctotalSizeLongAudios;
                        usedsizevideoimages = lctotalSizeLongVideos + lctotalSizeLongImages;
                        usedsizeaudioapksimage = lctotalSizeLongAudios + lctotalSizeLongImages;
                    }
                }
                else
                {
                    sbVideosManual.setProgress(progressVideos);
                }

                // Same default for audios; this is the last type set before the remaining space is
                // derived.
                if (progressAudios == 0)
                {
                    lctotalSizeLongAudios = totalSizeLongAudios;
                    progressAudios = (int) ((((lctotalSizeLongAudios * 100L) / totalSizeLong)));
                    sbAudiosManual.setProgress(progressAudios);
                    if (progressAudios == 0)
                    {
                        if(IS_DEACTIVATE)
                        {
                            lctotalSizeLongAudios = totalSizeLongAudios;
                        }
                        maxAudiosSize = Formatter.formatFileSize(AutomaticSpaceManNewActivity.this, lctotalSizeLongAudios);
                        freesizetextAudios.setText(maxAudiosSize);
                        maxsizetextAudios.setText(getString(R.string.remaining_free_space) + " " + Formatter.formatFileSize(AutomaticSpaceManNewActivity.this, maxAudiosSizeLong));

                        usedsizeaudioimage = lctotalSizeLongImages + lctotalSizeLongAudios;
                        usedsizeaudiovideo = lctotalSizeLongVideos + lctotalSizeLongAudios;
                        usedsizeapksimagesvideos = lctotalSizeLongImages + lctotalSizeLongVideos;
                    }
                }
                else
                {
                    sbAudiosManual.setProgress(progressAudios);
                }

                // From here on, seekbar changes are measured against the free space.
                existFlag = 1;

                // Example: used 44,000,000,000 with limits of 7,000,000,000, 10,000,000,000 and
                // 1,000,000,000 gives othersSize 26,000,000,000, and the remaining space then
                // works out to totalSizeLong minus usedSize, the free space.
                othersSize = usedSize - (lctotalSizeLongVideos + lctotalSizeLongImages + lctotalSizeLongAudios);
                Logcat.e(tag, "othersSize Size SIZE : " + Formatter.formatFileSize(AutomaticSpaceManNewActivity.this, othersSize) + "Bytes : " + othersSize);

                TotalRemainingSizeLong = totalSizeLong - (lctotalSizeLongVideos + lctotalSizeLongImages + lctotalSizeLongAudios + othersSize);
                FreeRemainingSize.setText(getString(R.string.remaining_free_space) + " : " + Formatter.formatFileSize(AutomaticSpaceManNewActivity.this, TotalRemainingSizeLong));

                Logcat.e(tag, "Existing Details Images : " + lctotalSizeLongImages + " Videos :" + lctotalSizeLongVideos + " Audios : " + lctotalSizeLongAudios);

                setInternalStorageAfter();
                // The move flags were set by the setProgress calls above; clearing them here means
                // only later user moves count in runAutoCheck.
                IS_DEACTIVATE =false;
                IS_MOVE_IMG_SEEKER = false;
                IS_MOVE_VIDEO_SEEKER = false;
                IS_MOVE_AUDIO_SEEKER = false;
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Walks arrayMedia from the front, collecting files until their measured size reaches
     * sizeToMove. It then checks the stored plus new size against the cap, and either asks
     * to move the selection or turns automatic mode off.
     */
    private void selectAndUpload(long sizeToMove, ArrayList<MediaFile> arrayMedia, String typeName, int notificationId)
    {
        if (arrayMedia != null)
        {
            arrayMediaToUpload = new ArrayList<>();
            ArrayList<MediaFile> fileToSaveAsPrivate = new ArrayList<>();

            File modifiedFile;
            long selectedSize = 0;
            // The check comes before each add, so the file that crosses sizeToMove is still
            // included and the selection can exceed it. Example: sizeToMove 4,000,000,000 and
            // files of 1,500,000,000, 2,000,000,000, 1,000,000,000 and 3,000,000,000 select the
            // first three, 4,500,000,000 bytes.
            for (int i = 0; i < arrayMedia.size(); i++)
            {
                if (selectedSize < sizeToMove)
                {
                    modifiedFile = new File(arrayMedia.get(i).getPath());
                    // A file missing on disk is still selected, but it adds 0 bytes.
                    if (modifiedFile.exists())
                    {
                        selectedSize = selectedSize + modifiedFile.length();
                    }
                    arrayMediaToUpload.add(arrayMedia.get(i));

                    // Only files not yet recorded in the database are added to the cap check; the
                    // recorded ones are already part of totalSaves.
                    if (!DatabaseFunctionsSM.isFileAlreadySaved(arrayMedia.get(i).getName()))
                    {
                        fileToSaveAsPrivate.add(arrayMedia.get(i));
                    }
                }
                else
                {
                    break;
                }
            }

            // totalSaves is the size of everything already recorded; with no records it stays 0.
            ArrayList<MediaFile> saveFiles = DatabaseFunctionsSM.getAllMedia();
            long totalSaves = 0;
            if (saveFiles != null && saveFiles.size() > 0)
            {
                totalSaves = MediaFile.getTotalFileSizeLong(saveFiles);
            }

            long selectFileSize = MediaFile.getTotalFileSize(fileToSaveAsPrivate);
            totalSize = totalSaves + selectFileSize;


            if (Utility.isUserPremium(AutomaticSpaceManNewActivity.this)) {
                limit_upload = 2000000000000L;

            } else {
                limit_upload = 2000000000000L;

            }
            Logcat.e(tag, "selectand upload  totalSize : " + totalSize + ":upload :" + limit_upload);
            Logcat.e(tag, "arraymediasize :" + arrayMediaToUpload.size());

            // At or under the cap, a non-cancelable dialog states the file count and their
            // measured size; an empty selection shows nothing.
            if (totalSize <= limit_upload)
            {
                if(arrayMediaToUpload.size() != 0)
                {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.app_name));
                    builder.setMessage(getString(R.string.exceeded_limit) + " " + typeName
                            + "\n" + arrayMediaToUpload.size() + " " + typeName
                            + "(" + Formatter.formatFileSize(AutomaticSpaceManNewActivity.this, selectedSize) + ") "
                            + getString(R.string.should_move));
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.move_files), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                            // The move starts only if Utility.checkNetworkConnectivity passes. The
                            // selected list is handed to a new Uploadobj with this activity as
                            // listener, whose callbacks clear the move flags.
                            if (Utility.checkNetworkConnectivity(AutomaticSpaceManNewActivity.this, getString(R.string.upload_files)))
                            {
                                new Uploadobj(mOnAWSFinished,AutomaticSpaceManNewActivity.this, arrayMediaToUpload, Global.MOVE_TO_CLOUD);
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.not_now), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    android.app.AlertDialog alert = builder.create();
                    alert.show();
                }
            }
            else
            {
                // Over the cap, active premium users get a toast, inactive premium users an alert
                // and others the premium dialog. In every case automatic mode is turned off and
                // the saved limits are cleared.
                if (Utility.isUserPremium(this)) {
                    if(Utility.isActiveUser) {
                        Toast.makeText(this, getString(R.string.total_size_limit_crossed), Toast.LENGTH_LONG).show();
                    }else {
                        Utility.alert(this, "", getString(R.string.lookup_fail_msg_new));
                    }

                } else {
                    showPremiumDialog();
                }
                activeAuto = false;
                PreferenceData.setBooleanPref("fileObserver", this, false);
                stopService(new Intent(this, FileObserverService.class));

                PreferenceData.setIntPref("progressPercentageImagesAuto", this, 0);
                PreferenceData.setIntPref("progressPercentageVideosAuto", this, 0);
                PreferenceData.setIntPref("progressPercentageAudiosAuto", this, 0);
                PreferenceData.setIntPref("progressPercentageApksAuto", this, 0);

                PreferenceData.setLongPref("maximumimages", this, 0);
                PreferenceData.setLongPref("maximumvideos", this, 0);
                PreferenceData.setLongPref("maximumaudios", this, 0);
                PreferenceData.setLongPref("maximumapks", this, 0);

                applybtn.setText(R.string.automativ_applybutton);
                enable_allseeker();
            }
        }
    }

    /**
     * Same selection and cap check as selectAndUpload, keeping its picks in
     * arrayMediaToUploadVideo for the Move handler.
     */
    private void selectAndUploadVideo(long sizeToMove, ArrayList<MediaFile> arrayMedia, String typeName, int notificationId)
    {
        if (arrayMedia != null)
        {
            arrayMediaToUploadVideo = new ArrayList<>();
            ArrayList<MediaFile> fileToSaveAsPrivate = new ArrayList<>();

            File modifiedFile;
            long selectedSize = 0;
            for (int i = 0; i < arrayMedia.size(); i++)
            {
                if (selectedSize < sizeToMove)
                {
                    modifiedFile = new File(arrayMedia.get(i).getPath());
                    if (modifiedFile.exists()) {
                        selectedSize = selectedSize + modifiedFile.length();
                    }
                    arrayMediaToUploadVideo.add(arrayMedia.get(i));
                    if (!DatabaseFunctionsSM.isFileAlreadySaved(arrayMedia.get(i).getName()))
                    {
                        fileToSaveAsPrivate.add(arrayMedia.get(i));
                    }
                }
                else
                {
                    break;
                }
            }

            ArrayList<MediaFile> saveFiles = DatabaseFunctionsSM.getAllMedia();
            long totalSaves = 0;
            if (saveFiles != null && saveFiles.size() > 0)
            {
                totalSaves = MediaFile.getTotalFileSizeLong(saveFiles);
            }

            long selectFileSize = MediaFile.getTotalFileSize(fileToSaveAsPrivate);
            totalSize = totalSaves + selectFileSize;

            if (Utility.isUserPremium(AutomaticSpaceManNewActivity.this)) {
                limit_upload = 2000000000000L;
            } else {
                limit_upload = 2000000000000L;
            }

            Logcat.e(tag, "selectvideo totalSize : " + totalSize + ":upload :" + limit_upload);
            Logcat.e(tag, "array media "+arrayMediaToUploadVideo.size());
            // Example: 1,000,000,000 bytes already recorded plus 2,500,000,000 newly selected
            // gives totalSize 3,500,000,000, compared with limit_upload.
            if (totalSize <= limit_upload)
            {
                if(arrayMediaToUploadVideo.size() != 0)
                {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.app_name));
                    builder.setMessage(getString(R.string.exceeded_limit) + " " + typeName
                            + "\n" + arrayMediaToUploadVideo.size() + " " + typeName
                            + "(" + Formatter.formatFileSize(AutomaticSpaceManNewActivity.this, selectedSize) + ") "
                            + getString(R.string.should_move));
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.move_files), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if (Utility.checkNetworkConnectivity(AutomaticSpaceManNewActivity.this, getString(R.string.upload_files)))
                            {
                                ArrayList<String> selectedVideos = new ArrayList<>();
                                if (arrayMediaToUploadVideo != null && arrayMediaToUploadVideo.size() > 0)
                                {
                                    Logcat.e(tag, "file size :" + arrayMediaToUploadVideo.size());
                                    for (int i = 0; i < arrayMediaToUploadVideo.size(); i++)
                                    {
                                        Logcat.e(tag, "name :" + arrayMediaToUploadVideo.get(i).getName());
                                        selectedVideos.add(arrayMediaToUploadVideo.get(i).getName());
                                    }

                                }
                                new Uploadobj(mOnAWSFinished,AutomaticSpaceManNewActivity.this, arrayMediaToUploadVideo, Global.MOVE_TO_CLOUD);
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.not_now), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    android.app.AlertDialog alert = builder.create();
                    alert.show();
                }
            }
            else
            {
                if (Utility.isUserPremium(this)) {
                    if(Utility.isActiveUser) {
                        Toast.makeText(this, getString(R.string.total_size_limit_crossed), Toast.LENGTH_LONG).show();
                    }
                    else {
                        Utility.alert(this, "", getString(R.string.lookup_fail_msg_new));
                    }

                } else {
                    showPremiumDialog();
                }

                activeAuto = false;
                PreferenceData.setBooleanPref("fileObserver", this, false);
                stopService(new Intent(this, FileObserverService.class));

                PreferenceData.setIntPref("progressPercentageImagesAuto", this, 0);
                PreferenceData.setIntPref("progressPercentageVideosAuto", this, 0);
                PreferenceData.setIntPref("progressPercentageAudiosAuto", this, 0);
                PreferenceData.setIntPref("progressPercentageApksAuto", this, 0);

                PreferenceData.setLongPref("maximumimages", this, 0);
                PreferenceData.setLongPref("maximumvideos", this, 0);
                PreferenceData.setLongPref("maximumaudios", this, 0);
                PreferenceData.setLongPref("maximumapks", this, 0);

                applybtn.setText(R.string.automativ_applybutton);
                enable_allseeker();
            }
        }
    }

    /**
     * Audio version of the same selection; the Move handler reads arrayMediaToUploadAudio, which
     * stays as built here until the next call replaces it.
     */
    private void selectAndUploadAudio(long sizeToMove, ArrayList<MediaFile> arrayMedia, String typeName, int notificationId)
    {
        if (arrayMedia != null)
        {
            arrayMediaToUploadAudio = new ArrayList<>();
            ArrayList<MediaFile> fileToSaveAsPrivate = new ArrayList<>();

            File modifiedFile;
            long selectedSize = 0;
            for (int i = 0; i < arrayMedia.size(); i++)
            {
                if (selectedSize < sizeToMove)
                {
                    modifiedFile = new File(arrayMedia.get(i).getPath());
                    if (modifiedFile.exists())
                    {
                        selectedSize = selectedSize + modifiedFile.length();
                    }
                    arrayMediaToUploadAudio.add(arrayMedia.get(i));

                    if (!DatabaseFunctionsSM.isFileAlreadySaved(arrayMedia.get(i).getName()))
                    {
                        fileToSaveAsPrivate.add(arrayMedia.get(i));
                    }
                }
                else
                {
                    break;
                }
            }

            ArrayList<MediaFile> saveFiles = DatabaseFunctionsSM.getAllMedia();
            long totalSaves = 0;
            if (saveFiles != null && saveFiles.size() > 0)
            {
                totalSaves = MediaFile.getTotalFileSizeLong(saveFiles);
            }

            long selectFileSize = MediaFile.getTotalFileSize(fileToSaveAsPrivate);
            totalSize = totalSaves + selectFileSize;

            if (Utility.isUserPremium(AutomaticSpaceManNewActivity.this)) {
                limit_upload = 2000000000000L;
            } else {
                limit_upload = 2000000000000L;
            }

            Logcat.e(tag, "selectaudio totalSize : " + totalSize + ":upload :" + limit_upload);

            if (totalSize <= limit_upload)
            {
                if(arrayMediaToUploadAudio.size() != 0)
                {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.app_name));
                    builder.setMessage(getString(R.string.exceeded_limit) + " " + typeName
                            + "\n" + arrayMediaToUploadAudio.size() + " " + typeName
                            + "(" + Formatter.formatFileSize(AutomaticSpaceManNewActivity.this, selectedSize) + ") "
                            + getString(R.string.should_move));
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.move_files), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if (Utility.checkNetworkConnectivity(AutomaticSpaceManNewActivity.this, getString(R.string.upload_files)))
                            {
                                new Uploadobj(mOnAWSFinished,AutomaticSpaceManNewActivity.this, arrayMediaToUploadAudio, Global.MOVE_TO_CLOUD);
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.not_now), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    android.app.AlertDialog alert = builder.create();
                    alert.show();
                }
            }
            else
            {
                if (Utility.isUserPremium(this)) {
                    if(Utility.isActiveUser) {
                        Toast.makeText(this, getString(R.string.total_size_limit_crossed), Toast.LENGTH_LONG).show();
                    }
                    else {
                        Utility.alert(this, "", getString(R.string.lookup_fail_msg_new));
                    }

                } else {
                    showPremiumDialog();
                }

                // The same reset as on deactivation, without reloading the sizes.
                activeAuto = false;
                PreferenceData.setBooleanPref("fileObserver", this, false);
                stopService(new Intent(this, FileObserverService.class));

                PreferenceData.setIntPref("progressPercentageImagesAuto", this, 0);
                PreferenceData.setIntPref("progressPercentageVideosAuto", this, 0);
                PreferenceData.setIntPref("progressPercentageAudiosAuto", this, 0);
                PreferenceData.setIntPref("progressPercentageApksAuto", this, 0);

                PreferenceData.setLongPref("maximumimages", this, 0);
                PreferenceData.setLongPref("maximumvideos", this, 0);
                PreferenceData.setLongPref("maximumaudios", this, 0);
                PreferenceData.setLongPref("maximumapks", this, 0);

                applybtn.setText(R.string.automativ_applybutton);
                enable_allseeker();
            }
        }
    }

    /**
     * Posts a progress notification at 0 of 100. On Android O and later it first creates a
     * channel, and tapping the notification sends a broadcast to AlarmReceiver with DATA_TYPE 1;
     * before O, tapping opens this activity.
     */
    private void setNotification(int notificationId)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            Logcat.e(tag, "sendNotification    O");
            // On this path the channel id and the notification id are both NOTIFICATION_ID, so the
            // notificationId argument is only used below O.
            String NOTIFICATION_CHANNEL_ID = String.valueOf(NOTIFICATION_ID);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "YOUR_CHANNEL_NAME", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");

            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationChannel.setShowBadge(true);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mNotifyManager.createNotificationChannel(notificationChannel);

            mBuilder = new NotificationCompat.Builder(AutomaticSpaceManNewActivity.this);
            Intent intent = new Intent(this, AlarmReceiver.class);
            intent.putExtra("DATA_TYPE", 1);
            // FLAG_UPDATE_CURRENT keeps one PendingIntent for request code 0 and refreshes its
            // extras.
            contentIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentTitle(getString(R.string.move_file_notif))
                    .setContentText(getString(R.string.moving_file_progress))
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.iclancher72)
                    .setChannelId(String.valueOf(NOTIFICATION_ID));

            mBuilder.setProgress(100, 0, false);
            // Issues the notification
            mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
        else
        {
            Intent notifIntent = new Intent(this, AutomaticSpaceManNewActivity.class);
            contentIntent = PendingIntent.getActivity(this, 0, notifIntent, 0);

            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            mBuilder = new NotificationCompat.Builder(AutomaticSpaceManNewActivity.this);
            mBuilder.setContentTitle(getString(R.string.move_file_notif))
                    .setContentText(getString(R.string.moving_file_progress))
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.iclancher72);

            mBuilder.setProgress(100, 0, false);
            // Issues the notification
            mNotifyManager.notify(notificationId, mBuilder.build());
        }
    }

    /**
     * Turns automatic mode off and clears the saved limits first, then offers the upgrade. Any
     * exception raised while doing so is caught and ignored.
     */
    private void showPremiumDialog()
    {
        try
        {
            activeAuto = false;
            PreferenceData.setBooleanPref("fileObserver", this, false);
            stopService(new Intent(this, FileObserverService.class));

            PreferenceData.setIntPref("progressPercentageImagesAuto", this, 0);
            PreferenceData.setIntPref("progressPercentageVideosAuto", this, 0);
            PreferenceData.setIntPref("progressPercentageAudiosAuto", this, 0);
            PreferenceData.setIntPref("progressPercentageApksAuto", this, 0);

            PreferenceData.setLongPref("maximumimages", this, 0);
            PreferenceData.setLongPref("maximumvideos", this, 0);
            PreferenceData.setLongPref("maximumaudios", this, 0);
            PreferenceData.setLongPref("maximumapks", this, 0);

            applybtn.setText(R.string.automativ_applybutton);
            enable_allseeker();

            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(AutomaticSpaceManNewActivity.this);
            builder.setMessage(getString(R.string.total_size_limit_crossed) + "\n" + getString(R.string.upgrade_account));
            // A null listener on Cancel just closes the dialog.
            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.setPositiveButton(getString(R.string.upgrade), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    if(Utility.isOpenPageFlow(AutomaticSpaceManNewActivity.this))
                    {
                        Utility.OpenInExternalBrowser(AutomaticSpaceManNewActivity.this);
                    }
                    else
                    {
                        Intent premiumIntent = new Intent(AutomaticSpaceManNewActivity.this, PremiumActivity.class);
                        startActivity(premiumIntent);
                    }
                }
            });
            builder.show();

        }
        catch (Exception e)
        {
        }
    }

    /**
     * On OK it opens CloudSignupSMActivity with tab_type "0"; after a sign-out it passes
     * disableSignup as true, otherwise cloud as true.
     */
    void alertForSignIn(String alertMsg)
    {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(alertMsg);
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                if (PreferenceData.getBooleanPref("sign_out", AutomaticSpaceManNewActivity.this))
                {
                    Intent intent = new Intent(AutomaticSpaceManNewActivity.this, CloudSignupSMActivity.class);
                    intent.putExtra("tab_type", "0");
                    intent.putExtra("disableSignup", true);
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(AutomaticSpaceManNewActivity.this, CloudSignupSMActivity.class);
                    intent.putExtra("tab_type", "0");
                    intent.putExtra("cloud", true);
                    startActivity(intent);
                }
            }
        });
        Logcat.d(tag, "Showing alert dialog: " + alertMsg);
        builder.create().show();
    }

    /**
     * The upload, download and delete callbacks each clear all three move flags, so the next apply
     * offers moves only for bars moved again.
     */
    @Override
    public void uploadFinished(ArrayList<MediaFile> arrayMediaToUpload, int type) {

        IS_MOVE_IMG_SEEKER = false;
        IS_MOVE_VIDEO_SEEKER = false;
        IS_MOVE_AUDIO_SEEKER = false;

    }

    @Override
    public void downloadFinished(ArrayList<MediaFile> arrayMediaToDownload, int type)
    {
        IS_MOVE_IMG_SEEKER = false;
        IS_MOVE_VIDEO_SEEKER = false;
        IS_MOVE_AUDIO_SEEKER = false;
    }

    @Override
    public void deleteFinish(boolean status)
    {
        IS_MOVE_IMG_SEEKER = false;
        IS_MOVE_VIDEO_SEEKER = false;
        IS_MOVE_AUDIO_SEEKER = false;
    }

    /**
     * Same routing as the premium dialog's upgrade button: the external page or PremiumActivity.
     */
    @Override
    public void clickOnUpgradeToPremium() {
        if(Utility.isOpenPageFlow(this))
        {
            Utility.OpenInExternalBrowser(this);
        }
        else
        {
            Intent intent = new Intent(this, PremiumActivity.class);
            startActivity(intent);
        }
    }


    /**
     * Applies the saved language to this activity's resources, through setLocale from API 17 and
     * through the public locale field before that. Any exception leaves the current locale in
     * place.
     */
    private void setLocale()
    {
        try
        {
            String setLang = PreferenceData.getStringPref("language", this);
            Locale locale = new Locale(setLang);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                conf.setLocale(locale);
            }
            else
            {
                conf.locale = locale;
            }
            res.updateConfiguration(conf, dm);
        } catch (Exception e) {
        }
    }
    /**
     * Searches the running services that ActivityManager reports for one whose class name matches
     * serviceClass, and logs whether it was found.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i ("isMyServiceRunning?", true+"");
                return true;
            }
        }
        Log.i ("isMyServiceRunning?", false+"");
        return false;
    }

}
