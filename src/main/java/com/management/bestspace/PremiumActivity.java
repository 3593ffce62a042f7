package com.management.bestspace;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.management.bestspace.sm_objects.PreferenceData;
import com.management.bestspace.util.IabException;
import com.management.bestspace.util.IabHelper;
import com.management.bestspace.utilities.Utility;

/**
 * The upgrade screen every upgrade dialog opens. Its button buys premium from the billing service:
 * a refused purchase shows the reason from its IabResult; a purchase that goes through saves the
 * premium state and what its answer carries under the keys the Utility getters read, and closes the screen.
 */
public class PremiumActivity extends AppCompatActivity {

    /**
     * Where the upgrade was opened from, one of Global.FROM_*. After a sign-in, SigninFragment
     * starts MainActivity when it is Global.FROM_SPLASH.
     */
    public static int from;

    private static final String SKU_PREMIUM = "premium";

    private TextView mTextMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        getSupportActionBar().setTitle(R.string.upgrade);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mTextMessage = findViewById(R.id.text_premium_msg);
        findViewById(R.id.button_buy_premium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchase();
            }
        });
    }

    private void purchase() {
        try {
            IabHelper.Purchase purchase = IabHelper.purchase(SKU_PREMIUM);
            PreferenceData.setBooleanPref(PreferenceData.KEY_IN_APP_PURCHASE, this, true);
            // the subscription's pages (my account, how to unsubscribe) are on its billing back-end
            PreferenceData.setBooleanPref(PreferenceData.KEY_PREMIUM_SDK, this, true);
            PreferenceData.setStringPref(PreferenceData.KEY_ENDP, this, purchase.endp);
            PreferenceData.setBooleanPref(PreferenceData.KEY_IS_SHOW_MY_ACCOUNT, this, true);
            PreferenceData.setBooleanPref(PreferenceData.KEY_IS_SHOW_UNSUB, this, true);
            // the subscriber's number and PIN become the account's while nobody is signed in; the billing pages' query values
            if (Utility.getUserId(this) == 0) {
                Utility.savePhoneNumber(this, purchase.msisdn);
                Utility.savePassword(this, purchase.pin);
            }
            PreferenceData.setStringPref(PreferenceData.KEY_SUBSCRIBE_PHONE_NUMBER, this, purchase.msisdn);
            PreferenceData.setStringPref(PreferenceData.KEY_BILLING_CHANNEL_ID, this, purchase.billingChannelId);
            PreferenceData.setStringPref(PreferenceData.KEY_FLOW_NAME, this, purchase.flowName);
            PreferenceData.setBooleanPref(PreferenceData.KEY_IS_GOOGLE_WALLET_SUBSCIBED, this, purchase.googleWallet);
            Utility.isActiveUser = true;
            finish();
        } catch (IabException e) {
            mTextMessage.setText(getString(R.string.purchase_failed, e.getResult().getMessage()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
