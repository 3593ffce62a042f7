package com.management.bestspace;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.management.bestspace.interfaces.OnFragmentListner;
import com.management.bestspace.sm_fragments.SigninFragment;
import com.management.bestspace.sm_fragments.SignupFragment;
import com.management.bestspace.utilities.Logcat;
import com.management.bestspace.utilities.Utility;

/**
 * Sign-in (tab 0) and sign-up (tab 1) of the cloud account. Extras: "tab_type" the String "0" or
 * "1" picks the first tab; "disableSignup" leaves only sign-in. The phone-number hint picker of
 * Play services is started here and the picked number handed to the shown tab.
 */
public class CloudSignupSMActivity extends AppCompatActivity {

    private static final String TAG = "CloudSignupSMActivity";
    private static final int RC_HINT_PHONE = 11;
    private final Fragment[] mFragments = {new SigninFragment(), new SignupFragment()};
    private ViewPager mViewPager;
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloudsignup);
        final boolean disableSignup = getIntent().getBooleanExtra("disableSignup", false);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public int getCount() {
                return disableSignup ? 1 : 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.sign_in : R.string.sign_up);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(mViewPager);
        mViewPager.setCurrentItem("1".equals(getIntent().getStringExtra("tab_type")) ? 1 : 0);

        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Auth.CREDENTIALS_API).build();
        if (savedInstanceState == null && Utility.getSubscribePhoneNumber(this).isEmpty()) {
            showHintPhone();
        }
    }

    private void showHintPhone() {
        HintRequest hintRequest = new HintRequest.Builder()
                .setHintPickerConfig(new CredentialPickerConfig.Builder()
                        .setShowCancelButton(true)
                        .build())
                .setPhoneNumberIdentifierSupported(true)
                .build();
        try {
            startIntentSenderForResult(Auth.CredentialsApi.getHintPickerIntent(mGoogleApiClient, hintRequest)
                    .getIntentSender(), RC_HINT_PHONE, null, 0, 0, 0);
        } catch (Exception e) {
            Logcat.e(TAG, "showHintPhone: " + e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_HINT_PHONE && resultCode == RESULT_OK) {
            Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
            if (credential != null && credential.getId() != null) {
                String number = credential.getId().replace("+", "").replace(" ", "").replace("-", "");
                ((OnFragmentListner) mFragments[mViewPager.getCurrentItem()]).SendGoogleApiClientData(number);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
