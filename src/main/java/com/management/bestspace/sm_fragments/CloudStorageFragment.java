/*
 * Shows how much of a fixed cloud quota the user's images, videos and audio files take up, as a
 * pie chart plus a four-row list. onResume and onRefresh pick which layout to show: an upgrade
 * prompt for non-premium or inactive users, a signup/login panel when no cloud folder is stored,
 * or the chart. The chart path calls GetDataFromCloud. When any static per-type list is loaded it
 * sums their sizes; when all three are null it starts getFilesApi. That task's onPostExecute fills
 * the lists through setCloudDataActivityMedia, writes them to the local database and redraws
 * through initGloble, configureChart, setData and fillAdapter. Static flags and lists are shared
 * with the background task and with the media manager screen opened from a list row.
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
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.management.bestspace.CloudSignupSMActivity;
import com.management.bestspace.MainActivity;
import com.management.bestspace.MediaFileManagerActivity;
import com.management.bestspace.PremiumActivity;
import com.management.bestspace.R;
import com.management.bestspace.adapters.DataUsageStorageListAdapter;
import com.management.bestspace.amazon.Constants;
import com.management.bestspace.amazon.MainS3;
import com.management.bestspace.database.DatabaseFunctionsSM;
import com.management.bestspace.interfaces.OnAWSFinished;
import com.management.bestspace.interfaces.RecyclerViewClickListenerCloud;
import com.management.bestspace.interfaces.Refreshpage;
import com.management.bestspace.sm_objects.FileFromAPI;
import com.management.bestspace.sm_objects.Global;
import com.management.bestspace.sm_objects.MediaFile;
import com.management.bestspace.sm_objects.PreferenceData;
import com.management.bestspace.sm_objects.StorageObj;
import com.management.bestspace.utilities.JSONParser2;
import com.management.bestspace.utilities.Logcat;
import com.management.bestspace.utilities.Utility;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as its own chart selection listener, cloud list click listener and refresh target; the
 * OnAWSFinished callbacks do nothing here.
 */
