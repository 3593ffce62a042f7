/*
 * Signs a user in from a phone-number or email field and a password field, sending both to the
 * sign-in web API off the main thread and storing the returned account data in preferences. The
 * sign-in button validates the fields, strips '+', spaces and '-' from the identifier and runs the
 * Login task. readJSONDataLogin parses the reply into mErrorCode and mMessage, and onPostExecute
 * branches on those two fields right after. On success the user confirms a dialog, the
 * credentials, user id and folder data are saved, and the hosting activity finishes. A credential
 * hint result can fill the identifier field through onActivityResult, and SendGoogleApiClientData
 * lets the host set it directly.
 */
package com.management.bestspace.sm_fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.management.bestspace.ForgotpasswordActivity;
import com.management.bestspace.MainActivity;
import com.management.bestspace.PremiumActivity;
import com.management.bestspace.R;
import com.management.bestspace.interfaces.OnFragmentListner;
import com.management.bestspace.sm_objects.Global;
import com.management.bestspace.sm_objects.PreferenceData;
import com.management.bestspace.utilities.JSONParser2;
import com.management.bestspace.utilities.Logcat;
import com.management.bestspace.utilities.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class SigninFragment extends Fragment implements OnFragmentListner{
	private static final String TAG = "SignInFragment";
	private View 	mView;
	private Context			mContext;
	/**
	 * Written by readJSONDataLogin and read straight after in onPostExecute. 0 means success; 1 is
	 * a failure that also clears the isBack flag when credentials are stored; any other value only
	 * shows mMessage.
	 */
	private int				mErrorCode;
	private String			mMessage;
	private String mEmail;
	private EditText mEditTextEmail;
	private EditText mEditTextPassword;
	private Button	mButtonSignIn;
	private TextView mTextViewForgotPassword;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Request codes that onActivityResult matches to tell the phone-only hint result from the
	 * phone-or-email one.
	 */
	private static final int RC_HINT_PHONE = 11;
	private static final int RC_HINT_PHONE_EMAIL = 22;
	private InputMethodManager manager;
	/**
	 * Delay in milliseconds before showKeyboard focuses the field and asks for the soft keyboard.
	 */
	static final int POST_DELAY = 250;
	private Handler handler;

	String url;
	public static String password;
	public static String phoneNumberForAlreadyPremium;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_signincloud,container, false);
		// mContext is set here before initGloble, because the Login task and its dialogs all use
		// it later.
		mContext = getActivity();
		initGloble();
		return mView;
	}

	/**
	 * Binds the views and their listeners through mView, so it must run only after mView is
	 * inflated. It ends by prefilling the identifier field.
	 */
	public void initGloble()
	{
		mButtonSignIn = (Button) mView.findViewById(R.id.button_signin);
		mTextViewForgotPassword = (TextView) mView.findViewById(R.id.textview_forgot_password);
		mEditTextEmail = (EditText) mView.findViewById(R.id.edittext_email);
		mEditTextPassword = (EditText) mView.findViewById(R.id.edittext_password);

		mTextViewForgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntentForgotPassword = new Intent(getActivity(), ForgotpasswordActivity.class);
				startActivity(mIntentForgotPassword);
			}
		});

		mButtonSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure: online, identifier not empty,
				// identifier longer than 5 characters after trimming, password not empty, password
				// longer than 2. For example, the identifier "12345" has exactly 5 characters and
				// gets the invalid-number error.
				if(Utility.isOnline(getActivity())) {
					if (mEditTextEmail.getText().toString().trim().length() > 0) {
						if (mEditTextEmail.getText().toString().trim().length() > 5) {
							if (mEditTextPassword.getText().toString().trim().length() > 0) {
								if (mEditTextPassword.getText().toString().trim().length() > 2) {
									String email = mEditTextEmail.getText().toString().trim();
									String password = mEditTextPassword.getText().toString().trim();
									String language = PreferenceData.getStringPref("language", mContext);
									// Normalizes a phone number before sending. "+1 555-123 4567"
									// becomes "1 555-123 4567", then "1555-1234567", then
									// "15551234567". An email passes through unchanged unless it
									// holds one of these characters.
									if (email.contains("+"))
										email = email.replace("+", "");
									if (email.contains(" "))
										email = email.replace(" ", "");
									if (email.contains("-"))
										email = email.replace("-", "");
									// The argument order matters: doInBackground reads index 0 as
									// email, 1 as passcode, 2 as language and 3 as the request
									// type.
									if (Utility.isOnline(getContext()))
										new Login().execute(email, password, language, "signin", "0");
									else
										Toast.makeText(mContext, R.string.no_internet_cnx_found, Toast.LENGTH_LONG).show();
								} else
									Toast.makeText(mContext, R.string.password_character_length, Toast.LENGTH_LONG).show();
							} else
								mEditTextPassword.setError("" + getString(R.string.hint_password));
						} else
							mEditTextEmail.setError(getString(R.string.phone_number_invalid));
					} else
						mEditTextEmail.setError("" + getString(R.string.hint_phone_number));
				}else
					Toast.makeText(getActivity(),""+getResources().getString(R.string.no_internet_connection),Toast.LENGTH_LONG).show();
			}
		});

		mEditTextEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		setSignInPhoneNumberLoginView();
	}

	/**
	 * Runs the sign-in request in the background. A non-cancelable progress dialog stays up from
	 * onPreExecute until onPostExecute. email and type are copied from the parameters so the
	 * result callbacks can still use them.
	 */
	public class Login extends AsyncTask<String, Integer, JSONObject>{
		ProgressDialog pd;
		String email = "";
		String type = "";

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(getActivity());
			pd.setMessage(getString(R.string.please_wait));
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			super.onPreExecute();
			Logcat.e(TAG,"Login onPreExecute");
		}

		@Override
		protected JSONObject doInBackground(String... param) {
			Logcat.e(TAG,"Login doInBackground");
			type = param[3];
			// The password, identifier and language are URL-encoded so characters such as '&' or
			// '=' cannot break the query string. The premium, organic and unlock flags are read
			// from Utility for this device.
			String passcode = Uri.encode(param[1]);
			String url = Global.SIGNIN_SIGNUP_API +
					"type="+param[3]+
					"&email="+Uri.encode(param[0])+
					"&passcode="+passcode+
					"&language="+Uri.encode(param[2])+
					"&version=2&status=1&isPremium="+Utility.isUserPremium(mContext)+
					"&isOrganic="+Utility.isOrganic(mContext)+
					"&isUnlocked="+Utility.getPremimSDK(mContext)+
					"&isMobSDKPremium="+Utility.isMobSDKPremium(mContext);
			// The passcode is masked so it never reaches the log
			Logcat.e(TAG,"Login url: "+url.replace("&passcode="+passcode, "&passcode=***"));
			// Kept so the success dialog saves the same normalized identifier that was sent to the
			// server.
			email = param[0];
			return new JSONParser2(getActivity()).getJSONFromUrl(url,1,null);
		}

		protected void onPostExecute(final JSONObject jSon) {
			Logcat.e(TAG,"Login result: "+jSon);
			// the screen closed or turned while the request ran: this fragment has nothing left to show on
			if (!isAdded()) {
				return;
			}
			// The dialog is dismissed only after the isAdded check. If the fragment was detached,
			// the method returns before reaching this line.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			// Only a reply that carries an Error key is parsed. Anything else, including a null
			// reply, shows the error-retrieving-user alert.
			if (jSon != null && jSon.has("Error")) {
				readJSONDataLogin(jSon);
				try {
					if (mErrorCode == 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage(getString(R.string.successfull_login));
						builder.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Runs only when OK is pressed. The password is read from the
								// field at that moment, not taken from the request parameters.
								Utility.savePassword(mContext, mEditTextPassword.getText().toString().trim());
								Utility.savePhoneNumber(mContext, email);
								PreferenceData.setBooleanPref("isBack", mContext, true);

								PreferenceData.setBooleanPref("isLogin", mContext, false);
								if (jSon.has("userId")) {
									// If userId is present but cannot be read as an int, the
									// exception is printed and 0 is saved as the user id.
									int userID = 0;
									try {
										userID = jSon.getInt("userId");
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
									Logcat.e(TAG,"user Id: "+ userID);
									Utility.saveUserId(mContext, userID);
								}
								Logcat.e(TAG,"savePhoneNumber: "+ Utility.getPhoneNumber(mContext));
								PreferenceData.setStringPref("password", mContext, mEditTextPassword.getText().toString().trim());
								PreferenceData.setBooleanPref("sign_out", mContext, false);
								// A JSONException here skips the remaining keys in this block, but
								// the navigation below still runs.
								try {
									if (jSon.has("foldersize")) {
										String folderSize = jSon.getString("foldersize");
										Logcat.e(TAG,"folderSize: "+ folderSize);
										PreferenceData.setStringPref("uploaded_files_size", mContext, folderSize);
									}
									if (jSon.has("userId")) {
										// The same userId is also stored, as a string, as the
										// value of the amazon_folder preference.
										String folName = jSon.getString("userId");
										Logcat.e(TAG,"foldername: "+ folName);
										PreferenceData.setStringPref("amazon_folder", mContext, "" + folName);
									}
									// The fragment always starts Login with type "signin", so a
									// successful login from this screen sets need_refresh.
									if (type.equalsIgnoreCase("signin"))
										PreferenceData.setBooleanPref("need_refresh", mContext, true);
								} catch (JSONException e) {
								}

								// On a start from the splash screen, MainActivity is launched as a
								// fresh task with the old task cleared. from is reset to 0 so that
								// a later sign-in takes the plain finish path.
								if(PremiumActivity.from == Global.FROM_SPLASH)
								{
									PremiumActivity.from = 0;
									Logcat.e(TAG,"from splash");
									Intent mainIntent = new Intent(mContext, MainActivity.class);
									mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(mainIntent);
									getActivity().finish();
								}
								else {
									Logcat.e(TAG,"else");
									getActivity().finish();
								}
							}
						});
						builder.create().show();
					} else if (mErrorCode == 1) {
						// Either a stored phone number or a stored password is enough to set
						// isBack to false before the error is shown.
						if (Utility.getPhoneNumber(mContext) != null && !Utility.getPhoneNumber(mContext).equals("")) {
							PreferenceData.setBooleanPref("isBack", mContext, false);
						}
						if (Utility.getPassword(mContext) != null && !Utility.getPassword(mContext).equals("")) {
							PreferenceData.setBooleanPref("isBack", mContext, false);
						}
						Utility.alert(mContext, getString(R.string.error), mMessage);
					} else {
						Utility.alert(mContext, getString(R.string.error), mMessage);
						Logcat.e(TAG,"Login error message:  "+ mMessage);
					}
				}catch (Exception e)
				{Utility.alert(mContext,getString(R.string.error),getString(R.string.username_pass_wrong));}
			}
			else
				Utility.alert(mContext, getString(R.string.error), getString(R.string.error_retrieving_user));
			super.onPostExecute(jSon);
		}
	}

	/**
	 * Later keys win: Result overwrites errordescription in mMessage. With no Error key, the code
	 * becomes 1 and a generic server message is set. Exceptions are ignored, so if Error cannot be
	 * read as an int, mErrorCode keeps its previous value.
	 */
	public void readJSONDataLogin(JSONObject jObject) {
		try {
			if (jObject.has("errordescription")) {
				mMessage = jObject.getString("errordescription");
			}
			if (jObject.has("Result")) {
				mMessage = jObject.getString("Result");
			}
			if (jObject.has("Error"))
				mErrorCode = jObject.getInt("Error");
			else{
				mErrorCode = 1;
				mMessage = getString(R.string.error_in_connect_with_server);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void SendGoogleApiClientData(String email) {
		Logcat.e(TAG,"onActivityResult");

		mEditTextEmail =(EditText) mView.findViewById(R.id.edittext_email);
		mContext = getActivity();
		mEditTextEmail.setText(email);
	}

	/**
	 * Prefills the identifier with the stored subscribe number when one is set, then makes the
	 * field focusable and gives it focus. Any exception here is caught and ignored.
	 */
	public void setSignInPhoneNumberLoginView() {
		try {
			if (Utility.getSubscribePhoneNumber(getActivity()) != null && !Utility.getSubscribePhoneNumber(getActivity()).equals("")) {
				mEditTextEmail.setText(Utility.getSubscribePhoneNumber(getActivity()));
			}

			mEditTextEmail.setFocusable(true);
			mEditTextEmail.setFocusableInTouchMode(true);
			mEditTextEmail.setClickable(true);
			setupFouceView(mEditTextEmail);
		} catch (Exception ignored) { }
	}

	public void setupFouceView(EditText field)
	{
		field.setEnabled(true);
		field.requestFocus();
		TextUtils.isEmpty(field.getText().toString());
	}

	private void showHintPhoneEmail() {
		hideKeyboard(mEditTextEmail);
		CredentialPickerConfig crdPickerConfig = new CredentialPickerConfig.Builder()
				.setShowCancelButton(true)
				.build();

		HintRequest hintRequest = new HintRequest.Builder()
				.setHintPickerConfig(crdPickerConfig)
				.setPhoneNumberIdentifierSupported(true)
				.setEmailAddressIdentifierSupported(true)
				.build();

		PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(
				mGoogleApiClient, hintRequest);
		try {
			startIntentSenderForResult(intent.getIntentSender(),RC_HINT_PHONE_EMAIL, null, 0, 0, 0, null);
		} catch (Exception e) {

		}
	}

	public void hideKeyboard(EditText field) {
		View focus = getActivity().getCurrentFocus();
		if (focus.equals(field))
			manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logcat.e(TAG,"onActivityResult");
		// For a phone hint, '+', spaces and '-' are stripped the same way as on sign-in. When
		// there is no id or the result is not OK, focus returns to the field for manual entry.
		if (requestCode == RC_HINT_PHONE) {
			// Obtain the phone number from the result
			if(resultCode == Activity.RESULT_OK)
			{
				Credential credentials = data.getParcelableExtra(Credential.EXTRA_KEY);
				if(credentials.getId() != null){
					String number = credentials.getId();
					if(number.contains("+"))
						number = number.replace("+","");
					if(number.contains(" "))
						number = number.replace(" ","");
					if(number.contains("-"))
						number = number.replace("-","");
					mEditTextEmail.setText(number);
				}
				else
					showKeyboard(mEditTextEmail);
			}
			else
				showKeyboard(mEditTextEmail);
		}

		if(requestCode == RC_HINT_PHONE_EMAIL)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				Credential credentials = data.getParcelableExtra(Credential.EXTRA_KEY);
				if(credentials.getId() != null){
					String number = credentials.getId();
					if(!number.contains("@")) {
						if (number.contains("+"))
							number = number.replace("+", "");
						if (number.contains(" "))
							number = number.replace(" ", "");
						if (number.contains("-"))
							number = number.replace("-", "");
					}
					mEditTextEmail.setText(number);
				}
				else
					showKeyboard(mEditTextEmail);
			}
			else
				showKeyboard(mEditTextEmail);
		}
		// The call is passed on to the superclass after both request codes are checked, so other
		// request codes still reach the base handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void showKeyboard(final EditText field)
	{
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				field.requestFocus();
				manager.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
			}
		}, POST_DELAY);
	}

	public void GetMsg() {
		Logcat.e(TAG,"UpdateLogin result: "+"Get DAta");
	}
}
