/*
 * Toggles the ad container view with id layout_ad in the given context. The context is cast to
 * Activity, so passing any other Context throws ClassCastException. hideAds removes the container
 * from layout with GONE.
 */
package com.management.bestspace.utilities;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.management.bestspace.R;

public class AdMob {

    private static final String TAG = AdMob.class.getSimpleName();

    public static void showAds(Context context){
        RelativeLayout adLayout = (RelativeLayout) ((Activity) context).findViewById(R.id.layout_ad);
    }
    public static void hideAds(Context context){
        RelativeLayout adLayout = (RelativeLayout) ((Activity) context).findViewById(R.id.layout_ad);
        adLayout.setVisibility(View.GONE);
    }

}
