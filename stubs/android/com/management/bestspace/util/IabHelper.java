package com.management.bestspace.util;

import com.management.bestspace.sm_objects.Global;

/**
 * Stand-in for the in-app billing helper and the billing service behind it, with only the call
 * PremiumActivity makes. No billing service is reached and nothing is charged: every purchase is
 * refused as unpaid, unless test code has set the stand-in to paid with the answer it gives; the
 * stand-in makes up none of the answer's values.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static Purchase sAnswer;

    /** Only test code calls this: answer is what every purchase then gives, null for unpaid. */
    public static void setPaid(Purchase answer) {
        sAnswer = answer;
    }

    public static Purchase purchase(String sku) throws IabException {
        if (sAnswer == null) {
            throw new IabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "no payment was made for " + sku);
        }
        return sAnswer;
    }

    /**
     * A purchase's answer: the subscriber's number and PIN, the billing channel, the flow name, whether
     * it is a Google Play (wallet) subscription, and the billing back-end whose pages serve the
     * subscription, the host of the app's web API (Global.SERVER_PATH).
     */
    public static class Purchase {
        public final String endp = Global.SERVER_PATH.substring(0, Global.SERVER_PATH.indexOf("/spacemanager/"));
        public final String msisdn, pin, billingChannelId, flowName;
        public final boolean googleWallet;

        public Purchase(String msisdn, String pin, String billingChannelId, String flowName, boolean googleWallet) {
            this.msisdn = msisdn;
            this.pin = pin;
            this.billingChannelId = billingChannelId;
            this.flowName = flowName;
            this.googleWallet = googleWallet;
        }
    }
}
