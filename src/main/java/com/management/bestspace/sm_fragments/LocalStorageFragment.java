/*
 * Shows how the primary external storage volume is split between free space, images, videos, audio
 * and everything else, as a pie chart plus a five-row list, and starts a sign-in when the stored
 * account state calls for one. initGlobals reads capacity and free space through StatFs, then
 * either draws straight from the shared static media lists or, when any of them is empty, asks for
 * storage permissions or starts ScanTask to walk external storage and fill them. setData turns the
 * byte sizes into percentages for the chart and into StorageObj rows for the adapter. A row click
 * hands the same list objects to the image, video and audio fragments and opens the file manager.
 * onCreateView and onResume both run initGlobals, onResume only after a five-second delay, and
 * refreshpage runs it again once a download, delete or upload has been flagged.
 */
package com.management.bestspace.sm_fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.management.bestspace.ChangePasswordActivity;
import com.management.bestspace.CloudSignupSMActivity;
import com.management.bestspace.MainActivity;
import com.management.bestspace.MediaFileManagerActivity;
import com.management.bestspace.R;
import com.management.bestspace.adapters.DataUsageStorageListAdapter;
import com.management.bestspace.interfaces.RecyclerViewClickListener;
import com.management.bestspace.interfaces.Refreshpage;
import com.management.bestspace.sm_objects.Global;
import com.management.bestspace.sm_objects.MediaFile;
import com.management.bestspace.sm_objects.PreferenceData;
import com.management.bestspace.sm_objects.StorageObj;
import com.management.bestspace.utilities.JSONParser2;
import com.management.bestspace.utilities.Logcat;
import com.management.bestspace.utilities.Utility;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the chart's selection listener, the storage list's click listener and a page that a
 * host can ask to reload through refreshpage. The host activity must be a MainActivity, because
 * onAttach casts to it.
 */
