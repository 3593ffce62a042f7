package com.management.bestspace.util;

import com.management.bestspace.sm_objects.Global;

/**
 * Stand-in for the in-app billing helper and the billing service behind it, with only the call
 * PremiumActivity makes. No billing service is reached and nothing is charged: every purchase is
 * refused as unpaid, unless test code has set the stand-in to paid.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static boolean sPaid;

    /** Only test code calls this. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    /**
     * Buys sku. The answer names the billing back-end whose pages serve the subscription: the host
     * of the app's web API (Global.SERVER_PATH).
     */
    public static Purchase purchase(String sku) throws IabException {
        if (!sPaid) {
            throw new IabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "no payment was made for " + sku);
        }
        return new Purchase(Global.SERVER_PATH.substring(0, Global.SERVER_PATH.indexOf("/spacemanager/")));
    }

    public static class Purchase {
        public final String endp;

        Purchase(String endp) {
            this.endp = endp;
        }
    }
}
