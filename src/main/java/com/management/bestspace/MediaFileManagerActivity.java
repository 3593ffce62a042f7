/*
 * Shows one storage source's images, videos and audio in three tabs and lets the user select,
 * sort, upload, delete and restore them. The tab lists live in static fields of the three
 * fragments, and the pending selection lives in the static mediaFilesToUpload. Bottom sheets, menu
 * handlers and background tasks all read and write these same shared lists. After each selection
 * change, updateTextSize rebuilds strTotalSize, and whether it holds the blank_size text picks the
 * normal bar or the editing bar through IS_MENU and onPrepareOptionsMenu. Cloud operations report
 * back through the OnAWSFinished callbacks, which clear the selection and the slider percentages
 * kept in preferences.
 */
package com.management.bestspace;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.management.bestspace.amazon.Constants;
import com.management.bestspace.amazon.MainS3;
import com.management.bestspace.amazon.services.DownloadFiles;
import com.management.bestspace.amazon.services.UploadFiles;
import com.management.bestspace.database.DatabaseFunctionsSM;
import com.management.bestspace.interfaces.OnAWSFinished;
import com.management.bestspace.interfaces.RefreshMediaFragment;
import com.management.bestspace.interfaces.RefreshMediaFragmentAudio;
import com.management.bestspace.interfaces.RefreshMediaFragmentVideo;
import com.management.bestspace.interfaces.UpgradeToPremium;
import com.management.bestspace.interfaces.notifycustomactionbar;
import com.management.bestspace.receivers.AlarmReceiver;
import com.management.bestspace.services.MyCloudService;
import com.management.bestspace.sm_fragments.AudiosFragment;
import com.management.bestspace.sm_fragments.CloudStorageFragment;
import com.management.bestspace.sm_fragments.ImagesFragment;
import com.management.bestspace.sm_fragments.LocalStorageFragment;
import com.management.bestspace.sm_fragments.SdcardStorageFragment;
import com.management.bestspace.sm_fragments.VideosFragment;
import com.management.bestspace.sm_objects.FileFromAPI;
import com.management.bestspace.sm_objects.Global;
import com.management.bestspace.sm_objects.MediaFile;
import com.management.bestspace.sm_objects.PreferenceData;
import com.management.bestspace.sm_objects.Uploadobj;
import com.management.bestspace.utilities.JSONParser2;
import com.management.bestspace.utilities.Logcat;
import com.management.bestspace.utilities.Utility;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Implements OnAWSFinished to receive upload, download and delete results, notifycustomactionbar
 * so the tab fragments can ask for bar and menu updates, and UpgradeToPremium for the upgrade
 * action. onCreate hands this instance out through notifyActionbar, sUpgradeToPremium and
 * mOnAWSFinished before the fragments are created.
 */