public class LocalStorageFragment extends Fragment implements
        OnChartValueSelectedListener, RecyclerViewClickListener, Refreshpage {
    private static final String TAG = "LocalStorageFragment";
    /**
     * The lists are static, so they outlive any one fragment instance and every instance sees
     * them. initGlobals skips the scan only when all three are non-null and non-empty, and
     * recyclerViewListClicked hands these same list objects to the media fragments.
     */
    public static ArrayList<MediaFile> arrayImages;
    public static ArrayList<MediaFile> arrayVideos;
    public static ArrayList<MediaFile> arrayAudios;
    public static Menu menu_bar;
    PieChart mChart;
    Activity mActivity;
    private View mView;
    private Context mContext;
    private Typeface tf;
    private RecyclerView mRecyclerViewApp;
    private GridLayoutManager lLayout;
    private DataUsageStorageListAdapter mAdapter;
    /**
     * Holds the five rows that setData builds, always in the order images, videos, audios, free,
     * others. The position of a tapped row is passed on as the page number.
     */
    private ArrayList<StorageObj> StoragobjLoc = null;
    private ProgressBar mProgressBar;
    /**
     * All of these are byte counts. totalSize is the external volume's capacity and availableSize
     * is the space free to this app. othersSize is what is left of the used space after the three
     * media sizes are taken out.
     */
    private long images_size, audios_size, videos_size, othersSize, totalSize, availableSize;
    /**
     * Holds the human-readable capacity that is shown in the middle of the pie.
     */
    private String TotalStorageSize = "";
    /**
     * usedSize is totalSize minus availableSize. initGlobals sets it and setData reads it.
     */
    private long blockSize, usedSize;
    private long total_count;

    /**
     * Each is a share of totalSize on a 0 to 100 scale, and setData computes it again on every
     * draw.
     */
    private float images_percentage;
    private float audios_percentage;
    private float videos_percentage;
    private float others_percentage;
    private float free_percentage;

    int flag = 0;
    private boolean issecond_timeopenAT;
    /**
     * Holds the last scan started through scan() or the permission callback. scan() reads its
     * status so that a second scan does not start while one is running.
     */
    private AsyncTask<Void, Void, Void> scanTask;

    @Override
    public void onAttach(Context context) {
        // Keeps the context for formatting and for loading assets. The cast throws
        // ClassCastException if the fragment is attached to any other activity type.
        super.onAttach(context);
        mContext = context;
        this.mActivity = (MainActivity) context;
    }

    /**
     * Sets up the list and chart views, measures the external volume, then either draws the chart
     * at once or gets the media lists filled first. It needs mView, so it can only run after
     * onCreateView has inflated the layout. It must run on the UI thread because it touches views.
     */
    @SuppressWarnings("deprecation")
    private void initGlobals() {
        Logcat.e(TAG, "iniGlobals");
        issecond_timeopenAT = true;
        mProgressBar = mView.findViewById(R.id.progress_bar);
        mRecyclerViewApp = mView.findViewById(R.id.recyclerview_app);
        lLayout = new GridLayoutManager(getActivity(), 1);
        // The RecyclerView's own size does not depend on the adapter contents, so it can skip
        // measuring itself again when items change.
        mRecyclerViewApp.setHasFixedSize(true);
        mRecyclerViewApp.setLayoutManager(lLayout);
        mRecyclerViewApp.setItemAnimator(new DefaultItemAnimator());
        // The bar is shown while measuring. Callers hide it again, and ScanTask hides it when its
        // scan is done.
        mProgressBar.setVisibility(View.VISIBLE);

        mChart = mView.findViewById(R.id.chart1);
        mChart.setNoDataText("");
        setupChartValues();

        // Every free and total figure that reaches the chart comes from the volume that holds the
        // primary external storage directory.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        long total, availableBlocks, freeSize, totalBlocks;

        // The long getters exist from API 18 on. Older releases have only the int versions, and
        // their results are widened to long here before multiplying.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
            // Worked example: 3,906,250 available blocks of 4,096 bytes give 16,000,000,000 bytes
            // free.
            availableSize = availableBlocks * blockSize;
            totalBlocks = stat.getBlockCountLong();
            total = totalBlocks * blockSize;
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
            availableSize = availableBlocks * blockSize;
            totalBlocks = stat.getBlockCount();
            total = totalBlocks * blockSize;
        }
        // This capacity is the one used for every percentage and for the centre text.
        totalSize = stat.getTotalBytes();
        TotalStorageSize = Formatter.formatFileSize(getActivity(), stat.getTotalBytes());
        Logcat.e(TAG, "Free space NewMain : TotalStorageSize : " + TotalStorageSize);
        // The root, data and cache figures taken from here on only go to the log; none of them
        // reach the chart or the list.
        StatFs rootStat = new StatFs(Environment.getRootDirectory().getAbsolutePath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            freeSize = rootStat.getBlockCountLong() * rootStat.getBlockSizeLong();
        } else {
            freeSize = rootStat.getBlockCount() * rootStat.getBlockSize();
        }

        StatFs dataStat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        long total_stats = dataStat.getTotalBytes();
        Logcat.e("Free space New", "Main : Root : " + freeSize + "   DataDirectory :" + total_stats + " ExternalStorage : " + totalSize);
        // internal memory
        File iPath = Environment.getRootDirectory();
        StatFs iStat = new StatFs(iPath.getAbsolutePath());
        long total_OS_memory = iStat.getBlockCountLong() * iStat.getBlockSizeLong();
        Logcat.e(TAG, "Total Disk total_OS_memory : " + total_OS_memory + "  Size : " + Formatter.formatFileSize(getActivity(), total_OS_memory));

        // total disk space
        long total_memory = totalSize + rootStat.getTotalBytes();
        Logcat.e(TAG, "Total Disk Space bytes : " + total_memory + "  Size : " + Formatter.formatFileSize(getActivity(), total_memory));

        // cache memory
        File cPath = Environment.getDownloadCacheDirectory();
        StatFs cStat = new StatFs(cPath.getAbsolutePath());
        long total_cache_memory = cStat.getFreeBytes();
        Logcat.e(TAG, "Total cache Space bytes : " + total_cache_memory + "  Size : " + Formatter.formatFileSize(getActivity(), total_cache_memory));

        Logcat.e(TAG, "Free space New Main : blockSize" + blockSize + "   availableBlocks :" + availableSize + " freeSize : " + freeSize);
        // The cast widens the block size to long, so the product is computed in 64 bits.
        Logcat.e(TAG, "New Size Count : " + (long) stat.getBlockSize() * stat.getBlockCount() + " Device : " + Environment.getDownloadCacheDirectory().getTotalSpace());

        // Example: a 64,000,000,000 byte volume with 16,000,000,000 bytes available gives a
        // usedSize of 48,000,000,000.
        usedSize = totalSize - availableSize;

        // The chart is drawn straight away only when images, audios and videos are all loaded. A
        // null or empty list at any level of the nesting sends control to the permission and scan
        // path instead, and setData then runs later from ScanTask.onPostExecute.
        if (arrayImages != null && arrayImages.size() > 0) {
            // The same media type codes are used throughout: 0 for images, 1 for videos and 2 for
            // audio.
            images_size = Utility.getMediaSize(0, getActivity());
            if (arrayAudios != null && arrayAudios.size() > 0) {
                audios_size = Utility.getMediaSize(2, getActivity());
                if (arrayVideos != null && arrayVideos.size() > 0) {
                    videos_size = Utility.getMediaSize(1, getActivity());
                    try {
                        mProgressBar.setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logcat.e(TAG, "arrayVideosAll");
                    try {
                        // Assigning the result leaves mChart on the same object, because setData
                        // returns mChart.
                        mChart = setData(mChart);
                    } catch (Exception ex) {
                        Logcat.e(TAG, "mChart Exception init : " + ex.toString());
                    }
                } else {
                    try {
                        // If both storage permissions are held, a background scan starts. If only
                        // write is held, read is requested; otherwise write is requested. Request
                        // code 1 is the code that onRequestPermissionsResult handles.
                        if (checkIfAlreadyhavePermissionRead() && checkIfAlreadyhavePermissionWrite()) {
                            Logcat.e(TAG, "scantask");
                            scan();
                        } else if (checkIfAlreadyhavePermissionWrite()) {
                            // The request is only made while the permission is still missing, so
                            // it is skipped if the permission was granted in the meantime.
                            String[] perissionsReadSD = {Manifest.permission.READ_EXTERNAL_STORAGE};
                            if (!Utility.arePermissionsGranted(getActivity(), perissionsReadSD)) {
                                ActivityCompat.requestPermissions(getActivity(), perissionsReadSD, 1);
                            }
                        } else {
                            String[] perissionsWriteSD = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            if (!Utility.arePermissionsGranted(getActivity(), perissionsWriteSD)) {
                                ActivityCompat.requestPermissions(getActivity(), perissionsWriteSD, 1);
                            }
                        }
                    } catch (Exception ex) {
                        Logcat.e(TAG, "READ_EXTERNAL_STORAGE Exception init : " + ex.toString());
                    }
                }
            } else {
                try {
                    // Uses the same permission order as above and is reached when images are
                    // loaded but audios are not.
                    if (checkIfAlreadyhavePermissionRead() && checkIfAlreadyhavePermissionWrite()) {
                        scan();
                    } else if (checkIfAlreadyhavePermissionWrite()) {
                        String[] perissionsReadSD = {Manifest.permission.READ_EXTERNAL_STORAGE};
                        if (!Utility.arePermissionsGranted(getActivity(), perissionsReadSD)) {
                            ActivityCompat.requestPermissions(getActivity(), perissionsReadSD, 1);
                        }
                    } else {
                        String[] perissionsWriteSD = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (!Utility.arePermissionsGranted(getActivity(), perissionsWriteSD)) {
                            ActivityCompat.requestPermissions(getActivity(), perissionsWriteSD, 1);
                        }
                    }
                } catch (Exception ex) {
                    Logcat.e(TAG, "THREAD_POOL_EXECUTOR Exception init : " + ex.toString());
                }
            }
        } else {
            try {
                // Reached when no images are loaded, for example on first open or after
                // refreshpage has cleared the lists.
                if (checkIfAlreadyhavePermissionRead() && checkIfAlreadyhavePermissionWrite()) {
                    scan();
                } else if (checkIfAlreadyhavePermissionWrite()) {
                    String[] perissionsReadSD = {Manifest.permission.READ_EXTERNAL_STORAGE};
                    if (!Utility.arePermissionsGranted(getActivity(), perissionsReadSD)) {
                        ActivityCompat.requestPermissions(getActivity(), perissionsReadSD, 1);
                    }
                } else {
                    String[] perissionsWriteSD = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (!Utility.arePermissionsGranted(getActivity(), perissionsWriteSD)) {
                        ActivityCompat.requestPermissions(getActivity(), perissionsWriteSD, 1);
                    }
                }
            } catch (Exception ex) {
                Logcat.e(TAG, "else Exception init : " + ex.toString());
            }
        }
        // The logged sizes can still be zero or old values when a scan has just started, because
        // ScanTask fills them in later.
        Logcat.e("Media", "Images : " + images_size + "   Video :" + videos_size + " Audio : " + audios_size);
    }

    /**
     * Checks the account first, then shows the progress bar, and reloads the storage figures on
     * the UI thread about five seconds later.
     */
    @Override
    public void onResume() {
        checkUser();
        Thread th = new Thread() {
            @SuppressLint("RestrictedApi")
            public void run() {
                try {
                    // wait needs the object's monitor, and here this is the Thread itself. Without
                    // the lock, wait would throw IllegalMonitorStateException.
                    synchronized (this) {
                        // reload the storage values shortly after resuming
                        wait(5000);
                        // initGlobals touches views, so it is posted back to the UI thread through
                        // the activity stored in onAttach.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logcat.e(TAG, "onResume()");
                                initGlobals();
                                // Runs after initGlobals returns, so it also hides a bar that
                                // ScanTask.onPreExecute has just shown for a scan started there.
                                mProgressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        };
        th.start();
        // The bar is shown at once, so the five-second wait looks like loading.
        mProgressBar = mView.findViewById(R.id.progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);
        super.onResume();
    }

    /**
     * Returns the capacity of the primary external storage as block count times block size, or 0
     * when it is not mounted. Example: 15,625,000 blocks of 4,096 bytes give 64,000,000,000.
     */
    public final long getTotalExternalMemorySize() {
        if (hasExternalSDCard()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize, totalBlocks;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.getBlockSizeLong();
                totalBlocks = stat.getBlockCountLong();
            } else {
                blockSize = stat.getBlockSize();
                totalBlocks = stat.getBlockCount();
            }
            return totalBlocks * blockSize;
        }
        return 0L;
    }

    /**
     * Returns true only for the mounted state. A read-only mount, or a removed or unmounted
     * medium, gives false.
     */
    public boolean hasExternalSDCard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private void GetSdCardDAta() {
        try {
            ArrayList<MediaFile> fileItems = Utility.scanForFilesAndDirectoriesSdcard(new File(System.getenv("SECONDARY_STORAGE")), getActivity());
            ArrayList<MediaFile> images = Utility
                    .getMediaFilesSdcard(0, fileItems);
            ArrayList<MediaFile> videos = Utility
                    .getMediaFilesSdcard(1, fileItems);
            ArrayList<MediaFile> audios = Utility
                    .getMediaFilesSdcard(2, fileItems);
            Logcat.e(TAG, "SDCArd Total Files : " + fileItems.size());
            Logcat.e(TAG, "SDCArd Images : " + images.size() + " Video : " + videos.size() + " Audio : " + audios.size());

            long images_size_sdcard = Utility.getMediaSizeSdcard(0, getActivity(), images);
            long videos_size_sdcard = Utility.getMediaSizeSdcard(1, getActivity(), videos);
            long audios_size_sdcard = Utility.getMediaSizeSdcard(2, getActivity(), audios);
            Logcat.e(TAG, "SDCArd Images : " + Formatter.formatFileSize(getActivity(), images_size_sdcard));
            Logcat.e(TAG, "SDCArd video : " + Formatter.formatFileSize(getActivity(), videos_size_sdcard));
            Logcat.e(TAG, "SDCArd audio : " + Formatter.formatFileSize(getActivity(), audios_size_sdcard));
            StatFs stat = new StatFs(System.getenv("SECONDARY_STORAGE"));
            long blockSize = 0L, availSize = 0l;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.getBlockSizeLong();
                availSize = stat.getAvailableBlocksLong() * blockSize;
            } else {
                blockSize = stat.getBlockSize();
                availSize = stat.getAvailableBlocks() * blockSize;
            }
            long usedSize = stat.getTotalBytes() - availSize;
            long other = usedSize - (images_size_sdcard + audios_size_sdcard + videos_size_sdcard);
            Logcat.e(TAG, "SDCArd other : " + Formatter.formatFileSize(getActivity(), other));
            Logcat.e(TAG, "SDCArd usedSize : " + Formatter.formatFileSize(getActivity(), usedSize));
            Logcat.e(TAG, "SDCArd availableSize : " + Formatter.formatFileSize(getActivity(), availSize));
        } catch (Exception ex) {
            ex.printStackTrace();
            Logcat.e(TAG, "SDCArd Error : " + ex.getMessage());
        }
    }

    private void GetLocalStorageData() {
        try {
            ArrayList<MediaFile> fileItems = Utility.scanForFilesAndDirectoriesSdcard(new File(Environment
                    .getExternalStorageDirectory().getAbsolutePath()), getActivity());
            ArrayList<MediaFile> images = Utility
                    .getMediaFilesSdcard(0, fileItems);
            ArrayList<MediaFile> videos = Utility
                    .getMediaFilesSdcard(1, fileItems);
            ArrayList<MediaFile> audios = Utility
                    .getMediaFilesSdcard(2, fileItems);
            Logcat.e(TAG, "Internal Total Files : " + fileItems.size());
            Logcat.e(TAG, "Internal Images : " + images.size() + " Video : " + videos.size() + " Audio : " + audios.size());

            long images_size_sdcard = Utility.getMediaSizeSdcard(0, getActivity(), images);
            long videos_size_sdcard = Utility.getMediaSizeSdcard(1, getActivity(), videos);
            long audios_size_sdcard = Utility.getMediaSizeSdcard(2, getActivity(), audios);
            Logcat.e(TAG, "Internal Images : " + Formatter.formatFileSize(getActivity(), images_size_sdcard));
            Logcat.e(TAG, "Internal video : " + Formatter.formatFileSize(getActivity(), videos_size_sdcard));
            Logcat.e(TAG, "Internal audio : " + Formatter.formatFileSize(getActivity(), audios_size_sdcard));

            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            long blockSize = 0L, availSize = 0l;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.getBlockSizeLong();
                availSize = stat.getAvailableBlocksLong() * blockSize;
            } else {
                blockSize = stat.getBlockSize();
                availSize = stat.getAvailableBlocks() * blockSize;
            }
            long usedSize = stat.getTotalBytes() - availSize;
            Logcat.e(TAG, "Internal usedSize : " + Formatter.formatFileSize(getActivity(), usedSize));
            long other = usedSize - (images_size_sdcard + audios_size_sdcard + videos_size_sdcard);
            Logcat.e(TAG, "Internal other : " + Formatter.formatFileSize(getActivity(), other));
        } catch (Exception ex) {
            ex.printStackTrace();
            Logcat.e(TAG, "Internal Error : " + ex.getMessage());
        }
    }

    /**
     * Returns the path of this app's own package file as PackageManager reports it. Every
     * Throwable is caught, so any failure in the lookup gives null.
     */
    public static String getApkName(Context context) {
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        ApplicationInfo rtnVal = null;
        try {
            rtnVal = pm.getApplicationInfo(packageName, 0);
            return rtnVal.publicSourceDir;
        } catch (Throwable t) {
        }
        return null;
    }

    /**
     * Looks the chart up if it is not set yet, then applies the typefaces, the ring styling from
     * configureChart and the opening animation, and hides the legend.
     */
    public void setupChartValues() {
        Logcat.e(TAG, "setupChartValue");
        try {
            if (mChart == null)
                mChart = (PieChart) mView.findViewById(R.id.chart1);
        } catch (Exception ex) {

        }
        // Any exception, such as a font asset that cannot be loaded, ends the setup at that point
        // with no message and leaves the remaining settings unapplied.
        try {
            mChart.setUsePercentValues(true);
            mChart.setDragDecelerationFrictionCoef(0.95f);

            // tf is later given to the chart data in setData; the light face goes to the centre
            // text.
            tf = Typeface.createFromAsset(mContext.getAssets(), "OpenSans-Regular.ttf");

            mChart.setCenterTextTypeface(Typeface.createFromAsset(mContext.getAssets(), "OpenSans-Light.ttf"));

            mChart.setTransparentCircleColor(Color.WHITE);
            mChart.setTransparentCircleAlpha(110);
            // configureChart returns the chart it was given, so this assignment leaves mChart
            // unchanged.
            mChart = configureChart(mChart);
            mChart.animateXY(1500, 1500);
            mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

            Legend l = mChart.getLegend();
            l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
            l.setXEntrySpace(7f);
            l.setYEntrySpace(0f);
            l.setYOffset(0f);
            // The legend's placement values are set, but the legend is switched off, so none is
            // drawn.
            l.setEnabled(false);
        } catch (Exception ex) {

        }
    }

    /**
     * Draws the chart as a ring: a hole at half the radius, a lighter circle out to 55 percent, no
     * rotation by touch, and an empty centre text that setData fills in later. Exceptions are
     * swallowed, and the chart is returned either way.
     */
    public PieChart configureChart(PieChart chart) {
        try {
            chart.setExtraOffsets(10f, 10f, 10f, 10f);
            chart.setHoleRadius(50f);
            chart.setTransparentCircleRadius(55f);
            chart.setDrawCenterText(true);
            chart.setDrawHoleEnabled(true);
            chart.setRotationAngle(0);
            chart.setRotationEnabled(false);
            chart.setCenterText("");
            chart.setCenterTextSize(35.0f);

            chart.setBackgroundColor(Color.WHITE);
            chart.setHighlightPerTapEnabled(true);
            chart.setNoDataText("");
            chart.setUsePercentValues(true);
            chart.setDescription(null);
        } catch (Exception ex) {

        }
        return chart;
    }

    /**
     * Turns the byte sizes into percentages of totalSize, feeds five slices to the chart and five
     * rows to the list, and puts the capacity in the centre. It reads usedSize, availableSize and
     * totalSize from initGlobals and the media sizes from initGlobals or ScanTask, so those must
     * be set first. Any exception leaves the chart and the list as they were, and the method
     * always returns mChart.
     */
    private PieChart setData(PieChart chart) {
        try {
            // "Others" is whatever used space the three media types do not account for. Example:
            // 48,000,000,000 used, minus images 4,000,000,000, videos 8,000,000,000 and audio
            // 2,000,000,000, leaves 34,000,000,000.
            othersSize = usedSize - (images_size + videos_size + audios_size);
            // Continuing the example on a 64,000,000,000 byte volume: others 53.125, free 25,
            // images 6.25, videos 12.5 and audio 3.125, which add up to 100. The multiplication by
            // 100 is done in long before the float cast. A totalSize of 0 gives infinite or NaN
            // values rather than an exception, because the division is done in float.
            others_percentage = (float) (othersSize * 100) /(float) totalSize;
            free_percentage = (float) (availableSize * 100) / (float)totalSize;
            images_percentage = (float) (images_size * 100) /(float) totalSize;
            videos_percentage = (float) (videos_size * 100) /(float) totalSize;
            audios_percentage = (float) (audios_size * 100) /(float) totalSize;
            ArrayList<PieEntry> yValues = new ArrayList<PieEntry>();
            // The slice order is free, images, videos, audio, others. The colour list below must
            // keep the same order, because colours are matched to entries by position.
            yValues.add(new PieEntry(free_percentage, 0));
            yValues.add(new PieEntry(images_percentage, 1));
            yValues.add(new PieEntry(videos_percentage, 2));
            yValues.add(new PieEntry(audios_percentage, 3));
            yValues.add(new PieEntry(others_percentage, 4));

            total_count = 0;
            if (arrayImages != null && arrayImages.size() > 0)
                total_count = total_count + arrayImages.size();
            if (arrayVideos != null && arrayVideos.size() > 0)
                total_count = total_count + arrayVideos.size();
            if (arrayAudios != null && arrayAudios.size() > 0)
                total_count = total_count + arrayAudios.size();
            total_count = total_count + availableSize + othersSize;
            StoragobjLoc = new ArrayList<>();
            // Rows come out in the order images, videos, audios, free, others, which is not the
            // slice order. Each row sets only the field pair for its own category.
            for (int j = 0; j < 5; j++) {
                StorageObj Obj = new StorageObj();
                if (j == 0) {
                    Obj.setImage_storage(Formatter.formatFileSize(mContext, images_size));
                    Obj.setImage_percentage(images_percentage);
                } else if (j == 1) {
                    Obj.setVideos_storage(Formatter.formatFileSize(mContext, videos_size));
                    Obj.setVideos_percentage(videos_percentage);
                } else if (j == 2) {
                    Obj.setAudios_storage(Formatter.formatFileSize(mContext, audios_size));
                    Obj.setAudios_percentage(audios_percentage);
                } else if (j == 3) {
                    Obj.setFree_storage(Formatter.formatFileSize(mContext, availableSize));
                    Obj.setFree_percentage(free_percentage);
                } else {
                    Obj.setOthers_storage(Formatter.formatFileSize(mContext, (othersSize)));
                    Obj.setOthers_percentage(others_percentage);
                }
                StoragobjLoc.add(Obj);
            }
            ArrayList<String> xValues = new ArrayList<String>();
            xValues.add("");
            xValues.add("");
            xValues.add("");
            xValues.add("");
            xValues.add("");

            // Slices touch each other, a selected slice does not move outward, and no value labels
            // are drawn on the slices.
            PieDataSet dataSet = new PieDataSet(yValues, "Media Info");
            dataSet.setSliceSpace(0f);
            dataSet.setSelectionShift(0f);

            dataSet.setValueFormatter(new PercentFormatter());
            dataSet.setDrawValues(false);

            ArrayList<Integer> colors = new ArrayList<Integer>();
            // Colours match yValues by index: free, images, videos, audio, others.
            colors.add(ContextCompat.getColor(getActivity(), R.color.automatic_linearprogress));
            colors.add(ContextCompat.getColor(getActivity(),R.color.thumb_seekbarimg));
            colors.add(ContextCompat.getColor(getActivity(),R.color.thumb_seekbarvid));
            colors.add(ContextCompat.getColor(getActivity(),R.color.thumb_seekbaraud));
            colors.add(ContextCompat.getColor(getActivity(),R.color.automatic_othercolors));
            dataSet.setColors(colors);

            PieData data = new PieData(dataSet);
            data.setValueTextSize(15f);
            data.setValueTextColor(Color.WHITE);
            data.setValueTypeface(tf);
            // The data is set on mChart while the centre text below is set on chart. Every call in
            // this class passes mChart, so both refer to the same object.
            mChart.setData(data);

            // Clearing highlights before invalidate stops a slice that was selected on the old
            // data from staying marked on the new data.
            mChart.highlightValues(null);
            mChart.invalidate();
            // Rebuilds the list from the StorageObj rows just created.
            fillAdapter();

            Formatter.formatFileSize(mContext, total_count);
            // Shows the formatted capacity taken in initGlobals.
            chart.setCenterText(TotalStorageSize);
            chart.setCenterTextSize(20f);


        } catch (Exception ex) {

        }
        return mChart;

    }

    /**
     * Builds a new adapter over the current rows on every call, passing this fragment as the click
     * listener argument and the "localST" tag. If the RecyclerView has not been found yet, the
     * adapter is built but not attached.
     */
    public void fillAdapter() {
        mAdapter = new DataUsageStorageListAdapter(StoragobjLoc, getActivity(), this, null, null, "localST");
        if (mRecyclerViewApp != null) {
            mRecyclerViewApp.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Tapping a slice triggers nothing in this class.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
    }

    @Override
    public void onNothingSelected() {
        Logcat.i("PieChart", "nothing selected");
    }

    /**
     * Inflates the layout and runs initGlobals straight away, so the chart can appear before the
     * delayed reload that onResume triggers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logcat.e(TAG, "onCreateView");
        mContext = getActivity();
        mView = inflater.inflate(R.layout.activity_piechart, container, false);

        mChart = (PieChart) mView.findViewById(R.id.chart1);
        mChart.setNoDataText("");
        initGlobals();
        // Runs after initGlobals returns, so it also hides a bar that a scan started inside
        // initGlobals has just shown in onPreExecute.
        mProgressBar.setVisibility(View.GONE);
        return mView;
    }

    /**
     * Opens the file manager for a tapped row. DATA_TYPE is 0, and PAGE_NUMBER is the row position
     * as a string; the rows run images, videos, audios, free, others as built in setData.
     */
    @Override
    public void recyclerViewListClicked(View v, int position) {
        Logcat.e(TAG, "local Click recyclerViewListClickedCloud");
        // Resets the global flags and the "fromcloudfrag" preference before starting the activity,
        // so they hold false whatever an earlier screen left in them.
        Global.IS_FROM_CLOUDSTORAGE = false;
        Global.IS_FROM_SDCARDSTORAGE = false;
        PreferenceData.setBooleanPref("fromcloudfrag", mContext, false);
        // Unchecks every file, so no selection carries over from an earlier visit.
        setSelected(arrayImages, false);
        setSelected(arrayVideos, false);
        setSelected(arrayAudios, false);
        // These are plain reference assignments, so the fragments get the same list objects. Later
        // changes here, such as the clears in refreshpage, show in their lists too.
        ImagesFragment.arrayIamges = arrayImages;
        VideosFragment.arrayVideos = arrayVideos;
        AudiosFragment.arrayAudios = arrayAudios;
        // Replaces any files queued earlier with a fresh empty list.
        MediaFileManagerActivity.mediaFilesToUpload = new ArrayList<>();
        Intent intent = new Intent(mContext, MediaFileManagerActivity.class);
        intent.putExtra("DATA_TYPE", 0);
        intent.putExtra("PAGE_NUMBER", String.valueOf(position));
        startActivity(intent);
    }

    /**
     * Sets the checked flag on every file; null or empty lists are left alone.
     */
    private void setSelected(ArrayList<MediaFile> mediaArray, boolean isCheck) {
        if (mediaArray != null && mediaArray.size() > 0) {
            // for all file set the flag
            for (int i = 0; i < mediaArray.size(); i++) {
                mediaArray.get(i).setChecked(isCheck);
            }
        }
    }

    /** Starts a scan unless this tab's last one is still running. */
    private void scan() {
        // A task that is PENDING or RUNNING keeps its slot, so repeated initGlobals calls during a
        // scan do not start another one.
        if (scanTask == null || scanTask.getStatus() == AsyncTask.Status.FINISHED)
            scanTask = new ScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Walks the external storage directory off the UI thread. Back on the UI thread, it loads the
     * three static media lists and their byte sizes, then redraws the chart and the list.
     */
    private class ScanTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Runs on the thread that called executeOnExecutor, before the background work starts.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Logcat.e(TAG, "scantask doInBackground");
            // Utility.fileItems is static and shared, so clearing it here affects every other
            // reader of that list.
            Utility.fileItems.clear();
            // scan to memory path
            Utility.scanForFilesAndDirectories(Environment
                            .getExternalStorageDirectory(),
                    getActivity());

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Logcat.e(TAG, "ScanTask onPostExecute");

            // Any exception while loading the lists or sizes is swallowed, and the chart is still
            // redrawn with whatever values were set.
            try {
                mProgressBar.setVisibility(View.INVISIBLE);
                // all images
                arrayImages = Utility
                        .getMediaFiles(0);
                // all audios
                arrayAudios = Utility
                        .getMediaFiles(2);
                // all videos
                arrayVideos = Utility
                        .getMediaFiles(1);
                images_size = Utility.getMediaSize(0, getActivity());
                audios_size = Utility.getMediaSize(2, getActivity());
                videos_size = Utility.getMediaSize(1, getActivity());
            } catch (Exception ex) {
            }
            try {
                // setupChartValues runs here only when mChart is still null.
                if (mChart == null)
                    setupChartValues();
                mChart = setData(mChart);
            } catch (Exception ex) {
            }

        }
    }


    private class ScanTask1 extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Logcat.e(TAG, "onResume()");
            initGlobals();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Logcat.e(TAG, "ScanTask onPostExecute");
        }
    }

    /**
     * Reloads only when the global IS_DOWNLOAD_DELETE_UPLOAD flag is set and media has been loaded
     * before. Emptying the lists and sizes makes initGlobals take its permission and scan path
     * instead of drawing the old figures. The flag is then reset, so the next call does nothing
     * until the flag is set again.
     */
    @Override
    public void refreshpage() {
        mProgressBar = mView.findViewById(R.id.progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);
        Logcat.e(TAG, "refreshpage() : " + Global.IS_DOWNLOAD_DELETE_UPLOAD);
        if (Global.IS_DOWNLOAD_DELETE_UPLOAD && arrayImages != null) {
            // Once a row has been tapped, the image, video and audio fragments hold these same
            // objects, so these clears empty their lists too.
            arrayImages.clear();
            arrayVideos.clear();
            arrayAudios.clear();
            images_size = 0;
            audios_size = 0;
            videos_size = 0;
            initGlobals();
            Global.IS_DOWNLOAD_DELETE_UPLOAD = false;
        }
        // Hides the bar within the same call; a scan started by initGlobals keeps running in the
        // background after this returns.
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Chooses between two sign-in routes. If the subscription check is true, the stored user id is
     * 0 and the "sign_out" preference is false, it opens the sign-up screen. Otherwise, if the
     * premium check is true, a phone number and a password are stored and the user id is still 0,
     * it logs in in the background with Login. Any exception ends the check silently.
     */
    public void checkUser() {
        Logcat.e(TAG, "checkuser :" + Utility.getUserId(getActivity()));
        try {
            if (Utility.isGoogleWalletSubscribed(getActivity()) && Utility.getUserId(getActivity()) == 0 && !PreferenceData.getBooleanPref("sign_out", getActivity())) {
                Intent intent = new Intent(getActivity(), CloudSignupSMActivity.class);
                intent.putExtra("isFree", true);
                intent.putExtra("isAlreadyUser", false);
                intent.putExtra("tab_type", "1");
                intent.putExtra("disableSignup", false);
                startActivity(intent);
            } else {
                // check if premium
                if (Utility.getPremimSDK(getActivity()) && (Utility.getPhoneNumber(getActivity()) != null && !Utility.getPhoneNumber(getActivity()).isEmpty())
                        && (Utility.getPassword(getActivity()) != null && !Utility.getPassword(getActivity()).isEmpty())
                        && (Utility.getUserId(getActivity()) == 0)) {
                    // Marks the call as in progress in static state on MainActivity.
                    // Login.onPostExecute sets both flags back whether or not the login succeeds.
                    MainActivity.isApiCall = false;
                    MainActivity.isApiCallRunning = true;
                    new Login().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Sends the stored phone number and password to the sign-in API. When the reply carries Error
     * 0, it saves the returned account data and shows the new credentials. A non-cancelable
     * progress dialog blocks the screen for the whole call.
     */
    public class Login extends AsyncTask<String, Integer, JSONObject> {
        ProgressDialog pd;
        String phoneNumb = "", passcode = "", lang = "", type = "";

        protected void onPreExecute() {
            pd = new ProgressDialog(getActivity());
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // The request is always sent with type signup, version 2 and status 1, and the phone
            // number goes in the email parameter.
            type = "signup";
            lang = PreferenceData.getStringPref("language",
                    getActivity());
            //@formatter:off
            String Url = Global.SIGNIN_SIGNUP_API +
                    "type=" + type +
                    "&email=" + Uri.encode(Utility.getPhoneNumber(getActivity())) +
                    "&passcode=" + Uri.encode(Utility.getPassword(getActivity())) +
                    "&language=" + Uri.encode(lang) +
                    "&version=2" +
                    "&isPremium=" + Utility.isUserPremium(getActivity()) +
                    "&isOrganic=" + Utility.isOrganic(getActivity()) +
                    "&status=1" +
                    "&isUnlocked=" + Utility.getPremimSDK(getActivity()) +
                    "&isMobSDKPremium=" + Utility.isMobSDKPremium(getActivity());
            //@formatter:on

            JSONParser2 jParser = new JSONParser2(getActivity());

            // the query carries the password, so only the endpoint is logged
            Logcat.e(TAG, "url : " + Url.substring(0, Url.indexOf('?')));
            // Runs the network call on the background thread. The returned object goes to
            // onPostExecute, which also handles a null reply.
            return jParser.getJSONFromUrl(Url, 1, null);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            Logcat.e(TAG, "Login result: " + result);
            // The dialog is closed before the reply is examined, so it goes away whatever the
            // outcome.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            // Whatever the reply, the API flags on MainActivity are set back to finished.
            if (result != null) {
                MainActivity.isApiCall = true;
                MainActivity.isApiCallRunning = false;
                if (result != null) {
                    try {
                        // Only an Error field equal to 0 counts as success. Any other reply, or a
                        // parse failure caught below, leaves the stored account unchanged.
                        if (result.has("Error") && result.getInt("Error") == 0) {
                            int userID = 0;
                            // If userId cannot be read as an int, the caught JSONException leaves
                            // userID at 0, and 0 is saved.
                            if (result.has("userId")) {
                                try {
                                    userID = result.getInt("userId");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Logcat.e(TAG, "user Id: " + userID);
                                Utility.saveUserId(getActivity(), userID);
                            }
                            // clear the signed-out flag
                            PreferenceData.setBooleanPref("sign_out",
                                    getActivity(), false);
                            // A JSONException from the string reads skips the remaining saves and
                            // the password dialog.
                            try {
                                // The folder size is kept as the exact string the server sent.
                                if (result.has("foldersize")) {
                                    String folderSize = result
                                            .getString("foldersize");
                                    Logcat.e(TAG, "folderSize: "
                                            + folderSize);
                                    PreferenceData
                                            .setStringPref(
                                                    "uploaded_files_size",
                                                    getActivity(), folderSize);
                                }
                                // Stores the same userId a second time, as a string, under another
                                // preference key.
                                if (result.has("userId")) {
                                    String foldername = result
                                            .getString("userId");
                                    Logcat.e(TAG, "foldername: "
                                            + foldername);
                                    PreferenceData.setStringPref(
                                            "amazon_folder",
                                            getActivity(), (""
                                                    + foldername));
                                }
                                // show message to change default password
                                alertForChangePassword();
                            } catch (JSONException e) {
                            }

                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                MainActivity.isApiCall = true;
                MainActivity.isApiCallRunning = false;
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Shows the stored username and password along with a prompt to change the password. The parts
     * are joined with br tags and rendered by Html.fromHtml, so each appears on its own line. The
     * dialog is not cancelable, so back presses and outside taps do not close it and only the two
     * buttons do.
     */
    private void alertForChangePassword() {
        String message = getString(R.string.account_created_successfuly) + "<br>"
                + getString(R.string.username)
                + Utility.getPhoneNumber(getActivity()) + "<br>"
                + getString(R.string.u_password)
                + Utility.getPassword(getActivity()) + "<br>"
                + getString(R.string.reset_password_from_setting);
        AlertDialog.Builder adb = new AlertDialog.Builder(
                getActivity());
        adb.setTitle(getString(R.string.app_name));

        adb.setMessage(Html.fromHtml(message));
        adb.setCancelable(false);
        adb.setPositiveButton(R.string.change_password,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent intent = new Intent(getActivity(),
                                ChangePasswordActivity.class);
                        startActivity(intent);
                    }
                });

        // A null listener means Done just closes the dialog.
        adb.setNegativeButton(getString(R.string.done), null);
        adb.show();
    }

    /**
     * Handles request code 1 from initGlobals. Whether the permission is granted or denied, a new
     * ScanTask starts directly, without the running-task check in scan(). A denial also shows a
     * long toast. An empty grantResults, as when the request is cancelled, is handled as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted and now can proceed
                    scanTask = new ScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toast.makeText(
                            getActivity(),
                            "Permission denied to read your External storage.",
                            Toast.LENGTH_LONG).show();
                    scanTask = new ScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns true when READ_EXTERNAL_STORAGE is granted. On releases before runtime permissions,
     * the result reflects the install-time grant.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkIfAlreadyhavePermissionRead() {
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is granted; initGlobals checks it both with and
     * without the read permission to choose what to request.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkIfAlreadyhavePermissionWrite() {
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
}
