/*
 * Shows how space on the removable SD card is split between images, videos, audio, other files and
 * free space, as a pie chart with a five-row list beneath it. The card is measured with StatFs on
 * the path in the SECONDARY_STORAGE environment variable. If that fails, it uses the last path
 * from Utility.getExternalStorageDirectories. onCreateView uses that measurement to choose between
 * the chart layout and the no-card layout, then calls initGlobals. initGlobals either sizes the
 * static media lists it already has or starts ScanTask, whose onPostExecute fills those lists and
 * calls setData to draw the chart and list. A list row click passes the same static lists to the
 * media screens and opens MediaFileManagerActivity; onResume and refreshpage rebuild the whole
 * chart.
 */
package com.management.bestspace.sm_fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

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
import com.management.bestspace.MainActivity;
import com.management.bestspace.MediaFileManagerActivity;
import com.management.bestspace.R;
import com.management.bestspace.adapters.DataUsageStorageListAdapter;
import com.management.bestspace.interfaces.RecyclerViewClickListenerSdcard;
import com.management.bestspace.interfaces.Refreshpage;
import com.management.bestspace.sm_objects.Global;
import com.management.bestspace.sm_objects.MediaFile;
import com.management.bestspace.sm_objects.PreferenceData;
import com.management.bestspace.sm_objects.StorageObj;
import com.management.bestspace.utilities.Logcat;
import com.management.bestspace.utilities.Utility;

import java.io.File;
import java.util.ArrayList;

public class SdcardStorageFragment extends Fragment implements OnChartValueSelectedListener, RecyclerViewClickListenerSdcard, Refreshpage {
    /**
     * Every file the latest ScanTask found on the card. It is static, so it outlives this fragment
     * instance and is split into the three lists below in onPostExecute.
     */
    public static ArrayList<MediaFile> mediaFileItems;
    /**
     * Per-type lists split from mediaFileItems; the type codes passed to Utility are 0 for images,
     * 1 for videos and 2 for audio. Being static, a recreated fragment can reuse them and skip a
     * rescan.
     */
    public static ArrayList<MediaFile> arrayImages, arrayAudios, arrayVideos;
    PieChart mChart;
    private static final String tag = "SdcardStoragefragment";
    /**
     * Byte counts: availableSize is available blocks times blockSize, and usedSize is totalSize
     * minus availableSize, so it covers every non-free byte, not only media.
     */
    private long images_size, audios_size, videos_size, total_count, availableSize, blockSize, usedSize, totalSize;
    private long othersSize;
    /**
     * Each is a share of totalSize on a 0 to 100 scale, computed in setData.
     */
    private float images_percentage, audios_percentage, videos_percentage, others_percentage, free_percentage;
    private GridLayoutManager lLayout;
    private RecyclerView mRecyclerViewApp;
    private DataUsageStorageListAdapter mAdapter;
    private Context mContext;
    private View mView;
    Activity mActivity;
    /**
     * The five rows for the list adapter, rebuilt on every setData call in the order images,
     * videos, audio, free, others.
     */
    private ArrayList<StorageObj> StoragobjLoc = null;
    private Typeface tf;
    private ProgressBar mProgressBar;
    /**
     * True only when onCreateView measured a nonzero card size and inflated the chart layout;
     * resume and refresh do nothing without it.
     */
    private boolean isSdCard;
    /**
     * False until the first delayed resume callback. That first callback only sets it, because
     * onCreateView has just built the chart; each later resume rebuilds.
     */
    private boolean issecond_timeopenAT = false;
    private ActionBar mActionBar;
    /**
     * Formatted total capacity, shown as the chart's centre text.
     */
    private String TotalStorageSize = "";
    /**
     * The most recently started ScanTask; scan checks its status so only one runs at a time for
     * this fragment.
     */
    private AsyncTask<Void, Void, Void> scanTask;

    public static Menu menu_bar;
    /**
     * Fallback card path: the last entry from getExternalStorageDirectories. It keeps its previous
     * value if that lookup throws or returns no paths.
     */
    String strSDCardPath ="";

    public SdcardStorageFragment() {
    }

