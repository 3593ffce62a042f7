/*
 * Shows one of two settings panels, picked by the "frompage" intent extra: either the choice
 * between uploading over Wi-Fi only or also over cellular, or the app language choice. Before the
 * layout is inflated, it applies the locale saved under the "language" preference so that the
 * screen's strings resolve in that language. The network panel reads and writes the "wifi_only"
 * and "network_changed" boolean preferences through PreferenceData. Its two check icons are
 * toggled so that exactly one shows. The up arrow in the action bar closes the screen.
 */
package com.management.bestspace;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.management.bestspace.sm_objects.PreferenceData;

import java.util.Locale;

public class UpdateDataDsingActivity extends AppCompatActivity {

    //widgets
    private ImageView wifibtn, cellularbtn,turkishbtn,englishbtn;
    private RelativeLayout uploaddatausing,languagepart;
    private LinearLayout wifibtnrel, cellularbtnrel,englishbtnrel,turkishbtnrel;
    //global variable
    private String frompage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so that the inflated layout and the title strings already
        // use the saved locale; after inflation, the views would keep the old language.
        setLocale();
        setContentView(R.layout.activity_updatedatausing);
        initGlobalsFunc();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initGlobalsFunc() {

        //getting data from intent
        frompage = getIntent().getStringExtra("frompage");

        //initializing widgets
        uploaddatausing = findViewById(R.id.UploadDataUsing);
        languagepart = findViewById(R.id.applanguage);
        wifibtnrel = findViewById(R.id.UploadDatausing_wifi);
        cellularbtnrel = findViewById(R.id.relativeuploadDatausing_cellular);
        englishbtnrel = findViewById(R.id.relative_languageEn);
        turkishbtnrel = findViewById(R.id.relative_languagetur);
        wifibtn = findViewById(R.id.wifibutton);
        cellularbtn = findViewById(R.id.cellularbtn);
        englishbtn = findViewById(R.id.englishbtn);
        turkishbtn = findViewById(R.id.turkic_btn);

        //setting tool bar
        if (frompage.equals("fromuploadingdatausing")) {
            // Only the exact extra value "fromuploadingdatausing" shows the network panel; any
            // other value shows the language panel with its own title.
            uploaddatausing.setVisibility(View.VISIBLE);
            languagepart.setVisibility(View.GONE);
            getSupportActionBar().setTitle(R.string.uploaddatausing_title);
        }else {
            uploaddatausing.setVisibility(View.GONE);
            languagepart.setVisibility(View.VISIBLE);
            getSupportActionBar().setTitle(R.string.language);
        }
        // Shows the up arrow, which onOptionsItemSelected handles through android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //on wifi only option click listener
        wifibtnrel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves "network_changed" as it is; if it was never set, checkNetworkType forces
                // "wifi_only" to true on the next visit anyway, which agrees with this choice.
                wifibtn.setVisibility(View.VISIBLE);
                cellularbtn.setVisibility(View.GONE);
                PreferenceData.setBooleanPref("wifi_only", UpdateDataDsingActivity.this, true);
            }
        });

        //on cellular always option click listener
        cellularbtnrel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifibtn.setVisibility(View.GONE);
                cellularbtn.setVisibility(View.VISIBLE);
                // Setting "network_changed" is what makes checkNetworkType honour "wifi_only" =
                // false later, instead of resetting it to the Wi-Fi default.
                PreferenceData.setBooleanPref("network_changed", UpdateDataDsingActivity.this, true);
                PreferenceData.setBooleanPref("wifi_only", UpdateDataDsingActivity.this, false);
            }
        });



        //calling check wifi or cellular function
        checkNetworkType();


    }


    //check wifi or set cellular
    private void checkNetworkType(){
        // "network_changed" marks that cellular has been picked at least once. Until then, Wi-Fi
        // only is treated as the default and written back to "wifi_only", so readers of that
        // preference see true.
        if(PreferenceData.getBooleanPref("network_changed", UpdateDataDsingActivity.this)){

            if(PreferenceData.getBooleanPref("wifi_only", UpdateDataDsingActivity.this)){
                wifibtn.setVisibility(View.VISIBLE);
                cellularbtn.setVisibility(View.GONE);
            }else{
                wifibtn.setVisibility(View.GONE);
                cellularbtn.setVisibility(View.VISIBLE);
            }

        }else{
            PreferenceData.setBooleanPref("wifi_only", UpdateDataDsingActivity.this, true);
            wifibtn.setVisibility(View.VISIBLE);
            cellularbtn.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow behaves like the back button and then ends this activity.
                onBackPressed();
                finish();
                return true;

            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);

        }
    }

    // method to set locale
    private void setLocale() {
        try {

            // Builds a Locale from the stored language code; for example, a stored "en" gives new
            // Locale("en"). API 17 and above use setLocale, while older versions assign the public
            // locale field. Any exception is swallowed, so the activity keeps its current
            // configuration.
            String language = PreferenceData.getStringPref("language", this);
            Locale locale = new Locale(language);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                conf.setLocale(locale);
            } else {
                conf.locale = locale;
            }
            res.updateConfiguration(conf, dm);


        } catch (Exception e) {
        }


    }

}
