/*
 * Runs phone-number verification by one-time code and then signs the user up. The user enters a
 * number or picks one from the Play services hint picker. GetOTP requests a code and switches the
 * screen to the verify panel, while a 30-second countdown locks the resend button. VerifyOTP
 * submits the code and, on success, starts Login with the stored "userEmail", "password" and
 * "language" preferences. Login saves the account data and finishes the activity. The preferences
 * are the state these steps share, and GetOTP writes the number that Login later reads back as
 * "userEmail".
 */
package com.management.bestspace;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.management.bestspace.sm_objects.Global;
import com.management.bestspace.sm_objects.PreferenceData;
import com.management.bestspace.utilities.JSONParser2;
import com.management.bestspace.utilities.Logcat;
import com.management.bestspace.utilities.Utility;

import java.util.Locale;

import org.json.JSONObject;

/**
 * The activity serves as the connection callback and the failure listener for the GoogleApiClient
 * built in setupHintNumber.
 */
public class OTPActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Static handle set in onCreate and returned by getInstance; it points at the most recently
     * created instance and is null before any onCreate.
     */
    public static OTPActivity sOTPActivity;
    private String tag = "OTPActivity";
    private InputMethodManager manager;
    private Handler handler;
    private TextView mTextViewWrongNumber, mTextViewEnterVerificationText, mTimeCounter;
    private Button mButtonSend, mButtonVerify, mButtonReSend;
    private Context mContext;
    private EditText mEditTextPhoneNumber, mEditTextCode;
    private LinearLayout mLayoutVerify, mLayoutSendVerification;
    /**
     * Assigned in onCreate only after initGloble has run, so initGloble reads the "viewType" extra
     * itself instead of this field.
     */
    private int viewtype;
    /**
     * Stays 0 unless a "userId" string extra is present, in which case initGloble parses it.
     */
    private int mUserId = 0;
    /**
     * Delay in milliseconds before showKeyboard focuses the field and asks for the soft keyboard.
     */
    static final int POST_DELAY = 250;
    /**
     * Request code for the hint picker; onActivityResult handles only results carrying this code.
     */
    private static final int RC_HINT_PHONE = 11;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Tab index read from the int extra "tab_type"; the wrong-number link passes it back as a
     * string extra.
     */
    public int mReturn = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be applied before setContentView so the layout inflates with strings for
        // the chosen language.
        setLocale();
        setContentView(R.layout.activity_otp);
        sOTPActivity = this;
        mContext = this;
        setupActionbar();
        // Must run before initGloble, which may call showHintPhone and through it use
        // mGoogleApiClient, handler and manager.
        setupHintNumber();
        initGloble();
        if(getIntent().hasExtra("otp")) {
            // With an "otp" extra, verification starts at once, using the phone number Utility has
            // stored and the code from the extra.
            new VerifyOTP().execute(Utility.getPhoneNumber(mContext), getIntent().getExtras().getString("otp"));
        }
        if(getIntent().hasExtra("viewType")){
            // Read as a string extra and parsed to an int; initGloble has already acted on the
            // same extra by this point.
            viewtype=Integer.parseInt(getIntent().getStringExtra("viewType"));
        }

        if (getIntent().hasExtra("tab_type")) {
            // Unlike "viewType" and "userId", this extra is read as an int, with a default of 0.
            mReturn = getIntent().getIntExtra("tab_type", 0);
        }
    }

    /**
     * Turns off the home/up affordance, so the action bar shows no up arrow.
     */
    public void setupActionbar() {
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    public static OTPActivity getInstance() {
        return sOTPActivity;
    }

    public void setupHintNumber() {
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .enableAutoManage(this, this)
                .addApi(Auth.CREDENTIALS_API)
                .build();
        handler = new Handler();
        // Used by showKeyboard and hideKeyboard to drive the soft keyboard.
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Binds the views, chooses which panel to show from "viewType", wires the four click handlers,
     * and opens the hint picker when the number field starts empty.
     */
    private void initGloble() {
        mEditTextPhoneNumber = (EditText) findViewById(R.id.edittext_phoneNo);
        mEditTextCode = (EditText) findViewById(R.id.edittext_code);
        mButtonVerify = (Button) findViewById(R.id.button_verify);
        mButtonSend = (Button) findViewById(R.id.button_ok);
        mButtonReSend = (Button) findViewById(R.id.button_resend);
        mLayoutSendVerification = (LinearLayout) findViewById(R.id.layout_sendVerification);
        mLayoutVerify = (LinearLayout) findViewById(R.id.layout_onVerification);
        mTimeCounter = (TextView) findViewById(R.id.time_counter);
        mTextViewEnterVerificationText = (TextView) findViewById(R.id.text_enter_verification);
        mTextViewWrongNumber = (TextView) findViewById(R.id.text_wrong_number);
        if (getIntent().hasExtra("userId")){
            mUserId = Integer.parseInt(getIntent().getStringExtra("userId"));
        }
        if(getIntent().hasExtra("viewType")){
            try {
                // A viewType of 1 resumes a pending verification. The number is refilled from the
                // "userEmail" preference, a new code is requested, and the verify panel and
                // countdown start. If parsing throws, the outer catch falls back to the send
                // panel.
                if(Integer.parseInt(getIntent().getStringExtra("viewType"))== 1) {
                    try {
                        mEditTextPhoneNumber.setText(PreferenceData.getStringPref("userEmail", mContext));
                        // Failures while prefilling or starting the request are swallowed here, so
                        // the panel switch below still happens.
                        new GetOTP().execute(mEditTextPhoneNumber.getText().toString().trim());
                    }catch (Exception e){

                    }
                    mLayoutSendVerification.setVisibility(View.GONE);
                    mLayoutVerify.setVisibility(View.VISIBLE);
                    mTextViewEnterVerificationText.setText(getString(R.string.verification_sent_description) + " " + mEditTextPhoneNumber.getText().toString() + " .");

                    // Counts down 30000 ms in 1000 ms ticks. For example, 29500 ms left gives sec
                    // 29 and "00:29", and 8700 ms gives sec 8 and "00:08" with the zero padding.
                    // Resend stays disabled on every tick and is enabled again when the timer
                    // finishes.
                    new CountDownTimer(30000, 1000) {

                        public void onTick(long millisUntilFinished) {
                            long sec = millisUntilFinished / 1000;
                            if (sec < 10) {
                                mTimeCounter.setText("00:" + "0" + sec);
                            } else {
                                mTimeCounter.setText("00:" + sec);
                            }
                            mButtonReSend.setEnabled(false);
                        }

                        public void onFinish() {
                            mTimeCounter.setText("");
                            mButtonReSend.setEnabled(true);
                        }

                    }.start();
                }else{
                    mLayoutSendVerification.setVisibility(View.VISIBLE);
                    mLayoutVerify.setVisibility(View.GONE);
                }
            }catch (Exception e){
                mLayoutSendVerification.setVisibility(View.VISIBLE);
                mLayoutVerify.setVisibility(View.GONE);
            }
        }else{
            mLayoutSendVerification.setVisibility(View.VISIBLE);
            mLayoutVerify.setVisibility(View.GONE);
        }

        // Needs connectivity and a non-blank trimmed number. The code request and the countdown
        // start together, so the timer runs whether or not the request succeeds.
        mButtonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utility.isOnline(OTPActivity.this)) {
                    if (mEditTextPhoneNumber.getText().toString().trim().length() > 0) {
                        new GetOTP().execute(mEditTextPhoneNumber.getText().toString().trim());
                        new CountDownTimer(30000, 1000) {

                            public void onTick(long millisUntilFinished) {
                                long sec = millisUntilFinished / 1000;
                                if (sec < 10) {
                                    mTimeCounter.setText("00:" + "0" + sec);
                                } else {
                                    mTimeCounter.setText("00:" + sec);
                                }
                                mButtonReSend.setEnabled(false);
                            }

                            public void onFinish() {
                                mTimeCounter.setText("");
                                mButtonReSend.setEnabled(true);
                            }

                        }.start();
                    } else {
                        // The error message shown is the field's own hint text.
                        mEditTextPhoneNumber.setError("" + mEditTextPhoneNumber.getHint().toString());
                    }
                } else {
                    Toast.makeText(OTPActivity.this, getString(R.string.no_internet_cnx_found), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Works the same as the send button. Each press starts a fresh 30-second timer, and the
        // button stays disabled until that timer finishes.
        mButtonReSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utility.isOnline(OTPActivity.this)) {
                    if (mEditTextPhoneNumber.getText().toString().trim().length() > 0) {
                        new GetOTP().execute(mEditTextPhoneNumber.getText().toString().trim());
                        new CountDownTimer(30000, 1000) {

                            public void onTick(long millisUntilFinished) {
                                long sec = millisUntilFinished / 1000;
                                if (sec < 10) {
                                    mTimeCounter.setText("00:" + "0" + sec);
                                } else {
                                    mTimeCounter.setText("00:" + sec);
                                }
                                mButtonReSend.setEnabled(false);
                            }

                            public void onFinish() {
                                mTimeCounter.setText("");
                                mButtonReSend.setEnabled(true);
                            }

                        }.start();
                    } else {
                        mEditTextPhoneNumber.setError("" + mEditTextPhoneNumber.getHint().toString());
                    }
                } else {
                    Toast.makeText(OTPActivity.this, "" + getResources().getString(R.string.no_internet_cnx_found), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Sends the trimmed number and code. A blank code puts the code field's hint on it as an
        // error, and no request is made.
        mButtonVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Utility.isOnline(OTPActivity.this)) {
                    if (mEditTextCode.getText().toString().trim().length() > 0) {
                        new VerifyOTP().execute(mEditTextPhoneNumber.getText().toString().trim(),mEditTextCode.getText().toString().trim());
                    } else
                        mEditTextCode.setError("" + mEditTextCode.getHint().toString());
                } else {
                    Toast.makeText(OTPActivity.this, "" + getResources().getString(R.string.no_internet_cnx_found), Toast.LENGTH_LONG).show();
                }


            }
        });

        mEditTextPhoneNumber.setEnabled(true);
        mEditTextPhoneNumber.requestFocus();
        // The picker opens only when the field is still empty. In the viewType 1 path it was
        // prefilled, so the picker is skipped unless the stored preference was blank.
        if (TextUtils.isEmpty(mEditTextPhoneNumber.getText().toString())) {
            showHintPhone();
        }

        // Returns to the sign-up screen with the tab index as a string extra. finish removes this
        // screen from the back stack.
        mTextViewWrongNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OTPActivity.this, CloudSignupSMActivity.class);
                intent.putExtra("tab_type", String.valueOf(mReturn));
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // On RESULT_OK, the credential id has every '+', space and '-' removed. For example, "+12
        // 345-678" becomes "12345678". A null id or a cancelled picker instead focuses the field
        // and shows the keyboard.
        if (requestCode == RC_HINT_PHONE) {
            if (resultCode == RESULT_OK) {
                Credential cred = data.getParcelableExtra(Credential.EXTRA_KEY);
                if (cred.getId() != null) {
                    String number = cred.getId();
                    if (number.contains("+")) {
                        number = number.replace("+", "");
                    }
                    if (number.contains(" ")) {
                        number = number.replace(" ", "");
                    }
                    if (number.contains("-")) {
                        number = number.replace("-", "");
                    }
                    mEditTextPhoneNumber.setText(number);
                } else {
                    showKeyboard(mEditTextPhoneNumber);
                }
            } else {
                showKeyboard(mEditTextPhoneNumber);
            }
        }
        // super receives every result, including the one handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hides the keyboard, then asks for a phone-number-only hint picker that has a cancel button.
     * If launching the intent throws, the exception is swallowed and the user types the number by
     * hand.
     */
    private void showHintPhone() {
        hideKeyboard(mEditTextPhoneNumber);
        HintRequest hintRequest = new HintRequest.Builder()
                .setHintPickerConfig(new CredentialPickerConfig.Builder()
                        .setShowCancelButton(true)
                        .build())
                .setPhoneNumberIdentifierSupported(true)
                .build();
        // The intent is built without waiting for onConnected; the selected number comes back
        // through onActivityResult under RC_HINT_PHONE.
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(mGoogleApiClient, hintRequest);
        try {
            startIntentSenderForResult(intent.getIntentSender(), RC_HINT_PHONE, null, 0, 0, 0);
        } catch (Exception e) {
        }
    }


    /**
     * Posts focus and the keyboard request to the main-thread handler POST_DELAY ms later, instead
     * of running them at once.
     */
    public void showKeyboard(final EditText editText)
    {
        handler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                editText.requestFocus();
                manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, POST_DELAY);
    }

    /**
     * Acts only if the given field currently holds focus; otherwise nothing happens.
     */
    public void hideKeyboard(EditText editText)
    {
        View view = getCurrentFocus();
        if (view != null && view.equals(editText))
        {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The home item runs the normal back handling and then calls finish explicitly.
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Opens MainActivity and finishes this screen, so pressing back does not return here.
     */
    private void startMainActivity() {
        Logcat.e(tag, "startMainActivity");
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Builds a Locale from the stored "language" preference and writes it into the resource
     * configuration. It uses setLocale on API 17 and later and the locale field on older versions.
     * Any exception leaves the current locale in place.
     */
    private void setLocale() {

        try {
            String Lang = PreferenceData.getStringPref("language", this);
            Locale locale = new Locale(Lang);
            Resources res = getResources();
            // Change locale settings in the app.
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                conf.setLocale(locale);
            } else {
                conf.locale = locale;
            }
            res.updateConfiguration(conf, dm);
        } catch (Exception e) {

        }
    }

    /**
     * Connection events are not acted on. The hint picker is requested directly in showHintPhone.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    /**
     * Expects params in this order: identifier, passcode, language, type, status. VerifyOTP passes
     * the email, the password, the language, "signup" and "1".
     */
    public class Login extends AsyncTask<String, Integer, JSONObject> {
        ProgressDialog pd;
        /**
         * Filled in doInBackground and read in onPostExecute; AsyncTask runs the two steps in that
         * order.
         */
        String Phonenumber = "", passcode = "", lang = "", type = "";

        @Override
        protected void onPreExecute() {
            try {
                // A non-cancelable progress dialog. Creation failures are swallowed so the request
                // still runs, and onPostExecute checks pd for null before dismissing it.
                pd = new ProgressDialog(mContext);
                pd.setMessage(getString(R.string.please_wait));
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            } catch (Exception e) {

            }
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String url = null;
            JSONParser2 parser = null;
            try {
                type = params[3];
                passcode = params[1];
                lang = params[2];
                // The identifier, passcode and language are URI-encoded, type and status are
                // appended raw, and version is fixed at 2.
                url = Global.SIGNIN_SIGNUP_API + "type=" + type + "&email=" + Uri.encode(params[0]) + "&passcode=" + Uri.encode(params[1]) + "&language=" + Uri.encode(params[2]) + "&status=" + params[4] + "&version=2" + "&isPremium=" + Utility.isUserPremium(OTPActivity.this) + "&isOrganic=" + Utility.isOrganic(OTPActivity.this) + "&isUnlocked=" + Utility.getPremimSDK(OTPActivity.this) + "&isMobSDKPremium=" + Utility.isMobSDKPremium(OTPActivity.this);
                Phonenumber = params[0];
                parser = new JSONParser2(OTPActivity.this);
                // The passcode is masked so it never reaches the log
                Logcat.e(tag, "url : " + url.replace("&passcode=" + Uri.encode(params[1]), "&passcode=***"));
            } catch (Exception e) {
                Logcat.e(tag, "Login Error : " + e.getMessage());
            }
            // The parser is called with mode 1 and a null third argument; a null result is handled
            // in onPostExecute.
            return parser.getJSONFromUrl(url, 1, null);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
            } catch (Exception e) {

            }

            if (json != null) {

                try {
                    String Result = "";
                    // Error defaults to 1. If the response has no "Error" key, Result is replaced
                    // with the server-connection message and the alert branch runs.
                    int Error = 1;
                    if (json.has("Result")) {
                        Result = json.getString("Result");
                    }
                    if (json.has("Error"))
                        Error = json.getInt("Error");
                    else
                        Result = getString(R.string.error_in_connect_with_server);

                    // For example, {"Error":0,"userId":"42"} saves the password and phone number,
                    // clears "sign_out", stores "42" as the folder preference and 42 as the user
                    // id, sets "need_refresh", and finishes the screen.
                    if (Error == 0) {
                        Utility.savePassword(mContext, passcode);
                        Utility.savePhoneNumber(mContext, Phonenumber);
                        Logcat.e(tag, "PhoneNumber :" + Phonenumber);

                        PreferenceData.setBooleanPref("sign_out", mContext, false);

                        if (json.has("foldersize")) {
                            String folderSize = json.getString("foldersize");
                            Logcat.e(tag, "foldersize: " + folderSize);
                            PreferenceData.setStringPref("uploaded_files_size", mContext, folderSize);
                        }
                        if (json.has("userId")) {
                            String foldername = json.getString("userId");
                            Logcat.e(tag, "foldername: " + foldername);
                            PreferenceData.setStringPref("amazon_folder", mContext, "" + foldername);
                            // A non-numeric userId throws here. The catch below then shows the
                            // wrong-credentials alert, but the preferences written above keep
                            // their new values.
                            Utility.saveUserId(OTPActivity.this, Integer.parseInt(foldername));
                            PreferenceData.setBooleanPref("need_refresh", mContext, true);
                        }

                        // Success only finishes this activity; it does not start
                        // startMainActivity.
                        OTPActivity.this.finish();

                    } else {
                        Utility.alert(mContext, getString(R.string.error), Result);
                    }
                } catch (Exception e) {
                    Utility.alert(mContext, getString(R.string.error), getString(R.string.username_pass_wrong));
                }
            } else {
                Utility.alert(mContext, getString(R.string.error), getString(R.string.error_retrieving_user));
            }
        }
    }

    /**
     * Requests a one-time code for the number passed as args[0]. Its dialog, unlike Login's, does
     * not turn off canceling on outside touch.
     */
    public class GetOTP extends AsyncTask<String, Integer, JSONObject> {
        ProgressDialog pd;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                pd = new ProgressDialog(mContext);
                pd.setMessage(getString(R.string.please_wait));
                pd.setIndeterminate(false);
                pd.setCancelable(false);
                pd.show();
            } catch (Exception e) {

            }

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser2 parser = new JSONParser2(OTPActivity.this);
            // The number is appended unencoded. The language comes from the "language" preference
            // under the "langague" parameter, and version is fixed at 2.
            String getOTPURL = Global.PHONE_VERIFICATION + "MSISDN=" + args[0] + "&Action=OTP" + "&version=2" + "&langague=" + PreferenceData.getStringPref("language", OTPActivity.this) + "&isPremium=" + Utility.isUserPremium(OTPActivity.this) + "&isOrganic=" + Utility.isOrganic(OTPActivity.this) + "&isUnlocked=" + Utility.getPremimSDK(OTPActivity.this);
            Logcat.e(tag, "GetOTP url : " + getOTPURL);
            return parser.getJSONFromUrl(getOTPURL, 1, null);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            // The dialog is dismissed before the response is examined, so it closes on every
            // outcome.
            if (pd != null && pd.isShowing())
                pd.dismiss();
            try {
                if (json != null) {
                    if (json.has("Error")) {
                        // Error 0 sets Global.isWaiting, shows the verify panel and saves the
                        // number as "userEmail". VerifyOTP later reads that value as the login
                        // identity.
                        if (json.getInt("Error") == 0) {
                            Global.isWaiting = true;
                            mLayoutSendVerification.setVisibility(View.GONE);
                            mLayoutVerify.setVisibility(View.VISIBLE);
                            mTextViewEnterVerificationText.setText(getString(R.string.verification_sent_description) + " " + mEditTextPhoneNumber.getText().toString() + " .");
                            PreferenceData.setStringPref("userEmail", mContext, mEditTextPhoneNumber.getText().toString());
                        } else {
                            // A nonzero Error shows the server's Result text. A missing key, a
                            // null response or a parsing exception shows the generic retry message
                            // instead.
                            Utility.alert(mContext, "", "" + json.getString("Result"));
                        }
                    } else {
                        Utility.alert(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));

                    }
                } else {
                    Utility.alert(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));
                }
            } catch (Exception e) {
                Utility.alert(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));
            }
        }
    }

    /**
     * Expects args[0] as the phone number and args[1] as the code to check.
     */
    public class VerifyOTP extends AsyncTask<String, Integer, JSONObject> {
        ProgressDialog pd;
        String phoneNumber = "";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                pd = new ProgressDialog(mContext);
                pd.setMessage(getString(R.string.please_wait));
                pd.setIndeterminate(false);
                pd.setCancelable(false);
                pd.show();
            } catch (Exception e) {

            }

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            phoneNumber = args[0];
            JSONParser2 parser = new JSONParser2(OTPActivity.this);

            // Same endpoint as GetOTP, but Action=VCODE, with the code sent as pincode.
            String verificationURL = Global.PHONE_VERIFICATION + "MSISDN=" + args[0] + "&Action=VCODE&pincode=" + args[1] + "&version=2" + "&langague=" + PreferenceData.getStringPref("language", OTPActivity.this) + "&isPremium=" + Utility.isUserPremium(OTPActivity.this) + "&isOrganic=" + Utility.isOrganic(OTPActivity.this) + "&isUnlocked=" + Utility.getPremimSDK(OTPActivity.this);
            // The pincode is masked so it never reaches the log
            Logcat.e(tag, "Verification url : " + verificationURL.replace("&pincode=" + args[1], "&pincode=***"));
            return parser.getJSONFromUrl(verificationURL, 1, null);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            try {
                if (json != null) {
                    if (json.has("Error")) {
                        // On success, signs up through Login using the stored preferences rather
                        // than the number passed in. With the "otp" extra, args[0] comes from
                        // Utility.getPhoneNumber, but Login still receives "userEmail".
                        if (json.getInt("Error") == 0) {
                            String password = PreferenceData.getStringPref("password", mContext);
                            String email = PreferenceData.getStringPref("userEmail", mContext);

                            String language = PreferenceData.getStringPref("language", mContext);

                            new Login().execute(email, password, language, "signup", "1");
                        } else {
                            // A nonzero Error shows the server's Result. A missing key, a null
                            // response or an exception shows the generic retry message.
                            Utility.alert(mContext, "", json.getString("Result"));
                        }
                    } else {
                        Utility.alert(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));
                    }
                } else {
                    Utility.alert(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));
                }
            } catch (Exception e) {
                Utility.alert(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));
            }
        }
    }

    /**
     * Updates the user's phone number on the server.
     */
    public class UpdateLogin extends AsyncTask<String, Integer, JSONObject> {
        /**
         * Created in onPreExecute without a try, so a failure to build it propagates.
         */
        ProgressDialog pd;
        String PhoneNo;

        /**
         * The new number comes through the constructor, while the account id is passed as
         * params[0] to execute.
         */
        public UpdateLogin(String phoneNumber) {
            PhoneNo = phoneNumber;
        }

        @Override
        protected void onPreExecute() {

            pd = new ProgressDialog(mContext);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // The query begins with "&id=" appended straight onto UPDATE_SIGNIN_API, and PhoneNo
            // goes in unencoded.
            String url = Global.UPDATE_SIGNIN_API + "&id=" + params[0] + "&PhoneNumber=" + PhoneNo + "&version=2" + "&isPremium=" + Utility.isUserPremium(OTPActivity.this) + "&langague=" + PreferenceData.getStringPref("language", OTPActivity.this) + "&isOrganic=" + Utility.isOrganic(OTPActivity.this) + "&isUnlocked=" + Utility.getPremimSDK(OTPActivity.this);
            JSONParser2 parser = new JSONParser2(OTPActivity.this);
            Logcat.e(tag, "UpdateLogin : " + url);
            return parser.getJSONFromUrl(url, 1, null);
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            try {
                Logcat.e(tag, "UpdateLogin result: " + json);

                // The dismissal sits inside the outer try. Any exception that escapes the inner
                // handling is only logged, and no alert is shown.
                if (pd != null && pd.isShowing())
                    pd.dismiss();

                if (json != null) {

                    try {
                        String Result = "";
                        int Error = 1;
                        if (json.has("Result")) {
                            Result = json.getString("Result");
                        }
                        // As in Login, Error defaults to 1, and a missing "Error" key swaps Result
                        // for the server-connection message.
                        if (json.has("Error"))
                            Error = json.getInt("Error");
                        else
                            Result = getString(R.string.error_in_connect_with_server);

                        // On success, stores PhoneNo as "userEmail", the folder size, the userId
                        // folder preference and "need_refresh". Unlike Login, it saves neither a
                        // numeric user id nor a password.
                        if (Error == 0) {
                            PreferenceData.setStringPref("userEmail", mContext, PhoneNo);

                            if (json.has("foldersize")) {
                                String folderSize = json.getString("foldersize");
                                Logcat.e(tag, "folderSize: " + folderSize);
                                PreferenceData.setStringPref("uploaded_files_size", mContext, folderSize);
                            }
                            if (json.has("userId")) {
                                String foldername = json.getString("userId");
                                Logcat.e(tag, "foldername: " + foldername);
                                PreferenceData.setStringPref("amazon_folder", mContext, "" + foldername);
                                PreferenceData.setBooleanPref("need_refresh", mContext, true);
                            }

                            OTPActivity.this.finish();

                        } else if (Error == 1) {
                            Utility.alert(mContext, getString(R.string.error), Result);
                        } else {
                            Utility.alert(mContext, getString(R.string.error), Result);
                            Logcat.e(tag, "Login error message:  " + Result);
                        }
                    } catch (Exception e) {
                        Logcat.e(tag, "Update Number Error : " + e.getMessage());
                        Utility.alert(mContext, getString(R.string.error), getString(R.string.username_pass_wrong));
                    }
                } else {
                    Utility.alert(mContext, getString(R.string.error), getString(R.string.error_retrieving_user));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logcat.e(tag, "Update Number outer Error : " + e.getMessage());
            }
            // super runs last, after the response has been handled.
            super.onPostExecute(json);
        }

    }
}
