package com.management.bestspace.amazon;

import android.content.Context;

import com.management.bestspace.sm_objects.PreferenceData;

public class Constants {

    /**
     * The setting bestspace.s3.endpoint (a Java system property, e.g. http://127.0.0.1:9000) points the app at
     * another S3 in path style; without it the app uses Amazon S3.
     */
    public static final String S3_ENDPOINT = System.getProperty("bestspace.s3.endpoint");

    public static final String AMAZON_SERVER_PATH = (S3_ENDPOINT == null ? "https://s3.amazonaws.com" : S3_ENDPOINT) + "/" + Constants.BUCKET_NAME + "/";

    public static final String BUCKET_NAME = "spacemanager";

    public static String getAmazonFolder(Context context) {
        return PreferenceData.getStringPref("amazon_folder", context);

    }
}