public class CloudStorageFragment extends Fragment implements
        OnChartValueSelectedListener, OnAWSFinished,
        RecyclerViewClickListenerCloud, Refreshpage {
    private static final String tag = "CloudStorageFragment";
    public Context mContext;
    public MainActivity Main;
    /**
     * Cleared on every onResume and when a fetch returns nothing. Set by initGloble, where it gates
     * the no-data toast and the chart animation.
     */
    public static boolean IsApiCall_Sec;
    /**
     * Set by an empty or failed fetch in onPostExecute. initGloble clears it when it shows the
     * no-data toast, and onResume clears it too. Static, so every instance shares it.
     */
    public static boolean IsNull;
    private ImageView mImageEmptyCloud;
    private TextView mLogin, mTextCloudText;
    /**
     * True from onPreExecute until the end of onPostExecute. The progress bar is hidden only while
     * it is false.
     */
    public static boolean isRunning;
    PieChart mChart;
    boolean IsTab = false;
    /**
     * Rows for the list adapter, rebuilt from scratch on every setData call.
     */
    private ArrayList<StorageObj> StoragobjLoc = null;
    /**
     * Cloud media per type. They are static, so they outlive view rebuilds and can be handed to
     * the media fragments. All three null means nothing is loaded, which is the only state in
     * which GetDataFromCloud starts a fetch.
     */
    public static ArrayList<MediaFile> imagesArrayCloud, videosArrayCloud,
            audiosArrayCloud;

    /**
     * Byte totals summed from MediaFile.getSizeLong. totalSize is set to Global.TWO_TB_IN_BYTES in
     * setData, and free_size is that quota minus the three sums.
     */
    private long images_size, videos_size, audios_size, totalSize, free_size;
    /**
     * Shares of totalSize on a 0–100 scale. total_count holds the free byte count as a float.
     */
    private float images_percentage, videos_percentage, audios_percentage,
            free_percentage, total_count;
    /**
     * False only until the first fetch result or the first animated draw. Nothing shown resets it,
     * so afterwards the chart animation is gated by IsApiCall_Sec alone.
     */
    boolean IsSpin = false;
    private Typeface tf;
    private TextView mTextviewUpgardeText;
    private View mView;
    private Button mButtonUpgrade, msignup;
    private RelativeLayout mLayoutUpgrade, mLayoutLogin, signuplayout,layoutPiechart;
    private RecyclerView mRecyclerViewApp;
    private DataUsageStorageListAdapter mAdapter;
    public static Menu menu_bar;
    private GridLayoutManager lLayout;
    private static OnAWSFinished mOnAWSFinished;

    private ProgressBar mProgressBar;
    public static Activity activity;
    /**
     * False until initGloble runs on this instance, and cleared again when the fragment becomes
     * visible. While false, onResume and onRefresh take the path that goes straight to
     * GetDataFromCloud.
     */
    private boolean issecond_timeopenAT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mContext and Main both refer to the host activity. The cast fails if the host is not a
        // MainActivity.
        mContext = getActivity();
        Main = (MainActivity) mContext;
        mView = inflater.inflate(R.layout.activity_piechart, container, false);

        mButtonUpgrade = (Button) mView.findViewById(R.id.button_upgrade);
        mLayoutUpgrade = (RelativeLayout) mView
                .findViewById(R.id.layout_upgrade_account);
        signuplayout = (RelativeLayout) mView
                .findViewById(R.id.relativ_signup);
        layoutPiechart=(RelativeLayout)mView.findViewById(R.id.hold_piechart);
        mTextviewUpgardeText = (TextView) mView
                .findViewById(R.id.textview_start_upload_data);
        mLayoutLogin = (RelativeLayout) mView.findViewById(R.id.layout_login);

        mImageEmptyCloud = (ImageView) mView
                .findViewById(R.id.empty_cloudstorageimg);
        mTextCloudText = (TextView) mView
                .findViewById(R.id.empty_cloudstoragetext);

        msignup = (Button) mView.findViewById(R.id.Signupbutton);
        mLogin = (TextView) mView.findViewById(R.id.login);

        // Opens an external browser when Utility.isOpenPageFlow says so, and otherwise starts
        // PremiumActivity.
        mButtonUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isOpenPageFlow(mContext))
                    Utility.OpenInExternalBrowser(mContext);
                else
                    startActivity(new Intent(getActivity(),
                            PremiumActivity.class));

            }
        });

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        IsTab = false;
        IsApiCall_Sec = false;
        IsNull = false;

        // Three outcomes. Non-premium users get the upgrade panel with its button and the
        // empty-state text. Premium but inactive users get the panel without a button and the
        // lookup-failure text. Active premium users go on to the signup or chart checks, and only
        // when the view exists.
        if (Utility.isUserPremium(getActivity())) {
            if (Utility.isActiveUser) {
                if (mView != null) {

                    // A stored sign_out flag shows the signup and login panel with the chart
                    // hidden, and returns before any fetch.
                    if (PreferenceData.getBooleanPref("sign_out", getContext())) {
                        mLayoutUpgrade.setVisibility(View.GONE);
                        mButtonUpgrade.setVisibility(View.GONE);

                        signuplayout.setVisibility(View.VISIBLE);
                        mLayoutLogin.setVisibility(View.VISIBLE);
                        layoutPiechart.setVisibility(View.GONE);
                        mImageEmptyCloud.setVisibility(View.VISIBLE);
                        mTextviewUpgardeText.setVisibility(View.GONE);
                        msignup.setVisibility(View.GONE);
                        initGlobalNotSignin();

                        return;
                    }
                        /* Checking weather user logged in or not */
                    mLayoutUpgrade.setVisibility(View.GONE);
                    mButtonUpgrade.setVisibility(View.GONE);
                    Logcat.e(tag, "amazon : " + PreferenceData.getStringPref("amazon_folder", mContext));
                    // An empty or "0" folder preference counts as "no cloud account yet". It shows
                    // only the signup panel and fetches nothing.
                    if (PreferenceData.getStringPref("amazon_folder", mContext).equals("") || PreferenceData.getStringPref("amazon_folder", mContext).equals("0")) {

                        Logcat.e(tag, "amazon : 0");
                        signuplayout.setVisibility(View.VISIBLE);
                        layoutPiechart.setVisibility(View.GONE);
                        mLayoutLogin.setVisibility(View.GONE);
                        mProgressBar = (ProgressBar) mView.findViewById(R.id.progress_bar);

                        initGlobalNotSignin();

                        return;
                    } else {
                        Logcat.e(tag, "amazon : not 0");
                        signuplayout.setVisibility(View.GONE);
                        layoutPiechart.setVisibility(View.VISIBLE);
                    }
                    if (issecond_timeopenAT) {

                        // A pending upload, download or delete drops the cached lists. That forces
                        // GetDataFromCloud to fetch, and onPostExecute then redraws.
                        if (Global.IS_DOWNLOAD_DELETE_UPLOAD) {
                            Logcat.e(tag, "amazon : IS_DOWNLOAD_DELETE_UPLOAD");
                            mProgressBar = (ProgressBar) mView.findViewById(R.id.progress_bar);
                            imagesArrayCloud = null;
                            videosArrayCloud = null;
                            audiosArrayCloud = null;
                            GetDataFromCloud();

                        } else {
                            // The non-short-circuit & on three booleans gives the same result as
                            // &&. A fetch starts only when no list is loaded, and initGloble then
                            // draws at once with the sizes held so far.
                            if ((imagesArrayCloud == null) & (audiosArrayCloud == null) & (videosArrayCloud == null)) {
                                Logcat.e(tag, "amazon : IS_DOWNLOAD_DELETE_UPLOAD null");
                                GetDataFromCloud();
                            }
                            initGloble();

                        }
                    } else {
                        Logcat.e(tag, "amazon : IS_DOWNLOAD_DELETE_UPLOAD else");
                        mProgressBar = (ProgressBar) mView.findViewById(R.id.progress_bar);
                        GetDataFromCloud();
                        // Draws straight away. If GetDataFromCloud summed loaded lists, this is
                        // the final chart. If it started a fetch, onPostExecute redraws when the
                        // result arrives.
                        initGloble();
                    }

                }
            } else {
                mLayoutUpgrade.setVisibility(View.VISIBLE);
                signuplayout.setVisibility(View.GONE);
                layoutPiechart.setVisibility(View.GONE);
                mButtonUpgrade.setVisibility(View.GONE);
                mTextviewUpgardeText.setText(getString(R.string.lookup_fail_msg_new));
            }
        } else {
            mLayoutUpgrade.setVisibility(View.VISIBLE);
            signuplayout.setVisibility(View.GONE);
            layoutPiechart.setVisibility(View.GONE);
            mButtonUpgrade.setVisibility(View.VISIBLE);
            mTextviewUpgardeText.setText(getString(R.string.emptystate_text_cloudstorage));
        }

    }

    /**
     * Either starts a fetch, when all three lists are null and the device is online, or recomputes
     * the three byte totals from the lists already loaded. When offline with nothing loaded it
     * shows a toast and leaves the totals as they were.
     */
    public void GetDataFromCloud() {
        Logcat.e(tag, "Get Data FromCloud : GetDataFromCloud");
        if (imagesArrayCloud == null && videosArrayCloud == null
                && audiosArrayCloud == null) {
            if (Utility.isOnline(mContext)) {

                // Called before the task starts; the result is later cleared and written through
                // DatabaseFunctionsSM.
                DatabaseFunctionsSM.openDB(mContext);
                // The thread-pool executor lets this task run in parallel with other AsyncTasks on
                // API 11 and up. Older devices fall back to plain execute.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new getFilesApi().executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new getFilesApi().execute();
                }

            } else {
                Logcat.e(tag, "Get Data From Cloud : no_internet_connection");
                Toast.makeText(mContext, R.string.no_internet_connection,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            // Totals are reset before summing so repeated calls do not double count. For example,
            // two images of 1,000 and 2,500 bytes give images_size 3,500.
            images_size = audios_size = videos_size = 0;
            Logcat.e(tag, "Get Data From Cloud : imagesArrayCloud == null && videosArrayCloud == null && audiosArrayCloud == null");

            if (imagesArrayCloud != null) {
                for (int i = 0; i < imagesArrayCloud.size(); i++) {
                    MediaFile tempObj = imagesArrayCloud.get(i);
                    images_size = images_size + tempObj.getSizeLong();
                }
            }
            if (videosArrayCloud != null) {
                for (int i = 0; i < videosArrayCloud.size(); i++) {
                    MediaFile tempObj = videosArrayCloud.get(i);
                    videos_size = videos_size + tempObj.getSizeLong();
                }
            }
            if (audiosArrayCloud != null) {
                for (int i = 0; i < audiosArrayCloud.size(); i++) {
                    MediaFile tempObj = audiosArrayCloud.get(i);
                    audios_size = audios_size + tempObj.getSizeLong();
                }
            }
        }

        // Cleared on every call, even when offline and no fetch was started.
        Global.IS_DOWNLOAD_DELETE_UPLOAD = false;
        // AsyncTask runs onPreExecute on the calling thread before execute returns. So isRunning
        // is already true here whenever a fetch was started, and the bar stays visible until
        // onPostExecute.
        if (mProgressBar != null && !isRunning)
            mProgressBar.setVisibility(View.INVISIBLE);

    }

    /**
     * Fetches the user's cloud file listing in the background and applies it on the UI thread. It
     * overwrites the static lists, the size fields and the shared flags.
     */
    public class getFilesApi extends
            AsyncTask<String, Void, ArrayList<FileFromAPI>> {
        /**
         * Filled in doInBackground and read in onPostExecute. A type missing from the JSON leaves
         * its field null, and setCloudDataActivityMedia then leaves that type's static list
         * unchanged.
         */
        ArrayList<FileFromAPI> imagesfromAPI, videosfromAPI, audiosfromAPI;

        @Override
        protected void onPreExecute() {
            isRunning = true;
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            Logcat.e(tag, "Get Data From Cloud : onPreExecute");
            super.onPreExecute();
        }

        @Override
        protected ArrayList<FileFromAPI> doInBackground(String... params) {
            Logcat.e(tag, "Get Data From Cloud : doInBackground");
            String selectedLanguage;
            String content_url;
            selectedLanguage = PreferenceData.getStringPref("language",
                    mContext);
            // The query joins the stored cloud folder as userId, the saved language and three
            // account flags. The base constant is followed directly by "bucketname=", so it must
            // supply the separator itself.
            content_url = Global.GET_S3_FILES_API + "bucketname=spacemanager&type=6&userId="
                    + Constants.getAmazonFolder(mContext)
                    + "&version=2&language="
                    + selectedLanguage
                    + "&isPremium="
                    + Utility.isUserPremium(getActivity())
                    + "&isOrganic=" +
                    Utility.isOrganic(mContext) + "&isUnlocked=" +
                    Utility.getPremimSDK(mContext);

            JSONParser2 jParser = new JSONParser2(getActivity());
            try {
                JSONObject json;

                ArrayList<FileFromAPI> mediaListfinal = new ArrayList<>();
                json = jParser.getJSONFromUrl(content_url,
                        1,
                        null);

                if (json != null) {
                    if (json.has("Images")) {
                        // Type codes 0, 1 and 2 for Images, Videos and Audios are the same codes
                        // setCloudDataActivityMedia switches on.
                        imagesfromAPI = FileFromAPI.getFilesFromJsonArray(
                                json
                                        .getJSONArray("Images"),
                                0);
                        mediaListfinal.addAll(imagesfromAPI);
                    }
                    if (json.has("Videos")) {
                        videosfromAPI = FileFromAPI.getFilesFromJsonArray(
                                json
                                        .getJSONArray("Videos"),
                                1);
                        mediaListfinal.addAll(videosfromAPI);
                    }
                    if (json.has("Audios")) {
                        audiosfromAPI = FileFromAPI.getFilesFromJsonArray(
                                json
                                        .getJSONArray("Audios"),
                                2);
                        mediaListfinal.addAll(audiosfromAPI);
                    }
                    Logcat.e(tag, "Get Data From Cloud : doInBackground " + mediaListfinal.size());
                    // The combined list only tells onPostExecute whether anything arrived. The
                    // per-type fields carry the actual data.
                    return mediaListfinal;
                }
            } catch (Exception e) {
                // Any failure, including a missing or malformed array, ends in the null return
                // below. onPostExecute treats that the same as an empty listing.
                Logcat.e(tag, "ContentApi Error doInBackground: " + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<FileFromAPI> result) {

            try {
                Logcat.e(tag, "Get Data From Cloud : onPostExecute ");
                // IsSpin is set before initGloble runs, so whether the chart animates then depends
                // only on IsApiCall_Sec.
                IsSpin = true;
                IsTab = true;
                if (result != null && result.size() > 0) {
                    IsNull = false;
                    Global.IS_DOWNLOAD_DELETE_UPLOAD = false;
                    // All local media rows are wiped before the refill, so the database mirrors
                    // this result. isFileAlreadySaved then only skips names repeated within this
                    // one response.
                    DatabaseFunctionsSM.deleteAllMediaNew();
                    setCloudDataActivityMedia(imagesfromAPI,
                            0);
                    setCloudDataActivityMedia(videosfromAPI,
                            1);
                    setCloudDataActivityMedia(audiosfromAPI,
                            2);
                    images_size = audios_size = videos_size = 0;

                    if (imagesArrayCloud != null) {
                        for (int i = 0; i < imagesArrayCloud.size(); i++) {
                            MediaFile tempObj = imagesArrayCloud.get(i);
                            images_size = images_size + tempObj.getSizeLong();
                        }
                    }
                    if (videosArrayCloud != null) {
                        for (int i = 0; i < videosArrayCloud.size(); i++) {
                            MediaFile tempObj = videosArrayCloud.get(i);
                            videos_size = videos_size + tempObj.getSizeLong();
                        }
                    }

                    if (audiosArrayCloud != null) {
                        for (int i = 0; i < audiosArrayCloud.size(); i++) {
                            MediaFile tempObj = audiosArrayCloud.get(i);
                            audios_size = audios_size + tempObj.getSizeLong();
                        }
                    }
                    initGloble();
                    if (mProgressBar != null)
                        mProgressBar.setVisibility(View.GONE);

                    Logcat.e(tag, "Get Data From Cloud : onPostExecute : success");

                } else {
                    Logcat.e(tag, "Get Data From Cloud : onPostExecute : fail elseContentApi Error ");
                    images_size = audios_size = videos_size = 0;
                    // Makes the following initGloble show the no-data toast, since IsApiCall_Sec
                    // was just cleared.
                    IsNull = true;
                    // the draw made before this result came must not use up the no-data toast
                    IsApiCall_Sec = false;
                    initGloble();

                    if (mProgressBar != null)
                        mProgressBar.setVisibility(View.GONE);
                }
                Logcat.e(tag, "ContentApi : image size : " + images_size);
            } catch (Exception e) {
                // A failure here, such as an unparsable size string, can leave some lists updated
                // and no redraw done.
                if (mProgressBar != null)
                    mProgressBar.setVisibility(View.GONE);
                Logcat.e(tag, "Get Data From Cloud : onPostExecute : fail catchContentApi Error ");
            }
            // Cleared last, so the progress checks keep the bar up until the result has been fully
            // handled.
            isRunning = false;
        }

    }

    /**
     * Wires the signup panel. The button opens CloudSignupSMActivity with tab_type "1" and cloud
     * true. The login text opens it with tab_type "0" and disableSignup true. Each call replaces
     * the earlier listeners.
     */
    public void initGlobalNotSignin() {
        msignup = (Button) mView.findViewById(R.id.Signupbutton);
        mLogin = (TextView) mView.findViewById(R.id.login);

        msignup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                try {
                    Intent in = new Intent(getActivity(),
                            CloudSignupSMActivity.class);
                    in.putExtra("tab_type", "1");
                    in.putExtra("cloud", true);
                    getActivity().startActivity(in);

                } catch (Exception e) {
                    Logcat.e(tag, "mButtonCreateLocation Exception: "
                            + e.toString());
                }

            }
        });
        mLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                try {
                    Intent in = new Intent(getActivity(),
                            CloudSignupSMActivity.class);
                    in.putExtra("tab_type", "0");
                    in.putExtra("disableSignup", true);
                    getActivity().startActivity(in);

                } catch (Exception e) {
                    Logcat.e(tag, "mButtonCreateLocation Exception: "
                            + e.toString());
                }

            }
        });


    }

    /**
     * Rebuilds the list and chart from the current size fields. It also decides whether to show
     * the no-data toast and whether to animate.
     */
    public void initGloble() {

        // Marks this instance as drawn, so later resumes and refreshes reuse the cached lists
        // unless a transfer flag forces a fetch.
        issecond_timeopenAT=true;
        mRecyclerViewApp = (RecyclerView) mView
                .findViewById(R.id.recyclerview_app);

        // A span count of 1 makes the grid a single-column list.
        lLayout = new GridLayoutManager(getActivity(), 1);
        mRecyclerViewApp.setHasFixedSize(true);
        mRecyclerViewApp.setLayoutManager(lLayout);
        mRecyclerViewApp.setItemAnimator(new DefaultItemAnimator());

        // Records that the pie chart showcase was seen. This is the only write to that preference
        // here.
        if (!PreferenceData
                .getBooleanPref("show_case_viewed_pie_chart", mContext)) {
            PreferenceData.setBooleanPref("show_case_viewed_pie_chart",
                    mContext, true);
        }

        mChart = (PieChart) mView.findViewById(R.id.chart1);
        mChart.setUsePercentValues(true);
        mChart.setDragDecelerationFrictionCoef(0.95f);
        // tf is the value typeface applied later in setData.
        tf = Typeface.createFromAsset(mContext.getAssets(),
                "OpenSans-Regular.ttf");
        mChart.setCenterTextTypeface(Typeface.createFromAsset(
                mContext.getAssets(), "OpenSans-Light.ttf"));
        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);

        mChart = configureChart(mChart);

        // The toast appears only after an empty or failed fetch, and only for an active premium
        // user. It is shown once per such result because IsNull is cleared here.
        if (IsNull && !IsApiCall_Sec
                && Utility.isActiveUser
                && Utility.isUserPremium(mContext)) {
            IsNull = false;
            Toast.makeText(mContext, R.string.no_data_found_cloud,
                    Toast.LENGTH_LONG).show();
        }
        // Animates on the first draw after each resume and on the draw of an empty result. Other
        // redraws in the same resume skip the animation.
        if (!IsApiCall_Sec || !IsSpin) {
            IsSpin = true;
            IsApiCall_Sec = true;
            mChart.animateXY(1500, 1500);
            mChart.animateY(1400, Easing.EasingOption.EaseInOutSine);

        }

        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);

        l.setEnabled(false);

        if (mProgressBar != null && !isRunning)
            mProgressBar.setVisibility(View.INVISIBLE);
        // Must run after the size fields are summed, since setData reads them directly.
        mChart = setData(mChart);
    }

    /**
     * Applies fixed layout and interaction settings to the given chart and returns the same
     * object. The center text is R.string.storage_size_after_upgade in both branches.
     */
    public PieChart configureChart(PieChart pie) {
        String centertext = "";
        if (Utility.isUserPremium(mContext))
            centertext = getString(R.string.storage_size_after_upgade);
        else
            centertext = getString(R.string.storage_size_after_upgade);

        pie.setExtraOffsets(10, 10, 10, 10);
        // Hole and translucent ring radii are percentages of the pie radius, so the ring shows as
        // a 5% band around the hole.
        pie.setHoleRadius(50);
        pie.setTransparentCircleRadius(55);
        pie.setDrawCenterText(true);
        pie.setDrawHoleEnabled(true);
        pie.setRotationAngle(0);
        // The pie cannot be spun, but tapping still highlights a slice.
        pie.setRotationEnabled(false);
        pie.setCenterText(centertext);
        pie.setCenterTextSize(35);
        pie.setBackgroundColor(Color.WHITE);
        pie.setHighlightPerTapEnabled(true);
        pie.setDescription(null);
        pie.setNoDataText("");
        pie.setUsePercentValues(true);
        return pie;
    }

    /**
     * Turns the byte totals into four percentage slices and four list rows, then pushes both to
     * the chart and the adapter.
     */
    private PieChart setData(PieChart pieChart) {
        {
            // The quota is the same fixed constant for every account. If usage ever exceeded it,
            // free_size and its percentage would go negative.
            totalSize = Global.TWO_TB_IN_BYTES;
            free_size = totalSize
                    - (images_size + videos_size + audios_size);
        }

        // The multiply runs in long and the divide in float, so fractions survive. For example,
        // 1,073,741,824 image bytes times 100 is 107,374,182,400, which over a quota of
        // 10,995,116,277,760 gives about 0.98.
        free_percentage = (free_size * 100L) / (float) (totalSize);
        images_percentage = (images_size * 100L) / (float) (totalSize);
        videos_percentage = (videos_size * 100L) / (float) (totalSize);
        audios_percentage = (audios_size * 100L) / (float) (totalSize);

        ArrayList<PieEntry> yVals = new ArrayList<PieEntry>();

        // Slice order is free, images, videos, audios. The second argument attaches the index 0–3
        // to each entry as data.
        yVals.add(new PieEntry(free_percentage , 0));
        yVals.add(new PieEntry(images_percentage , 1));
        yVals.add(new PieEntry(videos_percentage , 2));
        yVals.add(new PieEntry(audios_percentage , 3));

        int imageCount, videoCount, audioCount;
        imageCount = videoCount = audioCount = 0;
        if (imagesArrayCloud != null && imagesArrayCloud.size() > 0) {
            imageCount = imagesArrayCloud.size();
        }
        if (videosArrayCloud != null && videosArrayCloud.size() > 0) {
            videoCount = videosArrayCloud.size();
        }
        if (audiosArrayCloud != null && audiosArrayCloud.size() > 0) {
            audioCount = audiosArrayCloud.size();
        }
        // Holds the same free byte count as free_size, but as a float. It is cast back to long for
        // the free row.
        total_count = totalSize - (images_size + videos_size + audios_size);

        ArrayList<String> xVals = new ArrayList<>();
        xVals.add("");
        xVals.add("");
        xVals.add("");
        xVals.add("");
        xVals.add("");

        // create pie data set
        PieDataSet dataSet = new PieDataSet(yVals, "Media Info");
        // No gap between slices and no pop-out on selection. Values are hidden, so
        // PercentFormatter only matters if value drawing is turned back on.
        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(0f);
        dataSet.setValueFormatter(new PercentFormatter());
        dataSet.setDrawValues(false);


        // One color per slice, in the same order as yVals.
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(ContextCompat.getColor(getActivity(), R.color.automatic_linearprogress));
        colors.add(ContextCompat.getColor(getActivity(), R.color.thumb_seekbarimg));
        colors.add(ContextCompat.getColor(getActivity(), R.color.thumb_seekbarvid));
        colors.add(ContextCompat.getColor(getActivity(), R.color.thumb_seekbaraud));

        dataSet.setColors(colors);

        // instantiate pie data object now
        PieData data = new PieData(dataSet);
        data.setValueTextSize(15f);
        data.setValueTextColor(Color.WHITE);
        data.setValueTypeface(tf);
        StorageObj stobj;
        // Row order is images, videos, audios, free, which differs from the slice order. Each
        // StorageObj sets only its own size string and percentage.
        StoragobjLoc = new ArrayList<StorageObj>();
        for (int i = 0; i < 4; i++) {
            stobj = new StorageObj();
            if (i == 0) {
                stobj.setImage_storage(Formatter.formatFileSize(mContext, images_size));
                stobj.setImage_percentage(images_percentage);
            } else if (i == 1) {
                stobj.setVideos_storage(Formatter.formatFileSize(mContext, videos_size));
                stobj.setVideos_percentage(videos_percentage);
            } else if (i == 2) {
                stobj.setAudios_storage(Formatter.formatFileSize(mContext, audios_size));
                stobj.setAudios_percentage(audios_percentage);
            } else if (i == 3) {
                stobj.setFree_storage(Formatter.formatFileSize(mContext, (long) (total_count)));
                stobj.setFree_percentage(free_percentage);
                Logcat.e("CloudStorageFragment Free ", "percentage : " + free_percentage);
            }
            StoragobjLoc.add(stobj);
        }

        // Writes to the field mChart, not to the parameter. They are the same object when called
        // from initGloble.
        mChart.setData(data);
        // Clears any slice highlight left from before the data changed.
        mChart.highlightValues(null);
        mChart.invalidate();
        fillAdapter();

        return mChart;
    }

    public void fillAdapter() {

        // A fresh adapter is built each draw. It gets this fragment as the cloud row click
        // listener, and "cloudSt" selects its cloud mode.
        mAdapter = new DataUsageStorageListAdapter(StoragobjLoc, getActivity(), null, null, this, "cloudSt");
        if (mRecyclerViewApp != null) {
            mRecyclerViewApp.setAdapter(mAdapter);
        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {
        Logcat.i("PieChart", "nothing selected");
    }

    /**
     * Opens the media manager on the cloud lists. The list row position is passed as the page
     * number string.
     */
    @Override
    public void recyclerViewListClickedCloud(View v, int position) {
        Logcat.e(tag, "Cloud Click" + "recyclerViewListClickedCloud");
        Global.IS_FROM_CLOUDSTORAGE = true;
        Global.IS_FROM_SDCARDSTORAGE = false;
        PreferenceData.setBooleanPref("fromcloudfrag", mContext, true);
        // Unchecks every cloud file so the manager opens with nothing selected.
        setSelected(imagesArrayCloud, false);
        setSelected(videosArrayCloud, false);
        setSelected(audiosArrayCloud, false);

        // These are assignments, not copies, so the media fragments work on the same list objects
        // this fragment keeps.
        ImagesFragment.arrayIamges = imagesArrayCloud;
        VideosFragment.arrayVideos = videosArrayCloud;
        AudiosFragment.arrayAudios = audiosArrayCloud;

        // Starts the manager with a new empty upload list.
        MediaFileManagerActivity.mediaFilesToUpload = new ArrayList<MediaFile>();

        Intent intent = new Intent(mContext, MediaFileManagerActivity.class);
        intent.putExtra("DATA_TYPE", 0);
        intent.putExtra("PAGE_NUMBER", String.valueOf(position));
        startActivity(intent);


    }

    /**
     * Sets every file's checked state. A null or empty list is left alone.
     */
    private void setSelected(ArrayList<MediaFile> array, boolean isSelected) {
        if (array != null && array.size() > 0) {
            for (int i = 0; i < array.size(); i++) {
                MediaFile temp = array.get(i);
                temp.setChecked(isSelected);
            }
        }
    }

    /**
     * Same layout choice and fetch logic as the active premium branch of onResume, without the
     * premium and sign_out checks. Unlike onResume, it does not hide the upgrade views.
     */
    public void onRefresh() {

        IsTab = false;
        Logcat.e(tag, "CloudStorageFragment" + "onRefresh()");

        if (mView != null) {

            // As in onResume, an empty or "0" folder preference shows signup.
            if (PreferenceData.getStringPref("amazon_folder", mContext).equals("") || PreferenceData.getStringPref("amazon_folder", mContext).equals("0")) {
                signuplayout.setVisibility(View.VISIBLE);
                layoutPiechart.setVisibility(View.GONE);
                mProgressBar = (ProgressBar) mView.findViewById(R.id.progress_bar);

                initGlobalNotSignin();


                return;
            } else {
                signuplayout.setVisibility(View.GONE);
                layoutPiechart.setVisibility(View.VISIBLE);
            }

            if (issecond_timeopenAT) {
                if (Global.IS_DOWNLOAD_DELETE_UPLOAD) {
                    mProgressBar = (ProgressBar) mView.findViewById(R.id.progress_bar);
                    imagesArrayCloud = null;
                    videosArrayCloud = null;
                    audiosArrayCloud = null;
                    GetDataFromCloud();

                } else {
                    // Draws before deciding whether to fetch, the reverse of onResume. Any fetch
                    // started here redraws again in onPostExecute.
                    initGloble();
                    if (imagesArrayCloud == null & videosArrayCloud == null
                            & audiosArrayCloud == null) {
                        GetDataFromCloud();
                    }
                }
            } else {
                // Fetches without drawing. The chart appears only through onPostExecute, so
                // nothing is redrawn here when offline or when lists are already loaded.
                mProgressBar = (ProgressBar) mView.findViewById(R.id.progress_bar);
                GetDataFromCloud();
            }
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Clearing the flag makes the next onResume take the fetch-first path.
            issecond_timeopenAT=false;
            // Detaching and reattaching destroys this fragment's view and builds a new one through
            // onCreateView.
            getFragmentManager().beginTransaction().detach(this)
                    .attach(this).commit();
        }
    }

    /**
     * Converts one type's API entries into MediaFile objects, saves new names to the database and
     * stores the list in that type's static field. A null or empty input changes nothing.
     */
    private void setCloudDataActivityMedia(ArrayList<FileFromAPI> mediaList,
                                           int mediaType) {
        MediaFile mediaTemp;
        ArrayList<MediaFile> array = null;
        String[] size = null;
        String thumbnailPath;
        if (mediaList != null && mediaList.size() > 0) {
            array = new ArrayList<MediaFile>();
            for (int i = 0; i < mediaList.size(); i++) {
                thumbnailPath = "";

                // A size string that is not a whole number throws NumberFormatException, which
                // lands in onPostExecute's catch.
                size = MediaFile.getCalculatedSize(Long
                        .parseLong(mediaList.get(i).getSizeBytes()));

                // thumbnails are built only for media type 1
                if (mediaType == 1) {

                    // Strips the last extension, so "clip.mp4" becomes "clip".
                    String imageName = Utility.getNameWithoutExtension(mediaList.get(i).getName());

                    try {
                        // The one-argument URLEncoder.encode uses the platform default charset and
                        // turns spaces into "+". For example, "my clip.mp4" becomes "my+clip" and
                        // ends in "my+clip.jpg".
                        thumbnailPath = Constants.AMAZON_SERVER_PATH + Constants.getAmazonFolder(mContext) + MainS3.getMediaFolder(4) + URLEncoder.encode(imageName) + ".jpg";
                    } catch (Exception e) {
                        Logcat.e(tag, String.valueOf(e));
                        thumbnailPath = "";
                    }
                }

                // Element 0 of the calculated size is parsed as an int and element 1 is passed as
                // is. The raw byte count goes last.
                mediaTemp = new MediaFile(mediaList.get(i).getName(),
                        mediaList.get(i).getPath(), mediaType,
                        Integer.parseInt(size[0]),
                        size[1]

                        , thumbnailPath, mediaList.get(i).getDate(),
                        Long.parseLong(mediaList.get(i).getSizeBytes()));
                array.add(mediaTemp);

                // Deduplicated by file name alone, so a second entry with the same name is listed
                // but not saved again.
                if (!DatabaseFunctionsSM.isFileAlreadySaved(mediaList.get(i)
                        .getName())) {
                    DatabaseFunctionsSM.saveMedia(mediaTemp.getName(),
                            mediaTemp.getPath(), mediaTemp.getMediaType(),
                            mediaTemp.getSize(), mediaTemp.getMemoryType(),
                            mediaTemp.getThumbnail(), mediaTemp.getDate(),
                            "" + mediaTemp.getSizeLong());
                }

            }
            // Any mediaType other than 0, 1 or 2 builds a list that is stored nowhere.
            switch (mediaType) {
                case 0:
                    imagesArrayCloud = array;
                    break;
                case 1:
                    videosArrayCloud = array;
                    break;
                case 2:
                    audiosArrayCloud = array;
                    break;
            }

        }

    }

    /**
     * OnAWSFinished callbacks; this fragment takes no action on them.
     */
    @Override
    public void downloadFinished(ArrayList<MediaFile> arrayMedia,
                                 int dataFragment) {

    }

    @Override
    public void uploadFinished(ArrayList<MediaFile> arrayMedia, int dataFragment) {

    }

    @Override
    public void deleteFinish(boolean status) {

    }

    private void updateTab(String percent, int number) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Shows the progress bar while onRefresh runs synchronously, then hides it unless a fetch it
     * started is still running.
     */
    @Override
    public void refreshpage() {
        // Relies on mView, so it can run only after onCreateView.
        mProgressBar = (ProgressBar) mView.findViewById(R.id.progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);
        onRefresh();
        if (!isRunning)
            mProgressBar.setVisibility(View.INVISIBLE);
    }
}
