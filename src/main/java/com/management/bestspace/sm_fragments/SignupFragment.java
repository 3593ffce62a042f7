/*
 * Collects a number in mEditTextEmail and a password typed twice, checks them, and if they pass
 * sends them in the background to the CHECKUSER address; a reply with Error 0 opens OTPActivity
 * and closes the host activity. onCreateView must run before the other methods, because it sets
 * mView, the handler and the InputMethodManager that they use. The number field is either filled
 * and locked from Utility.getSubscribePhoneNumber or left editable, and it can also be filled from
 * a hint picker result in onActivityResult or through SendGoogleApiClientData. The number is saved
 * with every +, space and hyphen removed, and the number and password are both written to
 * preferences before the request starts.
 */
package com.management.bestspace.sm_fragments;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.management.bestspace.OTPActivity;
import com.management.bestspace.R;
import com.management.bestspace.interfaces.OnFragmentListner;
import com.management.bestspace.sm_objects.Global;
import com.management.bestspace.sm_objects.PreferenceData;
import com.management.bestspace.utilities.JSONParser2;
import com.management.bestspace.utilities.Logcat;
import com.management.bestspace.utilities.Utility;

import org.json.JSONObject;

public class SignupFragment extends Fragment implements OnFragmentListner
{
    private static final String TAG = "SignUpFragment";
	private View mView;
    private Button mButtonSignUp;
	private EditText mEditTextPassword, mEditTextConfirmPassword;
    private EditText mEditTextEmail;
    private Handler handler;
    private InputMethodManager manager;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request codes passed to startIntentSenderForResult; onActivityResult uses them to tell a
     * phone-only hint result, whose id is always cleaned, from a phone-or-email one, whose id is
     * cleaned only when it has no @.
     */
    private static final int RC_HINT_PHONE = 11;
    private static final int RC_HINT_PHONE_EMAIL = 22;
    /**
     * Milliseconds that showKeyboard waits before it focuses the field and asks for the soft
     * keyboard.
     */
    static final int POST_DELAY = 250;
    private Context mContext;
    String type = "";
    /**
     * mMessage and mErrorCode are filled only by readJSONDataLogin; a reply without an Error key
     * gives code 1 and the server-connection message.
     */
    private String mMessage;
    private int mErrorCode;
    /**
     * Cleaned form of the entered number with every +, space and hyphen removed; the same value is
     * saved under userEmail and sent as the username.
     */
    private String mEmail;

