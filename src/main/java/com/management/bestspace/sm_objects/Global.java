/*
 * Holds process-wide constants and flags: storage roots, server endpoint URLs, folder names,
 * locale codes, and integer codes for actions, media kinds and storage kinds. The final values are
 * computed once when the class loads, and the non-final booleans act as mutable state shared by
 * any code that reads or writes them.
 */
package com.management.bestspace.sm_objects;

import android.os.Environment;

public class Global {

    /**
     * ROOT and SDCARD_PATH hold the same value, the absolute path of the primary external storage
     * directory, read once at class load.
     */
    public static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath().toString();
    public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath().toString();

    /**
     * Decimal terabytes: 2 × 10^12 bytes, not 2^41.
     */
    public static final long  TWO_TB_IN_BYTES = 2000000000000L;
    /**
     * The setting bestspace.api.url (a Java system property) points the app at another server.
     */
    public static final String SERVER_PATH = System.getProperty("bestspace.api.url", "https://api.service.example/spacemanager/Apis/");

    public static final String version = "2";
    /**
     * Each endpoint is concatenated from SERVER_PATH at class load, so the bestspace.api.url
     * property must be set before Global is first used; later changes have no effect. Most end
     * with '&' so callers can append key=value pairs directly.
     */
    public final static String SIGNIN_SIGNUP_API = SERVER_PATH + "Login?apisource=0&packageId=com.management.bestspace&platformId=1&";
    public final static String PHONE_VERIFICATION = SERVER_PATH + "InAppPhoneNumberVerification?apisource=0&packageId=com.management.bestspace&platformId=1&";
    public final static String CHECKUSER = SERVER_PATH + "checkuser?apisource=0&packageId=com.management.bestspace&platformId=1&";
    public final static String RESTORE_PIN_CODE = SERVER_PATH + "restorepincode?apisource=0&packageId=com.management.bestspace&platformId=1&";
    public final static String UPDATE_SIGNIN_API = SERVER_PATH + "UpdateSignin?apisource=0&packageId=com.management.bestspace&platformId=1&";
    /**
     * Unlike the others, this one ends without '&', so appended parameters need their own
     * separator.
     */
    public final static String UPDATE_PASSWORD = SERVER_PATH + "UpdatePassword?apisource=0&packageid=com.management.bestspace&platformId=1";
    public final static String GET_S3_FILES_API = SERVER_PATH + "gets3files?apisource=0&packageId=com.management.bestspace&platformId=1&";



    public static final String FROM_INTENT = "Coming from";
    public static final String FROM_CHOOSELANGAUGE = "LANGAUGE";
    public static final String FROM_UPLOADDATAUSING = "fromuploadingdatausing";

    /**
     * FROM_SPLASH and FROM_RECURSIVE_FILE share the value 1, so a receiver cannot tell them apart
     * by value alone.
     */
    public static final int FROM_SPLASH = 1;
    public static final int FROM_OPTIONS_DIALOG = 0;
    public static final int FROM_SETTINGS = 2;
    public static final int FROM_RECURSIVE_FILE = 1;
    public static final int FROM_TAB_SWIPE = 3;

    /**
     * Each download folder is a subfolder of KEY_PATH and begins with '/', so joining it to ROOT
     * gives an absolute path.
     */
    public static final String KEY_PATH = "/Mega Space/";
    public static final String DOWNLOAD_VIDEO_PATH = "/Mega Space/SM Videos";
    public static final String DOWNLOAD_AUDIO_PATH = "/Mega Space/SM Audios";
    public static final String DOWNLOAD_IMAGE_PATH = "/Mega Space/SM Images";
    public static final String DOWNLOAD_THUMBNAIL_PATH = "/Mega Space/SM Temp Thumbnail";
    public static final String DOWNLOAD_DOCUMENT_PATH = "/Mega Space/SM Documents";


    /**
     * Two-letter ISO 639-1 language codes.
     */
    public static final String LOCALE_FRENCH = "fr";
    public static final String LOCALE_NOWEGIAN = "no";
    public static final String LOCALE_DANISH = "da";
    public static final String LOCALE_SWEDISH = "sv";
    public static final String LOCALE_PORTUGUESE = "pt";

    public static final String LOCALE_RUSSIAN = "ru";
    public static final String LOCALE_ITALIAN = "it";

    public static final String LOCALE_GREEK = "el";
    public static final String LOCALE_IRISH = "ga";
    public static final String LOCALE_DUTCH = "nl";
    public static final String LOCALE_SPANISH = "es";
    public static final String LOCALE_ARABIC= "ar";
    public static final String LOCALE_ENGLISH= "en";



    public static final int MOVE_TO_CLOUD = 0;
    public static final int COPY_TO_CLOUD = 1;
    public static final int DELETE_FROM_STORAGE = 2;
    public static final int RESTORE_FROM_CLOUD = 3;

    /**
     * Media kinds run from 0 to 6 with OTHER at 10; ALL_TYPE starts a separate storage-kind set at
     * 0 that overlaps IMAGE, so which set a value belongs to depends on where it is used.
     */
    public static final int IMAGE = 0;
    public static final int VIDEO = 1;
    public static final int AUDIO = 2;
    public static final int DOCUMENT = 3;
    public static final int THUMBNAIL = 4;
    public static final int DCIM = 5;
    public static final int ALL = 6;
    public static final int OTHER = 10;
    public static final int ALL_TYPE = 0;
    public static final int INTERNAL_STORAGE_TYPE = 1;
    public static final int SDCARD_TYPE = 2;



    /**
     * Kept as strings, so they must be compared with equals rather than ==.
     */
    public static final String STATUS_LOGIN = "0";
    public static final String STATUS_SIGNUP = "1";


    /**
     * These flags are plain static fields, neither final nor volatile, so their values last for
     * the life of the process and are not guaranteed visible across threads without outside
     * synchronization.
     */
    public static boolean IS_FROM_CLOUDSTORAGE = false;
    public static boolean IS_FROM_SDCARDSTORAGE = false;
    public static boolean IS_OREDER_BYDATE = true;
    public static boolean isWaiting = false;

    public static boolean IS_EDITING_ENABLED = false;
    public static boolean IS_CLOUD_IMAGE_EDITING = false;
    public static boolean IS_CLOUD_VIDEO_EDITING = false;
    public static boolean IS_CLOUD_AUDIO_EDITING = false;

    public static final String IS_FROMCLOUDFRAGMENT = "fromcloudfrag";


    public static boolean IS_DOWNLOAD_DELETE_UPLOAD = false;
    public static boolean IS_DELETED_LOCAL = false;
}
