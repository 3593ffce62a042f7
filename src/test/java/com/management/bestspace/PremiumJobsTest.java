/*
 * Tests the upgrade-to-premium flows: the cloud tab's upgrade button and the manager's
 * move-to-cloud action each lead to PremiumActivity. A purchase there fails while IabHelper is
 * unpaid and succeeds once the test sets it paid. A successful purchase must finish the activity,
 * save premium state that the Utility getters read, and set `Utility.isActiveUser`. Cleanup after
 * each test returns both the billing setting and that flag to their unpaid, inactive state.
 */
package com.management.bestspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.management.bestspace.sm_fragments.CloudStorageFragment;
import com.management.bestspace.stubs.StubServers;
import com.management.bestspace.util.IabHelper;
import com.management.bestspace.utilities.Utility;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J29, upgrade to premium: refused while the billing stand-in is unpaid, through once test code sets it paid. */
@RunWith(RobolectricTestRunner.class)
public class PremiumJobsTest {

    @BeforeClass
    public static void startStandIns() {
        // The stub servers start once for the class because both tests reach the app's HTTP
        // endpoints.
        StubServers.start();
    }

    @After
    public void unpaid() {
        // statics outlive a test: a later one starts as a fresh install would
        IabHelper.setPaid(null);
        Utility.isActiveUser = false;
    }

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    private static View cloudTab() {
        // DATA_TYPE 1 selects the cloud tab, whose fragment view is returned for inspection.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(ctx(), MainActivity.class).putExtra("DATA_TYPE", 1)).setup().get();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CloudStorageFragment) return fragment.getView();
        }
        throw new AssertionError("no cloud tab");
    }

    private static PremiumActivity openedPremium(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The intent that was started must target PremiumActivity; the activity is then built from
        // that same intent.
        assertEquals(PremiumActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PremiumActivity.class, next).setup().get();
    }

    @Test
    public void upgradeFromCloudTab() {
        View tab = cloudTab();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layout_upgrade_account).getVisibility());
        tab.findViewById(R.id.button_upgrade).performClick();
        PremiumActivity premium = openedPremium((Activity) tab.getContext());

        // With IabHelper unpaid, the purchase fails with this message, the screen stays open and
        // nothing is saved as premium.
        premium.findViewById(R.id.button_buy_premium).performClick();
        assertEquals(ctx().getString(R.string.purchase_failed, "no payment was made for premium"),
                ((TextView) premium.findViewById(R.id.text_premium_msg)).getText().toString());
        assertFalse(premium.isFinishing());
        assertFalse(Utility.isUserPremium(ctx()) || Utility.getPremimSDK(ctx()) || Utility.isActiveUser);

        IabHelper.setPaid(new IabHelper.Purchase("", "", "", "", false));
        premium.findViewById(R.id.button_buy_premium).performClick();
        assertTrue(premium.isFinishing());
        assertTrue(Utility.isUserPremium(ctx()) && Utility.getPremimSDK(ctx()) && Utility.isActiveUser);
        assertTrue(Utility.isShowMyAccount(ctx()) && Utility.isShowUnsub(ctx()));
        // The saved endpoint must equal the one the stub servers report, showing that the purchase
        // path stored it.
        assertEquals(StubServers.endp(), Utility.getEndp(ctx()));

        // a new start of the app restores the active subscription from the saved purchase
        Utility.isActiveUser = false;
        tab = cloudTab();
        assertTrue(Utility.isActiveUser);
        // A restored subscriber no longer sees the upgrade banner and is offered the signup layout
        // instead.
        assertEquals(View.GONE, tab.findViewById(R.id.layout_upgrade_account).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.relativ_signup).getVisibility());
    }

    @Test
    public void moveToCloudAsksNonPremiumToUpgrade() {
        MediaFileManagerActivity media = Robolectric.buildActivity(MediaFileManagerActivity.class).setup().get();
        // The upload menu item opens a sheet whose move-to-cloud option leads to a confirm dialog;
        // confirming as a non-premium user must open PremiumActivity.
        shadowOf(media).clickMenuItem(R.id.action_uploadcloud);
        ShadowDialog.getLatestDialog().findViewById(R.id.movetocloud_relativ).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        openedPremium(media);

        // After a paid purchase the same path no longer asks for an upgrade, and because nothing
        // is selected the manager reports that there is nothing to upload.
        PaidUser.buy();
        shadowOf(media).clickMenuItem(R.id.action_uploadcloud);
        ShadowDialog.getLatestDialog().findViewById(R.id.movetocloud_relativ).performClick();
        assertEquals(media.getString(R.string.choose_something_to_upload), ShadowToast.getTextOfLatestToast());
    }
}