    @Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		// mView and mContext must be set before initGloble, which finds its views in mView and
		// passes mContext to the validators.
		mView = inflater.inflate(R.layout.fragment_signupcloud, container, false);
        mContext = getActivity();
        type="signup";
        initGloble();
        // handler and manager are created here, so showKeyboard and hideKeyboard work only after
        // onCreateView has run.
        handler = new Handler();
        manager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		return mView;
	}

	public void initGloble()
    {
		mButtonSignUp = (Button) mView.findViewById(R.id.button_signup);
        mEditTextEmail = (EditText)mView.findViewById(R.id.edittext_email);
		mEditTextPassword = (EditText) mView.findViewById(R.id.edittext_password);
		mEditTextConfirmPassword = (EditText) mView.findViewById(R.id.edittext_confirm_password);

        // The checks are nested in a fixed order: connectivity, then number and non-blank
        // password, password length, non-blank confirmation, confirmation length, and finally
        // equality; the first failure ends the chain, and the branches for the number and blank
        // checks have no else, so this method shows no toast for them.
        mButtonSignUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view)
            {
                if (Utility.isOnline(mContext)) {

                    if (Utility.isValidMobileNumberWithBlank(mEditTextEmail, mEditTextEmail.getText().toString(), mContext)
                            && Utility.notEditTextBlank(mEditTextPassword, false, mContext)) {

                        // Length is measured after trim, so at least three non-space characters
                        // are needed; "ab " fails here.
                        if (mEditTextPassword.getText().toString().trim().length() > 2) {

                            if (Utility.notEditTextBlank(mEditTextConfirmPassword, false, mContext)) {

                                if (mEditTextConfirmPassword.getText().toString().trim().length() > 2) {

                                    // Equality compares the untrimmed texts, so "abc" and "abc "
                                    // differ even though each passes the length check, while the
                                    // password that is saved and sent is the trimmed one.
                                    if (mEditTextPassword.getText().toString().equals(mEditTextConfirmPassword.getText().toString())) {
                                        final String email = mEditTextEmail.getText().toString().trim();
                                        String password = mEditTextPassword.getText().toString().trim();
                                        PreferenceData.getStringPref("language", mContext);
                                        type = "signup";
                                        mEmail = email;
                                        // Each replace removes every occurrence: "+1 555-010 0"
                                        // becomes "1 555-010 0", then "1555-0100", then
                                        // "15550100".
                                        if (mEmail.contains("+")) {
                                            mEmail = mEmail.replace("+", "");
                                        }
                                        if (mEmail.contains(" ")) {
                                            mEmail = mEmail.replace(" ", "");
                                        }
                                        if (mEmail.contains("-")) {
                                            mEmail = mEmail.replace("-", "");
                                        }
                                        // Preferences are written before the request, so they keep
                                        // these values even when the server rejects the signup.
                                        PreferenceData.setStringPref("password", mContext, password.trim());
                                        PreferenceData.setStringPref("userEmail", mContext, mEmail);

                                        CheckUser task = new CheckUser();
                                        // CheckUser.doInBackground reads the number at index 0 and
                                        // the password at index 1, and it builds the address from
                                        // Global.CHECKUSER itself.
                                        task.execute(new String[]{mEmail, password, "signup", Global.CHECKUSER});
                                    } else {
                                        Toast.makeText(mContext, R.string.password_didnot_match, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(mContext, R.string.password_character_length, Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            Toast.makeText(mContext, R.string.password_character_length, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else {
                    Toast.makeText(mContext, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                }
			}
		});

        // Registered before setSignUpPhoneNumberView runs, which may then mark the field as not
        // clickable.
        mEditTextEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupFouceView(mEditTextEmail);
            }
        });
        // Runs last, so its focus and clickable settings override those set while the listeners
        // were attached.
        setSignUpPhoneNumberView();

		
	}
    /**
     * Later keys win: when both errordescription and Result are present, mMessage holds Result,
     * and a missing Error key replaces both with code 1 and the server-connection message; a JSON
     * exception is swallowed and can leave the fields only partly updated.
     */
    public void readJSONDataLogin(JSONObject jsonObject)
    {

        try
        {
            if (jsonObject.has("errordescription"))
            {
                mMessage = jsonObject.getString("errordescription");
            }
            if (jsonObject.has("Result"))
            {
                mMessage = jsonObject.getString("Result");
            }

            if (jsonObject.has("Error"))
            {
                mErrorCode = jsonObject.getInt("Error");
            }
            else
            {
                mErrorCode = 1;
                mMessage = getString(R.string.error_in_connect_with_server);
            }

        }
        catch (Exception e)
        {

        }
    }



    /**
     * A non-empty subscriber number fills the field and locks it; removing the key listener stops
     * typing, not just focus. Otherwise the field stays editable and takes focus. Exceptions are
     * swallowed, possibly after part of this state has already changed.
     */
    public void setSignUpPhoneNumberView(){
        try {
            if (Utility.getSubscribePhoneNumber(getActivity()) != null &&
                    (Utility.getSubscribePhoneNumber(getActivity()).equals("") == false)) {
                String phoneNum = Utility.getSubscribePhoneNumber(getActivity());
                mEditTextEmail.setText(phoneNum);

                mEditTextEmail.setFocusable(false);
                mEditTextEmail.setFocusableInTouchMode(false);
                mEditTextEmail.setClickable(false);
                mEditTextEmail.setKeyListener(null);

            }else{
                mEditTextEmail.setFocusable(true);
                mEditTextEmail.setFocusableInTouchMode(true);
                mEditTextEmail.setClickable(true);

                setupFouceView(mEditTextEmail);
            }
        }catch (Exception e){}
    }

    public void setupFouceView(EditText pEditText){
        pEditText.setEnabled(true);
        pEditText.requestFocus();
        TextUtils.isEmpty( pEditText.getText().toString() );
    }

    /**
     * Hides the keyboard only if this field has focus, then starts the phone-number hint picker
     * with a cancel button; the result comes back to onActivityResult under RC_HINT_PHONE, and a
     * failure to start it is swallowed.
     */
    private void showHintPhone(EditText pEditText) {

        hideKeyboard(pEditText);
        HintRequest hintRequest = new HintRequest.Builder()
                .setHintPickerConfig(new CredentialPickerConfig.Builder()
                        .setShowCancelButton(true)
                        .build())
                .setPhoneNumberIdentifierSupported(true)
                .build();

        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(
                mGoogleApiClient, hintRequest);
        try {
            startIntentSenderForResult(intent.getIntentSender(), RC_HINT_PHONE, null, 0, 0, 0, null);
        } catch (Exception e) {

        }
    }

    public void setupHintNumber() {
    }

    /**
     * Focus and an implicit soft-input request are posted to run after POST_DELAY ms instead of
     * running at once.
     */
    public void showKeyboard(final EditText pEditText)
    {
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                    pEditText.requestFocus();
                    manager.showSoftInput(pEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }, POST_DELAY);
    }

    /**
     * Compares with the activity's current focus, so when a different view has focus its keyboard
     * stays open.
     */
    public void hideKeyboard(EditText pEditText)
    {
        View focus = getActivity().getCurrentFocus();
        if(focus != null && focus.equals(pEditText))
        {
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }


    /**
     * Runs the signup request off the main thread: onPreExecute shows a progress dialog that
     * cannot be cancelled, doInBackground makes the HTTP call, and onPostExecute handles the reply
     * on the main thread.
     */
    public class CheckUser extends AsyncTask<String, Integer, JSONObject> {
        ProgressDialog pd;
        String email_PhoneNb = "";
        String passcode = "";
        String lang = "";

        protected void onPreExecute() {
            pd = new ProgressDialog(mContext);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
            Logcat.e(TAG, "Login onPreExecute");

        }

        @Override
        protected JSONObject doInBackground(String... params) {
            Logcat.e(TAG, "Check User doInBackground");

            // Each value except isPremium, isOrganic and isUnlocked is URI-encoded; the prefix is
            // used as it is, so "username=" must be able to follow it directly.
            String url = Global.CHECKUSER +
                    "username=" + Uri.encode(params[0]) +
                    "&password=" + Uri.encode(params[1]) +
                    "&langague=" + Uri.encode(PreferenceData.getStringPref("language", mContext)) +
                    "&isPremium=" + Utility.isUserPremium(mContext) +
                    "&isOrganic=" + Utility.isOrganic(mContext) +
                    "&version=2" +
                    "&isUnlocked=" + Utility.getPremimSDK(mContext);

            // The password is masked before the url is logged
            String logUrl = url.replace("&password=" + Uri.encode(params[1]), "&password=***");
            Logcat.e(TAG, "Login url: " + logUrl);
            JSONParser2 jsonparser = new JSONParser2(mContext);

            Logcat.e(TAG, "url : " + logUrl);
            // onPostExecute treats a null result as a failed retrieval and shows the
            // error_retrieving_user alert.
            return jsonparser.getJSONFromUrl(url, 1, null);
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            Logcat.e(TAG, "Login result: " + result);
            // the screen closed or turned while the request ran: this fragment has nothing left to show on
            if (!isAdded()) {
                return;
            }

            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            int error = 0;

            if (result != null)
            {
                try
                {
                    // getInt throws when Error is missing or not a number, which goes to the catch
                    // and shows the wrong-username-or-password alert instead of the server's text.
                    error = result.getInt("Error");

                    // Zero is the only success code: it clears need_refresh, opens OTPActivity
                    // with viewType "1" and tab_type 0, and finishes the host activity so Back
                    // does not return to this screen.
                    if (error == 0) {
                        PreferenceData.setBooleanPref("need_refresh", mContext, false);
                        Intent i = new Intent(getActivity(), OTPActivity.class);
                        i.putExtra("viewType", "1");
                        i.putExtra("tab_type", 0);
                        startActivity(i);
                        getActivity().finish();
                    }
                    else {
                        // Any nonzero code shows the server's Result text; if Result is missing,
                        // getString throws into the catch as well.
                        Utility.alert(mContext, getString(R.string.alert), result.getString("Result"));
                        Logcat.e(TAG, "Login error message:  " + result.getString("Result"));
                    }
                }
                catch (Exception e)
                {
                    Utility.alert(mContext, getString(R.string.error), getString(R.string.username_pass_wrong));

                }
            }
            else
            {
                Utility.alert(mContext, getString(R.string.error), getString(R.string.error_retrieving_user));
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Sends an id and a phone number (params 0 and 1, appended as given) to UPDATE_SIGNIN_API; on
     * Error 0 it saves the constructor's number under userEmail, stores the optional folder size
     * and userId, and finishes the activity. The saved number comes from the constructor, not from
     * params[1].
     */
    public class UpdateLogin extends AsyncTask<String, Integer, JSONObject>
    {

        ProgressDialog pd;
        String PhoneNumber;

        public UpdateLogin(String Phonenumber)
        {
            PhoneNumber = Phonenumber;
        }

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
            String url = Global.UPDATE_SIGNIN_API + "&id=" + params[0] + "&PhoneNumber=" + params[1] +
                    "&langague=" + PreferenceData.getStringPref("language", mContext) +
                    "&isPremium=" + Utility.isUserPremium(mContext)+
                    "&isOrganic=" + Utility.isOrganic(mContext) +
                    "&version=2" +
                    "&isUnlocked=" + Utility.getPremimSDK(mContext);
            JSONParser2 jsonparser = new JSONParser2(mContext);

            Logcat.e(TAG, "UpdateLogin : "+url);

            return jsonparser.getJSONFromUrl(url, 1, null);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            String message = "";
            // When result is non-null, error is always replaced, either by the Error value or by 1
            // when that key is missing.
            int error = 0;
            Logcat.e(TAG, "UpdateLogin result: " + result);

            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            if (result != null) {
                try {
                    if (result.has("Result")) {
                        message = result.getString("Result");
                    }
                    if (result.has("Error")) {
                        error = result.getInt("Error");
                    } else {
                        error = 1;
                        message = getString(R.string.error_in_connect_with_server);
                    }

                    // Code 1 and any other nonzero code show the same alert; only the other-code
                    // branch also logs the message.
                    if (error == 0) {
                        PreferenceData.setStringPref("userEmail", mContext, PhoneNumber);

                        // foldersize and userId are optional in the reply and are stored only when
                        // present.
                        if(result.has("foldersize")){
                            String foldersize = result.getString("foldersize");
                            Logcat.e(TAG, "folderSize: " + foldersize);
                            PreferenceData.setStringPref("uploaded_files_size", getActivity(), foldersize);
                        }
                        if(result.has("userId")){
                            String foldername = result.getString("userId");
                            Logcat.e(TAG, "foldername: " + foldername);
                            PreferenceData.setStringPref("amazon_folder", getActivity(), ""+foldername);
                        }
                        getActivity().finish();
                    } else if (error == 1) {
                        Utility.alert(getActivity(), getString(R.string.error), message);
                    } else {
                        Utility.alert(getActivity(), getString(R.string.error), message);
                        Logcat.e(TAG, "Login error message:  " + message);
                    }
                } catch (Exception e) {
                    Utility.alert(getActivity(), getString(R.string.error), getString(R.string.username_pass_wrong));
                }
            } else {
                Utility.alert(getActivity(), getString(R.string.error), getString(R.string.error_retrieving_user));
            }
            super.onPostExecute(result);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logcat.e(TAG, "onActivityResult");
        // Phone-only hint: the chosen id is cleaned the same way as on signup, so "+1 555-0100"
        // becomes "15550100" before it fills the field; a cancelled picker falls back to
        // showKeyboard.
        if (requestCode == RC_HINT_PHONE) {
            if (resultCode == Activity.RESULT_OK) {
                // data is read only after an OK result.
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                if (credential.getId() != null) {
                    //show number to text box , so if google can't retrieve than user can change manually
                    String phoneNum = credential.getId();
                    if (phoneNum.contains("+")) {
                        phoneNum = phoneNum.replace("+", "");
                    }
                    if (phoneNum.contains(" ")) {
                        phoneNum = phoneNum.replace(" ", "");
                    }
                    if (phoneNum.contains("-")) {
                        phoneNum = phoneNum.replace("-", "");
                    }
                    mEditTextEmail.setText(phoneNum);

                } else {
                    // If the user doesn't have their phone on file, fill the form
                    // manually
                    showKeyboard(mEditTextEmail);
                }
            } else {

                showKeyboard(mEditTextEmail);
            }
        }

        if (requestCode == RC_HINT_PHONE_EMAIL) {
            if (resultCode == Activity.RESULT_OK) {
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                if (credential.getId() != null) {
                    //show number to text box , so if google can't retrieve than user can change manually
                    String phoneNum = credential.getId();
                    if (!phoneNum.contains("@")) {
                        if (phoneNum.contains("+")) {
                            phoneNum = phoneNum.replace("+", "");
                        }
                        if (phoneNum.contains(" ")) {
                            phoneNum = phoneNum.replace(" ", "");
                        }
                        if (phoneNum.contains("-")) {
                            phoneNum = phoneNum.replace("-", "");
                        }
                    }
                    mEditTextEmail.setText(phoneNum);

                } else {
                    // If the user doesn't have their phone on file, fill the form
                    // manually
                    showKeyboard(mEditTextEmail);
                }
            } else {
                showKeyboard(mEditTextEmail);
            }
        }
        // Passed on so the base Fragment still receives every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void SendGoogleApiClientData(String phoneNumberorEmail) {
        Logcat.e(TAG, "onActivityResult");
        mEditTextEmail = (EditText)mView.findViewById(R.id.edittext_email);
        mEditTextEmail.setText(phoneNumberorEmail);
    }
}
