package com.management.bestspace;

import com.management.bestspace.util.IabHelper;

import org.robolectric.Robolectric;

/** Test support: a premium user made the way the app makes one, by a paid purchase on PremiumActivity. */
public final class PaidUser {
    private PaidUser() {
    }

    /** A paid purchase whose answer carries no subscriber number, PIN, channel or flow name. */
    public static void buy() {
        buy(new IabHelper.Purchase("", "", "", "", false));
    }

    /**
     * Sets the billing stand-in to paid with answer, buys on PremiumActivity (which saves the purchase state the
     * Utility getters read, endp and the answer's values included, and sets Utility.isActiveUser), then sets it
     * back to unpaid.
     */
    public static void buy(IabHelper.Purchase answer) {
        IabHelper.setPaid(answer);
        try {
            Robolectric.buildActivity(PremiumActivity.class).setup().get()
                    .findViewById(R.id.button_buy_premium).performClick();
        } finally {
            IabHelper.setPaid(null);
        }
    }
}
