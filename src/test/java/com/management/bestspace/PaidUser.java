package com.management.bestspace;

import com.management.bestspace.util.IabHelper;

import org.robolectric.Robolectric;

/** Test support: a premium user made the way the app makes one, by a paid purchase on PremiumActivity. */
public final class PaidUser {
    private PaidUser() {
    }

    /**
     * Sets the billing stand-in to paid, buys on PremiumActivity (which saves the purchase state the
     * Utility getters read, endp included, and sets Utility.isActiveUser), then sets it back to unpaid.
     */
    public static void buy() {
        IabHelper.setPaid(true);
        try {
            Robolectric.buildActivity(PremiumActivity.class).setup().get()
                    .findViewById(R.id.button_buy_premium).performClick();
        } finally {
            IabHelper.setPaid(false);
        }
    }
}
