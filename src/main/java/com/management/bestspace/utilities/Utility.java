package com.management.bestspace.utilities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import com.management.bestspace.R;
import com.management.bestspace.sm_objects.Global;
import com.management.bestspace.sm_objects.MediaFile;
import com.management.bestspace.sm_objects.PreferenceData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shared static helpers: the storage scans and their per-type lists, text formatting, stored
 * account and purchase state, connectivity, deleting from disk and the media store, dialogs and
 * field checks.
 */
public class Utility {

    /**
     * Files found by scanForFilesAndDirectories on the device storage and by
     * scanForFilesAndDirectoriesSdcard on the SD card. Callers clear them before a scan.
     */
    public static ArrayList<MediaFile> fileItems = new ArrayList<>();
    public static ArrayList<MediaFile> fileItemsSdcard = new ArrayList<>();

    /**
     * Whether the premium account is active. Read only here: a successful purchase sets it
     * (PremiumActivity) and MainActivity restores it at start.
     */
    public static boolean isActiveUser;

    /** The manifest's android:versionCode; the Maven build makes no BuildConfig. */
    private static final int VERSION_CODE = 1;
    private static final String BUILD_TYPE = "release";

    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov", "m4v");
    private static final List<String> AUDIOS = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac", "amr", "mid", "opus");
    private static final List<String> DOCUMENTS = Arrays.asList(MediaFile.PDF, MediaFile.DOC, MediaFile.PPT,
            MediaFile.XLS, MediaFile.DOCX, MediaFile.PPTX, MediaFile.XLSX);

    // ---- storage scans: media type 0 image, 1 video, 2 audio, 3 document ----

    public static void scanForFilesAndDirectories(File root, Context context) {
        scan(root, fileItems);
    }

    /**
     * Fills fileItemsSdcard and returns it.
     */
    public static ArrayList<MediaFile> scanForFilesAndDirectoriesSdcard(File root, Context context) {
        scan(root, fileItemsSdcard);
        return fileItemsSdcard;
    }