public class MediaFileManagerActivity extends AppCompatActivity
        implements OnAWSFinished, notifycustomactionbar, UpgradeToPremium {

    private static final String tag = "MediaFileManagerActivity";
    /**
     * Raised in onPause when nothing is pending and no file is being viewed. onResume consumes it:
     * it clears the sliders and starts a rescan, so the lists reflect changes made while the
     * activity was in the background.
     */
    public static boolean IS_PAUSE = false;
    /**
     * Static so the static updateTextSize can retitle the bar. It is assigned in onCreate, so it
     * holds null until the first instance has been created.
     */
    private static ActionBar mActionBar;
    private static TabLayout tabLayout;
    /**
     * Is_SELECT_TOUCH records that a slider in the selection sheet was moved, and the IS_SELECT_*
     * flags record which media type's slider moved. The select button applies a type's budget only
     * when its flag is set. IS_MENU picks the menu layout in onPrepareOptionsMenu, and that method
     * also copies it into Global.IS_EDITING_ENABLED.
     */
    public static boolean Is_SELECT_TOUCH = false, IS_SELECT_IMAGE = false, IS_MENU = false;
    public static boolean IS_SELECT_VIDEO = false;
    public static boolean IS_SELECT_AUDIO = false;
    /**
     * When true at onPause, the pause counts as opening a file. The flag is reset there and no
     * rescan is scheduled for onResume.
     */
    public static boolean IS_VIEW_FILE = false;
    /**
     * Pending selection for all three types together, told apart by getMediaType: 0 images, 1
     * videos, 2 audio. It is handed to Uploadobj for uploads and local deletes. uploadFinished and
     * ScanTask assign a fresh list to it, so any holder of the old reference does not see later
     * changes.
     */
    public static ArrayList<MediaFile> mediaFilesToUpload = new ArrayList<>();
    public static UpgradeToPremium sUpgradeToPremium;
    /**
     * Last text built by calculateUploadFilesSizeWithoutType: a file count plus a formatted size
     * for one tab's type. Callers treat a value that contains the blank_size string as "nothing
     * selected on this tab" and choose the bar and menu from that test.
     */
    static String strTotalSize = "";
    /**
     * Static, so it keeps its value across instances of this activity until one of the title
     * resets writes it again.
     */
    static int storageSource = 0;
    /**
     * Byte total of the selected files of the type last passed to
     * calculateUploadFilesSizeWithoutType, zeroed at the start of every call. The upload sheet
     * compares this value with limit_upload, so the check covers the current tab's type rather
     * than the whole pending list.
     */
    public static long generaltotalsize;
    ViewPagerAdapter adapter;
    AlertDialog alertDialog;
    AlertDialog mProgressDialog;
    notifycustomactionbar notifyActionbar;
    int DeleteCount = 0;

    /**
     * Positions in the inflated options menu, used with getItem. They must stay in the order
     * delete, upload/restore, sort, select, select all, because the else branch of
     * onPrepareOptionsMenu reaches the same items by id.
     */
    public static final int MENU_DELETE = 0;
    public static final int MENU_RESTORE = 1;
    public static final int MENU_SORTBY = 2;
    public static final int MENU_SELECT = 3;
    public static final int MENU_SELECTALL = 4;
    /**
     * Serves as the notification id and, turned into a string, as the channel id on Android O and
     * later. Posting again with the same id replaces the restore notification instead of adding
     * one.
     */
    public static final int NOTIFICATION_ID = 1019;
    /**
     * Static hooks that, when set, let this activity ask each tab to update its empty-list view
     * after a delete, a rescan or a cloud listing. Every use checks for null first.
     */
    public static RefreshMediaFragment refreshMediaFragment;
    public static RefreshMediaFragmentVideo refreshMediaFragmentVideo;
    public static RefreshMediaFragmentAudio refreshMediaFragmentAudio;
    /**
     * After onCreate exactly one of these six flags is true: each sort click clears all of them
     * through changeStatusofSortbtn(false) and then sets its own. initSortSheetview reads them to
     * highlight the current order when the sheet opens again.
     */
    private boolean iSortdescby_name, isSortascby_name, iSortdescby_date, isSortascby_date,
            iSortdescby_size, isSortascby_size, isfrom_cloudstorage;
    /**
     * Views of the most recently opened sort sheet. The sort handlers and changeStatusofSortbtn
     * reach them through these fields, so they point at whichever sheet was bound last.
     */
    private TextView sortnametitle, sortdatetitle, sortsizetitle, maxsizetextImages, maxsizetextVideos,
            maxsizetextAudios;
    private ImageView sortdescby_name, sortascby_name, sortdescby_date, sortascby_date,
            sortdescby_size, sortascby_size;
    private Menu mMenu;
    public ViewPager viewPager;
    private LinearLayout movetocloud_relativ, copytocloud_relativ;
    /**
     * freeSizeLong* hold the byte budget chosen per type with the sliders, a percentage of
     * totalSizeLong*. totalSizeLong* hold the byte sum of each tab's list and act as the 100%
     * value. limit_upload is the ceiling that the upload sheet compares generaltotalsize against.
     */
    private long freeSizeLongImages, freeSizeLongVideos, freeSizeLongAudios, totalSizeLongImages,
            totalSizeLongVideos, totalSizeLongAudios, limit_upload;
    private TextView freesizetextImages, freesizetextVideos, freesizetextAudios;
    /**
     * Formatted copies of the three budgets, shown under the sliders and rewritten on every slider
     * move.
     */
    private String freeSizeStringImages, freeSizeStringVideos, freeSizeStringAudios;

    /**
     * Rebound each time the selection sheet opens. The slider listeners and the select button
     * reach the current sheet's views through these fields.
     */
    private SeekBar sbImagesManual, sbVideosManual, sbAudiosManual;
    private Dialog mBottomSheetDialog;
    private Button SelectFilesbtn;
    /**
     * Per-type picks built by the choose*ToUpload methods. Each call starts a new list and merges
     * it into mediaFilesToUpload.
     */
    private ArrayList<MediaFile> arrayImagesToUpload, arrayVideosToUpload, arrayAudiosToUpload;
    //Progress of Seekbar
    private int progressImages = 0, progressVideos = 0, progressAudios = 0;

    /**
     * Static so code outside this activity can reach the manager and builder once setNotification
     * has created them. They stay null until the first restore posts its notification.
     */
    static public  NotificationManager mNotifyManager;
    static public NotificationCompat.Builder mBuilder;
    public static PendingIntent contentIntent;
    /**
     * Rebuilt by every deleteSelectedFiles call. Its size is the success count that DeleteFile
     * tasks wait for before showing the success toast and refreshing the empty views.
     */
    public static ArrayList<MediaFile> deletedItems;
    /**
     * Overwritten for each file in the delete loop. Every DeleteFile task keeps its own reference,
     * so after the loop this field holds only the last file.
     */
    private MediaFile fileToDeleteFromDB;
    private OnAWSFinished mOnAWSFinished;
    private MyCloudService myCloudService;
    /**
     * Intent naming MyCloudService's class. onDestroy passes it to stopService.
     */
    Intent mServiceIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so that the layout and every later getString resolve in the
        // language saved in preferences.
        setLocale();
        setContentView(R.layout.activity_medialfilemanager);

        // These assignments must come before setupViewPager, which passes notifyActionbar into
        // each fragment's newInstance.
        notifyActionbar = this;
        sUpgradeToPremium = this;
        try {
            mOnAWSFinished = this;
        } catch (Exception e) {}

        // The service object is built here only to obtain its class for mServiceIntent.
        myCloudService = new MyCloudService(MediaFileManagerActivity.this);
        mServiceIntent = new Intent(MediaFileManagerActivity.this, myCloudService.getClass());

        try {
            // getSupportActionBar can return null when the theme has no action bar. The catch lets
            // onCreate continue in that case.
            mActionBar = getSupportActionBar();
            mActionBar.setElevation(0);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Throwable ignored) {
        }

        // Date ordering is the default each time the activity opens. This matches
        // iSortdescby_date, which setDefaultvalue sets further down.
        Global.IS_OREDER_BYDATE=true;
        isfrom_cloudstorage = PreferenceData.getBooleanPref("fromcloudfrag", MediaFileManagerActivity.this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager rebuilds the tabs from the adapter's page titles, so the custom tab
        // views must be set after it. getTabAt(0) through getTabAt(2) rely on the adapter holding
        // exactly three fragments.
        tabLayout.setupWithViewPager(viewPager);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // One inflated layout supplies all three custom tab views, found by id within it.
        View view = inflater.inflate(R.layout.custom_tabmediashow, null, false);
        final LinearLayout tabOne = view.findViewById(R.id.ll);
        final LinearLayout tabTwo = view.findViewById(R.id.ll2);
        final LinearLayout tabThree = view.findViewById(R.id.ll3);

        tabLayout.getTabAt(0).setCustomView(tabOne);
        tabLayout.getTabAt(1).setCustomView(tabTwo);
        tabLayout.getTabAt(2).setCustomView(tabThree);

        getSupportActionBar().setElevation(0);
        // Picks the title and storageSource from the Global flags. Cloud wins when both cloud and
        // SD card flags are set, and local storage is the fallback.
        if (Global.IS_FROM_CLOUDSTORAGE) {
            mActionBar.setTitle(R.string.Mediafilemanager_cloudstprage);
            storageSource = 2;
        } else if (Global.IS_FROM_SDCARDSTORAGE) {
            mActionBar.setTitle(R.string.Mediafilemanager_sdcardstprage);
            storageSource = 1;
        } else {
            mActionBar.setTitle(R.string.Mediafilemanager_Name);
            storageSource = 0;
        }

        // PAGE_NUMBER arrives as a string extra. When it is absent the images tab opens; otherwise
        // it must parse as an int, which is used as a tab index from 0 to 2.
        String page_number = getIntent().getStringExtra("PAGE_NUMBER");
        int pageToSelect = page_number == null ? 0 : (Integer.parseInt(page_number));
        selectPage(pageToSelect);
        // updateTabSelection marks the custom view only for page 0. The listener added below is
        // not attached yet, so moving to another page here does not run onTabSelected.
        if (pageToSelect == 0)
            updateTabSelection(0);

        setDefaultvalue();

        // On every tab switch the bar is recomputed for the new tab's media type, because
        // strTotalSize counts only that type. An empty count gives the normal bar and menu; any
        // selection gives the editing bar with delete and upload/restore shown.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Logcat.e(tag, "Media onTabSelected: ");

                updateTextSize(MediaFileManagerActivity.this, tab.getPosition(),
                        MediaFileManagerActivity.this.getResources().getString(R.string.blank_size));
                if (strTotalSize.contains(MediaFileManagerActivity.this.getString(R.string.blank_size))) {
                    Logcat.e(tag, "Media onTabSelected: 0 file, 0 B");
                    actionBarCloseClickNew(tab.getPosition());
                    IS_MENU = false;
                    invalidateOptionsMenu();
                } else {
                    Logcat.e(tag, "Media onTabSelected: 0 file, 0 B else");
                    actionBarCloseClickNew1(tab.getPosition());
                    IS_MENU = true;
                    invalidateOptionsMenu();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Byte totals of each tab list, which serve as the 100% value of each selection slider.
        // Cloud lists use the cloud size variant. The same totals are computed again whenever the
        // selection sheet opens, because rescans replace the lists.
        if (Global.IS_FROM_CLOUDSTORAGE) {
            totalSizeLongAudios = MediaFile.getTotalFileSizeCloud(AudiosFragment.arrayAudios);
            totalSizeLongVideos = MediaFile.getTotalFileSizeCloud(VideosFragment.arrayVideos);
            totalSizeLongImages = MediaFile.getTotalFileSizeCloud(ImagesFragment.arrayIamges);
        } else {
            totalSizeLongAudios = MediaFile.getTotalFileSize(AudiosFragment.arrayAudios);
            totalSizeLongVideos = MediaFile.getTotalFileSize(VideosFragment.arrayVideos);
            totalSizeLongImages = MediaFile.getTotalFileSize(ImagesFragment.arrayIamges);
        }
    }

    /**
     * Shows a long toast only while UploadFiles reports a running upload; otherwise it does
     * nothing.
     */
    private static void stopAnimation(Context context) {
        if (UploadFiles.isRunning) {
            Toast.makeText(context, R.string.upload_is_running_check_notification,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Walks the services reported by ActivityManager and matches on the fully qualified class
     * name. Each outcome is logged as well as returned.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("isMyServiceRunning?", "true");
                return true;
            }
        }
        Log.i("isMyServiceRunning?", "false");
        return false;
    }

    /**
     * Refreshes strTotalSize for tab pos. When editing and something is selected, it shows the
     * count and size with the dark bar colors. Otherwise it shows the storage-source title and
     * updates storageSource.
     */
    public static void updateTextSize(Context context, int pos, String blankSizeText) {
        // The text covers only the tab at pos, so a selection made on another tab still reads as
        // empty here.
        strTotalSize = calculateUploadFilesSizeWithoutType(pos, context);
        if (Global.IS_EDITING_ENABLED) {
            Logcat.e(tag, "Media updateTextSize: " + Global.IS_EDITING_ENABLED);
            // Editing with an empty count on this tab means the bar should show the storage title
            // again, so storageSource is refreshed from the Global flags at the same time.
            if (strTotalSize.contains(blankSizeText)) {
                if (Global.IS_FROM_CLOUDSTORAGE) {
                    mActionBar.setTitle(R.string.Mediafilemanager_cloudstprage);
                    storageSource = 2;
                } else if (Global.IS_FROM_SDCARDSTORAGE) {
                    mActionBar.setTitle(R.string.Mediafilemanager_sdcardstprage);
                    storageSource = 1;
                } else {
                    mActionBar.setTitle(R.string.Mediafilemanager_Name);
                    storageSource = 0;
                }
            } else {
                // With something selected, the title becomes the count and size, and the bar takes
                // the selected_tab_background color. On API 16 and later the tab strip gets the
                // same color resource through ContextCompat.getDrawable; older devices get a fixed
                // parsed color instead.
                mActionBar.setTitle(strTotalSize);
                mActionBar.setBackgroundDrawable(
                        new ColorDrawable(context.getResources().getColor(R.color.selected_tab_background)));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    tabLayout.setBackground(ContextCompat.getDrawable(context, R.color.selected_tab_background));
                else tabLayout.setBackgroundColor(Color.parseColor("#353538"));

                strTotalSize = calculateUploadFilesSizeWithoutType(pos, context);
                Logcat.e(tag, "Media actionBarCloseClickNew1: Global.IS_EDITING_ENABLED :" + strTotalSize);
                mActionBar.setTitle(strTotalSize);
            }
        } else {
            // When editing is off, the title falls back to the storage name only for an empty
            // selection. A non-empty selection leaves the current title and colors as they are.
            Logcat.e(tag, "Media updateTextSize: else");
            if (Global.IS_EDITING_ENABLED) {
                Logcat.e(tag, "Media updateTextSize: Global.IS_EDITING_ENABLED");
                strTotalSize = calculateUploadFilesSizeWithoutType(pos, context);
                Logcat.e(tag, "Media updateTextSize: totalSize:" + strTotalSize);
            }

            if (strTotalSize.contains(blankSizeText)) {
                Logcat.e(tag, "Media updateTextSize: 0 file, 0 B:");
                if (Global.IS_FROM_CLOUDSTORAGE) {
                    mActionBar.setTitle(R.string.Mediafilemanager_cloudstprage);
                    storageSource = 2;
                } else if (Global.IS_FROM_SDCARDSTORAGE) {
                    mActionBar.setTitle(R.string.Mediafilemanager_sdcardstprage);
                    storageSource = 1;
                } else {
                    mActionBar.setTitle(R.string.Mediafilemanager_Name);
                    storageSource = 0;
                }
            }
        }
    }

    /**
     * Counts and sums the pending files whose type equals pos, so tab position and media type must
     * share the numbering 0 images, 1 videos, 2 audio. Example: on tab 1, two selected videos of
     * 3,000,000 and 5,000,000 bytes set generaltotalsize to 8,000,000. The text is then "2" plus
     * the plural files string, ", " and the formatted size. A count of 0 or 1 uses the singular
     * string.
     */
    private static String calculateUploadFilesSizeWithoutType(int pos, Context context) {
        long totalSize;
        long totalFiles = 0;
        generaltotalsize = 0;

        // A null or empty pending list short-circuits to zero bytes and zero files without asking
        // MediaFile.
        if (mediaFilesToUpload != null && mediaFilesToUpload.size() > 0) {
            if (Global.IS_FROM_CLOUDSTORAGE)
                totalSize = MediaFile.getTotalFileSizeCloudWithType(mediaFilesToUpload, pos);
            else totalSize = MediaFile.getTotalFileSizeCloudWithType(mediaFilesToUpload, pos);
            generaltotalsize = totalSize;
            totalFiles = MediaFile.getTotalFileSelectedWithType(mediaFilesToUpload, pos);
        } else totalSize = 0;
        String size = Utility.getFileSize(totalSize, context);
        if (totalFiles > 1) {
            return (Long.toString(totalFiles) + context.getString(R.string.files) + ", " + size);
        } else {
            return (Long.toString(totalFiles) + context.getString(R.string.file) + ", " + size);
        }
    }

    /**
     * Only the descending-date flag is set; the other five keep their default false. As a result,
     * the sort sheet first highlights date descending.
     */
    void setDefaultvalue() {
        iSortdescby_date = true;
    }

    /**
     * Binds a freshly inflated selection sheet. Each opening recomputes the per-type totals, puts
     * the sliders back at progress* and the labels at freeSizeLong*. It then attaches listeners
     * that keep those fields and the button text in step while the user drags.
     */
    void initselectmediaSheetview(View view) {
        sbImagesManual = view.findViewById(R.id.seekBar_images);
        sbVideosManual = view.findViewById(R.id.seekBar_videos);
        sbAudiosManual = view.findViewById(R.id.seekBar_audios);

        freesizetextImages = view.findViewById(R.id.freetextima_size);
        freesizetextVideos = view.findViewById(R.id.freetextvideos_size);
        freesizetextAudios = view.findViewById(R.id.freetextaudios_size);

        maxsizetextImages = view.findViewById(R.id.maximum_imagessize);
        maxsizetextVideos = view.findViewById(R.id.maximum_videossize);
        maxsizetextAudios = view.findViewById(R.id.maximum_audiossize);

        SelectFilesbtn = view.findViewById(R.id.selectfile_btn);

        if (Global.IS_FROM_CLOUDSTORAGE) {
            totalSizeLongAudios = MediaFile.getTotalFileSizeCloud(AudiosFragment.arrayAudios);
            totalSizeLongVideos = MediaFile.getTotalFileSizeCloud(VideosFragment.arrayVideos);
            totalSizeLongImages = MediaFile.getTotalFileSizeCloud(ImagesFragment.arrayIamges);
        } else {
            totalSizeLongAudios = MediaFile.getTotalFileSize(AudiosFragment.arrayAudios);
            totalSizeLongVideos = MediaFile.getTotalFileSize(VideosFragment.arrayVideos);
            totalSizeLongImages = MediaFile.getTotalFileSize(ImagesFragment.arrayIamges);
        }

        // Formatter.formatFileSize turns each byte total into a localized size string for the
        // label at the slider's maximum.
        maxsizetextImages.setText(Formatter.formatFileSize(this, totalSizeLongImages));
        maxsizetextVideos.setText(Formatter.formatFileSize(this, totalSizeLongVideos));
        maxsizetextAudios.setText(Formatter.formatFileSize(this, totalSizeLongAudios));

        if (progressImages == 0) {
            sbImagesManual.setProgressDrawable(null);
            sbImagesManual.setProgressDrawable(getDrawable(R.drawable.imageseekbar_progress));
        } else {
            sbImagesManual.setProgressDrawable(getDrawable(R.drawable.imageseekbar_progress));
        }

        if (progressVideos == 0) {
            sbVideosManual.setProgressDrawable(null);
            sbVideosManual.setProgressDrawable(getDrawable(R.drawable.videos_seekbarprogress));
        } else {
            sbVideosManual.setProgressDrawable(getDrawable(R.drawable.videos_seekbarprogress));
        }

        if (progressAudios == 0) {
            sbAudiosManual.setProgressDrawable(null);
            sbAudiosManual.setProgressDrawable(getDrawable(R.drawable.audios_seekbarprogress));
        } else {
            sbAudiosManual.setProgressDrawable(getDrawable(R.drawable.audios_seekbarprogress));
        }

        // Progress is restored before the listeners are attached. Restoring saved positions
        // therefore neither recomputes the budgets nor raises the IS_SELECT_* flags, and the
        // budget labels keep the freeSizeLong* values from the last session.
        sbImagesManual.setProgress(progressImages);
        sbVideosManual.setProgress(progressVideos);
        sbAudiosManual.setProgress(progressAudios);

        Logcat.e(tag, "Progress After Img : " + progressImages + " Video : " +
                progressVideos + " Audio : " + progressAudios);
        freeSizeStringImages = Formatter.formatFileSize(this, freeSizeLongImages);
        freesizetextImages.setText(freeSizeStringImages);

        freeSizeStringVideos = Formatter.formatFileSize(this, freeSizeLongVideos);
        freesizetextVideos.setText(freeSizeStringVideos);

        freeSizeStringAudios = Formatter.formatFileSize(this, freeSizeLongAudios);
        freesizetextAudios.setText(freeSizeStringAudios);

        // Touch start and stop only keep the slider enabled for a non-empty image list. A null or
        // empty list disables it and snaps it back to 0, so it cannot be dragged over nothing.
        sbImagesManual.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (ImagesFragment.arrayIamges != null) {
                    if (ImagesFragment.arrayIamges.size() != 0) {
                        seekBar.setEnabled(true);
                    } else {
                        seekBar.setEnabled(false);
                        seekBar.setProgress(0);
                    }
                } else {
                    seekBar.setEnabled(false);
                    seekBar.setProgress(0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (ImagesFragment.arrayIamges != null) {
                    if (ImagesFragment.arrayIamges.size() != 0) {
                        seekBar.setEnabled(true);
                    } else {
                        seekBar.setEnabled(false);
                        seekBar.setProgress(0);
                    }
                } else {
                    seekBar.setEnabled(false);
                    seekBar.setProgress(0);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The budget is the slider percent of the tab total, using integer division.
                // Example: a total of 250,000,000 bytes at 40 gives 100,000,000 bytes. The button
                // then shows the sum of all three budgets, and the type is flagged so the select
                // button applies it.
                if (ImagesFragment.arrayIamges != null) {
                    if (ImagesFragment.arrayIamges.size() != 0) {
                        freeSizeLongImages = (totalSizeLongImages * progress) / 100;

                        freeSizeStringImages = Formatter.formatFileSize(MediaFileManagerActivity.this, freeSizeLongImages);
                        freesizetextImages.setText(freeSizeStringImages);

                        Long totalsize = (freeSizeLongVideos + freeSizeLongAudios + freeSizeLongImages);

                        setselectfilebtn_text(totalsize);

                        Is_SELECT_TOUCH = true;
                        IS_SELECT_IMAGE = true;
                    } else {
                        seekBar.setEnabled(false);
                        seekBar.setProgress(0);
                    }
                }
            }
        });

        sbVideosManual.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (VideosFragment.arrayVideos != null) {
                    if (VideosFragment.arrayVideos.size() != 0) {
                        seekBar.setEnabled(true);
                    } else {
                        seekBar.setEnabled(false);
                        seekBar.setProgress(0);
                    }
                } else {
                    seekBar.setEnabled(false);
                    seekBar.setProgress(0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                if (VideosFragment.arrayVideos != null) {
                    if (VideosFragment.arrayVideos.size() != 0) {
                        seekBar.setEnabled(true);
                    } else {
                        seekBar.setEnabled(false);
                        seekBar.setProgress(0);
                    }
                } else {
                    seekBar.setEnabled(false);
                    seekBar.setProgress(0);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same rule as for images. Here a null video list also disables the slider and
                // puts it back to 0.
                if (VideosFragment.arrayVideos != null) {
                    if (VideosFragment.arrayVideos.size() != 0) {
                        seekBar.setEnabled(true);
                        freeSizeLongVideos = (totalSizeLongVideos * progress) / 100;

                        freeSizeStringVideos = Formatter.formatFileSize(MediaFileManagerActivity.this, freeSizeLongVideos);
                        freesizetextVideos.setText(freeSizeStringVideos);

                        Long totalsize = (freeSizeLongVideos + freeSizeLongAudios + freeSizeLongImages);
                        setselectfilebtn_text(totalsize);

                        Is_SELECT_TOUCH = true;
                        IS_SELECT_VIDEO = true;
                    } else {
                        seekBar.setEnabled(false);
                        seekBar.setProgress(0);
                    }
                } else {
                    seekBar.setEnabled(false);
                    seekBar.setProgress(0);
                }
            }
        });

        sbAudiosManual.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (AudiosFragment.arrayAudios != null) {
                    if (AudiosFragment.arrayAudios.size() != 0) {
                        seekBar.setEnabled(true);
                    } else {
                        seekBar.setEnabled(false);
                        seekBar.setProgress(0);
                    }
                } else {
                    seekBar.setEnabled(false);
                    seekBar.setProgress(0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (AudiosFragment.arrayAudios != null) {
                    if (AudiosFragment.arrayAudios.size() != 0) {
                        seekBar.setEnabled(true);
                    } else {
                        seekBar.setEnabled(false);
                        seekBar.setProgress(0);
                    }
                } else {
                    seekBar.setEnabled(false);
                    seekBar.setProgress(0);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (AudiosFragment.arrayAudios != null) {
                    if (AudiosFragment.arrayAudios.size() != 0) {
                        // Audio follows the same percent formula: 80,000,000 bytes at 25 gives a
                        // budget of 20,000,000.
                        freeSizeLongAudios = (totalSizeLongAudios * progress) / 100;

                        freeSizeStringAudios = Formatter.formatFileSize(MediaFileManagerActivity.this,
                                freeSizeLongAudios);
                        freesizetextAudios.setText(freeSizeStringAudios);

                        Long totalsize = (freeSizeLongVideos + freeSizeLongAudios + freeSizeLongImages);
                        setselectfilebtn_text(totalsize);

                        Is_SELECT_TOUCH = true;
                        IS_SELECT_AUDIO = true;
                    } else {
                        seekBar.setEnabled(false);
                        seekBar.setProgress(0);
                    }
                } else {
                    seekBar.setEnabled(false);
                    seekBar.setProgress(0);
                }
            }
        });

        // Applies the sheet. Each type whose slider moved either gets a greedy pick up to its
        // budget or, at budget 0, has every item unchecked and dropped from the pending list. The
        // adapters, bar, menu title and saved percentages are then brought in line, and the sheet
        // closes.
        SelectFilesbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /**
                 * Images
                 */
                if (IS_SELECT_IMAGE) {
                    // A budget above 0 triggers a fresh greedy pick. A budget of 0 after the
                    // slider was touched means "none of this type".
                    if (freeSizeLongImages > 0) {
                        chooseImagesToUpload();
                    } else {
                        if (Is_SELECT_TOUCH) {
                            if (ImagesFragment.arrayIamges != null) {
                                for (int i = 0; i < ImagesFragment.arrayIamges.size(); i++) {
                                    ImagesFragment.arrayIamges.get(i).setChecked(false);
                                }
                            }

                            // Iterating from the end lets remove(int) drop matches without
                            // skipping the element that slides into the freed index.
                            for (int j = mediaFilesToUpload.size() - 1; j >= 0; j--) {
                                if (mediaFilesToUpload.get(j).getMediaType() == 0) {
                                    mediaFilesToUpload.remove(j);
                                }
                            }
                        }
                    }
                }

                /**
                 * Videos
                 */
                if (IS_SELECT_VIDEO) {
                    if (freeSizeLongVideos > 0) {
                        chooseVideosToUpload();
                    } else {
                        if (Is_SELECT_TOUCH) {
                            if (VideosFragment.arrayVideos != null) {
                                for (int i = 0; i < VideosFragment.arrayVideos.size(); i++) {
                                    VideosFragment.arrayVideos.get(i).setChecked(false);
                                }
                            }

                            for (int j = mediaFilesToUpload.size() - 1; j >= 0; j--) {
                                if (mediaFilesToUpload.get(j).getMediaType() == 1) {
                                    mediaFilesToUpload.remove(j);
                                }
                            }
                        }
                    }
                }

                /**
                 * Audios
                 */
                if (IS_SELECT_AUDIO) {
                    if (freeSizeLongAudios > 0) {
                        chooseAudiosToUpload();
                    } else {
                        if (Is_SELECT_TOUCH) {
                            if (AudiosFragment.arrayAudios != null) {
                                for (int i = 0; i < AudiosFragment.arrayAudios.size(); i++) {
                                    AudiosFragment.arrayAudios.get(i).setChecked(false);
                                }
                            }

                            for (int j = mediaFilesToUpload.size() - 1; j >= 0; j--) {
                                if (mediaFilesToUpload.get(j).getMediaType() == 2) {
                                    mediaFilesToUpload.remove(j);
                                }
                            }
                        }
                    }
                }

                // Each moved type's adapter receives its budget, type code and list through
                // chooseImagesToUpload, the same method name on all three adapters, and is
                // redrawn.
                if (Is_SELECT_TOUCH) {


                    //Notify the imags mediafile adapter
                    if (IS_SELECT_IMAGE) {
                        if (ImagesFragment.filesAdapter != null) {
                            ImagesFragment.filesAdapter.chooseImagesToUpload(freeSizeLongImages, 0, ImagesFragment.arrayIamges);
                            ImagesFragment.filesAdapter.notifyDataSetChanged();
                        }
                    }

                    //Notify the video mediafile adapter
                    if (IS_SELECT_VIDEO) {
                        if (VideosFragment.filesAdapter != null) {
                            VideosFragment.filesAdapter.chooseImagesToUpload(freeSizeLongVideos, 1, VideosFragment.arrayVideos);
                            VideosFragment.filesAdapter.notifyDataSetChanged();
                        }
                    }

                    //Notify the Audio mediafile adapter
                    if (IS_SELECT_AUDIO) {
                        if (AudiosFragment.filesAdapter != null) {
                            AudiosFragment.filesAdapter.chooseImagesToUpload(freeSizeLongAudios, 2, AudiosFragment.arrayAudios);
                            AudiosFragment.filesAdapter.notifyDataSetChanged();
                        }
                    }
                }

                // The bar follows the current tab's selection only. An empty count restores the
                // normal bar and menu; otherwise the editing bar shows that tab's count and size.
                if (Is_SELECT_TOUCH) {
                    onofmenubuttonclicked();
                    updateTextSize(MediaFileManagerActivity.this, tabLayout.getSelectedTabPosition(),
                            MediaFileManagerActivity.this.getResources().getString(R.string.blank_size));

                    if (strTotalSize.contains(MediaFileManagerActivity.this.getString(R.string.blank_size))) {
                        actionBarCloseClickNew(tabLayout.getSelectedTabPosition());
                        IS_MENU = false;
                        Logcat.e(tag, "Media onClick: Is_SELECT_TOUCH :" + Is_SELECT_TOUCH);
                        invalidateOptionsMenu();
                    } else {
                        actionBarCloseClickNew1(tabLayout.getSelectedTabPosition());
                        IS_MENU = true;
                        Logcat.e(tag, "Media onClick: Is_SELECT_TOUCH :" + Is_SELECT_TOUCH);
                        invalidateOptionsMenu();
                    }
                }

                // mMenu is set in onCreateOptionsMenu, so this handler relies on the menu having
                // been created. The select-all title becomes the deselect text whenever
                // MediaFile.checkiffileselected reports a selection in the current tab's list.
                int currentPage = viewPager.getCurrentItem();
                if (currentPage == 0) {
                    if (MediaFile.checkiffileselected(ImagesFragment.arrayIamges)) {
                        mMenu.getItem(MENU_SELECTALL).setTitle(MediaFileManagerActivity.this.getString(R.string.action_deselect_all_images));
                    } else {
                        mMenu.getItem(MENU_SELECTALL).setTitle(MediaFileManagerActivity.this.getString(R.string.action_select_all_images));
                    }
                } else if (currentPage == 1) {
                    if (MediaFile.checkiffileselected(VideosFragment.arrayVideos)) {
                        mMenu.getItem(MENU_SELECTALL).setTitle(MediaFileManagerActivity.this.getString(R.string.action_deselect_all_videos));
                    } else {
                        mMenu.getItem(MENU_SELECTALL).setTitle(MediaFileManagerActivity.this.getString(R.string.action_select_all_videos));
                    }
                } else {
                    if (MediaFile.checkiffileselected(AudiosFragment.arrayAudios)) {
                        mMenu.getItem(MENU_SELECTALL).setTitle(MediaFileManagerActivity.this.getString(R.string.action_deselect_all_audios));
                    } else {
                        mMenu.getItem(MENU_SELECTALL).setTitle(MediaFileManagerActivity.this.getString(R.string.action_select_all_audios));
                    }
                }

                /*Code For Saving the seekbar progress !*/

                progressImages = sbImagesManual.getProgress();
                progressVideos = sbVideosManual.getProgress();
                progressAudios = sbAudiosManual.getProgress();
                // The slider positions were copied into the progress fields just above, and
                // saveProgress stores them. The next opening of the sheet therefore starts where
                // this one ended.
                saveProgress();

                mBottomSheetDialog.dismiss();

            }
        });
    }

    /**
     * Persists the three percentages under the *AutoLocal keys and refreshes the menu. When the
     * current tab shows no selection and all three percentages are 0, it also restores the storage
     * title and storageSource.
     */
    private void saveProgress() {

        invalidateOptionsMenu();
        if (strTotalSize.contains(getString(R.string.blank_size)) && progressImages == 0
                && progressVideos == 0 && progressAudios == 0) {
            if (Global.IS_FROM_CLOUDSTORAGE) {
                Logcat.e(tag, "Media actionBarCloseClickNew: IS_FROM_CLOUDSTORAGE");
                mActionBar.setTitle(R.string.Mediafilemanager_cloudstprage);
                storageSource = 2;
            } else if (Global.IS_FROM_SDCARDSTORAGE) {
                Logcat.e(tag, "Media actionBarCloseClickNew: IS_FROM_SDCARDSTORAGE");
                mActionBar.setTitle(R.string.Mediafilemanager_sdcardstprage);
                storageSource = 1;
            } else {
                Logcat.e(tag, "Media actionBarCloseClickNew: IS_FROM_LOCALSTORAGE");
                mActionBar.setTitle(R.string.Mediafilemanager_Name);
                storageSource = 0;
            }
        }

        PreferenceData.setIntPref("progressPercentageImagesAutoLocal", MediaFileManagerActivity.this,
                progressImages);
        PreferenceData.setIntPref("progressPercentageVideosAutoLocal", MediaFileManagerActivity.this,
                progressVideos);
        PreferenceData.setIntPref("progressPercentageAudiosAutoLocal", MediaFileManagerActivity.this,
                progressAudios);

        Logcat.e(tag, "Save Details Images : " + progressImages + " Videos :" + progressVideos +
                " Audios : " + progressAudios);

    }

    /**
     * Greedy pick in list order: a file is checked while the running total is still below the
     * budget, so the last pick can go over it. Example with budget 100 and sizes 40, 70, 50: 40 is
     * taken (total 40), 70 is taken (total 110), and the loop stops before 50. Local files whose
     * path no longer exists are still checked but add nothing to the total.
     */
    private void chooseVideosToUpload() {
        if (VideosFragment.arrayVideos != null) {
            long tempTotalSize = 0;
            // Every item is unchecked first, so items past the break point lose any earlier check.
            for (int i = 0; i < VideosFragment.arrayVideos.size(); i++)
                VideosFragment.arrayVideos.get(i).setChecked(false);

            arrayVideosToUpload = new ArrayList<>();
            for (int i = 0; i < VideosFragment.arrayVideos.size(); i++) {
                VideosFragment.arrayVideos.get(i).setChecked(false);

                if (tempTotalSize >= freeSizeLongVideos)
                    break;
                VideosFragment.arrayVideos.get(i).setChecked(true);
                arrayVideosToUpload.add(VideosFragment.arrayVideos.get(i));

                if (!Global.IS_FROM_CLOUDSTORAGE) {
                    File file = new File(VideosFragment.arrayVideos.get(i).getPath());
                    if (file.exists())
                        tempTotalSize = tempTotalSize + VideosFragment.arrayVideos.get(i).getSizeLong();
                } else {
                    tempTotalSize = tempTotalSize + VideosFragment.arrayVideos.get(i).getSizeLong();
                }
            }

            // All old video entries are dropped and the new picks appended, so afterwards the
            // pending list holds exactly this pick for videos. The contains test guards against
            // adding the same item twice.
            for (int i = mediaFilesToUpload.size() - 1; i >= 0; i--) {
                if (mediaFilesToUpload.get(i).getMediaType() == 1) {
                    mediaFilesToUpload.remove(i);
                }
            }
            for (int i = 0; i < arrayVideosToUpload.size(); i++) {
                if (!mediaFilesToUpload.contains(arrayVideosToUpload.get(i))) {
                    mediaFilesToUpload.add(arrayVideosToUpload.get(i));
                }
            }
        } else {
            // A null video list leaves nothing to pick, so only the removal of pending video
            // entries happens.
            for (int i = mediaFilesToUpload.size() - 1; i >= 0; i--) {
                if (mediaFilesToUpload.get(i).getMediaType() == 1) {
                    mediaFilesToUpload.remove(i);
                }
            }
        }
    }

    /**
     * Same greedy rule as chooseVideosToUpload, for type 0 with freeSizeLongImages as the budget.
     * Picking stops once the running byte total reaches the budget.
     */
    private void chooseImagesToUpload() {
        if (ImagesFragment.arrayIamges != null) {
            long tempTotalSize = 0;
            for (int i = 0; i < ImagesFragment.arrayIamges.size(); i++)
                ImagesFragment.arrayIamges.get(i).setChecked(false);

            arrayImagesToUpload = new ArrayList<>();
            for (int i = 0; i < ImagesFragment.arrayIamges.size(); i++) {
                ImagesFragment.arrayIamges.get(i).setChecked(false);

                if (tempTotalSize >= freeSizeLongImages)
                    break;
                ImagesFragment.arrayIamges.get(i).setChecked(true);
                arrayImagesToUpload.add(ImagesFragment.arrayIamges.get(i));


                if (!Global.IS_FROM_CLOUDSTORAGE) {
                    File file = new File(ImagesFragment.arrayIamges.get(i).getPath());
                    if (file.exists())
                        tempTotalSize = tempTotalSize + ImagesFragment.arrayIamges.get(i).getSizeLong();
                } else {
                    tempTotalSize = tempTotalSize + ImagesFragment.arrayIamges.get(i).getSizeLong();
                }
            }

            for (int i = mediaFilesToUpload.size() - 1; i >= 0; i--) {
                if (mediaFilesToUpload.get(i).getMediaType() == 0) {
                    mediaFilesToUpload.remove(i);
                }
            }

            for (int i = 0; i < arrayImagesToUpload.size(); i++) {
                if (!mediaFilesToUpload.contains(arrayImagesToUpload.get(i)))
                    mediaFilesToUpload.add(arrayImagesToUpload.get(i));
            }
        } else {
            for (int i = mediaFilesToUpload.size() - 1; i >= 0; i--) {
                if (mediaFilesToUpload.get(i).getMediaType() == 0) {
                    mediaFilesToUpload.remove(i);
                }
            }
        }
    }

    /**
     * Same greedy rule for type 2. With budget 20 and sizes 5, 5, 30, all three are checked
     * because the total is only 10 when the third is reached, and it ends at 40.
     */
    private void chooseAudiosToUpload() {
        if (AudiosFragment.arrayAudios != null) {
            long tempTotalSize = 0;
            for (int i = 0; i < AudiosFragment.arrayAudios.size(); i++)
                AudiosFragment.arrayAudios.get(i).setChecked(false);

            arrayAudiosToUpload = new ArrayList<>();
            for (int i = 0; i < AudiosFragment.arrayAudios.size(); i++) {
                AudiosFragment.arrayAudios.get(i).setChecked(false);

                if (tempTotalSize >= freeSizeLongAudios)
                    break;

                AudiosFragment.arrayAudios.get(i).setChecked(true);
                arrayAudiosToUpload.add(AudiosFragment.arrayAudios.get(i));

                if (!Global.IS_FROM_CLOUDSTORAGE) {
                    File file = new File(AudiosFragment.arrayAudios.get(i).getPath());
                    if (file.exists())
                        tempTotalSize = tempTotalSize + AudiosFragment.arrayAudios.get(i).getSizeLong();
                } else {
                    tempTotalSize = tempTotalSize + AudiosFragment.arrayAudios.get(i).getSizeLong();
                }
            }

            for (int i = mediaFilesToUpload.size() - 1; i >= 0; i--) {
                if (mediaFilesToUpload.get(i).getMediaType() == 2) {
                    mediaFilesToUpload.remove(i);
                }
            }

            for (int i = 0; i < arrayAudiosToUpload.size(); i++) {
                if (!mediaFilesToUpload.contains(arrayAudiosToUpload.get(i)))
                    mediaFilesToUpload.add(arrayAudiosToUpload.get(i));
            }
        } else {
            for (int i = mediaFilesToUpload.size() - 1; i >= 0; i--) {
                if (mediaFilesToUpload.get(i).getMediaType() == 2) {
                    mediaFilesToUpload.remove(i);
                }
            }
        }
    }

    /**
     * The label is the fixed button string followed by the combined budget of all three sliders in
     * parentheses, formatted with Formatter.formatFileSize.
     */
    public void setselectfilebtn_text(long totalsize) {
        SelectFilesbtn.setText(getString(R.string.sheet_selectfilesbutton) + ' ' + "(" +
                Formatter.formatFileSize(this, totalsize) + ")");

    }

    /**
     * Each opening binds a new sheet view and highlights the arrow and title of the current order.
     * It then wires six handlers; each clears every highlight and flag, sets its own, and sorts
     * whichever of the three adapters exist.
     */
    void initSortSheetview(View view) {
        sortdescby_name = view.findViewById(R.id.arrowdesc_name);
        sortascby_name = view.findViewById(R.id.arrowasce_name);
        sortdescby_date = view.findViewById(R.id.arrowdesc_date);
        sortascby_date = view.findViewById(R.id.arrowasce_date);
        sortdescby_size = view.findViewById(R.id.arrowdesc_size);
        sortascby_size = view.findViewById(R.id.arrowasce_size);
        sortnametitle = view.findViewById(R.id.sortby_name);
        sortdatetitle = view.findViewById(R.id.sortby_date);
        sortsizetitle = view.findViewById(R.id.sortby_size);

        // The checks run in a fixed order, and when none of the first five flags is true the
        // ascending-size arrow is highlighted.
        if (iSortdescby_date) {
            sortdescby_date.setSelected(true);
            sortdatetitle.setTextColor(ContextCompat.getColor(this, R.color.green_button));
        } else if (iSortdescby_name) {
            sortdescby_name.setSelected(true);
            sortnametitle.setTextColor(ContextCompat.getColor(this, R.color.green_button));
        } else if (iSortdescby_size) {
            sortdescby_size.setSelected(true);
            sortsizetitle.setTextColor(ContextCompat.getColor(this, R.color.green_button));
        } else if (isSortascby_name) {
            sortascby_name.setSelected(true);
            sortnametitle.setTextColor(ContextCompat.getColor(this, R.color.green_button));
        } else if (isSortascby_date) {
            sortascby_date.setSelected(true);
            sortdatetitle.setTextColor(ContextCompat.getColor(this, R.color.green_button));
        } else {
            sortascby_size.setSelected(true);
            sortsizetitle.setTextColor(ContextCompat.getColor(this, R.color.green_button));
        }
        sortdescby_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sorting every tab at once keeps all three lists in the order that the
                // highlighted arrow shows. Adapters that do not exist yet are skipped.
                Global.IS_OREDER_BYDATE=false;
                changeStatusofSortbtn(false);
                iSortdescby_name = true;

                sortdescby_name.setSelected(true);
                sortnametitle.setTextColor(ContextCompat.getColor(MediaFileManagerActivity.this,
                        R.color.green_button));
                if (ImagesFragment.filesAdapter != null)
                    ImagesFragment.filesAdapter.sortmediabynamedesc();
                if (VideosFragment.filesAdapter != null)
                    VideosFragment.filesAdapter.sortmediabynamedesc();
                if (AudiosFragment.filesAdapter != null)
                    AudiosFragment.filesAdapter.sortmediabynamedesc();
            }
        });
        sortascby_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global.IS_OREDER_BYDATE=false;
                changeStatusofSortbtn(false);
                isSortascby_name = true;

                sortascby_name.setSelected(true);
                sortnametitle.setTextColor(ContextCompat.getColor(MediaFileManagerActivity.this,
                        R.color.green_button));
                if (ImagesFragment.filesAdapter != null)
                    ImagesFragment.filesAdapter.sortmediabyname();
                if (VideosFragment.filesAdapter != null)
                    VideosFragment.filesAdapter.sortmediabyname();
                if (AudiosFragment.filesAdapter != null)
                    AudiosFragment.filesAdapter.sortmediabyname();
            }
        });
        sortdescby_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global.IS_OREDER_BYDATE=true;
                changeStatusofSortbtn(false);
                sortdescby_date.setSelected(true);
                iSortdescby_date = true;

                sortdatetitle.setTextColor(ContextCompat.getColor(MediaFileManagerActivity.this,
                        R.color.green_button));

                if (ImagesFragment.filesAdapter != null)
                    ImagesFragment.filesAdapter.sortmediabydatedesc();
                if (VideosFragment.filesAdapter != null)
                    VideosFragment.filesAdapter.sortmediabydatedesc();
                if (AudiosFragment.filesAdapter != null)
                    AudiosFragment.filesAdapter.sortmediabydatedesc();
            }
        });
        sortascby_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeStatusofSortbtn(false);
                isSortascby_date = true;

                sortascby_date.setSelected(true);
                sortdatetitle.setTextColor(ContextCompat.getColor(MediaFileManagerActivity.this,
                        R.color.green_button));

                if (ImagesFragment.filesAdapter != null)
                    ImagesFragment.filesAdapter.sortmediabydate();
                if (VideosFragment.filesAdapter != null)
                    VideosFragment.filesAdapter.sortmediabydate();
                if (AudiosFragment.filesAdapter != null)
                    AudiosFragment.filesAdapter.sortmediabydate();
            }
        });
        sortdescby_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeStatusofSortbtn(false);
                iSortdescby_size = true;

                sortdescby_size.setSelected(true);
                sortsizetitle.setTextColor(ContextCompat.getColor(MediaFileManagerActivity.this,
                        R.color.green_button));


                if (ImagesFragment.filesAdapter != null)
                    ImagesFragment.filesAdapter.sortmediabydescsize();
                if (VideosFragment.filesAdapter != null)
                    VideosFragment.filesAdapter.sortmediabydescsize();
                if (AudiosFragment.filesAdapter != null)
                    AudiosFragment.filesAdapter.sortmediabydescsize();
            }
        });
        sortascby_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeStatusofSortbtn(false);
                isSortascby_size = true;

                sortascby_size.setSelected(true);
                sortsizetitle.setTextColor(ContextCompat.getColor(MediaFileManagerActivity.this,
                        R.color.green_button));


                if (ImagesFragment.filesAdapter != null)
                    ImagesFragment.filesAdapter.sortmediabysize();
                if (VideosFragment.filesAdapter != null)
                    VideosFragment.filesAdapter.sortmediabysize();
                if (AudiosFragment.filesAdapter != null)
                    AudiosFragment.filesAdapter.sortmediabysize();
            }
        });
    }

    /**
     * Every call here passes false. It clears every arrow, sets every title to the
     * piecharlist_typename color and resets all six flags, ready for the caller to set exactly
     * one.
     */
    void changeStatusofSortbtn(boolean b) {
        sortdescby_name.setSelected(b);
        sortdescby_date.setSelected(b);
        sortdescby_size.setSelected(b);

        sortascby_name.setSelected(b);
        sortascby_date.setSelected(b);
        sortascby_size.setSelected(b);

        sortnametitle.setTextColor(ContextCompat.getColor(this, R.color.piecharlist_typename));
        sortdatetitle.setTextColor(ContextCompat.getColor(this, R.color.piecharlist_typename));
        sortsizetitle.setTextColor(ContextCompat.getColor(this, R.color.piecharlist_typename));

        iSortdescby_name = b;
        isSortascby_name = b;
        iSortdescby_date = b;
        isSortascby_date = b;
        iSortdescby_size = b;
        isSortascby_size = b;

    }

    /**
     * Clears the selected state of the currently selected tab's custom view before setting the new
     * one, then scrolls the indicator. Every tab must already have a custom view, or getCustomView
     * returns null.
     */
    void updateTabSelection(int currentTab) {
        //Remove Previous Selection
        tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getCustomView().setSelected(false);
        //Now hightligh the new one
        tabLayout.getTabAt(currentTab).getCustomView().setSelected(true);
        tabLayout.setScrollPosition(currentTab, (0), true);

    }

    /**
     * @param num page position
     */
    void selectPage(int num) {
        // Moves the tab indicator and then the pager page. The pager change selects the matching
        // tab through the link made by setupWithViewPager.
        tabLayout.setScrollPosition(num, (0), true);
        viewPager.setCurrentItem(num);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the menu in mMenu because many handlers retitle its items outside the menu
        // callbacks. The upload/restore item is named after the storage source, and select all
        // after the current tab and whether anything on it is checked.
        getMenuInflater().inflate(R.menu.menu_mediafilemamanager, menu);
        mMenu = menu;

        if (Global.IS_FROM_CLOUDSTORAGE) {
            mMenu.getItem(MENU_RESTORE).setTitle(R.string.restore);
        } else {
            mMenu.getItem(MENU_RESTORE).setTitle(R.string.upload_files);
        }

        int currentPage = viewPager.getCurrentItem();
        switch (currentPage) {
            case 0:
                mMenu.getItem(MENU_SELECTALL).setTitle(getString(R.string.action_select_all_images));
                break;
            case 1:
                mMenu.getItem(MENU_SELECTALL).setTitle(getString(R.string.action_select_all_videos));
                break;
            case 2:
                mMenu.getItem(MENU_SELECTALL).setTitle(getString(R.string.action_select_all_audios));
                break;
        }

        if (currentPage == 0) {
            if (MediaFile.checkiffileselected(ImagesFragment.arrayIamges)) {
                mMenu.getItem(MENU_SELECTALL).setTitle(getString(R.string.action_deselect_all_images));
            } else {
                mMenu.getItem(MENU_SELECTALL).setTitle(getString(R.string.action_select_all_images));
            }
        } else if (currentPage == 1) {
            if (MediaFile.checkiffileselected(VideosFragment.arrayVideos)) {
                mMenu.getItem(MENU_SELECTALL).setTitle(getString(R.string.action_deselect_all_videos));
            } else {
                mMenu.getItem(MENU_SELECTALL).setTitle(getString(R.string.action_select_all_videos));
            }
        } else {
            if (MediaFile.checkiffileselected(AudiosFragment.arrayAudios)) {
                mMenu.getItem(MENU_SELECTALL).setTitle(getString(R.string.action_deselect_all_audios));
            } else {
                mMenu.getItem(MENU_SELECTALL).setTitle(getString(R.string.action_select_all_audios));
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // The cloud service is stopped first. The bar and every check are then reset and zero
        // percentages saved, so the next opening starts with cleared sliders.
        stopService(mServiceIntent);
        super.onDestroy();
        Logcat.e(tag, "onDestroy : ");
        actionBarCloseClick();
        Global.IS_EDITING_ENABLED = false;
        progressImages = 0;
        progressAudios = 0;
        progressVideos = 0;
        freeSizeLongAudios = 0;
        freeSizeLongVideos = 0;
        freeSizeLongImages = 0;
        saveProgress();

        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        int currentPage = viewPager.getCurrentItem();
        // Home acts in three ways. With editing on and nothing selected on the current tab, it
        // leaves editing entirely. With a selection on this tab, it clears only this tab's type.
        // With editing off, it zeroes the saved percentages and closes the activity.
        if (menuItem.getItemId() == android.R.id.home) {
            if (Global.IS_EDITING_ENABLED) {
                if (strTotalSize.contains(getString(R.string.blank_size))) {
                    actionBarCloseClick();
                    IS_MENU = false;
                        onPrepareOptionsMenu(mMenu);
                } else {
                    removeAllItemFromUploadListMediaTypeWise(tabLayout.getSelectedTabPosition());
                    IS_MENU = false;
                        onPrepareOptionsMenu(mMenu);
                }
            } else {
                progressImages = 0;
                progressAudios = 0;
                progressVideos = 0;
                freeSizeLongAudios = 0;
                freeSizeLongVideos = 0;
                freeSizeLongImages = 0;
                PreferenceData.setIntPref("progressPercentageImagesAutoLocal", this,
                        progressImages);
                PreferenceData.setIntPref("progressPercentageVideosAutoLocal", this,
                        progressVideos);
                PreferenceData.setIntPref("progressPercentageAudiosAutoLocal", this,
                        progressAudios);
                finish();
            }
            return true;
        }
        if (id == R.id.action_delete) {
            // Deleting is refused while an upload or download is running. Local deletes go
            // straight to Uploadobj with the pending list; cloud deletes first ask for
            // confirmation.
            if (!UploadFiles.isRunning && !DownloadFiles.isRunning) {
                if (!Global.IS_FROM_CLOUDSTORAGE) {
                    Logcat.e(tag, "Media onOptionsItemSelected: delete Global.IS_FROM_CLOUDSTORAGE not");
                        new Uploadobj(mOnAWSFinished, MediaFileManagerActivity.this, mediaFilesToUpload,
                                Global.DELETE_FROM_STORAGE);
                } else {
                    Logcat.e(tag, "Media onOptionsItemSelected: delete Global.IS_FROM_CLOUDSTORAGE");
                        itemdeleteclicked();
                    }
            } else
                Toast.makeText(this, getString(R.string.can_not_delete), Toast.LENGTH_SHORT).show();
            return true;
        } else if (id == R.id.action_uploadcloud) {
            // A stored sign_out flag sends the user to sign in, with tab_type 0 and sign-up
            // disabled, before any upload or restore is offered.
            if (PreferenceData.getBooleanPref("sign_out", this)) {
                Intent intent = new Intent(this, CloudSignupSMActivity.class);
                intent.putExtra("tab_type", "0");
                intent.putExtra("disableSignup", true);
                startActivity(intent);
            }
            else if (!Global.IS_FROM_CLOUDSTORAGE) {
                    openUploadSheet();

            } else {
                    onEditRestoreClick();
                }
            return true;
        } else if (id == R.id.action_sortby) {
            openSortSheet();
            return true;
        } else if (id == R.id.action_select) {
            IS_SELECT_IMAGE = false;
            IS_SELECT_VIDEO = false;
            IS_SELECT_AUDIO = false;
            progressImages = PreferenceData.getIntPref("progressPercentageImagesAutoLocal",
                    MediaFileManagerActivity.this);
            progressVideos = PreferenceData.getIntPref("progressPercentageVideosAutoLocal",
                    MediaFileManagerActivity.this);
            progressAudios = PreferenceData.getIntPref("progressPercentageAudiosAutoLocal",
                    MediaFileManagerActivity.this);

            if (progressAudios == 0 && progressImages == 0 & progressVideos == 0) {
                Is_SELECT_TOUCH = false;
            }

            Logcat.e(tag, "Get Save Details Images : " + progressImages + " Videos :"
                    + progressVideos + " Audios : " + progressAudios);

            openSeletmediafileSheet();
            return true;
        }else if (id == R.id.action_select_all){

            // Editing is switched on before the branch. Whether to select or deselect comes from
            // comparing the select-all title with the localized string for the current tab.
            Global.IS_EDITING_ENABLED = true;
            if (Global.IS_EDITING_ENABLED) {
                switch (currentPage) {
                    case 0:
                        if (ImagesFragment.arrayIamges != null) {
                            if (ImagesFragment.arrayIamges.size() != 0) {
                                if (mMenu.getItem(MENU_SELECTALL).getTitle().equals(
                                        getString(R.string.action_select_all_images))) {
                                    Logcat.e(tag, "select all");
                                    // Selecting all sets the budget to the whole type total and
                                    // the percent to 100, so the sheet's slider reopens at full.
                                    setSelected(ImagesFragment.arrayIamges, true);
                                    if (ImagesFragment.filesAdapter != null)
                                        ImagesFragment.filesAdapter.notifyDataSetChanged();
                                    freeSizeLongImages = totalSizeLongImages;
                                    progressImages = 100;
                                    PreferenceData.setIntPref("progressPercentageImagesAutoLocal",
                                            MediaFileManagerActivity.this, progressImages);

                                    mMenu.getItem(MENU_SELECTALL).setTitle(getString(R.string.action_deselect_all_images));

                                    IS_MENU = true;
                                        invalidateOptionsMenu();
                                } else {
                                    // Deselecting zeroes this type's budget and percent, then
                                    // returns the bar to its normal look with the storage title.
                                    setSelected(ImagesFragment.arrayIamges, false);
                                    if (ImagesFragment.filesAdapter != null)
                                        ImagesFragment.filesAdapter.notifyDataSetChanged();
                                    mMenu.getItem(MENU_SELECTALL).setTitle(getString(R.string.action_select_all_images));

                                    progressImages = 0;

                                    PreferenceData.setIntPref("progressPercentageImagesAutoLocal",
                                            MediaFileManagerActivity.this, progressImages);

                                    freeSizeLongImages = 0;
                                    onofmenubuttonclicked();
                                    updateTextSize(this, tabLayout.getSelectedTabPosition(),
                                            getString(R.string.blank_size));
                                    Logcat.e(tag, "strTotalSize : " + strTotalSize);
                                    actionBarCloseClickNew2();
                                    IS_MENU = false;
                                    invalidateOptionsMenu();
                                }
                            }
                            else {
                                IS_MENU = false;
                                invalidateOptionsMenu();
                            }
                        } else {
                            IS_MENU = false;
                            invalidateOptionsMenu();
                        }
                        break;
                    case 1:
                        if (VideosFragment.arrayVideos != null) {
                            if (VideosFragment.arrayVideos.size() != 0) {
                                if (mMenu.getItem(MENU_SELECTALL).getTitle().equals(
                                        getString(R.string.action_select_all_videos))) {
                                    setSelected(VideosFragment.arrayVideos, true);
                                    if (VideosFragment.filesAdapter != null)
                                        VideosFragment.filesAdapter.notifyDataSetChanged();
                                    freeSizeLongVideos = totalSizeLongVideos;
                                    progressVideos = 100;
                                    PreferenceData.setIntPref("progressPercentageVideosAutoLocal",
                                            MediaFileManagerActivity.this, progressVideos);

                                    mMenu.getItem(MENU_SELECTALL).setTitle(getString(R.string.action_deselect_all_videos));
                                    IS_MENU = true;
                                        invalidateOptionsMenu();
                                } else {
                                    setSelected(VideosFragment.arrayVideos, false);
                                    if (VideosFragment.filesAdapter != null)
                                        VideosFragment.filesAdapter.notifyDataSetChanged();
                                    mMenu.getItem(MENU_SELECTALL).setTitle(getString(R.string.action_select_all_videos));
                                    progressVideos = 0;
                                    PreferenceData.setIntPref("progressPercentageVideosAutoLocal",
                                            MediaFileManagerActivity.this, progressVideos);

                                    freeSizeLongVideos = 0;
                                    onofmenubuttonclicked();
                                    updateTextSize(this, tabLayout.getSelectedTabPosition(),
                                            getResources().getString(R.string.blank_size));

                                    Logcat.e(tag, "strTotalSize : " + strTotalSize);
                                    actionBarCloseClickNew2();
                                    IS_MENU = false;
                                        invalidateOptionsMenu();
                                }
                            }
                            else {
                                IS_MENU = false;
                                invalidateOptionsMenu();
                            }
                        } else {
                            IS_MENU = false;
                            invalidateOptionsMenu();
                        }

                        break;

                    case 2:
                        if (AudiosFragment.arrayAudios != null) {
                            if (AudiosFragment.arrayAudios.size() != 0) {
                                if (mMenu.getItem(MENU_SELECTALL).getTitle().equals(
                                        getString(R.string.action_select_all_audios))) {
                                    setSelected(AudiosFragment.arrayAudios, true);
                                    if (AudiosFragment.filesAdapter != null)
                                        AudiosFragment.filesAdapter.notifyDataSetChanged();
                                    freeSizeLongAudios = totalSizeLongAudios;

                                    progressAudios = 100;
                                    PreferenceData.setIntPref("progressPercentageAudiosAutoLocal",
                                            MediaFileManagerActivity.this, progressAudios);

                                    mMenu.getItem(MENU_SELECTALL).setTitle(getString(R.string.action_deselect_all_audios));
                                    IS_MENU = true;
                                        invalidateOptionsMenu();
                                } else {
                                    setSelected(AudiosFragment.arrayAudios, false);
                                    if (AudiosFragment.filesAdapter != null)
                                        AudiosFragment.filesAdapter.notifyDataSetChanged();
                                    mMenu.getItem(MENU_SELECTALL).setTitle(getString(R.string.action_select_all_audios));

                                    progressAudios = 0;
                                    PreferenceData.setIntPref("progressPercentageAudiosAutoLocal",
                                            MediaFileManagerActivity.this, progressAudios);

                                    freeSizeLongAudios = 0;
                                    onofmenubuttonclicked();
                                    updateTextSize(this, tabLayout.getSelectedTabPosition(),
                                            getResources().getString(R.string.blank_size));

                                    Logcat.e(tag, "strTotalSize : " + strTotalSize);
                                    actionBarCloseClickNew2();
                                    IS_MENU = false;
                                        invalidateOptionsMenu();
                                }
                            } else {
                                IS_MENU = false;
                                invalidateOptionsMenu();
                            }
                        } else {
                            IS_MENU = false;
                            invalidateOptionsMenu();
                        }
                        break;

                    default:
                        break;
                }
                // Only a "Deselect all" title, in the app's language, switches the action bar to its
                // editing look here.
                String title = mMenu.getItem(MENU_SELECTALL).getTitle().toString();
                if (title.equals(getString(R.string.action_deselect_all_images)) || title.equals(getString(R.string.action_deselect_all_videos))
                        || title.equals(getString(R.string.action_deselect_all_audios))) {
                    onofmenubuttonclicked();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * Deleting Files
     */
    public void itemdeleteclicked() {
        // Looks for any checked item in all three lists, not only the current tab, and stops each
        // scan at the first hit. A null list counts as nothing checked.
        Logcat.e(tag, "onEditDeleteClick ");
        boolean anySelected = false;

        if (ImagesFragment.arrayIamges != null) {
            for (int i = 0; i < ImagesFragment.arrayIamges.size(); i++) {
                if (ImagesFragment.arrayIamges.get(i).isChecked()) {
                    anySelected = true;
                    break;
                }
            }
        }
        if (VideosFragment.arrayVideos != null) {
            for (int i = 0; i < VideosFragment.arrayVideos.size(); i++) {
                if (VideosFragment.arrayVideos.get(i).isChecked()) {
                    anySelected = true;
                    break;
                }
            }
        }
        if (AudiosFragment.arrayAudios != null) {
            for (int i = 0; i < AudiosFragment.arrayAudios.size(); i++) {
                if (AudiosFragment.arrayAudios.get(i).isChecked()) {
                    anySelected = true;
                    break;
                }
            }
        }

        Logcat.e(tag, "anySelected: " + anySelected);
        if (anySelected) {
            openDeleteConfirmation();
        } else {
            Toast.makeText(MediaFileManagerActivity.this,
                    getString(R.string.please_select_image_to_delete), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the positive button starts deleteSelectedFiles; the neutral button just closes the
     * dialog.
     */
    private void openDeleteConfirmation() {
        android.app.AlertDialog.Builder alertbox = new android.app.AlertDialog.Builder(MediaFileManagerActivity.this);
        alertbox.setTitle(getResources().getString(R.string.attention));
        alertbox.setMessage(getResources().getString(R.string.are_you_sure_delete_cloud));
        alertbox.setNeutralButton(getString(R.string.no), (dialog, id) -> dialog.dismiss());
        alertbox.setPositiveButton(getString(R.string.yes),
                (arg0, arg1) -> deleteSelectedFiles());
        android.app.AlertDialog alert = alertbox.create();
        alert.show();
    }


    /**
     * Collects the checked items of all three types and takes each one out of its tab list, the
     * shared Utility lists and the pending list. It then starts one DeleteFile task per item with
     * its object key. The UI is reset right after the tasks start, without waiting for them to
     * finish.
     */
    private void deleteSelectedFiles() {
        try {
            deletedItems = new ArrayList<>();
            DeleteCount = 0;
            if (ImagesFragment.arrayIamges != null) {
                for (int i = 0; i < ImagesFragment.arrayIamges.size(); i++) {
                    if (ImagesFragment.arrayIamges.get(i).isChecked()) {
                        deletedItems.add(ImagesFragment.arrayIamges.get(i));
                    }
                }
            }
            if (VideosFragment.arrayVideos != null) {
                for (int i = 0; i < VideosFragment.arrayVideos.size(); i++) {
                    if (VideosFragment.arrayVideos.get(i).isChecked()) {
                        deletedItems.add(VideosFragment.arrayVideos.get(i));
                    }
                }
            }
            if (AudiosFragment.arrayAudios != null) {
                for (int i = 0; i < AudiosFragment.arrayAudios.size(); i++) {
                    if (AudiosFragment.arrayAudios.get(i).isChecked()) {
                        deletedItems.add(AudiosFragment.arrayAudios.get(i));
                    }
                }
            }

            if (deletedItems.size() > 0) {
                String key, key2;
                for (MediaFile file : deletedItems) {
                    if (file.getMediaType() == 0) {
                        ImagesFragment.arrayIamges.remove(file);
                        Utility.fileItems.remove(file);
                        Utility.fileItemsSdcard.remove(file);
                    }
                    if (file.getMediaType() == 1) {
                        VideosFragment.arrayVideos.remove(file);
                        Utility.fileItems.remove(file);
                        Utility.fileItemsSdcard.remove(file);
                    }
                    if (file.getMediaType() == 2) {
                        AudiosFragment.arrayAudios.remove(file);
                        Utility.fileItems.remove(file);
                        Utility.fileItemsSdcard.remove(file);
                    }

                    // The key joins the user folder, the media-type folder and the URL-encoded
                    // name. key2 stays null except for videos, and DeleteFile skips a null second
                    // key.
                    mediaFilesToUpload.remove(file);
                    key2 = null;
                    key = Constants.getAmazonFolder(MediaFileManagerActivity.this) +
                            MainS3.getMediaFolder(file.getMediaType()) + URLEncoder.encode(file.getName());
                    if (file.getMediaType() == 1) {
                        // A video also has a thumbnail stored as "<name without extension>.jpg" in
                        // media folder 4, and that thumbnail is deleted as a second key.
                        String fileName = URLEncoder.encode(Utility.getNameWithoutExtension(file.getName()), "UTF-8");
                        key2 = Constants.getAmazonFolder(MediaFileManagerActivity.this) + MainS3.getMediaFolder(
                                Global.THUMBNAIL) + fileName + ".jpg";
                    }
                    Logcat.e(tag, "generated key : " + key);
                    fileToDeleteFromDB = file;
                    // Raised before each remote change. getFilesApi lowers it again after a
                    // non-empty cloud listing.
                    Global.IS_DOWNLOAD_DELETE_UPLOAD = true;
                    new DeleteFile(fileToDeleteFromDB).execute(key, key2);
                }

                actionBarCloseClick();
                Global.IS_CLOUD_IMAGE_EDITING = false;
                progressImages = 0;
                progressAudios = 0;
                progressVideos = 0;
                freeSizeLongAudios = 0;
                freeSizeLongVideos = 0;
                freeSizeLongImages = 0;
                saveProgress();
            } else {
                Toast.makeText(MediaFileManagerActivity.this,
                        getString(R.string.please_select_image_to_delete), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any exception ends the loop early. Tasks already started keep running, but the reset
            // that follows the loop is skipped.
            Logcat.e(tag, "Delete Error MSg : " + e.getMessage());
        }
    }

    /**
     * Restore Files
     */
    public void onEditRestoreClick() {
        // Uses the same any-checked scan as itemdeleteclicked. It leads either to the restore
        // confirmation or to a hint toast.
        Logcat.e(tag, "onEditRestoreClick ");
        boolean anySelected = false;

        if (ImagesFragment.arrayIamges != null) {
            for (int i = 0; i < ImagesFragment.arrayIamges.size(); i++) {
                if (ImagesFragment.arrayIamges.get(i).isChecked()) {
                    anySelected = true;
                    break;
                }
            }
        }
        if (VideosFragment.arrayVideos != null) {
            for (int i = 0; i < VideosFragment.arrayVideos.size(); i++) {
                if (VideosFragment.arrayVideos.get(i).isChecked()) {
                    anySelected = true;
                    break;
                }
            }
        }
        if (AudiosFragment.arrayAudios != null) {
            for (int i = 0; i < AudiosFragment.arrayAudios.size(); i++) {
                if (AudiosFragment.arrayAudios.get(i).isChecked()) {
                    anySelected = true;
                    break;
                }
            }
        }

        Logcat.e(tag, "anySelected: " + anySelected);

        if (anySelected) {
            openRestoreConfirmation();
        } else {
            Toast.makeText(MediaFileManagerActivity.this, getString(R.string.please_select_image_to_restore),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void openRestoreConfirmation() {
        android.app.AlertDialog.Builder alertbox = new android.app.AlertDialog.Builder(MediaFileManagerActivity.this);
        alertbox.setTitle(getResources().getString(R.string.restore));
        alertbox.setMessage(getResources().getString(R.string.are_you_sure_restore_cloud));
        alertbox.setNeutralButton(getString(R.string.no), (dialog, id) -> dialog.dismiss());
        alertbox.setPositiveButton(getString(R.string.yes),
                (arg0, arg1) -> restoreSelectedFiles());
        android.app.AlertDialog alert = alertbox.create();
        alert.show();
    }


    /**
     * Restores checked cloud items of every type unless a download is already running or the
     * device is offline. An item is skipped when its URL-encoded name matches, ignoring case, a
     * file already found in local or SD card storage.
     */
    private void restoreSelectedFiles() {
        Global.IS_DOWNLOAD_DELETE_UPLOAD = true;
        if (!DownloadFiles.isRunning) {
            if (Utility.isOnline(MediaFileManagerActivity.this)) {
                ArrayList<MediaFile> downloadableList = new ArrayList<>();
                if (ImagesFragment.arrayIamges != null) {
                    for (int i = 0; i < ImagesFragment.arrayIamges.size(); i++) {
                        if (ImagesFragment.arrayIamges.get(i).isChecked()) {
                            downloadableList.add(ImagesFragment.arrayIamges.get(i));
                        }
                    }
                }
                if (VideosFragment.arrayVideos != null) {
                    for (int i = 0; i < VideosFragment.arrayVideos.size(); i++) {
                        if (VideosFragment.arrayVideos.get(i).isChecked()) {
                            downloadableList.add(VideosFragment.arrayVideos.get(i));
                        }
                    }
                }
                if (AudiosFragment.arrayAudios != null) {
                    for (int i = 0; i < AudiosFragment.arrayAudios.size(); i++) {
                        if (AudiosFragment.arrayAudios.get(i).isChecked()) {
                            downloadableList.add(AudiosFragment.arrayAudios.get(i));
                        }
                    }
                }

                // filelist refers to Utility.fileItems itself, the results of the last local scan.
                ArrayList<MediaFile> filelist = Utility.fileItems;

                // Skip files that already exist in local storage
                if (downloadableList.size() > 0) {
                    // Walking the candidates from the end keeps removal by index from shifting
                    // items that are not yet checked. The inner loop stops at the first match.
                    for (int i = downloadableList.size() - 1; i >= 0; i--) {
                        for (int j = 0; j < filelist.size(); j++) {
                            try {
                                if (URLEncoder.encode(downloadableList.get(i).getName())
                                        .equalsIgnoreCase(URLEncoder.encode(filelist.get(j).getName()))) {
                                    downloadableList.remove(i);
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }

                // Skip files that already exist on the SD card
                if (downloadableList.size() > 0) {
                    for (int i = downloadableList.size() - 1; i >= 0; i--) {
                        for (int j = 0; j < Utility.fileItemsSdcard.size(); j++) {
                            if (URLEncoder.encode(downloadableList.get(i).getName())
                                    .equalsIgnoreCase(URLEncoder.encode(Utility.fileItemsSdcard.get(j).getName()))) {
                                downloadableList.remove(i);
                                break;
                            }
                        }
                    }
                }

                if (downloadableList.size() > 0) {
                    if (Utility.checkNetworkConnectivity(MediaFileManagerActivity.this,
                            getString(R.string.restore_files))) {
                        Toast.makeText(MediaFileManagerActivity.this, R.string.restoring,
                                Toast.LENGTH_LONG).show();
                        // The notification is posted with progress 0 of 100 before the download
                        // task starts, since the task updates its builder.
                        setNotification();
                        // The type passed to DownloadFiles comes from the current tab, although
                        // the list may hold checked items of every type.
                        switch (viewPager.getCurrentItem()) {
                            case 0:
                                new DownloadFiles(mOnAWSFinished, MediaFileManagerActivity.this,
                                        downloadableList, 0, Global.RESTORE_FROM_CLOUD).execute();
                                break;

                            case 1:
                                new DownloadFiles(mOnAWSFinished, MediaFileManagerActivity.this,
                                        downloadableList, 1, Global.RESTORE_FROM_CLOUD).execute();
                                break;

                            default:
                                new DownloadFiles(mOnAWSFinished, MediaFileManagerActivity.this,
                                        downloadableList, 2, Global.RESTORE_FROM_CLOUD).execute();
                                break;
                        }
                        // The flag is lowered only when the download actually starts. A failed
                        // network check leaves it as it was.
                        Global.IS_CLOUD_IMAGE_EDITING = false;
                    }
                } else {
                    Toast.makeText(MediaFileManagerActivity.this, R.string.no_files_to_restore,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(MediaFileManagerActivity.this, R.string.no_internet_connection,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(MediaFileManagerActivity.this, R.string.restore_is_already_running,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Leaves editing completely: normal menu, back arrow, petrol colors, every item of every tab
     * unchecked and select all retitled. Any exception, such as mMenu not yet being created, is
     * swallowed, and the steps after it do not run.
     */
    public void actionBarCloseClick() {
        try {
            IS_MENU = false;
            invalidateOptionsMenu();
            modifyActionBar(R.string.app_name, R.drawable.appbar_ic_back, true);
            mActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.petrol)));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                tabLayout.setBackground(ContextCompat.getDrawable(this, R.color.petrol));
            else tabLayout.setBackgroundColor(Color.parseColor("#332CB1"));

            if (ImagesFragment.filesAdapter != null) {
                setSelected(ImagesFragment.arrayIamges, false);
                ImagesFragment.filesAdapter.notifyDataSetChanged();
            }
            if (VideosFragment.filesAdapter != null) {
                setSelected(VideosFragment.arrayVideos, false);
                VideosFragment.filesAdapter.notifyDataSetChanged();
            }
            if (AudiosFragment.filesAdapter != null) {
                setSelected(AudiosFragment.arrayAudios, false);
                AudiosFragment.filesAdapter.notifyDataSetChanged();
            }
            resetmenubar();
        } catch (Exception e) {
        }
    }

    /**
     * Relies on mMenu being set. It gives select all the "select" wording for the current tab's
     * type.
     */
    public void resetmenubar() {
        int currentPage = viewPager.getCurrentItem();
        if (currentPage == 0) {
            mMenu.getItem(MENU_SELECTALL).setTitle(getString(R.string.action_select_all_images));
        } else if (currentPage == 1) {
            mMenu.getItem(MENU_SELECTALL).setTitle(getString(R.string.action_select_all_videos));
        } else {
            mMenu.getItem(MENU_SELECTALL).setTitle(getString(R.string.action_select_all_audios));
        }
    }

    /**
     * Changes only the look to editing: the close icon and selected_tab_background colors. The
     * title, the menu and the selection are not touched.
     */
    public void onofmenubuttonclicked() {
        modifyActionBar(R.string.app_name, R.drawable.appbar_ic_close, true);

        mActionBar.setBackgroundDrawable(new ColorDrawable(getResources()
                .getColor(R.color.selected_tab_background)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            tabLayout.setBackground(ContextCompat.getDrawable(this, R.color.selected_tab_background));
        else tabLayout.setBackgroundColor(Color.parseColor("#353538"));

    }

    /**
     * Used to mark selected or deselected all files depending on the status of parameter
     */
    private void setSelected(ArrayList<MediaFile> currentArray, boolean status) {
        // A checked item is first removed from the pending list and then added again only if
        // status is true. Selecting all again therefore leaves one entry per item rather than
        // duplicates. A null or empty list changes nothing and also skips the title update.
        if (currentArray != null && currentArray.size() > 0) {
            for (int i = 0; i < currentArray.size(); i++) {
                if (currentArray.get(i).isChecked()) {
                    mediaFilesToUpload.remove(currentArray.get(i));
                }
                currentArray.get(i).setChecked(status);
                if (status) mediaFilesToUpload.add(currentArray.get(i));
            }
            updateTextSize(this, tabLayout.getSelectedTabPosition(),
                    getString(R.string.blank_size));
        }
    }

    /**
     * Sets the home indicator icon and turns the home button on or off; the title stays as it is.
     * Failures such as a null action bar are ignored.
     */
    public void modifyActionBar(int title_id, int drawable_res, boolean show_back_arrow) {
        try {
            mActionBar.setHomeAsUpIndicator(drawable_res);
            mActionBar.setHomeButtonEnabled(show_back_arrow);
            mActionBar.setDisplayHomeAsUpEnabled(show_back_arrow);
        } catch (Throwable ignored) {
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // Insertion order fixes the tab positions 0 images, 1 videos, 2 audio, the same numbers
        // used as media types elsewhere. With three fragments the offscreen limit is 2, so every
        // page stays alive and its static adapter stays usable.
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(ImagesFragment.newInstance(notifyActionbar), getString(R.string.images));
        adapter.addFragment(VideosFragment.newInstance(notifyActionbar), getString(R.string.videos));
        adapter.addFragment(AudiosFragment.newInstance(notifyActionbar), getString(R.string.audio));
        viewPager.setOffscreenPageLimit(adapter.getCount() > 1 ? adapter.getCount() - 1 : 1);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void uploadFinished(ArrayList<MediaFile> uploaded_files, int operation_type) {
        // Moved files are no longer on the device, so drop them from the lists
        if (operation_type == Global.MOVE_TO_CLOUD) {
            for (MediaFile file : uploaded_files) {
                if (file.getMediaType() == 0 ) {
                    if (ImagesFragment.arrayIamges != null) {
                        ImagesFragment.arrayIamges.remove(file);
                        Utility.fileItems.remove(file);
                        Utility.fileItemsSdcard.remove(file);
                    }
                } else if (file.getMediaType() == 1) {
                    if (VideosFragment.arrayVideos != null) {
                        VideosFragment.arrayVideos.remove(file);
                        Utility.fileItems.remove(file);
                        Utility.fileItemsSdcard.remove(file);
                    }
                } else if (file.getMediaType() == 2) {
                    if (AudiosFragment.arrayAudios != null) {
                        AudiosFragment.arrayAudios.remove(file);
                        Utility.fileItems.remove(file);
                        Utility.fileItemsSdcard.remove(file);
                    }
                }
            }
        }

        // Unchecking every list also drains the pending list, which is then replaced with a fresh
        // one. The title update afterwards sees an empty selection.
        setSelected(ImagesFragment.arrayIamges, false);
        if (ImagesFragment.filesAdapter != null)
            ImagesFragment.filesAdapter.notifyDataSetChanged();

        setSelected(VideosFragment.arrayVideos, false);
        if (VideosFragment.filesAdapter != null)
            VideosFragment.filesAdapter.notifyDataSetChanged();

        setSelected(AudiosFragment.arrayAudios, false);
        if (AudiosFragment.filesAdapter != null)
            AudiosFragment.filesAdapter.notifyDataSetChanged();

        mediaFilesToUpload = new ArrayList<>();
        updateTextSize(this, tabLayout.getSelectedTabPosition(),
                getResources().getString(R.string.blank_size));

        Toast mToast = Toast.makeText(MediaFileManagerActivity.this, R.string.upload_finished,
                Toast.LENGTH_LONG);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();

        // After the toast, the bar, checks and saved percentages are reset, just as after a delete
        // or a restore.
        actionBarCloseClick();
        progressImages = 0;
        progressAudios = 0;
        progressVideos = 0;
        freeSizeLongAudios = 0;
        freeSizeLongVideos = 0;
        freeSizeLongImages = 0;
        saveProgress();
    }

    @Override
    public void downloadFinished(ArrayList<MediaFile> downloaded_files, int download_type) {
        // Resets the sliders and the bar and redraws the lists. The tab lists are not rescanned
        // here.
        Logcat.e(tag, "restore finish");
        progressImages = 0;
        progressAudios = 0;
        progressVideos = 0;
        freeSizeLongAudios = 0;
        freeSizeLongVideos = 0;
        freeSizeLongImages = 0;
        saveProgress();
        actionBarCloseClick();
        reloadlistview();
    }


    @Override
    public void deleteFinish(boolean status) {
        progressImages = 0;
        progressAudios = 0;
        progressVideos = 0;
        freeSizeLongAudios = 0;
        freeSizeLongVideos = 0;
        freeSizeLongImages = 0;
        saveProgress();
        // The bar is reset only when the Global local-delete flag is set, and the flag is then
        // cleared so the next report starts false.
        if (Global.IS_DELETED_LOCAL ) {
            actionBarCloseClick();
            Global.IS_DELETED_LOCAL = false;
        } else {
            Logcat.e(tag, "Runnable Flag : " + Global.IS_DELETED_LOCAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logcat.e(tag, "onPause : ");
        // Runs only when an amazon_folder preference exists. IS_PAUSE is raised when nothing is
        // pending and no file is being viewed. A file view clears it and also consumes
        // IS_VIEW_FILE.
        if (PreferenceData.getStringPref("amazon_folder", this) != null) {
            if (mediaFilesToUpload != null) {
                if (mediaFilesToUpload.size() != 0) {
                    IS_PAUSE = false;
                    IS_VIEW_FILE = false;
                } else {
                    if (IS_VIEW_FILE) {
                        IS_PAUSE = false;
                        IS_VIEW_FILE = false;
                    } else {
                        IS_PAUSE = true;
                    }
                }
            } else {
                if (IS_VIEW_FILE) {
                    IS_PAUSE = false;
                    IS_VIEW_FILE = false;
                } else {
                    IS_PAUSE = true;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logcat.e(tag, "onResume : " + storageSource + " IS_PAUSE : " + IS_PAUSE);
        // After a pause with nothing pending, the sliders are zeroed and saved, and a rescan
        // rebuilds the lists. If something is pending by now, only the flag is cleared and the
        // lists are kept.
        if (IS_PAUSE) {
            IS_PAUSE = false;
            if (mediaFilesToUpload != null) {
                if (mediaFilesToUpload.size() == 0) {
                    progressImages = 0;
                    progressAudios = 0;
                    progressVideos = 0;
                    freeSizeLongAudios = 0;
                    freeSizeLongVideos = 0;
                    freeSizeLongImages = 0;
                    saveProgress();

                    new ScanTask().execute();
                }
            } else {
                progressImages = 0;
                progressAudios = 0;
                progressVideos = 0;
                freeSizeLongAudios = 0;
                freeSizeLongVideos = 0;
                freeSizeLongImages = 0;
                saveProgress();

                new ScanTask().execute();
            }

        }
    }

    /**
     * The view is bound before it is placed in a non-cancelable dialog. The dialog is kept in
     * mBottomSheetDialog so that the select button can dismiss it; it fills the width and sits at
     * the bottom.
     */
    public void openSeletmediafileSheet() {
        View selectSheetView = getLayoutInflater().inflate(R.layout.selectmediafiles, null);
        initselectmediaSheetview(selectSheetView);
        mBottomSheetDialog = new Dialog(this, R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(selectSheetView);
        mBottomSheetDialog.setCancelable(false);
        mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();
    }

    /**
     * The sort sheet uses a local dialog that the user can cancel. Sort clicks leave it open.
     */
    public void openSortSheet() {
        View view = getLayoutInflater().inflate(R.layout.sortmediafiles, null);
        initSortSheetview(view);
        Dialog mBottomSheetDialog = new Dialog(this, R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();
    }

    /**
     * The dialog is created before binding so that both sheet actions can dismiss it after they
     * run.
     */
    public void openUploadSheet() {
        View uploadSheetView = getLayoutInflater().inflate(R.layout.uploadmediafile, null);
        Dialog uploadSheetDialog = new Dialog(this, R.style.MaterialDialogSheet);
        initUploadSheetview(uploadSheetView, uploadSheetDialog);
        uploadSheetDialog.setContentView(uploadSheetView);
        uploadSheetDialog.setCancelable(true);
        uploadSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        uploadSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        uploadSheetDialog.show();
    }

    void initUploadSheetview(View view, Dialog mbottomsheetdialog) {
        movetocloud_relativ = view.findViewById(R.id.movetocloud_relativ);
        copytocloud_relativ = view.findViewById(R.id.copytocloud_relativ);
        movetocloud_relativ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Move to cloud goes ahead only when the user is premium and active, something is
                // pending and checkNetworkConnectivity passes. The byte total of the current tab's
                // type is then held against limit_upload before Uploadobj starts with operation 0.
                if(Utility.isUserPremium(MediaFileManagerActivity.this)) {
                    if (Utility.isActiveUser) {
                        Global.IS_DOWNLOAD_DELETE_UPLOAD = true;
                        if (mediaFilesToUpload.size() == 0) {
                            Toast.makeText(MediaFileManagerActivity.this, R.string
                                            .choose_something_to_upload,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            if (Utility.checkNetworkConnectivity(MediaFileManagerActivity.this,
                                    getString(R.string.move_to_cloud_storage))) {
                                if (Utility.isUserPremium(MediaFileManagerActivity.this)) {
                                    limit_upload = 2000000000000L;
                                } else
                                    limit_upload = 2000000000000L;
                                long totalSize = generaltotalsize;
                                if (totalSize <= limit_upload) {
                                    Logcat.e(tag, "move to cloud");
                                        new Uploadobj(mOnAWSFinished, MediaFileManagerActivity.this,
                                                mediaFilesToUpload, 0);

                                } else {
                                    if (Utility.isUserPremium(MediaFileManagerActivity.this)) {
                                        if (Utility.isActiveUser) {
                                            Toast.makeText(MediaFileManagerActivity.this, getString(R.string
                                                    .total_size_limit_crossed),
                                                    Toast.LENGTH_LONG).show();
                                        } else {
                                            Utility.alert(MediaFileManagerActivity.this, "",
                                                    getString(R.string.lookup_fail_msg_new));

                                        }
                                    } else {
                                        showPremiumDialog();
                                    }
                                }
                            }
                        }
                    } else {
                        Utility.alert(MediaFileManagerActivity.this, "",
                                getString(R.string.lookup_fail_msg_new));

                    }
                } else {
                    showAlertDialogForPremium();
                }
                // The sheet is dismissed whichever branch ran above.
                mbottomsheetdialog.dismiss();
            }
        });

        // Copy goes through the same checks as move and starts Uploadobj with operation 1.
        // uploadFinished removes files from the lists only for Global.MOVE_TO_CLOUD.
        copytocloud_relativ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Utility.isUserPremium(MediaFileManagerActivity.this)) {
                    if (Utility.isActiveUser) {
                        Global.IS_DOWNLOAD_DELETE_UPLOAD = true;
                        if (mediaFilesToUpload.size() == 0) {
                            Toast.makeText(MediaFileManagerActivity.this, R.string
                                            .choose_something_to_upload,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            if (Utility.checkNetworkConnectivity(MediaFileManagerActivity.this,
                                    getString(R.string.copy_to_cloud_storage))) {
                                if (Utility.isUserPremium(MediaFileManagerActivity.this)) {
                                    limit_upload = 2000000000000L;
                                } else
                                    limit_upload = 2000000000000L;
                                long totalSize = generaltotalsize;
                                if (totalSize <= limit_upload) {
                                        new Uploadobj(mOnAWSFinished, MediaFileManagerActivity.this,
                                                mediaFilesToUpload, 1);

                                } else {
                                    if (Utility.isUserPremium(MediaFileManagerActivity.this)) {
                                        if (Utility.isActiveUser) {
                                            Toast.makeText(MediaFileManagerActivity.this, getString(R.string
                                                    .total_size_limit_crossed),
                                                    Toast.LENGTH_LONG).show();
                                        } else {
                                            Utility.alert(MediaFileManagerActivity.this, "",
                                                    getString(R.string.lookup_fail_msg_new));

                                        }
                                    } else {
                                        showPremiumDialog();
                                    }
                                }
                            }
                        }
                    } else {
                        Utility.alert(MediaFileManagerActivity.this, "",
                                getString(R.string.lookup_fail_msg_new));

                    }
                } else {
                    showAlertDialogForPremium();
                }
                mbottomsheetdialog.dismiss();
            }
        });

    }

    /**
     * Keeps fragments and titles in two parallel lists indexed by position. setupViewPager adds
     * every fragment before the adapter is attached to the pager.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    //Show Alert to upgrade!
    private void showPremiumDialog() {
        // Upgrade opens the external page when Utility.isOpenPageFlow says so, and PremiumActivity
        // otherwise. Failures while building or showing the dialog are ignored.
        try {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

            builder.setMessage(getString(R.string.total_size_limit_crossed) +
                    "\n" + getString(R.string.upgrade_account));
            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.setPositiveButton(getString(R.string.upgrade),
                    (dialog, which) -> {
                        if (Utility.isOpenPageFlow(MediaFileManagerActivity.this)) {
                            Utility.OpenInExternalBrowser(MediaFileManagerActivity.this);
                        }
                        else {
                            Intent intent = new Intent(MediaFileManagerActivity.this,
                                    PremiumActivity.class);
                            startActivity(intent);
                        }
                    });

            builder.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Deletes one cloud object, plus a second key when one is given, off the UI thread. On
     * completion it updates the local database and the UI.
     */
    private class DeleteFile extends AsyncTask<String, Integer, Boolean> {
        MediaFile mediaFile;

        public DeleteFile(MediaFile mediaFile) {
            this.mediaFile = mediaFile;
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            try {
                MainS3 mainS3 = new MainS3(MediaFileManagerActivity.this);
                // execute(key, key2) always passes two values, so urls[1] exists and is null for
                // files that are not videos.
                mainS3.deleteFile(urls[0]);

                if (urls[1] != null) {
                    mainS3 = new MainS3(MediaFileManagerActivity.this);
                    mainS3.deleteFile(urls[1]);
                }

                return true;
            } catch (Exception e) {
                Logcat.e(tag, "delete error : " + e.toString());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                // Only a successful delete removes the saved database row, and only when a row
                // exists for that name.
                if (mediaFile != null && DatabaseFunctionsSM.isFileAlreadySaved(mediaFile.getName()))
                    DatabaseFunctionsSM.deleteMedia(mediaFile.getName());
                DeleteCount = DeleteCount + 1;
                // DeleteCount goes up only on success. The success toast and the empty-view
                // refresh therefore fire only when every file in deletedItems was deleted. The
                // counter is reset to 0 in that case and when a new delete starts.
                if (DeleteCount == deletedItems.size()) {
                    Toast.makeText(MediaFileManagerActivity.this, getString(
                            R.string.delete_successful), Toast.LENGTH_SHORT).show();
                    DeleteCount = 0;
                    if (refreshMediaFragment != null)
                        refreshMediaFragment.SetEmptyImageView();
                    if (refreshMediaFragmentVideo != null)
                        refreshMediaFragmentVideo.SetEmptyImageView();
                    if (refreshMediaFragmentAudio != null)
                        refreshMediaFragmentAudio.SetEmptyImageView();
                }
                // Lists, title and bar are refreshed after every successful delete, not only after
                // the last one.
                reloadlistview();
                updateTextSize(MediaFileManagerActivity.this, tabLayout.getSelectedTabPosition(),
                        getResources().getString(R.string.blank_size));
                actionBarCloseClick();
            } else {
                Toast.makeText(MediaFileManagerActivity.this, getString(R.string
                                .delete_unsuccessful),
                        Toast.LENGTH_SHORT).show();
            }
            Logcat.e(tag, "delete process completed");
            super.onPostExecute(aBoolean);
        }
    }

    @Override
    public void RefreshSize() {
    }

    /**
     * Lets a fragment switch the bar to its editing look.
     */
    @Override
    public void refreshactionbar() {
            onofmenubuttonclicked();
    }

    @Override
    public void checkforselected_menu(int pos) {
        // Called through notifycustomactionbar with a tab position. It rebuilds that type's budget
        // from the pending list and stores the matching percent, so the sheet's slider reopens
        // where the taps left it. Example: 30,000,000 bytes of images selected out of 120,000,000
        // give progressImages 25.
        if (pos == 0) {
            if (mediaFilesToUpload != null && mediaFilesToUpload.size() > 0) {
                if (Global.IS_FROM_CLOUDSTORAGE)
                    freeSizeLongImages = MediaFile.getTotalFileSizeCloudWithType(mediaFilesToUpload, 0);
                else freeSizeLongImages = MediaFile.getTotalFileSizeCloudWithType(mediaFilesToUpload, 0);
                progressImages = (int) ((freeSizeLongImages * 100) / totalSizeLongImages);
                PreferenceData.setIntPref("progressPercentageImagesAutoLocal",
                        MediaFileManagerActivity.this, progressImages);

            } else {
                freeSizeLongImages = 0;
                progressImages = 0;
                PreferenceData.setIntPref("progressPercentageImagesAutoLocal",
                        MediaFileManagerActivity.this, progressImages);

            }
            if (MediaFile.checkiffileselected(ImagesFragment.arrayIamges)) {
                mMenu.getItem(MENU_SELECTALL).setTitle(getString(R.string.action_deselect_all_images));
            } else {
                mMenu.getItem(MENU_SELECTALL).setTitle(getString(R.string.action_select_all_images));
            }

        } else if (pos == 1) {
            if (mediaFilesToUpload != null && mediaFilesToUpload.size() > 0) {
                if (Global.IS_FROM_CLOUDSTORAGE)
                    freeSizeLongVideos = MediaFile.getTotalFileSizeCloudWithType(mediaFilesToUpload, 1);
                else freeSizeLongVideos = MediaFile.getTotalFileSizeCloudWithType(mediaFilesToUpload, 1);
                progressVideos = (int) ((freeSizeLongVideos * 100) / totalSizeLongVideos);
                PreferenceData.setIntPref("progressPercentageVideosAutoLocal",
                        MediaFileManagerActivity.this, progressVideos);

            } else {
                freeSizeLongVideos = 0;
                progressVideos = 0;
                PreferenceData.setIntPref("progressPercentageVideosAutoLocal",
                        MediaFileManagerActivity.this, progressVideos);

            }
            if (MediaFile.checkiffileselected(VideosFragment.arrayVideos)) {
                mMenu.getItem(MENU_SELECTALL).setTitle(getString(R.string.action_deselect_all_videos));
            } else {
                mMenu.getItem(MENU_SELECTALL).setTitle(getString(R.string.action_select_all_videos));
            }

        } else {
            if (mediaFilesToUpload != null && mediaFilesToUpload.size() > 0) {
                if (Global.IS_FROM_CLOUDSTORAGE)
                    freeSizeLongAudios = MediaFile.getTotalFileSizeCloudWithType(mediaFilesToUpload, 2);
                else freeSizeLongAudios = MediaFile.getTotalFileSizeCloudWithType(mediaFilesToUpload, 2);
                progressAudios = (int) ((freeSizeLongAudios * 100) / totalSizeLongAudios);
                PreferenceData.setIntPref("progressPercentageAudiosAutoLocal",
                        MediaFileManagerActivity.this, progressAudios);

            } else {
                freeSizeLongAudios = 0;
                progressAudios = 0;
                PreferenceData.setIntPref("progressPercentageAudiosAutoLocal",
                        MediaFileManagerActivity.this, progressAudios);

            }
            if (MediaFile.checkiffileselected(AudiosFragment.arrayAudios)) {
                mMenu.getItem(MENU_SELECTALL).setTitle(getString(R.string.action_deselect_all_audios));
            } else {
                mMenu.getItem(MENU_SELECTALL).setTitle(getString(R.string.action_select_all_audios));
            }
        }
        Logcat.e(tag, "select : : strtosize :" + strTotalSize);

        // The bar and menu follow strTotalSize. A blank text gives the normal bar; otherwise
        // actionBarCloseClickNew1 recomputes the text for the selected tab and shows it.
        if (strTotalSize.contains(getString(R.string.blank_size))) {
            actionBarCloseClickNew(tabLayout.getSelectedTabPosition());
            IS_MENU = false;
            invalidateOptionsMenu();
        } else {
            actionBarCloseClickNew1(tabLayout.getSelectedTabPosition());
            IS_MENU = true;
            invalidateOptionsMenu();
        }
    }

    /**
     * Redraws whichever adapters exist. The lists themselves are not reloaded.
     */
    public void reloadlistview() {
        if (ImagesFragment.filesAdapter != null)
            ImagesFragment.filesAdapter.notifyDataSetChanged();
        if (VideosFragment.filesAdapter != null)
            VideosFragment.filesAdapter.notifyDataSetChanged();
        if (AudiosFragment.filesAdapter != null)
            AudiosFragment.filesAdapter.notifyDataSetChanged();
    }

    /**
     * OnUpgradePremium
     */
    @Override
    public void clickOnUpgradeToPremium() {

        // Opens the external page when Utility.isOpenPageFlow says so, and PremiumActivity
        // otherwise.
        if (Utility.isOpenPageFlow(this)) {
            Utility.OpenInExternalBrowser(this);
        } else {
            Intent intent = new Intent(this, PremiumActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The Cancel lambda reads alertDialog only when clicked, and by then the create call below has
     * assigned it.
     */
    public void showAlertDialogForPremium() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.premium_msg));
        builder.setPositiveButton(getResources().getString(R.string.upgrade_now), (dialog, which) -> {
            if (Utility.isOpenPageFlow(MediaFileManagerActivity.this)) {
                Utility.OpenInExternalBrowser(MediaFileManagerActivity.this);
            }
            else {
                Intent intent = new Intent(MediaFileManagerActivity.this, PremiumActivity.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> alertDialog.dismiss());
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Restores the normal look and menu. While editing, it first recomputes the text for pos, and
     * the title returns to the storage name only when that text is blank. Exceptions are ignored.
     */
    public void actionBarCloseClickNew(int pos) {
        Logcat.e(tag, "actionBarCloseClickNew");
        try {
            IS_MENU = false;
            invalidateOptionsMenu();
            modifyActionBar(R.string.app_name, R.drawable.appbar_ic_back, true);
            mActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.petrol)));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                tabLayout.setBackground(ContextCompat.getDrawable(this, R.color.petrol));
            else tabLayout.setBackgroundColor(Color.parseColor("#332CB1"));
            if (Global.IS_EDITING_ENABLED) {
                Logcat.e(tag, "Media actionBarCloseClickNew: Global.IS_EDITING_ENABLED");
                strTotalSize = calculateUploadFilesSizeWithoutType(pos, this);
                Logcat.e(tag, "Media actionBarCloseClickNew: totalSize:" + strTotalSize);
            }
            if (strTotalSize.contains(getString(R.string.blank_size))) {
                if (Global.IS_FROM_CLOUDSTORAGE) {
                    Logcat.e(tag, "Media actionBarCloseClickNew: IS_FROM_CLOUDSTORAGE");
                    mActionBar.setTitle(R.string.Mediafilemanager_cloudstprage);
                    storageSource = 2;
                } else if (Global.IS_FROM_SDCARDSTORAGE) {
                    Logcat.e(tag, "Media actionBarCloseClickNew: IS_FROM_SDCARDSTORAGE");
                    mActionBar.setTitle(R.string.Mediafilemanager_sdcardstprage);
                    storageSource = 1;
                } else {
                    Logcat.e(tag, "Media actionBarCloseClickNew: IS_FROM_LOCALSTORAGE");
                    mActionBar.setTitle(R.string.Mediafilemanager_Name);
                    storageSource = 0;
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Editing look whose title is the count and size of the tab at pos. Unlike the other bar
     * methods, it has no try block.
     */
    private void actionBarCloseClickNew1(int pos) {
        Logcat.e(tag, "actionBarCloseClickNew1");
        IS_MENU = true;
        invalidateOptionsMenu();
        modifyActionBar(R.string.app_name, R.drawable.appbar_ic_close, true);
        mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.selected_tab_background)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            tabLayout.setBackground(ContextCompat.getDrawable(this, R.color.selected_tab_background));
        else tabLayout.setBackgroundColor(Color.parseColor("#353538"));

        strTotalSize = calculateUploadFilesSizeWithoutType(pos, this);
        Logcat.e(tag, "Media actionBarCloseClickNew1: Global.IS_EDITING_ENABLED :" + strTotalSize);
        mActionBar.setTitle(strTotalSize);
    }

    /**
     * Clears the selection of just the tab at pos, zeroes that type's percent and budget, resets
     * select all and shows the storage title. Other tabs keep their items in mediaFilesToUpload. A
     * tab whose adapter does not exist yet keeps its checks.
     */
    public void removeAllItemFromUploadListMediaTypeWise(int pos) {
        try {
            IS_MENU = false;
            invalidateOptionsMenu();
            modifyActionBar(R.string.app_name, R.drawable.appbar_ic_back, true);
            mActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.petrol)));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                tabLayout.setBackground(ContextCompat.getDrawable(this, R.color.petrol));
            else tabLayout.setBackgroundColor(Color.parseColor("#332CB1"));

            if (pos == 0) {
                if (ImagesFragment.filesAdapter != null) {
                    setSelected(ImagesFragment.arrayIamges, false);
                    ImagesFragment.filesAdapter.notifyDataSetChanged();
                    progressImages = 0;
                    PreferenceData.setIntPref("progressPercentageImagesAutoLocal",
                            MediaFileManagerActivity.this, progressImages);

                    freeSizeLongImages = 0;
                    mMenu.getItem(MENU_SELECTALL).setTitle(getString(R.string.action_select_all_images));
                }
            }
            if (pos == 1) {
                if (VideosFragment.filesAdapter != null) {
                    setSelected(VideosFragment.arrayVideos, false);
                    VideosFragment.filesAdapter.notifyDataSetChanged();
                    progressVideos = 0;
                    PreferenceData.setIntPref("progressPercentageVideosAutoLocal",
                            MediaFileManagerActivity.this, progressVideos);


                    freeSizeLongVideos = 0;
                    mMenu.getItem(MENU_SELECTALL).setTitle(getString(R.string.action_select_all_videos));
                }
            }
            if (pos == 2) {
                if (AudiosFragment.filesAdapter != null) {
                    setSelected(AudiosFragment.arrayAudios, false);
                    AudiosFragment.filesAdapter.notifyDataSetChanged();
                    progressAudios = 0;
                    PreferenceData.setIntPref("progressPercentageAudiosAutoLocal",
                            MediaFileManagerActivity.this, progressAudios);

                    freeSizeLongAudios = 0;
                    mMenu.getItem(MENU_SELECTALL).setTitle(getString(R.string.action_select_all_audios));
                }
            }
            if (Global.IS_FROM_CLOUDSTORAGE) {
                mActionBar.setTitle(R.string.Mediafilemanager_cloudstprage);
                storageSource = 2;
            } else if (Global.IS_FROM_SDCARDSTORAGE) {
                mActionBar.setTitle(R.string.Mediafilemanager_sdcardstprage);
                storageSource = 1;
            } else {
                mActionBar.setTitle(R.string.Mediafilemanager_Name);
                storageSource = 0;
            }

        } catch (Exception ignored) {}
    }

    /**
     * Posts the restore notification at progress 0 of 100. Tapping it sends a broadcast to
     * AlarmReceiver with DATA_TYPE 1. FLAG_UPDATE_CURRENT with request code 0 refreshes the extras
     * of an existing pending intent rather than creating a second one.
     */
    public void setNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logcat.e(tag, "sendNotification    O");
            String CHANNEL_ID = String.valueOf(NOTIFICATION_ID);// The id of the channel.
            CharSequence name = "YOUR_CHANNEL_NAME";// The user-visible name of the channel.
            String Description = "YOUR_NOTIFICATION_CHANNEL_DISCRIPTION";// The user-visible description of the channel.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;



            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(Description);

            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Configure the notification channel.
            mChannel.setShowBadge(true);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // Creating a channel whose id already exists is allowed by the platform and does not
            // reset the user's settings for it.
            mNotifyManager.createNotificationChannel(mChannel);



            mBuilder = new NotificationCompat.Builder(MediaFileManagerActivity.this);

            Intent alarmIntent = new Intent(MediaFileManagerActivity.this, AlarmReceiver.class);
            alarmIntent.putExtra("DATA_TYPE", 1);
            contentIntent = PendingIntent.getBroadcast(MediaFileManagerActivity.this, 0,
                    alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentTitle("Restoring Media")
                    .setContentText("Restore in progress").setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.iclancher72).setChannelId(CHANNEL_ID);
            mBuilder.setProgress(100, 0, false);
            mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());




        } else {

            // Before O no channel is needed. This branch also sets auto-cancel, so a tap removes
            // the notification.
            Intent alarmIntent = new Intent(MediaFileManagerActivity.this, AlarmReceiver.class);
            alarmIntent.putExtra("DATA_TYPE", 1);
            contentIntent = PendingIntent.getBroadcast(MediaFileManagerActivity.this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mBuilder = new NotificationCompat.Builder(MediaFileManagerActivity.this);
            mBuilder.setContentTitle("Restoring Media")
                    .setContentText("Restore in progress").setContentIntent(contentIntent).setAutoCancel(true)
                    .setSmallIcon(R.drawable.iclancher72);
            mBuilder.setProgress(100, 0, false);
            mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());

        }
    }

    // Rescans the current storage and reloads the media lists of the tabs
    private class ScanTask extends AsyncTask<Void, Void, Void> {
        /**
         * Runs behind a blocking progress dialog. doInBackground rescans the source chosen by
         * storageSource. onPostExecute swaps the tab lists, clears every check and the pending
         * list, updates the bar and asks the tabs to refresh their empty views.
         */
        ProgressDialog pd;
        ArrayList<MediaFile> sdcardFiles = new ArrayList<>();
        String strSDCardPath;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(MediaFileManagerActivity.this);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // storageSource selects the source: 2 is cloud, 1 is SD card, 0 is local storage. It is
            // set in onCreate and by the action bar reset methods from the Global storage flags.
            if (storageSource == 2) {
                if (Utility.isOnline(MediaFileManagerActivity.this)) {
                    String language = PreferenceData.getStringPref("language", MediaFileManagerActivity.this);

                    // The user folder, language and account flags go into the query of the
                    // file-list request. getFilesApi runs it and later replaces the cloud lists.
                    String url = Global.GET_S3_FILES_API +
                            "bucketname=spacemanager" +
                            "&type=6" +
                            "&userId=" + Constants.getAmazonFolder(MediaFileManagerActivity.this) +
                            "&language=" + language +
                            "&version=2" +
                            "&isPremium=" + Utility.isUserPremium(MediaFileManagerActivity.this) +
                            "&isOrganic=" + Utility.isOrganic(MediaFileManagerActivity.this) +
                            "&isUnlocked=" + Utility.getPremimSDK(MediaFileManagerActivity.this);

                    Logcat.e(tag, "url : " + url);

                    // The database is opened here because getFilesApi writes the cloud entries to
                    // it when the listing arrives.
                    DatabaseFunctionsSM.openDB(MediaFileManagerActivity.this);
                    Logcat.e(tag, "Get Data From Cloud : url");
                    new getFilesApi().execute(url);

                } else {
                    Logcat.e(tag, "Get Data From Cloud : no_internet_connection");
                    // a toast needs the UI thread; this runs on the task's worker thread
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), R.string.no_internet_connection,
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else if (storageSource == 1) {
                // The SD card path comes from SECONDARY_STORAGE. When that variable is missing,
                // new File(null) throws NullPointerException, and the fallback takes the last
                // directory that Utility.getExternalStorageDirectories reports.
                File file = null;
                Utility.fileItemsSdcard.clear();
                try {
                    file = new File(System.getenv("SECONDARY_STORAGE"));
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        String[] strArrayExternal = Utility.getExternalStorageDirectories(getApplicationContext());
                            for (String s : strArrayExternal) {
                            Logcat.e(tag, "All SD PAth PAth : " + s);
                            strSDCardPath = s;
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    // With no directory reported the file stays null and the scan finds nothing.
                    if (strSDCardPath != null) {
                        file = new File(strSDCardPath);
                        Logcat.e(tag, "SD card Path : " + System.getenv(strSDCardPath) +
                                "  yourFile : " + file.getAbsolutePath());
                    }
                }
                // The scan result is kept in the task's own field. onPostExecute splits it into
                // the tab lists.
                sdcardFiles = Utility.scanForFilesAndDirectoriesSdcard(file,
                        getApplicationContext());
            } else {
                // Utility.fileItems is cleared before the local scan so that entries from an
                // earlier scan do not remain in it.
                Utility.fileItems.clear();
                Utility.scanForFilesAndDirectories(Environment.getExternalStorageDirectory(),
                        getApplicationContext());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Logcat.e(tag, "ScanTask onPostExecute");
            try {
                ArrayList<MediaFile> arraySortedFiles = new ArrayList<>();
                ArrayList<MediaFile> arraySortedFilesVideos = new ArrayList<>();
                ArrayList<MediaFile> arraySortedFilesAudios = new ArrayList<>();

                // For the cloud source, the tabs take the current CloudStorageFragment lists.
                // getFilesApi, started from doInBackground, replaces them again when its listing
                // arrives.
                if (storageSource == 2) {
                    ImagesFragment.arrayIamges = CloudStorageFragment.imagesArrayCloud;
                    VideosFragment.arrayVideos = CloudStorageFragment.videosArrayCloud;
                    AudiosFragment.arrayAudios = CloudStorageFragment.audiosArrayCloud;

                } else if (storageSource == 1) {
                    ImagesFragment.arrayIamges = Utility.getMediaFilesSdcard(0, sdcardFiles);
                    VideosFragment.arrayVideos = Utility.getMediaFilesSdcard(1, sdcardFiles);
                    AudiosFragment.arrayAudios = Utility.getMediaFilesSdcard(2, sdcardFiles);
                }else {
                    ImagesFragment.arrayIamges = Utility.getMediaFiles(0);
                    VideosFragment.arrayVideos = Utility.getMediaFiles(1);
                    AudiosFragment.arrayAudios = Utility.getMediaFiles(2);

                }


               // Every new item is unchecked and the pending list is replaced, so no selection
               // survives a rescan.
               setSelected(ImagesFragment.arrayIamges,false);
                if (ImagesFragment.filesAdapter != null)
                    ImagesFragment.filesAdapter.notifyDataSetChanged();

               setSelected(VideosFragment.arrayVideos,false);
                if (VideosFragment.filesAdapter != null)
                    VideosFragment.filesAdapter.notifyDataSetChanged();

               setSelected(AudiosFragment.arrayAudios,false);
                if (AudiosFragment.filesAdapter != null)
                    AudiosFragment.filesAdapter.notifyDataSetChanged();

                mediaFilesToUpload= new ArrayList<>();
                updateTextSize(MediaFileManagerActivity.this,
                        tabLayout.getSelectedTabPosition(),
                        getResources().getString(R.string.blank_size));

                // The dialog is dismissed both here and in the catch, so an exception during the
                // swap does not leave the screen blocked.
                if (pd != null)
                    pd.dismiss();

                if (strTotalSize.contains(getString(R.string.blank_size))) {
                    actionBarCloseClickNew(tabLayout.getSelectedTabPosition());
                    IS_MENU = false;
                    invalidateOptionsMenu();
                } else {
                    actionBarCloseClickNew1(tabLayout.getSelectedTabPosition());
                    IS_MENU = true;
                    invalidateOptionsMenu();
                }

                if (refreshMediaFragment != null)
                    refreshMediaFragment.SetEmptyImageView();
                if (refreshMediaFragmentVideo != null)
                    refreshMediaFragmentVideo.SetEmptyImageView();
                if (refreshMediaFragmentAudio != null)
                    refreshMediaFragmentAudio.SetEmptyImageView();
            } catch (Exception e) {
                if (pd != null)
                    pd.dismiss();
            }
        }
    }

    /**
     * Fetches the cloud listing and keeps the Images, Videos and Audios arrays in separate fields,
     * which onPostExecute hands to setCloudDataActivityMedia one type at a time. The combined list
     * it returns only decides whether anything arrived.
     */
    public class getFilesApi extends AsyncTask<String, Void, ArrayList<FileFromAPI>> {
        ArrayList<FileFromAPI> imagesfromAPI, videosfromAPI, audiosfromAPI;

        @Override
        protected ArrayList<FileFromAPI> doInBackground(String... params) {
            Logcat.e(tag, "Get Data From Cloud : doInBackground");
            JSONParser2 jsonParser = new JSONParser2(MediaFileManagerActivity.this);

            try {
                ArrayList<FileFromAPI> filesFromApi = new ArrayList<>();
                JSONObject jsonObject = jsonParser.getJSONFromUrl(params[0], 1, null);

                // A null JSON object, a parse error or any other exception returns null, which
                // leaves the lists and the database unchanged.
                if (jsonObject != null) {
                    if (jsonObject.has("Images")) {
                        imagesfromAPI = FileFromAPI.getFilesFromJsonArray
                                (jsonObject.getJSONArray("Images"), 0);
                        filesFromApi.addAll(imagesfromAPI);
                    }

                    if (jsonObject.has("Videos")) {
                        videosfromAPI = FileFromAPI.getFilesFromJsonArray
                                (jsonObject.getJSONArray("Videos"), 1);
                        filesFromApi.addAll(videosfromAPI);
                    }

                    if (jsonObject.has("Audios")) {
                        audiosfromAPI = FileFromAPI.getFilesFromJsonArray
                                (jsonObject.getJSONArray("Audios"), 2);
                        filesFromApi.addAll(audiosfromAPI);
                    }

                    return filesFromApi;
                } else
                    return null;

            } catch (Exception e) {
                Logcat.e(tag, "ContentApi Error doInBackground: " + e.toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<FileFromAPI> filesFromApi) {
            try {
                Logcat.e(tag, "Get Data From Cloud : onPostExecute ");
                // Only a non-empty listing clears the saved media rows and rebuilds them. A type
                // whose key was missing keeps a null field and its old list, because
                // setCloudDataActivityMedia ignores null.
                if (filesFromApi != null && filesFromApi.size() > 0) {
                    Global.IS_DOWNLOAD_DELETE_UPLOAD = false;
                    DatabaseFunctionsSM.deleteAllMediaNew();

                    setCloudDataActivityMedia(imagesfromAPI, 0);
                    setCloudDataActivityMedia(videosfromAPI, 1);
                    setCloudDataActivityMedia(audiosfromAPI, 2);
                    if (refreshMediaFragment != null) refreshMediaFragment.SetEmptyImageView();
                    if (refreshMediaFragmentVideo != null) refreshMediaFragmentVideo.SetEmptyImageView();
                    if (refreshMediaFragmentAudio != null) refreshMediaFragmentAudio.SetEmptyImageView();

                    Logcat.e(tag, "Get Data FromCloud : onPostExecute : success");

                } else
                    Logcat.e(tag, "Get Data FromCloud : onPostExecute : fail elseContentApi Error ");

            } catch (Exception ex) {
                Logcat.e(tag, "Get Data FromCloud : onPostExecute : fail catchContentApi Error ");
            }
        }
    }

    /**
     * Converts one type's API entries into MediaFile objects and saves each name that is not
     * stored yet. The list built here replaces that type's cloud list and tab list.
     */
    private void setCloudDataActivityMedia(ArrayList<FileFromAPI> filesFromApi, int fileType) {
        // Each size arrives as a string of bytes. It is parsed once for
        // MediaFile.getCalculatedSize, whose first part is parsed again as an int, and once more
        // for the byte size. A non-numeric value throws NumberFormatException; the caller's catch
        // turns that into a log line, and later types are not processed.
        if (filesFromApi != null && filesFromApi.size() > 0) {
            ArrayList<MediaFile> mediaFiles = new ArrayList<>();

            for (int i = 0; i < filesFromApi.size(); i++) {
                String[] size = MediaFile.getCalculatedSize(Long.parseLong(filesFromApi.get(i).getSizeBytes()));
                String thumbnailPath = "";

                if (fileType == 1) {
                    String fileName = Utility.getNameWithoutExtension(filesFromApi.get(i).getName());
                    try {
                        // This builds the same folder-4 ".jpg" path that deleteSelectedFiles
                        // removes, with the file name URL-encoded as in the thumbnail's key.
                        thumbnailPath = Constants.AMAZON_SERVER_PATH
                                + Constants.getAmazonFolder(MediaFileManagerActivity.this) +
                                MainS3.getMediaFolder(Global.THUMBNAIL) + URLEncoder.encode(fileName) + ".jpg";
                    } catch (Exception ex) {
                        Logcat.e(tag, String.valueOf(ex));
                    }
                }

                MediaFile mediaFile = new MediaFile(filesFromApi.get(i).getName(),
                        filesFromApi.get(i).getPath(), fileType, Integer.parseInt(size[0]), size[1],
                        thumbnailPath, filesFromApi.get(i).getDate(),
                        Long.parseLong(filesFromApi.get(i).getSizeBytes()));
                mediaFiles.add(mediaFile);

                // isFileAlreadySaved is checked per name, so a name that appears twice in the
                // listing is saved only once.
                if (!DatabaseFunctionsSM.isFileAlreadySaved(filesFromApi.get(i).getName()))
                    DatabaseFunctionsSM.saveMedia(mediaFile.getName(), mediaFile.getPath(),
                            mediaFile.getMediaType(), mediaFile.getSize(), mediaFile.getMemoryType(),
                            mediaFile.getThumbnail(), mediaFile.getDate(), "" + mediaFile.getSizeLong());

            }
            // The same new list becomes both the cloud list and the tab list. Later removals from
            // the tab list therefore also show in CloudStorageFragment's list.
            if (fileType == 0) ImagesFragment.arrayIamges = CloudStorageFragment.imagesArrayCloud = mediaFiles;
            else if (fileType == 1) VideosFragment.arrayVideos = CloudStorageFragment.videosArrayCloud = mediaFiles;
            else AudiosFragment.arrayAudios = CloudStorageFragment.audiosArrayCloud = mediaFiles;
        }
    }

    /**
     * Returns to the normal bar with the storage-source title and updates storageSource, without
     * reading the selection.
     */
    public void actionBarCloseClickNew2() {
        try {
            IS_MENU = false;
            invalidateOptionsMenu();
            modifyActionBar(R.string.app_name, R.drawable.appbar_ic_back, true);
            mActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.petrol)));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                tabLayout.setBackground(ContextCompat.getDrawable(this, R.color.petrol));
            else tabLayout.setBackgroundColor(Color.parseColor("#332CB1"));

            if (Global.IS_FROM_CLOUDSTORAGE) {
                mActionBar.setTitle(R.string.Mediafilemanager_cloudstprage);
                storageSource = 2;
            } else if (Global.IS_FROM_SDCARDSTORAGE) {
                mActionBar.setTitle(R.string.Mediafilemanager_sdcardstprage);
                storageSource = 1;
            } else {
                mActionBar.setTitle(R.string.Mediafilemanager_Name);
                storageSource = 0;
            }
        } catch (Exception ignored) {}
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // IS_MENU is the single switch. True shows delete, upload/restore, select and select all
        // and hides sort; false hides delete and upload/restore. Global.IS_EDITING_ENABLED is set
        // to match, so setting IS_MENU and calling invalidateOptionsMenu also changes editing
        // mode.
        if (IS_MENU) {
            Global.IS_EDITING_ENABLED = true;
            mMenu.getItem(MENU_DELETE).setVisible(true);
            mMenu.getItem(MENU_RESTORE).setVisible(true);
            mMenu.getItem(MENU_SORTBY).setVisible(false);
            mMenu.getItem(MENU_SELECT).setVisible(true);
            mMenu.getItem(MENU_SELECTALL).setVisible(true);

        } else {
            Global.IS_EDITING_ENABLED = false;
            mMenu.findItem(R.id.action_delete).setVisible(false);
            mMenu.findItem(R.id.action_uploadcloud).setVisible(false);
            mMenu.findItem(R.id.action_sortby).setVisible(true);
            mMenu.findItem(R.id.action_select).setVisible(true);
            mMenu.findItem(R.id.action_select_all).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, and the cleanup runs after it. The three
        // percentages are zeroed and saved, and the local storage lists are reloaded only when
        // they already exist.
        super.onBackPressed();
        progressImages = 0;
        progressVideos = 0;
        progressAudios = 0;
        saveProgress();

        if (LocalStorageFragment.arrayImages != null) {
            LocalStorageFragment.arrayImages.clear();
            LocalStorageFragment.arrayImages= Utility.getMediaFiles(0);
        }

        if (LocalStorageFragment.arrayAudios != null) {
            LocalStorageFragment.arrayAudios.clear();
            LocalStorageFragment.arrayAudios= Utility.getMediaFiles(2);
        }

        if (LocalStorageFragment.arrayVideos != null) {
            LocalStorageFragment.arrayVideos.clear();
            LocalStorageFragment.arrayVideos= Utility.getMediaFiles(1);
        }
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logcat.e(tag, "onStop : ");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logcat.e(tag, "onRestart : ");
    }

    /**
     * A null language preference makes new Locale(null) throw NullPointerException. The catch
     * ignores it, and the resources keep their current locale.
     */
    private void setLocale() {
        try {
            String lang = PreferenceData.getStringPref("language", this);
            Locale myLocale = new Locale(lang);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            // API 17 and later use setLocale; older versions assign the public locale field
            // instead. updateConfiguration then applies the change to this activity's Resources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                conf.setLocale(myLocale);
            } else {
                conf.locale = myLocale;
            }
            res.updateConfiguration(conf, dm);
        }  catch (Exception ignored) {}
    }
}
