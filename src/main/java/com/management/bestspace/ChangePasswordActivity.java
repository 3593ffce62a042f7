/*
 * Lets a signed-in user change their password, with every label in the language saved in
 * preferences. The locale is applied before the layout is inflated, and the views are wired only
 * after that, because the lookups need the inflated layout. Two text watchers share the language
 * and the `matching` flag to show check marks as the user types. On button press a chain of checks
 * runs, and then the `UpdatePassword` task sends the phone number, old password, new password and
 * language to the server. On success the activity closes; on failure an alert shows.
 */
package com.management.bestspace;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.management.bestspace.sm_objects.Global;
import com.management.bestspace.sm_objects.PreferenceData;
import com.management.bestspace.utilities.JSONParser2;
import com.management.bestspace.utilities.Logcat;
import com.management.bestspace.utilities.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {

	private String tag = "ChangePasswordActivity";
	private EditText mEditTextOldPassword, mEditTextNewPassword, mEditTextConfirmPassword;
	private Button mButtonChangePassword;
	private TextView mTextViewForgotPassword;
	/**
	 * Tracks whether the confirm field is showing the active check. Both watchers read and reset
	 * it, so it must stay in step with the confirm field's icon.
	 */
	private boolean matching = false;
	String mLanguage;
	private Context mContext;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView so the inflated layout picks its strings from the chosen
		// locale.
		setLocale();
		this.setContentView(R.layout.activity_change_password);
		mContext = this;
		setupActionbar();
		initGloble();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void initGloble() {
		mButtonChangePassword = (Button) findViewById(R.id.button_update_password);
		mEditTextNewPassword = (EditText) findViewById(R.id.edittext_new_password);
		mEditTextOldPassword = (EditText) findViewById(R.id.edittext_old_password);
		mEditTextConfirmPassword = (EditText) findViewById(R.id.edittext_confirm_password_signup);
		mTextViewForgotPassword = (TextView) findViewById(R.id.textview_forgot_password);
		mTextViewForgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent mIntent = new Intent(ChangePasswordActivity.this, ForgotpasswordActivity.class);
				startActivity(mIntent);
			}
		});

		// Read once here. The watchers use it to place the check icon on the left for "ar", a
		// right-to-left language, and on the right for any other value.
		mLanguage = PreferenceData.getStringPref("language", this);

		mEditTextNewPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Needs at least 3 characters after trimming. For example, "ab " trims to "ab",
				// length 2, so the else branch resets both icons and clears the match.
				if (mEditTextNewPassword.getText().toString().trim().length() >= 3) {

					if (mLanguage.equalsIgnoreCase("ar"))
						mEditTextNewPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_active, 0, 0, 0);
					else
						mEditTextNewPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_active, 0);

					// Works as a toggle. If the confirm field showed a match, any edit to the new
					// password clears it. Otherwise it compares the two trimmed values and marks a
					// match, so typing "abc" into both turns the confirm check active.
					if (matching) {

						if (mLanguage.equalsIgnoreCase("ar"))
							mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check, 0, 0, 0);
						else
							mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
						matching = false;

					} else if (mEditTextNewPassword.getText().toString().trim().equals(mEditTextConfirmPassword.getText().toString().trim())) {

						if (mLanguage.equalsIgnoreCase("ar"))
							mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_active, 0, 0, 0);
						else
							mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_active, 0);
						matching = true;

					}
				} else {

					if (mLanguage.equalsIgnoreCase("ar")) {
						mEditTextNewPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check, 0, 0, 0);
						mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check, 0, 0, 0);
					} else {
						mEditTextNewPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
						mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
					}

					matching = false;


				}
			}
		});

		mEditTextConfirmPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

				// Always resets the confirm icon and flag first. The active check then returns
				// only if both trimmed values reach 3 characters and are equal, so the icon
				// reflects the current pair after each edit.
				if (mLanguage.equalsIgnoreCase("ar")) {
					mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check, 0, 0, 0);
				} else {
					mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
				}

				matching = false;

				if (mEditTextNewPassword.getText().toString().trim().length() >= 3 &&
						mEditTextConfirmPassword.getText().toString().trim().length() >= 3) {

					if (mEditTextNewPassword.getText().toString().trim().equals(mEditTextConfirmPassword.getText().toString().trim())) {

						if (mLanguage.equalsIgnoreCase("ar"))
							mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_active, 0, 0, 0);
						else
							mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_active, 0);

						matching = true;


					}
				}
			}
		});

		mButtonChangePassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order: online, old password present, new password present,
				// new password longer than 2, confirm present, old differs from new, new equals
				// confirm. Length checks trim, but the two equality checks compare raw text. So a
				// new password of "abc " with a confirm of "abc" passes the length checks and then
				// fails with the not-matched toast.
				if (Utility.isOnline(mContext)) {
					if (mEditTextOldPassword.getText().toString().trim().length() > 0) {
						if (mEditTextNewPassword.getText().toString().trim().length() > 0) {
							if (mEditTextNewPassword.getText().toString().trim().length() > 2) {
								if (mEditTextConfirmPassword.getText().toString().trim().length() > 0) {
									if (!mEditTextOldPassword.getText().toString().equals(mEditTextNewPassword.getText().toString())) {
										if (mEditTextNewPassword.getText().toString().equals(mEditTextConfirmPassword.getText().toString())) {
											// This local copy shadows the field and is read fresh
											// from preferences, so it becomes the language sent to
											// the server.
											String mLanguage = PreferenceData.getStringPref("language", mContext);
											String phonenumber = Utility.getPhoneNumber(ChangePasswordActivity.this);
											if (phonenumber == null || phonenumber.isEmpty()) {
												phonenumber = Utility.getPhoneNumber(ChangePasswordActivity.this);
											}
											// The argument order is phone number, old password,
											// new password, language. doInBackground reads them by
											// index 0 to 3, so the order must not change.
											new UpdatePassword().execute(phonenumber, mEditTextOldPassword.getText().toString(), mEditTextNewPassword.getText().toString(), mLanguage);
										} else {
											Toast.makeText(mContext, R.string.password_not_matched, Toast.LENGTH_LONG).show();
										}
									} else {
										Toast.makeText(mContext, R.string.old_password_different, Toast.LENGTH_LONG).show();
									}
								} else {
									// Uses the field's own hint as the error text shown on an
									// empty field.
									mEditTextConfirmPassword.setError("" + mEditTextConfirmPassword.getHint().toString());
								}
							} else {
								Toast.makeText(mContext, R.string.password_character_length, Toast.LENGTH_LONG).show();
							}
						} else {
							mEditTextNewPassword.setError("" + mEditTextNewPassword.getHint().toString());
						}
					} else {
						mEditTextOldPassword.setError("" + mEditTextOldPassword.getHint().toString());
					}
				} else {

					Toast.makeText(mContext, getResources().getString(R.string.api_didnot_respond_due_to_nointernet),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Turns on the up arrow, whose tap arrives in onOptionsItemSelected as android.R.id.home.
	 */
	public void setupActionbar() {

		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		this.setTitle(getString(R.string.change_password));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			// Handles the up arrow like back, then finishes explicitly so the activity closes
			// either way.
			case android.R.id.home:
				this.onBackPressed();
				ChangePasswordActivity.this.finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Builds a Locale from the stored language code. It uses setLocale on API 17 and later and
	 * assigns the field directly on older versions, then pushes the change into this activity's
	 * resources. Any exception is swallowed, leaving the device default locale in effect.
	 */
	private void setLocale() {
		try {

			String language = PreferenceData.getStringPref("language", this);

			Locale locale = new Locale(language);

			Resources res = this.getResources();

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
	 * String.valueOf turns null into the text "null". URLEncoder uses form encoding, so a space
	 * becomes "+" and "&" becomes "%26", which keeps values from splitting the query. If UTF-8
	 * were reported unsupported, the raw text is returned.
	 */
	private static String encodeQueryValue(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}


	/**
	 * Runs the request off the UI thread. A blocking progress dialog is shown in onPreExecute, and
	 * the JSON result is handled back on the UI thread.
	 */
	public class UpdatePassword extends AsyncTask<String, Integer, JSONObject> {


		ProgressDialog pd;
		String lang = "";

		@Override
		protected void onPreExecute() {

			pd = new ProgressDialog(mContext);
			pd.setMessage(getString(R.string.please_wait));
			// Cannot be dismissed by back or outside touch, so the user waits until onPostExecute
			// closes it.
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			super.onPreExecute();
			Logcat.e(tag, "Change Password onPreExecute");

		}

		@Override
		protected JSONObject doInBackground(String... data) {
			Logcat.e(tag, "Login doInBackground");
			lang = data[3];
			// A null or empty language falls back to "en".
			if (lang == null || lang.equals("")) {
				lang = "en";
			}

			// The version and the three flag values are appended without encoding; only the four
			// user-supplied values go through encodeQueryValue.
			String url = Global.UPDATE_PASSWORD +
					"&phonenumber=" + encodeQueryValue(data[0]) +
					"&oldpassword=" + encodeQueryValue(data[1]) +
					"&language=" + encodeQueryValue(lang) +
					"&newpassword=" + encodeQueryValue(data[2]) +
					"&version=" + Global.version +
					"&isPremium=" + Utility.isUserPremium(ChangePasswordActivity.this) +
					"&isOrganic=" + Utility.isOrganic(ChangePasswordActivity.this) +
					"&isUnlocked=" + Utility.getPremimSDK(ChangePasswordActivity.this);

			// The query carries both passwords, so only the endpoint is logged
			String loggedUrl = url.substring(0, url.indexOf('?'));
			// Logs only the text before the first '?', so the password values never reach the log.
			Logcat.e(tag, "Login url: " + loggedUrl);

			JSONParser2 parser = new JSONParser2(ChangePasswordActivity.this);
			Logcat.e(tag, "url : " + loggedUrl);
			return parser.getJSONFromUrl(url, 1, null);
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			Logcat.e(tag, "Login result: " + result);
			// Closed before any alert or toast so the dialog does not cover the outcome.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			if (result != null) {
				try {

					// An "error" of 1 shows the server's "errordescription", and 0 shows the
					// success toast and closes the activity. Any other number does nothing
					// visible. A missing or null "error" shows the generic retrieval alert.
					if (result.has("error") && !result.isNull("error")) {

						int error = result.getInt("error");

						if (error == 1) {
							Utility.alert(mContext, getString(R.string.error), result.getString("errordescription"));

						}

						if (error == 0) {
							Toast.makeText(ChangePasswordActivity.this, R.string.password_success, Toast.LENGTH_LONG).show();
							ChangePasswordActivity.this.finish();
						}

					} else {

						Utility.alert(mContext, getString(R.string.error), getString(R.string.error_retrieving_user));

					}

					Logcat.e(tag, "PastExecute :" + result.toString());

				} catch (Exception e) {

					Utility.alert(mContext, getString(R.string.error), getString(R.string.something_went_wrong_please_try_later));
				}
			} else {
				// A null result from the parser gets the same alert as a reply with no "error"
				// field.
				Utility.alert(mContext, getString(R.string.error), getString(R.string.error_retrieving_user));
			}

			super.onPostExecute(result);

		}
	}

}