    /**
     * Adds one MediaFile per media or document file under dir, hidden entries skipped. Its date is
     * the last-modified time in epoch seconds, as the lists parse it.
     */
    private static void scan(File dir, ArrayList<MediaFile> into) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.getName().startsWith(".")) continue;
            if (file.isDirectory()) {
                scan(file, into);
                continue;
            }
            int dot = file.getName().lastIndexOf('.');
            String extension = file.getName().substring(dot + 1).toLowerCase(Locale.US);
            int type = dot < 0 ? -1 : IMAGES.contains(extension) ? 0 : VIDEOS.contains(extension) ? 1
                    : AUDIOS.contains(extension) ? 2 : DOCUMENTS.contains(extension) ? 3 : -1;
            if (type < 0) continue;
            String[] size = MediaFile.getCalculatedSize(file.length());
            MediaFile mediaFile = new MediaFile(file.getName(), file.getAbsolutePath(), type, Double.parseDouble(size[0]),
                    size[1], "", String.valueOf(file.lastModified() / 1000), file.length());
            mediaFile.setExtension(extension);
            into.add(mediaFile);
        }
    }

    /**
     * The scanned fileItems of one type, in a new list holding the same objects.
     */
    public static ArrayList<MediaFile> getMediaFiles(int mediaType) {
        return getMediaFilesSdcard(mediaType, fileItems);
    }

    public static ArrayList<MediaFile> getMediaFilesSdcard(int mediaType, ArrayList<MediaFile> files) {
        ArrayList<MediaFile> list = new ArrayList<>();
        for (MediaFile mediaFile : files) {
            if (mediaFile.getMediaType() == mediaType) list.add(mediaFile);
        }
        return list;
    }

    public static long getMediaSize(int mediaType, Context context) {
        return MediaFile.getTotalFileSizeWithType(fileItems, mediaType);
    }

    public static long getMediaSizeSdcard(int mediaType, Context context, ArrayList<MediaFile> files) {
        return MediaFile.getTotalFileSizeWithType(files, mediaType);
    }

    /**
     * Roots of the storage volumes other than the primary one (SD card, USB), found through the
     * app's media directory on each volume.
     */
    public static String[] getExternalStorageDirectories(Context context) {
        ArrayList<String> roots = new ArrayList<>();
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        for (File dir : context.getExternalMediaDirs()) {
            if (dir == null) continue;
            String path = dir.getAbsolutePath();
            int android = path.indexOf("/Android/");
            String root = android > 0 ? path.substring(0, android) : path;
            if (!root.equals(primary) && !roots.contains(root)) roots.add(root);
        }
        return roots.toArray(new String[0]);
    }

    public static boolean arePermissionsGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    // ---- deleting ----

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    public static void removeImagesFromMediaScanner(Context context, String path) {
        context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.DATA + "=?", new String[]{path});
    }

    public static void removeVideoFromMediaScanner(Context context, String path) {
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + "=?", new String[]{path});
    }

    public static void removeAudioFromMediaScanner(Context context, String path) {
        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.DATA + "=?", new String[]{path});
    }

    /**
     * Has the media scanner index the files restored into the app's folders, so the gallery
     * shows them.
     */
    public static void GalleryRefresh(Context context) {
        ArrayList<MediaFile> restored = new ArrayList<>();
        for (String folder : new String[]{Global.DOWNLOAD_IMAGE_PATH, Global.DOWNLOAD_VIDEO_PATH,
                Global.DOWNLOAD_AUDIO_PATH, Global.DOWNLOAD_DOCUMENT_PATH}) {
            scan(new File(Global.ROOT + folder), restored);
        }
        String[] paths = new String[restored.size()];
        for (int i = 0; i < paths.length; i++) paths[i] = restored.get(i).getPath();
        MediaScannerConnection.scanFile(context, paths, null, null);
    }

    // ---- text ----

    /** Day-granular: two times of the same day give the same text. */
    public static String getDate(long millis) {
        return new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(new Date(millis));
    }

    public static String getDatewithday(long millis) {
        return new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault()).format(new Date(millis));
    }

    /** "0 B" for 0, so an empty selection reads as R.string.blank_size. */
    public static String getFileSize(long bytes, Context context) {
        return Formatter.formatFileSize(context, bytes);
    }

    public static String getFileNameFromURL(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /** "clip.mp4" gives "clip", the name a video's thumbnail takes; a name with no dot is kept whole. */
    public static String getNameWithoutExtension(String name) {
        return name.lastIndexOf('.') >= 0 ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    public static String BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }

    // ---- stored account state ----

    public static String getPhoneNumber(Context context) {
        return PreferenceData.getStringPref(PreferenceData.KEY_PHONENB, context);
    }

    public static void savePhoneNumber(Context context, String phone) {
        PreferenceData.setStringPref(PreferenceData.KEY_PHONENB, context, phone);
    }

    public static String getPassword(Context context) {
        return PreferenceData.getStringPref(PreferenceData.KEY_PASSWORD, context);
    }

    public static void savePassword(Context context, String password) {
        PreferenceData.setStringPref(PreferenceData.KEY_PASSWORD, context, password);
    }

    public static int getUserId(Context context) {
        return PreferenceData.getIntPref(PreferenceData.KEY_USERID, context);
    }

    public static void saveUserId(Context context, int userId) {
        PreferenceData.setIntPref(PreferenceData.KEY_USERID, context, userId);
    }

    public static String getSubscribePhoneNumber(Context context) {
        return PreferenceData.getStringPref(PreferenceData.KEY_SUBSCRIBE_PHONE_NUMBER, context);
    }

    // ---- purchase state, saved by a successful purchase ----

    public static boolean isUserPremium(Context context) {
        return PreferenceData.getBooleanPref(PreferenceData.KEY_IN_APP_PURCHASE, context);
    }

    public static boolean getPremimSDK(Context context) {
        return PreferenceData.getBooleanPref(PreferenceData.KEY_PREMIUM_SDK, context);
    }

    public static boolean isMobSDKPremium(Context context) {
        return PreferenceData.getBooleanPref(PreferenceData.KEY_PREMIUM_SDK, context);
    }

    public static boolean isGoogleWalletSubscribed(Context context) {
        return PreferenceData.getBooleanPref(PreferenceData.KEY_IS_GOOGLE_WALLET_SUBSCIBED, context);
    }

    /** True when no campaign brought the install. */
    public static boolean isOrganic(Context context) {
        return PreferenceData.getStringPref(PreferenceData.KEY_CAMPAIGN_ID, context).equals("");
    }

    public static boolean isOpenPageFlow(Context context) {
        return PreferenceData.getBooleanPref(PreferenceData.KEY_IS_OPEN_PAGE_FLOW, context);
    }

    public static boolean isShowUnsub(Context context) {
        return PreferenceData.getBooleanPref(PreferenceData.KEY_IS_SHOW_UNSUB, context);
    }

    public static boolean isShowMyAccount(Context context) {
        return PreferenceData.getBooleanPref(PreferenceData.KEY_IS_SHOW_MY_ACCOUNT, context);
    }

    /** Opens the billing back-end's page (pref endp) in a browser. */
    public static void OpenInExternalBrowser(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getEndp(context)))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    // ---- billing back-end request ----

    public static String getEndp(Context context) {
        return PreferenceData.getStringPref(PreferenceData.KEY_ENDP, context);
    }

    public static String getBillingChannelId(Context context) {
        return PreferenceData.getStringPref(PreferenceData.KEY_BILLING_CHANNEL_ID, context);
    }

    public static String getFlowName(Context context) {
        return PreferenceData.getStringPref(PreferenceData.KEY_FLOW_NAME, context);
    }

    public static String getDeviceID(Context context) {
        return PreferenceData.getStringPref(PreferenceData.KEY_DEVICE_ID, context);
    }

    public static String getAdvertisingID(Context context) {
        return PreferenceData.getStringPref(PreferenceData.KEY_ADVERTISING_ID, context);
    }

    public static String getDeeplinkObject(Context context) {
        return PreferenceData.getStringPref(PreferenceData.KEY_DEEPLINK_OBJECT, context);
    }

    public static String getReferringLink(Context context) {
        return PreferenceData.getStringPref(PreferenceData.KEY_REFERRING_LINK, context);
    }

    public static String getUnlockedReferringLink(Context context) {
        return PreferenceData.getStringPref(PreferenceData.KEY_UNLOCKED_REFERRING_LINK, context);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getAppVersionCode() {
        return VERSION_CODE;
    }

    public static String getTypeOfBuild() {
        return BUILD_TYPE;
    }

    // ---- connectivity ----

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Whether a transfer may start now: online, and on Wi-Fi when the user chose Wi-Fi only (the
     * default until the choice was changed, as Settings shows it). When not, it tells the user why.
     */
    public static boolean checkNetworkConnectivity(Context context, String operationLabel) {
        String reason = null;
        if (!isOnline(context)) {
            reason = context.getString(R.string.no_internet_connection);
        } else if ((PreferenceData.getBooleanPref(PreferenceData.KEY_WIFI_ONLY, context)
                || !PreferenceData.getBooleanPref(PreferenceData.KEY_NETWORK_CHANGED, context))
                && ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo().getType() != ConnectivityManager.TYPE_WIFI) {
            reason = context.getString(R.string.uploaddatausing_title) + " " + context.getString(R.string.wifi);
        }
        if (reason == null) return true;
        Toast.makeText(context, operationLabel + ": " + reason, Toast.LENGTH_LONG).show();
        return false;
    }

    // ---- dialogs ----

    public static void alert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public static Dialog createDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.please_wait));
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void removeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    // ---- field checks: on failure the error is set on the field ----

    public static boolean isValidMobileNumberWithBlank(EditText field, String text, Context context) {
        String number = text.trim();
        if (number.length() == 0) {
            field.setError(context.getString(R.string.hint_phone_number));
            return false;
        }
        if (number.length() <= 5 || !Patterns.PHONE.matcher(number).matches()) {
            field.setError(context.getString(R.string.phone_number_invalid));
            return false;
        }
        return true;
    }

    /**
     * The field's hint names what is missing. Every caller passes flag as false.
     */
    public static boolean notEditTextBlank(EditText field, boolean flag, Context context) {
        if (!TextUtils.isEmpty(field.getText().toString().trim())) return true;
        field.setError(field.getHint() != null ? field.getHint() : context.getString(R.string.hint_password));
        return false;
    }
}
