package com.management.bestspace;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.management.bestspace.interfaces.Refreshpage;
import com.management.bestspace.sm_fragments.CloudStorageFragment;
import com.management.bestspace.sm_fragments.LocalStorageFragment;
import com.management.bestspace.sm_fragments.SdcardStorageFragment;
import com.management.bestspace.sm_objects.PreferenceData;
import com.management.bestspace.utilities.Utility;

import java.util.Locale;

/**
 * The launcher: the phone, SD-card and cloud storage tabs, and the way into the settings. The
 * extra DATA_TYPE = 1 (sent by the progress notifications) opens the cloud tab.
 */
public class MainActivity extends AppCompatActivity {

    /** Set by LocalStorageFragment around its silent sign-in call. */
    public static boolean isApiCall, isApiCallRunning;

    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a premium account stays active across starts (PremiumActivity saves the purchase)
        Utility.isActiveUser = Utility.isUserPremium(this);
        // the saved language, as the other screens apply it (Settings restarts this screen on a change)
        String lang = PreferenceData.getStringPref("language", this);
        if (lang.length() > 0) {
            Configuration conf = getResources().getConfiguration();
            conf.setLocale(new Locale(lang));
            getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
        }
        setContentView(R.layout.activity_main);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            final int[] titles = {R.string.Mediafilemanager_Name, R.string.Mediafilemanager_sdcardstprage,
                    R.string.Mediafilemanager_cloudstprage};

            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new LocalStorageFragment()
                        : position == 1 ? new SdcardStorageFragment() : new CloudStorageFragment();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(mViewPager);
        openCloudTab(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openCloudTab(intent);
    }

    private void openCloudTab(Intent intent) {
        if (intent.getIntExtra("DATA_TYPE", 0) == 1) {
            mViewPager.setCurrentItem(2);
        }
    }

    /** Back from an upload, delete, restore or sign-in, the tabs reload what they show. */
    @Override
    protected void onResume() {
        super.onResume();
        if (PreferenceData.getBooleanPref(PreferenceData.KEY_NEED_REFRESH, this)) {
            PreferenceData.setBooleanPref(PreferenceData.KEY_NEED_REFRESH, this, false);
            // the cloud tab fetches again, whether it is shown, beside the shown tab or opened later
            CloudStorageFragment.imagesArrayCloud = CloudStorageFragment.videosArrayCloud = CloudStorageFragment.audiosArrayCloud = null;
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof Refreshpage && fragment.getView() != null) {
                    ((Refreshpage) fragment).refreshpage();
                }
            }
        }
    }

    /** LocalStorageFragment asks for the storage permissions through this activity. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsNewSMActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
