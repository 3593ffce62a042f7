package com.management.bestspace;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.management.bestspace.sm_objects.Global;
import com.management.bestspace.sm_objects.PreferenceData;
import com.management.bestspace.utilities.JSONParser2;
import com.management.bestspace.utilities.Logcat;
import com.management.bestspace.utilities.Utility;

import org.json.JSONObject;

/**
 * Forgotten password: asks the server (restorepincode) to send the password of the typed phone
 * number and shows its answer.
 */
public class ForgotpasswordActivity extends AppCompatActivity {

    private String tag = "ForgotpasswordActivity";
    private EditText mEditTextPhoneNumber;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpassword);
        mContext = this;
        setTitle(getString(R.string.forgot_password));
        mEditTextPhoneNumber = (EditText) findViewById(R.id.edittext_phoneNo);
        findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = mEditTextPhoneNumber.getText().toString();
                if (!Utility.isOnline(mContext)) {
                    Toast.makeText(mContext, R.string.no_internet_cnx_found, Toast.LENGTH_LONG).show();
                } else if (Utility.isValidMobileNumberWithBlank(mEditTextPhoneNumber, number, mContext)) {
                    new RestorePinCode().execute(number.trim().replace("+", "").replace(" ", "").replace("-", ""));
                }
            }
        });
    }

    public class RestorePinCode extends AsyncTask<String, Integer, JSONObject> {
        Dialog pd;

        @Override
        protected void onPreExecute() {
            pd = Utility.createDialog(mContext);
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String url = Global.RESTORE_PIN_CODE + "phonenumber=" + Uri.encode(params[0]) +
                    "&language=" + Uri.encode(PreferenceData.getStringPref("language", mContext)) +
                    "&version=2" +
                    "&isPremium=" + Utility.isUserPremium(mContext) +
                    "&isOrganic=" + Utility.isOrganic(mContext) +
                    "&isUnlocked=" + Utility.getPremimSDK(mContext);
            Logcat.e(tag, "RestorePinCode url : " + url);
            return new JSONParser2(mContext).getJSONFromUrl(url, 1, null);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            Utility.removeDialog(pd);
            if (json != null && json.has("Error")) {
                Utility.alert(mContext, json.optInt("Error", 1) == 0 ? "" : getString(R.string.error),
                        json.optString("Result", json.optString("errordescription")));
            } else {
                Utility.alert(mContext, getString(R.string.error), getString(R.string.error_retrieving_user));
            }
            super.onPostExecute(json);
        }
    }
}
