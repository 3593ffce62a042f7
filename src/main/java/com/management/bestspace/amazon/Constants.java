package com.management.bestspace.amazon;

import android.content.Context;

import com.management.bestspace.sm_objects.PreferenceData;

public class Constants {

    public static final String AMAZON_SERVER_PATH = "https://s3.amazonaws.com/" + Constants.BUCKET_NAME + "/";

    public static final String BUCKET_NAME = "spacemanager";

    public static String getAmazonFolder(Context context) {
        String folderName = PreferenceData.getStringPref("amazon_folder", context);

        return folderName;

    }
}
