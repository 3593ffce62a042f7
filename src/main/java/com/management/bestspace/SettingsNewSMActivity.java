/*
 * Manages the app's settings screen. Before inflating the layout, it applies the stored language,
 * so resources resolve in that locale. It then measures the data partition, binds the rows and
 * their click handlers, and warns when free space is below a stored percentage of the total. The
 * language spinner writes the "language" preference and restarts the task from MainActivity. The
 * sign-out row toggles between signing in and signing out based on the "sign_out" preference, the
 * user id and the premium flag. Two rows run showDetail, which posts device details in the
 * background and shows the returned HTML in a dialog.
 */
package com.management.bestspace;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.management.bestspace.amazon.services.DownloadFiles;
import com.management.bestspace.amazon.services.UploadFiles;
import com.management.bestspace.sm_fragments.CloudStorageFragment;
import com.management.bestspace.sm_objects.Global;
import com.management.bestspace.sm_objects.PreferenceData;
import com.management.bestspace.utilities.HttpPostClient;
import com.management.bestspace.utilities.Logcat;
import com.management.bestspace.utilities.Utility;

import java.io.File;
import java.net.URLDecoder;
import java.util.Locale;

import org.json.JSONObject;

/**
 * To manage the application basic settings
 */
public class SettingsNewSMActivity extends AppCompatActivity {
    /**
     * Log tag passed to every Logcat call in this class.
     */
    private static final String tag = "SettingsNewSMActivity";
    private RelativeLayout mAutomanagmentspace_layout, mUploaddata_layout, mLanguage_layout, mLayoutTermsofUse,mLayoutPrivacy;
    /**
     * Set until the spinner's first selection callback. A Spinner reports a selection once its
     * adapter and initial selection are set, without any user action, and this flag lets that
     * callback pass without saving a language or restarting.
     */
    private boolean isFirstLoad = true;
    private Spinner spinnerLanguage;
    private TextView mNetworktype;
    /**
     * Byte counts for the data partition. setSettings fills them and runNotifyCheck compares them,
     * so they hold zero until setSettings has run.
     */
    private long totalSizeLong, availableSize;
    private TextView mLangaugetype;
    private RelativeLayout mLayoutSignOut;
    private TextView mTextSignOut, mTextPhoneNumber;
    private LinearLayout layoutHowToUnSub, layoutMyAccount;
    private LinearLayout mlayoutChangePassword;
    private Switch Autospace_switch;
    AlertDialog mProgressDialog, alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the inflated layout and its strings use the stored
        // language.
        applySavedLocale();
        setContentView(R.layout.activity_settingsnew);
        // setSettings must come before runNotifyCheck, which reads the two sizes it stores.
        setSettings();
        // Binds all view fields. refreshUI dereferences them, and onResume calls refreshUI only
        // after onCreate has finished.
        initGlobals();
        runNotifyCheck();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Visibility and labels are recomputed on each resume, so a sign-in or password change
        // made on a screen opened from here shows when the user returns.
        refreshUI();

