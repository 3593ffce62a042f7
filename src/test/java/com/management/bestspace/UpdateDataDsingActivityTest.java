/*
 * Opens the upload-network screen the way the settings row does and checks that its two rows store
 * the choice in PreferenceData and move the visible tick. The choice is read back both from the
 * preferences and from a freshly opened screen, so persistence is tested separately from view
 * state.
 */
package com.management.bestspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.management.bestspace.sm_objects.PreferenceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J25 "Choose upload network": the network screen as the settings row opens it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDataDsingActivityTest {

    /**
     * The frompage value fromuploadingdatausing is what makes the screen show the upload-network
     * rows instead of the language rows.
     */
    private static UpdateDataDsingActivity openFromSettings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateDataDsingActivity.class);
        intent.putExtra("frompage", "fromuploadingdatausing");
        return Robolectric.buildActivity(UpdateDataDsingActivity.class, intent).setup().get();
    }

    private static boolean shown(UpdateDataDsingActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void wifiAndMobileRowsStoreTheChoiceAndMoveTheTick() {
        UpdateDataDsingActivity a = openFromSettings();
        assertTrue(shown(a, R.id.UploadDataUsing));
        assertFalse(shown(a, R.id.applanguage));
        assertEquals("Upload data using", a.getSupportActionBar().getTitle().toString());
        // before any choice Wi-Fi only is the default, and is stored as such
        assertTrue(shown(a, R.id.wifibutton));
        assertFalse(shown(a, R.id.cellularbtn));
        // Simply opening the screen stores wifi_only as true.
        assertTrue(PreferenceData.getBooleanPref("wifi_only", a));

        a.findViewById(R.id.relativeuploadDatausing_cellular).performClick();
        assertTrue(shown(a, R.id.cellularbtn));
        assertFalse(shown(a, R.id.wifibutton));
        // The mobile row sets network_changed and clears wifi_only.
        assertTrue(PreferenceData.getBooleanPref("network_changed", a));
        assertFalse(PreferenceData.getBooleanPref("wifi_only", a));
        // the choice is kept when the screen is opened again
        UpdateDataDsingActivity again = openFromSettings();
        assertTrue(shown(again, R.id.cellularbtn));
        assertFalse(shown(again, R.id.wifibutton));

        again.findViewById(R.id.UploadDatausing_wifi).performClick();
        assertTrue(shown(again, R.id.wifibutton));
        assertFalse(shown(again, R.id.cellularbtn));
        assertTrue(PreferenceData.getBooleanPref("wifi_only", again));
        // Wi-Fi stays chosen when the screen is opened yet again.
        assertTrue(shown(openFromSettings(), R.id.wifibutton));
    }

    @Test
    public void openedWithoutFrompageTheCodeFailsOnTheMissingExtra() {
        ActivityController<UpdateDataDsingActivity> c = Robolectric.buildActivity(UpdateDataDsingActivity.class);
        // Built with no intent extras, the activity is expected to throw NullPointerException from
        // create().
        assertThrows(NullPointerException.class, c::create);
    }
}