    /**
     * Rebuilds the chart from scratch. It reuses the cached media lists when all three are
     * populated and otherwise starts a background scan, unless its last one is still running.
     * Called on create, on later resumes and after a refresh.
     */
    private void initGlobals() {
        // mView must already be inflated, because every view here is looked up from it;
        // onCreateView assigns it before calling this method.
        mProgressBar = (ProgressBar) mView.findViewById(R.id.progress_bar);
        mRecyclerViewApp = (RecyclerView) mView.findViewById(R.id.recyclerview_app);
        lLayout = new GridLayoutManager(getActivity(), 1);
        mRecyclerViewApp.setHasFixedSize(true);
        mRecyclerViewApp.setLayoutManager(lLayout);
        mRecyclerViewApp.setItemAnimator(new DefaultItemAnimator());
        // The bar stays visible until a cached rebuild or the scan's onPostExecute hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        // Raised the first time the chart is set up; nothing here clears it again.
        if (!PreferenceData.getBooleanPref("show_case_viewed_pie_chart", mContext)) {
            PreferenceData.setBooleanPref("show_case_viewed_pie_chart", mContext, true);
        }
        mChart = (PieChart) mView.findViewById(R.id.chart1);
        setupChartValues();
        StatFs stat_fs;
        // API 18 and above use the long getters. Older releases use the int getters, but blockSize
        // is a long field, so the product is still computed in long and large cards don't
        // overflow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try{
                // If this constructor throws, the fallback path list is tried instead.
                stat_fs = new StatFs(System.getenv("SECONDARY_STORAGE"));
            }catch (Exception e){
                e.printStackTrace();
                String[] paths=new String[0];
                try {
                    paths = Utility.getExternalStorageDirectories(getActivity());
                    // Each pass overwrites strSDCardPath, so only the last returned path is
                    // measured.
                    for (int i = 0; i < paths.length; i++) {
                        String path = paths[i];
                        Logcat.e(tag, "All SD PAth PAth : " + path);
                        strSDCardPath = path;

                    }
                }
                catch (Exception e1){
                    e1.printStackTrace();
                }
                // If the fallback path can't be read either, this throws out of initGlobals to its
                // caller.
                stat_fs = new StatFs(strSDCardPath);
            }
            blockSize = stat_fs.getBlockSizeLong();
            availableSize = stat_fs.getAvailableBlocksLong() * blockSize; //free space
        } else {
            try{
                stat_fs = new StatFs(System.getenv("SECONDARY_STORAGE"));
            }catch (Exception e){
                e.printStackTrace();
                String[] paths=new String[0];
                try {
                    paths = Utility.getExternalStorageDirectories(getActivity());
                    for (int i = 0; i < paths.length; i++) {
                        String path = paths[i];
                        Logcat.e(tag, "All SD PAth PAth : " + path);
                        strSDCardPath = path;

                    }
                }
                catch (Exception e1){
                    e1.printStackTrace();
                }
                stat_fs = new StatFs(strSDCardPath);
            }
            blockSize = stat_fs.getBlockSize();
            long availableBlocks = stat_fs.getAvailableBlocks();
            availableSize = availableBlocks * blockSize;
        }
        // Example: a 32,000 MB card with 20,000 MB free gives usedSize 12,000 MB.
        totalSize = stat_fs.getTotalBytes();  //bytes
        usedSize = totalSize - availableSize;
        TotalStorageSize = Formatter.formatFileSize(getActivity(), stat_fs.getTotalBytes());//total size of storage

        // The cache is used only if all three lists are non-empty. If any one is null or empty,
        // such as a card with no audio files, a full rescan runs each time.
        if (arrayImages != null && arrayImages.size() > 0) {
            images_size = Utility.getMediaSizeSdcard(0, getActivity(), arrayImages);

            if (arrayAudios != null && arrayAudios.size() > 0) {
                audios_size = Utility.getMediaSizeSdcard(2, getActivity(), arrayAudios);

                if (arrayVideos != null && arrayVideos.size() > 0) {
                    videos_size = Utility.getMediaSizeSdcard(1, getActivity(), arrayVideos);

                    mProgressBar.setVisibility(View.INVISIBLE);
                    mChart = setData(mChart);

                } else {
                    scan();
                }
            } else {
                scan();
            }
        } else {
            scan();
        }
    }

    /**
     * Applies fonts, colours, animation and legend settings to the chart. Any exception, such as a
     * missing font asset, is swallowed, and the chart is left with the settings applied so far.
     */
    public void setupChartValues() {
        try {
            if (mChart == null) {
                mChart = (PieChart) mView.findViewById(R.id.chart1);
            }
            mChart.setUsePercentValues(true);
            mChart.setDragDecelerationFrictionCoef(0.95f);
            // tf is kept for the slice value text set in setData.
            tf = Typeface.createFromAsset(mContext.getAssets(), "OpenSans-Regular.ttf");
            mChart.setCenterTextTypeface(Typeface.createFromAsset(mContext.getAssets(), "OpenSans-Light.ttf"));
            mChart.setTransparentCircleColor(Color.WHITE);
            mChart.setTransparentCircleAlpha(110);
            // The chart is returned by configureChart, so the assignment keeps the same object.
            mChart = configureChart(mChart);
            mChart.animateXY(1500, 1500);
            mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
            Legend l = mChart.getLegend();
            l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
            l.setXEntrySpace(7f);
            l.setYEntrySpace(0f);
            l.setYOffset(0f);
            // The legend is turned off; the list rows beneath the chart carry the per-category
            // sizes and percentages.
            l.setEnabled(false);
        } catch (Exception e) {
        }
    }

    /**
     * Sets the fixed look of the chart: a hole of radius 50 with a translucent ring to 55, no
     * rotation, tap highlighting on and an empty description. It returns the same chart so calls
     * can be chained.
     */
    public PieChart configureChart(PieChart chart) {
        chart.setExtraOffsets(10, 10, 10, 10);
        chart.setHoleRadius(50);
        chart.setTransparentCircleRadius(55);
        chart.setDrawCenterText(true);
        chart.setDrawHoleEnabled(true);
        chart.setRotationAngle(0);
        chart.setRotationEnabled(false);
        chart.setCenterText("");
        chart.setCenterTextSize(35);
        chart.setBackgroundColor(Color.WHITE);
        chart.setHighlightPerTapEnabled(true);
        chart.setDescription(null);
        chart.setNoDataText("");
        chart.setUsePercentValues(true);
        return chart;
    }

    /**
     * Turns the byte counts into five slices and five list rows, then sets the centre text.
     * Example: total 32,000 MB, free 20,000 MB, images 3,000 MB, videos 4,000 MB and audio 1,000
     * MB give others 4,000 MB. The percentages are then 62.5 free, 9.375 images, 12.5 videos,
     * 3.125 audio and 12.5 others, which add up to 100.
     */
    private PieChart setData(PieChart chart) {
        try {
            othersSize = usedSize - (images_size + videos_size + audios_size);
            // The multiplication by 100 is done in long before the cast. The division is in float,
            // so a zero totalSize yields NaN or infinity instead of throwing.
            others_percentage = ((float) (othersSize * 100)) / totalSize;
            free_percentage = ((float) (availableSize * 100)) / totalSize;
            images_percentage = ((float) (images_size * 100)) / totalSize;
            videos_percentage = ((float) (videos_size * 100)) / totalSize;
            audios_percentage = ((float) (audios_size * 100)) / totalSize;
            ArrayList<PieEntry> yValues = new ArrayList<>();
            // Slice order is free, images, videos, audio, others. The colour list below must
            // follow the same order, entry by entry.
            yValues.add(new PieEntry(free_percentage, 0));
            yValues.add(new PieEntry(images_percentage, 1));
            yValues.add(new PieEntry(videos_percentage, 2));
            yValues.add(new PieEntry(audios_percentage, 3));
            yValues.add(new PieEntry(others_percentage, 4));
            total_count = ((arrayImages != null && arrayImages.size() > 0) ? arrayImages.size() : 0)
                    + ((arrayVideos != null && arrayVideos.size() > 0) ? arrayVideos.size() : 0)
                    + ((arrayAudios != null && arrayAudios.size() > 0) ? arrayAudios.size() : 0)
                    + availableSize
                    + othersSize;

            ArrayList<String> xValues = new ArrayList<>();
            xValues.add("");
            xValues.add("");
            xValues.add("");
            xValues.add("");
            xValues.add("");
            StorageObj storobj;
            StoragobjLoc = new ArrayList<>();
            // Each StorageObj fills only the size and percentage pair for its own row. The row
            // index becomes the page number passed on when that row is clicked.
            for (int i = 0; i < 5; i++) {
                storobj = new StorageObj();
                if (i == 0) {
                    storobj.setImage_storage(Formatter.formatFileSize(mContext, images_size));
                    storobj.setImage_percentage(images_percentage);
                } else if (i == 1) {
                    storobj.setVideos_storage(Formatter.formatFileSize(mContext, videos_size));
                    storobj.setVideos_percentage(videos_percentage);
                } else if (i == 2) {
                    storobj.setAudios_storage(Formatter.formatFileSize(mContext, audios_size));
                    storobj.setAudios_percentage(audios_percentage);
                } else if (i == 3) {
                    storobj.setFree_storage(Formatter.formatFileSize(mContext, availableSize));
                    storobj.setFree_percentage(free_percentage);
                } else {
                    storobj.setOthers_storage(Formatter.formatFileSize(mContext, othersSize));
                    storobj.setOthers_percentage(others_percentage);
                }
                StoragobjLoc.add(storobj);
            }
            Logcat.e(tag, "SD Card Sd Other Size : " + Formatter.formatFileSize(mContext, othersSize) + "long : " + othersSize);
            PieDataSet dataSet = new PieDataSet(yValues, "Media Info");
            dataSet.setSliceSpace(0f);
            dataSet.setSelectionShift(0f);
            dataSet.setValueFormatter(new PercentFormatter());
            dataSet.setDrawValues(false);
            ArrayList<Integer> colors = new ArrayList<Integer>();
            // Colours are matched to slices by index: free, images, videos, audio, others.
            colors.add(ContextCompat.getColor(getActivity(), R.color.automatic_linearprogress));
            colors.add(ContextCompat.getColor(getActivity(), R.color.thumb_seekbarimg));
            colors.add(ContextCompat.getColor(getActivity(), R.color.thumb_seekbarvid));
            colors.add(ContextCompat.getColor(getActivity(), R.color.thumb_seekbaraud));
            colors.add(ContextCompat.getColor(getActivity(), R.color.automatic_othercolors));


            dataSet.setColors(colors);
            PieData data = new PieData(dataSet);
            data.setValueTextSize(15f);
            data.setValueTextColor(Color.WHITE);
            data.setValueTypeface(tf);
            // The data goes to the mChart field, not the chart parameter; every caller passes
            // mChart, so they are the same object.
            mChart.setData(data);
            // undo all highlights
            mChart.highlightValues(null);
            mChart.invalidate();
            // The list rows are rebuilt from StoragobjLoc each time the chart data changes.
            fillAdapter();
            Formatter.formatFileSize(mContext, total_count);
            chart.setCenterText(TotalStorageSize);
            chart.setCenterTextSize(20);
        } catch (Exception e) {
        }
        // If anything above throws, the exception is swallowed and the chart keeps whatever state
        // it reached.
        return mChart;
    }

    /**
     * Creates a new adapter with this fragment as the SD card click listener, so row taps reach
     * recyclerViewListClickedSDcard. The null check covers a call made before initGlobals has
     * found the RecyclerView.
     */
    public void fillAdapter() {
        mAdapter = new DataUsageStorageListAdapter(StoragobjLoc, getActivity(), null, this, null, "SdcardST");
        if (mRecyclerViewApp != null) {
            mRecyclerViewApp.setAdapter(mAdapter);
        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

        Logcat.i(tag, "PieChart nothing selected");
    }

    /**
     * Sets the checked flag on every item; null or empty lists are skipped.
     */
    private void setSelected(ArrayList<MediaFile> mediaArray, boolean isCheck) {
        if (mediaArray != null && mediaArray.size() > 0) {
            for (int j = 0; j < mediaArray.size(); j++) {
                mediaArray.get(j).setChecked(isCheck);
            }
        }
    }

    /**
     * Marks the SD card as the source through the global flags and the preference, then clears all
     * selections so the manager opens with nothing checked. The same list objects go to the three
     * media fragments, so changes made there show up here too. The clicked row position becomes
     * PAGE_NUMBER.
     */
    @Override
    public void recyclerViewListClickedSDcard(View v, int position) {
        Logcat.e(tag,"SD card Click recyclerViewListClickedCloud");
       Global.IS_FROM_CLOUDSTORAGE = false;
        Global.IS_FROM_SDCARDSTORAGE = true;
        PreferenceData.setBooleanPref("fromcloudfrag",mContext,false);
        setSelected(arrayImages, false);
        setSelected(arrayVideos, false);
        setSelected(arrayAudios, false);


        ImagesFragment.arrayIamges = arrayImages;
        VideosFragment.arrayVideos = arrayVideos;
        AudiosFragment.arrayAudios = arrayAudios;
        MediaFileManagerActivity.mediaFilesToUpload = new ArrayList<>();
        Intent intent = new Intent(mContext, MediaFileManagerActivity.class);
        intent.putExtra("DATA_TYPE", 0);
        intent.putExtra("PAGE_NUMBER", String.valueOf(position));
        startActivity(intent);
    }

    /**
     * Measures the card before inflating anything, so the layout can be chosen. A zero total or
     * any exception gives the no-card layout. Otherwise the chart layout is inflated, and only
     * then is initGlobals called, because it looks up views in mView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();
        // Only the primary external storage state is checked; a card that isn't mounted still
        // shows the no-card layout.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                StatFs stat_fs;
                try {
                    stat_fs = new StatFs(System.getenv("SECONDARY_STORAGE"));
                }catch (Exception e){
                    e.printStackTrace();
                    String[] paths=new String[0];
                    try {
                        paths = Utility.getExternalStorageDirectories(getActivity());
                        for (int i = 0; i < paths.length; i++) {
                            String path = paths[i];
                            Logcat.e(tag, "All SD PAth PAth : " + path);
                            strSDCardPath = path;
                        }
                    }
                    catch (Exception e1){
                        e1.printStackTrace();
                    }
                    stat_fs = new StatFs(strSDCardPath);
                }
                long totalBlocks = 0;
                long availableBlocks = 0;
                // These locals shadow the fields of the same names, so this measurement does not
                // change the values initGlobals later computes.
                long totalSize = 0;
                long availableSize = 0;
                long usedSize = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    long blockSize = stat_fs.getBlockSizeLong();
                    totalBlocks = stat_fs.getBlockCountLong();
                    availableBlocks = stat_fs.getAvailableBlocksLong();
                    totalSize = totalBlocks * blockSize;
                    availableSize = availableBlocks * blockSize;
                } else {
                    long blockSize = stat_fs.getBlockSize();
                    totalBlocks = stat_fs.getBlockCount();
                    availableBlocks = stat_fs.getAvailableBlocks();
                    totalSize = totalBlocks * blockSize;
                    availableSize = availableBlocks * blockSize;
                }
                usedSize = totalSize - availableSize;
                Logcat.e("SDCard totalSize", "" + Formatter.formatFileSize(mContext, totalSize));
                Logcat.e("SDCard availableSize", "" + Formatter.formatFileSize(mContext, availableSize));
                Logcat.e("SDCard usedSize", "" + Formatter.formatFileSize(mContext, usedSize));
                // Set to true first and reset to false below when the measured total is zero.
                PreferenceData.setBooleanPref("sdcard_available", mContext, true);
                if (totalSize == 0) {
                    mView = inflater.inflate(R.layout.fragment_sdcardstorage, container, false);
                    PreferenceData.setBooleanPref("sdcard_available", mContext, false);
                    isSdCard = false;

                } else {
                    mView = inflater.inflate(R.layout.activity_piechart, container, false);
                    mChart = (PieChart) mView.findViewById(R.id.chart1);
                    mChart.setNoDataText("");
                    isSdCard = true;
                    initGlobals();

                }
            } catch (Exception e) {
                mView = inflater.inflate(R.layout.fragment_sdcardstorage, container, false);
            }
        } else {
            mView = inflater.inflate(R.layout.fragment_sdcardstorage, container, false);
        }
        return mView;
    }

    /**
     * The host must be a MainActivity, or the cast throws a ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = (MainActivity) context;

    }

    /**
     * Shows the progress bar at once and, on a background thread, waits five seconds before
     * posting the rebuild to the UI thread. The first callback after creation only sets
     * issecond_timeopenAT, while later ones call initGlobals. The bar is hidden after each
     * callback.
     */
    @Override
    public void onResume() {
        new Thread() {
            public void run() {
                try {
                    // wait needs the monitor of the object it is called on, here the thread object
                    // itself. No code here calls notify on it, so the call is just a timed
                    // five-second pause.
                    synchronized (this) {
                        wait(5000);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isSdCard) {
                                    Logcat.e(tag, "onResume()");
                                    if (issecond_timeopenAT) {
                                        initGlobals();

                                    } else {
                                        issecond_timeopenAT = true;

                                    }

                                }

                                try {
                                    // The bar is hidden even when initGlobals has just started a
                                    // scan that is still running.
                                    if (mProgressBar != null)
                                        mProgressBar.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    // An interrupt skips the posted UI work, so the progress bar stays visible.
                    e.printStackTrace();
                }
            }
        }.start();
        try {
            mProgressBar = (ProgressBar) mView.findViewById(R.id.progress_bar);
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The delayed thread is started before super.onResume, but its UI work runs at least five
        // seconds later.
        super.onResume();


    }

    /**
     * Only acts when the card is present and a download, delete or upload flagged a change.
     * Clearing the lists forces initGlobals into a fresh scan, and the flag is reset so the next
     * call does nothing. While the first scan has not yet filled the lists, it does nothing.
     */
    @Override
    public void refreshpage() {
        if (isSdCard) {
            if (Global.IS_DOWNLOAD_DELETE_UPLOAD && arrayImages != null) {
                Logcat.e(tag, "refreshpage()");
                // The lists are cleared in place, so any media fragment holding the same objects,
                // as set on a row click, also sees them emptied.
                arrayImages.clear();
                arrayVideos.clear();
                arrayAudios.clear();
                images_size = 0;
                audios_size = 0;
                videos_size = 0;
                initGlobals();
                // The flag is reset right after initGlobals returns, which only starts the
                // asynchronous scan and does not wait for it.
                Global.IS_DOWNLOAD_DELETE_UPLOAD = false;
            }
        }
    }

    /**
     * Runs the same decision as the delayed resume callback, inside doInBackground.
     */
    private class ScanTask1 extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (isSdCard) {
                Logcat.e(tag, "onResume()");
                if (issecond_timeopenAT) {
                    initGlobals();

                } else {
                    issecond_timeopenAT = true;

                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Logcat.e(tag, "ScanTask onPostExecute");

        }
    }

    /** Starts a scan unless this tab's last one is still running. */
    private void scan() {
        // THREAD_POOL_EXECUTOR runs the scan on the shared pool instead of AsyncTask's serial
        // default executor, so it does not wait behind other queued tasks.
        if (scanTask == null || scanTask.getStatus() == AsyncTask.Status.FINISHED)
            scanTask = new ScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Walks the card off the UI thread. onPostExecute then, on the UI thread, splits the results
     * by type, totals their sizes and redraws the chart.
     */
    private class ScanTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The shared Utility list is emptied on the background thread before the walk starts.
            Utility.fileItemsSdcard.clear();
            File yourFile = null;
            try{
                // new File throws a NullPointerException when the variable is unset, which sends
                // control to the fallback path lookup.
                yourFile = new File(System.getenv("SECONDARY_STORAGE"));
            }catch (Exception e){
                e.printStackTrace();
                String[] paths=new String[0];
                try {
                    paths = Utility.getExternalStorageDirectories(getActivity());
                    for (int i = 0; i < paths.length; i++) {
                        String path = paths[i];
                        Logcat.e(tag, "All SD PAth PAth : " + path);
                        strSDCardPath = path;

                    }
                }
                catch (Exception e1){
                    e1.printStackTrace();
                }
                yourFile = new File(strSDCardPath);
                Logcat.e(tag, "SD card Path : " + System.getenv(strSDCardPath) + "  yourFile : " + yourFile.getAbsolutePath());
            }
            // The new result replaces the static list, which onPostExecute reads next.
            mediaFileItems = Utility.scanForFilesAndDirectoriesSdcard(yourFile, getActivity());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Logcat.e(tag, "ScanTask onPostExecute");
            try {
                mProgressBar.setVisibility(View.INVISIBLE);
                // The lists are assigned before they are sized; type codes 0, 2 and 1 are used
                // consistently for images, audio and videos.
                SdcardStorageFragment.arrayImages = Utility.getMediaFilesSdcard(0, SdcardStorageFragment.mediaFileItems);
                SdcardStorageFragment.arrayAudios = Utility.getMediaFilesSdcard(2, SdcardStorageFragment.mediaFileItems);
                SdcardStorageFragment.arrayVideos = Utility.getMediaFilesSdcard(1, SdcardStorageFragment.mediaFileItems);

                images_size = Utility.getMediaSizeSdcard(0, getActivity(), arrayImages);
                audios_size = Utility.getMediaSizeSdcard(2, getActivity(), arrayAudios);
                videos_size = Utility.getMediaSizeSdcard(1, getActivity(), arrayVideos);
            } catch (Exception e) {

            }
            // This runs even when the split above failed, so the chart is redrawn from whatever
            // sizes were last stored.
            try {
                if (mChart == null) {
                    setupChartValues();
                }
                mChart = setData(mChart);
            } catch (Exception e) {

            }
        }

    }
}
