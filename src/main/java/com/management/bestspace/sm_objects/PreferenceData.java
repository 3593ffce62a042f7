/*
 * Wraps Android SharedPreferences with static helpers that read and write typed values in one
 * private settings file, under the key strings declared here. Each setter opens an editor, writes
 * one value and commits it synchronously. Each getter returns a fixed default when the key is
 * absent: false, 0, 0L or the empty string. getGlobalBooleanPref reads from another installed
 * package's preferences instead, and clearPreference empties the whole settings file.
 */
package com.management.bestspace.sm_objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class PreferenceData {
    /**
     * Name of the single preferences file every helper here uses except getGlobalBooleanPref.
     * Changing it makes every previously stored value unreachable.
     */
    public static final String PREFS_SETTINGS = "MegaSpaceSettings";
    /**
     * The string values, not the constant names, identify entries on disk. Renaming a constant
     * keeps saved data, while changing its string leaves old values orphaned and getters return
     * defaults.
     */
    public static final String KEY_IS_SHOW_MY_ACCOUNT = "ShowMyAccount";
    public static final String KEY_AMAZON_FOLDER = "amazon_folder";
    public static final String KEY_USERID = "userId";
    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_IS_SHOW_UNSUB = "showUnsub";
    public static final String KEY_IS_PIE_CHART_SHOWCASE_VIEWED = "show_case_viewed_pie_chart";
    public static final String KEY_PASSWORD = "password";

    public final static String KEY_ENDP = "endp";
    public final static String KEY_FLOW_NAME = "flowName";
    public final static String KEY_DEEPLINK_OBJECT = "deeplnkObject";
    public final static String KEY_CAMPAIGN_ID = "campaignId";
    public final static String KEY_ID_INSTALL = "idInstall";
    public final static String KEY_PACKAGE_ID = "packageId";
    public final static String KEY_SDKENDP = "sdkendp";
    public final static String KEY_USER_EMAIL = "userEmail";
    public final static String KEY_ADVERTISING_ID = "AdvertisingId";
    public final static String KEY_ADD_TO_INSTALLS = "addtoinstalls";
    public final static String KEY_BILLING_CHANNEL_ID = "BillingChannelId";
    public final static String KEY_PREMIUM_SDK = "isPremiumSDK";
    public final static String KEY_REFERRING_LINK = "referringLink";
    public final static String KEY_UNLOCKED_REFERRING_LINK = "unlockedReferringLink";

    public final static String KEY_IS_GOOGLE_WALLET_SUBSCIBED = "isGoogleWalletSubscribed";

    public final static String KEY_IS_OPEN_PAGE_FLOW = "OpenPageFlow";

    public final static String KEY_IS_NOT_LOGIN = "isLogin";
    public final static String KEY_SIGN_OUT = "sign_out";

    public final static String KEY_MOVE_IMAGES_AUTO = "move_images_auto";
    public final static String KEY_MOVE_VIDEOS_AUTO = "move_videos_auto";
    public final static String KEY_MOVE_AUDIOS_AUTO = "move_audios_auto";
    public final static String KEY_WIFI_ONLY = "wifi_only";
    public final static String KEY_NOTIFY = "notify";

    public final static String KEY_NEED_REFRESH = "need_refresh";
    public final static String KEY_IN_APP_PURCHASE = "inapppurchase";
    public final static String KEY_IS_API_CALL = "IsApiCall";

    public final static String KEY_IS_BACK = "isBack";

    public final static String KEY_PHONENB = "phonenumber";
    public final static String KEY_LANGUAGE = "language";
    public final static String KEY_SUBSCRIBE_PHONE_NUMBER = "subscribePhoneNumber";

    public final static String KEY_LOOKUP_RESULT = "lookup_result";

    public final static String KEY_LOOKUP_PARAMS = "LookupParams";

    public final static String KEY_PROGRESS_PERCENTAGE_IMAGES_AUTO = "progressPercentageImagesAuto";
    public final static String KEY_PROGRESS_PERCENTAGE_IMAGES_AUTO_LOCAL = "progressPercentageImagesAutoLocal";
    public final static String KEY_PROGRESS_PERCENTAGE_IMAGES_AUTO_SD = "progressPercentageImagesAutoSD";
    public final static String KEY_PROGRESS_PERCENTAGE_VIDEOS_AUTO = "progressPercentageVideosAuto";
    public final static String KEY_PROGRESS_PERCENTAGE_VIDEOS_AUTO_LOCAL = "progressPercentageVideosAutoLocal";
    public final static String KEY_PROGRESS_PERCENTAGE_VIDEOS_AUTO_SD = "progressPercentageVideosAutoSD";
    public final static String KEY_PROGRESS_PERCENTAGE_AUDIOS_AUTO = "progressPercentageAudiosAuto";
    public final static String KEY_PROGRESS_PERCENTAGE_AUDIOS_AUTO_LOCAL = "progressPercentageAudiosAutoLocal";
    public final static String KEY_PROGRESS_PERCENTAGE_AUDIOS_AUTO_SD = "progressPercentageAudiosAutoSD";
    public final static String KEY_PROGRESS_PERCENTAGE_APKS_AUTO = "progressPercentageApksAuto";
    public final static String KEY_SD_CARD_AVAILABLE = "sdcard_available";

    public final static String KEY_MAXIMUMAPKS = "maximumapks";
    public final static String KEY_MAXIMUMIMAGE = "maximumimages";
    public final static String KEY_MAXIMUMVIDEOS = "maximumvideos";
    public final static String KEY_MAXIMUMAUDIOS = "maximumaudios";


    public final static String KEY_NETWORK_CHANGED = "network_changed";

    public final static String KEY_IS_LOOKUP_CALL = "lookupcalls";

    public final static String KEY_FILE_OBSERVER = "fileObserver";

    public final static String KEY_UPLOADED_FILES_SIZE = "uploaded_files_size";
    public final static String KEY_PROGRESS_PERCENTAGE = "progressPercentage";

    /**
     * commit() writes to disk on the calling thread before returning; its boolean result is
     * ignored here, so a failed write goes unnoticed.
     */
    public static void setBooleanPref(String key, Context context,
                                      boolean data) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, data);
        editor.commit();
    }

    /**
     * Returns false both for a missing key and for a stored false.
     */
    public static boolean getBooleanPref(String key, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_SETTINGS,
                Context.MODE_PRIVATE);
        return pref.getBoolean(key, false);
    }

    /**
     * Writes to this app's own settings file, exactly as setBooleanPref does, not to another
     * package's preferences.
     */
    public static void setGlobalBooleanPref(String key, Context context,
                                            boolean data) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, data);
        editor.commit();
    }

    /**
     * Reads another installed package's preferences. packageName names that package, and file
     * serves as both the preferences file name and the key. Returns false if the package is not
     * found.
     */
    public static boolean getGlobalBooleanPref(String packageName, String file,
                                               Context context) {
        try {
            // MODE_PRIVATE is 0, so no context flags are requested from createPackageContext.
            Context c = context.createPackageContext(packageName,
                    Context.MODE_PRIVATE);
            return c.getSharedPreferences(file, Context.MODE_PRIVATE)
                    .getBoolean(file, false);
        } catch (PackageManager.NameNotFoundException e1) {
            // Only NameNotFoundException is caught; any other exception from reading the foreign
            // preferences propagates to the caller.
            e1.printStackTrace();
        }
        return false;

    }

    /**
     * Replaces any value of any type stored under the same key once committed.
     */
    public static void setIntPref(String key, Context context, int data) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putInt(key, data);
        editor.commit();
    }

    /**
     * A missing key and a stored 0 are indistinguishable. If the key holds a non-int value,
     * SharedPreferences throws ClassCastException.
     */
    public static int getIntPref(String key, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_SETTINGS,
                Context.MODE_PRIVATE);
        return pref.getInt(key, 0);
    }

    /**
     * Stores a long; reading the same key back with getIntPref would throw ClassCastException.
     */
    public static void setLongPref(String key, Context context, long data) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putLong(key, data);
        editor.commit();
    }

    /**
     * Returns 0L when the key is absent; for example, KEY_UPLOADED_FILES_SIZE reads 0 before
     * anything was saved under it.
     */
    public static long getLongPref(String key, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_SETTINGS,
                Context.MODE_PRIVATE);
        return pref.getLong(key, 0L);
    }

    /**
     * Passing null as data is equivalent to removing the key, so a later getStringPref returns the
     * empty string.
     */
    public static void setStringPref(String key, Context context, String data) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putString(key, data);
        editor.commit();
    }

    /**
     * The default is the empty string, not null, so callers see "" for a key that was never set or
     * was removed.
     */
    public static String getStringPref(String key, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_SETTINGS,
                Context.MODE_PRIVATE);
        return pref.getString(key, "");
    }

    /**
     * Removes every key in this settings file at once, including the upload folder, user and
     * flags. Other preference files and other packages are untouched.
     */
    public static void clearPreference(Context context) {

        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }

}