        if (mNetworktype != null) {

            // Until "network_changed" has been set, each resume forces "wifi_only" back to true
            // and shows Wi-Fi. Once it is set, the stored "wifi_only" value picks the label.
            if (PreferenceData.getBooleanPref("network_changed", this)) {
                if (PreferenceData.getBooleanPref("wifi_only", this)) {
                    mNetworktype.setText(R.string.wifi);
                } else {
                    mNetworktype.setText(R.string.wifi_or_mobile_data);
                }
            } else {
                PreferenceData.setBooleanPref("wifi_only", this, true);
                mNetworktype.setText(R.string.wifi);
            }
        }
    }

    /**
     * With a non-empty stored language, sets the JVM default locale and updates the base context's
     * resource configuration. Otherwise it stores the device's language code, so later readers
     * such as loadLanguage and showDetail get a value. Any exception is swallowed and the screen
     * keeps the current locale.
     */
    private void applySavedLocale() {
        Logcat.e(tag, "setLocale: ");
        try {
            String lang = PreferenceData.getStringPref("language", this);
            Logcat.e(tag, "setLocale: language: " + lang);
            if (lang != null && lang.length() > 0) {
                Locale locale = new Locale(lang);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            } else {
                Logcat.e(tag, "setLocale: else: ");
                Locale devloc = Locale.getDefault();
                PreferenceData.setStringPref("language", this, devloc.getLanguage());
            }
        } catch (Exception e) {

        }
    }

    /**
     * To initialize all global components
     */
    public void initGlobals() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.action_settings));
        mAutomanagmentspace_layout = (RelativeLayout) findViewById(R.id.relativeautomatic);
        mUploaddata_layout = (RelativeLayout) findViewById(R.id.relative_uploaddata);
        mLanguage_layout = (RelativeLayout) findViewById(R.id.relative_Language);
        mLayoutTermsofUse = (RelativeLayout) findViewById(R.id.relative_terms_of_user);
        mLayoutPrivacy = (RelativeLayout) findViewById(R.id.relative_privacy_policy);
        mNetworktype = (TextView) findViewById(R.id.networktype);
        mlayoutChangePassword = (LinearLayout) findViewById(R.id.relative_change_password);
        layoutHowToUnSub = (LinearLayout) findViewById(R.id.relative_how_to_unsub);
        layoutMyAccount = (LinearLayout) findViewById(R.id.relative_my_account);
        mLayoutSignOut = (RelativeLayout) findViewById(R.id.relative_sign_out);
        mTextPhoneNumber = (TextView) findViewById(R.id.text_phone_number);
        mTextSignOut = (TextView) findViewById(R.id.Edittxt_sign_out);
        spinnerLanguage = (Spinner) findViewById(R.id.spinner_language);
        // Called only after every findViewById above, because it changes the visibility of these
        // fields.
        refreshUI();



        // Opens the link in whatever activity handles ACTION_VIEW. refreshUI hides this row and
        // the terms row in some flows.
        mLayoutPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://app.example/privacy"));
                startActivity(i);
            }
        });
        mLayoutTermsofUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://app.example/terms"));
                startActivity(i);
            }
        });

        layoutHowToUnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both network rows need connectivity and a non-empty endpoint. The boolean
                // chooses the unsubscribe path (true) or the account path (false) in showDetail.
                if (Utility.isOnline(SettingsNewSMActivity.this) && !Utility.getEndp(SettingsNewSMActivity.this).equals("")) {
                    new showDetail(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toast.makeText(SettingsNewSMActivity.this, getString(R.string.no_internet_cnx_found), Toast.LENGTH_SHORT).show();
                }
            }
        });

        layoutMyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isOnline(SettingsNewSMActivity.this) && !Utility.getEndp(SettingsNewSMActivity.this).equals("")) {
                    new showDetail(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toast.makeText(SettingsNewSMActivity.this, getString(R.string.no_internet_cnx_found), Toast.LENGTH_SHORT).show();
                }
            }
        });
        /**
         * On click open automatic space management, unless uploading or downloading is running
         */
        mAutomanagmentspace_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean uploadIdle = !UploadFiles.isRunning;
                boolean downloadIdle = !DownloadFiles.isRunning;
                // Either transfer alone being active is enough to show the alert instead of
                // opening the screen.
                if (!uploadIdle || !downloadIdle) {
                    Utility.alert(SettingsNewSMActivity.this, getString(R.string.app_name), getString(R.string.can_access_after_finish));
                } else {
                    Intent intent = new Intent(SettingsNewSMActivity.this, AutomaticSpaceManNewActivity.class);
                    startActivity(intent);
                }

            }
        });
        /**
         * On click for Update data using
         */
        mUploaddata_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingsNewSMActivity.this, UpdateDataDsingActivity.class);
                // The "frompage" extra tells the opened screen which mode to show.
                intent.putExtra("frompage", Global.FROM_UPLOADDATAUSING);
                startActivity(intent);
            }
        });

        /**
         * On click for change password
         */

        mlayoutChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsNewSMActivity.this, ChangePasswordActivity.class);
                startActivity(intent);
            }
        });

        /**
         * On click for Sign out
         */

        mLayoutSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a premium user who has signed out, the row works as sign-in and opens the
                // signup screen on tab "0" with signup disabled. Otherwise it signs out, matching
                // the label refreshUI gave the row.
                if (Utility.isUserPremium(SettingsNewSMActivity.this) && PreferenceData.getBooleanPref("sign_out", SettingsNewSMActivity.this)) {
                    Intent intent = new Intent(SettingsNewSMActivity.this, CloudSignupSMActivity.class);
                    intent.putExtra("isFree", true);
                    intent.putExtra("tab_type", "0");
                    intent.putExtra("disableSignup", true);
                    startActivity(intent);
                } else {
                    // if neither uploading nor downloading is running
                    boolean uploadIdle = !UploadFiles.isRunning;
                    boolean downloadIdle = !DownloadFiles.isRunning;
                    // Both static running flags must be clear; otherwise only a toast is shown.
                    if (uploadIdle && downloadIdle) {
                        //When user click on sign out
                        //Alert dailog to show are you sure you want to sign out
                        //If user press yes button then reset all data of user from prefrences
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(SettingsNewSMActivity.this);
                        builder.setMessage(getString(R.string.sure_to_sign_out));
                        builder.setPositiveButton(getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // Clears the stored phone number, password, folder and
                                            // user id (set to 0), marks "sign_out", and drops the
                                            // cloud media lists cached in CloudStorageFragment's
                                            // static fields.
                                            Utility.savePhoneNumber(SettingsNewSMActivity.this, "");
                                            PreferenceData.setBooleanPref("sign_out", SettingsNewSMActivity.this, true);
                                            PreferenceData.setStringPref("password", SettingsNewSMActivity.this, null);
                                            PreferenceData.setStringPref("amazon_folder", SettingsNewSMActivity.this, null);
                                            Utility.saveUserId(SettingsNewSMActivity.this, 0);
                                            CloudStorageFragment.imagesArrayCloud = null;
                                            CloudStorageFragment.videosArrayCloud = null;
                                            CloudStorageFragment.audiosArrayCloud = null;
                                            // With "sign_out" now true, refreshUI switches the row
                                            // to the sign-in label for premium users and hides
                                            // change password, because the user id is 0.
                                            refreshUI();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        builder.setNegativeButton(getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        Logcat.d(tag, "Showing alert dialog for sign out");
                        builder.create().show();
                    } else {
                        Toast.makeText(SettingsNewSMActivity.this, getString(R.string.can_not_sign_out), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // The adapter must exist before loadLanguage calls setSelection. Both rely on the same
        // index order of languages.
        setupSpinner();
        loadLanguage();
    }

    /**
     * Maps the stored code to its spinner index. For example, "fr" selects 3, an unknown code
     * falls back to 1 (English), and a null code leaves the spinner's default selection.
     */
    private void loadLanguage() {
        try {
            String lang = PreferenceData.getStringPref("language", this);
            if (lang != null) {
                if (lang.equalsIgnoreCase("ar")) {
                    spinnerLanguage.setSelection(0, true);
                } else if (lang.equalsIgnoreCase("en")) {
                    spinnerLanguage.setSelection(1, true);
                } else if (lang.equalsIgnoreCase("es")) {
                    spinnerLanguage.setSelection(2, true);
                } else if (lang.equalsIgnoreCase("fr")) {
                    spinnerLanguage.setSelection(3, true);
                } else if (lang.equalsIgnoreCase("pt")) {
                    spinnerLanguage.setSelection(4, true);
                } else if (lang.equalsIgnoreCase("ru")) {
                    spinnerLanguage.setSelection(5, true);
                } else if (lang.equalsIgnoreCase("el")) {
                    spinnerLanguage.setSelection(6, true);
                } else if (lang.equalsIgnoreCase("nl")) {
                    spinnerLanguage.setSelection(7, true);
                } else if (lang.equalsIgnoreCase("it")) {
                    spinnerLanguage.setSelection(8, true);
                } else if (lang.equalsIgnoreCase("sv")) {
                    spinnerLanguage.setSelection(9, true);
                } else if (lang.equalsIgnoreCase("ga")) {
                    spinnerLanguage.setSelection(10, true);
                } else if (lang.equalsIgnoreCase("no")) {
                    spinnerLanguage.setSelection(11, true);
                } else if (lang.equalsIgnoreCase("da")) {
                    spinnerLanguage.setSelection(12, true);
                } else {
                    spinnerLanguage.setSelection(1, true);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * List of spinner items in spinner
     */
    private void setupSpinner() {
        try {
            // The order of these items fixes the indexes used by loadLanguage and onItemSelected.
            // Adding or reordering a language means updating all three places together.
            String[] items = {getString(R.string.Arabic), getString(R.string.English), getString(R.string.Spanish), getString(R.string.French), getString(R.string.Portuguese), getString(R.string.Russian), getString(R.string.Greek), getString(R.string.Dutch), getString(R.string.Italian), getString(R.string.Swedish), getString(R.string.Irish), getString(R.string.Norwegian), getString(R.string.Danish)};
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerLanguage.setAdapter(dataAdapter);

            spinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Skips only the first callback. Every later selection, including reselecting
                    // the current language, saves a code and restarts the app.
                    if (isFirstLoad) {
                        isFirstLoad = false;
                    } else {
                        // Position to code: for example, position 4 writes "pt" and position 12
                        // writes "da". Positions outside 0 to 12 leave the preference unchanged.
                        if (position == 0) {
                            PreferenceData.setStringPref("language", SettingsNewSMActivity.this, "ar");
                        } else if (position == 1) {
                            PreferenceData.setStringPref("language", SettingsNewSMActivity.this, "en");
                        } else if (position == 2) {
                            PreferenceData.setStringPref("language", SettingsNewSMActivity.this, "es");
                        } else if (position == 3) {
                            PreferenceData.setStringPref("language", SettingsNewSMActivity.this, "fr");
                        } else if (position == 4) {
                            PreferenceData.setStringPref("language", SettingsNewSMActivity.this, "pt");
                        } else if (position == 5) {
                            PreferenceData.setStringPref("language", SettingsNewSMActivity.this, "ru");
                        } else if (position == 6) {
                            PreferenceData.setStringPref("language", SettingsNewSMActivity.this, "el");
                        } else if (position == 7) {
                            PreferenceData.setStringPref("language", SettingsNewSMActivity.this, "nl");
                        } else if (position == 8) {
                            PreferenceData.setStringPref("language", SettingsNewSMActivity.this, "it");
                        } else if (position == 9) {
                            PreferenceData.setStringPref("language", SettingsNewSMActivity.this, "sv");
                        } else if (position == 10) {
                            PreferenceData.setStringPref("language", SettingsNewSMActivity.this, "ga");
                        } else if (position == 11) {
                            PreferenceData.setStringPref("language", SettingsNewSMActivity.this, "no");
                        } else if (position == 12) {
                            PreferenceData.setStringPref("language", SettingsNewSMActivity.this, "da");
                        }
                        //apply the new locale and restart from the main screen
                        setLocale();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Re-reads the stored language, applies it in the same way as applySavedLocale, then starts
     * MainActivity with CLEAR_TASK and NEW_TASK. This clears the current task, including this
     * screen, so every activity is rebuilt in the new locale. Nothing happens for an empty or null
     * code.
     */
    private void setLocale() {
        try {
            String lang = PreferenceData.getStringPref("language", this);
            if (lang != null && lang.length() > 0) {
                Locale locale = new Locale(lang);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

                Intent refresh = new Intent(this, MainActivity.class);
                refresh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(refresh);
            }
        } catch (Exception e) {

        }
    }


    /**
     * Refresh Screen on resume
     */
    private void refreshUI() {
        invalidateOptionsMenu();
        // Privacy and terms rows are hidden when either the page-flow flag or the premium-SDK flag
        // is set, and shown otherwise.
        if(Utility.isOpenPageFlow(this) || Utility.getPremimSDK(this)){
            mLayoutPrivacy.setVisibility(View.GONE);
            mLayoutTermsofUse.setVisibility(View.GONE);
        }else{
            mLayoutPrivacy.setVisibility(View.VISIBLE);
            mLayoutTermsofUse.setVisibility(View.VISIBLE);
        }
        // The account row and the unsubscribe row each need their own flag together with the
        // premium-SDK flag.
        if(Utility.isShowMyAccount(this) && Utility.getPremimSDK(this)){
            layoutMyAccount.setVisibility(View.VISIBLE);
        }else{
            layoutMyAccount.setVisibility(View.GONE);
        }
        if(Utility.isShowUnsub(this) && Utility.getPremimSDK(this)){
            layoutHowToUnSub.setVisibility(View.VISIBLE);
        }else{
            layoutHowToUnSub.setVisibility(View.GONE);
        }
        // Three states. A signed-in premium user with a non-zero id gets the sign-out label and
        // phone number. A premium user who has signed out gets the sign-in label. Everyone else
        // gets no row, including a premium user who has not signed out but has user id 0.
        if (!PreferenceData.getBooleanPref("sign_out", this) && Utility.getUserId(this) != 0 && Utility.isUserPremium(this)) {
            mLayoutSignOut.setVisibility(View.VISIBLE);
            mTextSignOut.setText(getString(R.string.signout));
            // The phone number is shown only when one is stored.
            if (Utility.getPhoneNumber(this) != null) {
                mTextPhoneNumber.setVisibility(View.VISIBLE);
                mTextPhoneNumber.setText("" + Utility.getPhoneNumber(this));
            }
        } else if (Utility.isUserPremium(this) && PreferenceData.getBooleanPref("sign_out", this)) {
            mLayoutSignOut.setVisibility(View.VISIBLE);
            mTextSignOut.setText(getString(R.string.sign_in));
            mTextPhoneNumber.setVisibility(View.GONE);
        } else {
            mLayoutSignOut.setVisibility(View.GONE);
        }
        // Check if user is cloud premium user or not and show change password option
        if (Utility.isUserPremium(this) && Utility.getUserId(this) != 0) {
            mlayoutChangePassword.setVisibility(View.VISIBLE);
        } else {
            mlayoutChangePassword.setVisibility(View.GONE);
        }
    }

    /**
     * Read total and available size of the data partition
     */
    private void setSettings() {
        // Queries the file system holding the data directory. From API 18 it uses the long
        // getters. On older versions the int results go into long locals first, so the products
        // are computed in 64 bits. For example, 4096-byte blocks × 4,000,000 blocks gives
        // 16,384,000,000 bytes without int overflow.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long blockSize = stat.getBlockSizeLong();
            long totalBlocks = stat.getBlockCountLong();
            totalSizeLong = totalBlocks * blockSize;
            long availableBlocks = stat.getAvailableBlocksLong();
            availableSize = availableBlocks * blockSize;
        } else {
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            totalSizeLong = totalBlocks * blockSize;
            long availableBlocks = stat.getAvailableBlocks();
            availableSize = availableBlocks * blockSize;
        }
    }

    /**
     * Alert when available space is below the configured percentage of total space
     */

    private void runNotifyCheck() {
        try {
            // The threshold is a share of the total. For example, a 32,000,000,000-byte partition
            // at 10 gives 3,200,000,000, and the alert fires when fewer bytes are available. A
            // percentage of 0 gives a threshold of 0, which availableSize can never fall below.
            int percentage = PreferenceData.getIntPref("progressPercentage", this);
            long freeSizeLongPreference = (totalSizeLong * percentage) / 100;
            Logcat.e(tag, "freeSizeLongPreference: " + freeSizeLongPreference);
            if (availableSize < freeSizeLongPreference) { // show alert
                Logcat.e(tag, "availableSize < freeSizeLongPreference");
                // The message joins the localized text, the percentage and a fixed English line.
                Utility.alert(this, getString(R.string.app_name), getString(R.string.alert_size_limit) + " " + percentage + "%\n" + "Free up some space!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in initGlobals is handled as a back press that also finishes
            // this activity.
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Inflates alert_result and renders the message as HTML in its WebView. The dialog cannot be
     * cancelled, so only the OK text closes it.
     */
    public void alertForResult(String message) {
        LayoutInflater layoutInflater;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.alert_result, null);
        builder.setView(view);
        final WebView resultView = (WebView) view.findViewById(R.id.text_result);
        final TextView ok = (TextView) view.findViewById(R.id.text_ok);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        // The server response is loaded directly as the page body with MIME type text/html and
        // UTF-8 encoding.
        resultView.loadData(message, "text/html","utf-8");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        if(alertDialog != null){
            alertDialog.show();
        }
    }
    /**
     * Background request for the unsubscribe or account details. onPreExecute shows a blocking
     * progress dialog on the UI thread. doInBackground builds the URL and JSON body and posts
     * them. onPostExecute dismisses the progress dialog and passes the response to alertForResult.
     */
    class showDetail extends AsyncTask<String, Integer, String> {
        ProgressDialog pd;
        /**
         * Chooses the "Uns" path when true and the "MAD" path when false.
         */
        boolean isHowToUnSub = true;

        showDetail(boolean isHowToUnSub) {
            this.isHowToUnSub = isHowToUnSub;
        }

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(SettingsNewSMActivity.this);
            pd.setMessage(SettingsNewSMActivity.this.getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String url = "";
            // applySavedLocale stores a code when none exists, so this normally has a value by the
            // time a row is tapped.
            String lang = PreferenceData.getStringPref("language", SettingsNewSMActivity.this);
            JSONObject obj = new JSONObject();
            try {
                if (isHowToUnSub) {
                    url = Utility.getEndp(SettingsNewSMActivity.this) + "/API/InAppWAP/Uns/?";
                } else {
                    url = Utility.getEndp(SettingsNewSMActivity.this) + "/API/InAppWAP/MAD/?";
                }
                // The query carries the billing channel id, subscription phone number, language
                // code and flow name, appended as plain strings.
                url = url + "bcid=" + Utility.getBillingChannelId(SettingsNewSMActivity.this) + "&MSISDN=" + Utility.getSubscribePhoneNumber(SettingsNewSMActivity.this) + "&langCode=" + lang + "&flowName=" + Utility.getFlowName(SettingsNewSMActivity.this);

                obj.put("model", Utility.getModel());
                obj.put("deviceId", Utility.getDeviceID(SettingsNewSMActivity.this));
                obj.put("gpsAdid", Utility.getAdvertisingID(SettingsNewSMActivity.this));
                obj.put("os", "Android");
                obj.put("osVersion", Utility.getOsVersion());
                obj.put("packageName", Utility.getPackageName(SettingsNewSMActivity.this));
                obj.put("appVersionCode", Utility.getAppVersionCode());
                obj.put("deepLinkObj", Utility.getDeeplinkObject(SettingsNewSMActivity.this));
                // The referring links are URL-decoded before they go into the JSON body.
                obj.put("referringLink", URLDecoder.decode(Utility.getReferringLink(SettingsNewSMActivity.this), "UTF-8"));
                obj.put("unlockedReferringLink", URLDecoder.decode(Utility.getUnlockedReferringLink(SettingsNewSMActivity.this), "UTF-8"));
                obj.put("typeOfBuild", Utility.getTypeOfBuild());

                Logcat.e(tag, "url: " + url);
                Logcat.e(tag, "Json :" + obj.toString());
            } catch (Exception e) {
            }
            // If any step above throws, the exception is swallowed and the post still runs with
            // whatever url and obj held at that point.
            return HttpPostClient.sendHttpPostString(url, obj);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                // A null response only dismisses the progress dialog and shows nothing else.
                if (result != null) {
                    Logcat.e(tag, "result :" + result.toString());
                    alertForResult(result);
                }
                super.onPostExecute(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
