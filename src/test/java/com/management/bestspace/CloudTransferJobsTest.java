/*
 * Drives the media manager end to end against the stub web API and S3 servers. Each test writes
 * files on the emulated external storage or straight into the S3 stub's bucket directory, opens
 * MainActivity and the MediaFileManagerActivity it starts, selects rows by clicking their
 * thumbnails, picks a menu action and then polls until the background job stops running. Results
 * are checked on disk, in the S3 stub's object files, in DatabaseFunctionsSM, in the fragments'
 * static lists and in the posted notifications. setUp gives every test a newly signed-up account
 * whose userId is its S3 folder, and clears static lists and notification builders that would
 * otherwise carry over from an earlier test.
 */
package com.management.bestspace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.management.bestspace.amazon.Constants;
import com.management.bestspace.amazon.services.DownloadFiles;
import com.management.bestspace.amazon.services.UploadFiles;
import com.management.bestspace.database.DatabaseFunctionsSM;
import com.management.bestspace.sm_fragments.CloudStorageFragment;
import com.management.bestspace.sm_fragments.ImagesFragment;
import com.management.bestspace.sm_fragments.LocalStorageFragment;
import com.management.bestspace.sm_fragments.VideosFragment;
import com.management.bestspace.sm_objects.Global;
import com.management.bestspace.sm_objects.MediaFile;
import com.management.bestspace.sm_objects.PreferenceData;
import com.management.bestspace.sm_objects.Uploadobj;
import com.management.bestspace.stubs.CognitoStandIn;
import com.management.bestspace.stubs.S3Server;
import com.management.bestspace.stubs.StubServers;
import com.management.bestspace.utilities.JSONParser2;
import com.management.bestspace.utilities.Utility;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Moving, copying, restoring and deleting between the device and the cloud (J16, J17, J19, J20) through the media
 * manager, against the S3 and web API stand-ins, with their notifications (J30). The unpaid user's upgrade dialog is
 * PremiumJobsTest's; here test code has bought premium.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTransferJobsTest {
    /**
     * Robolectric's application, used as the Context for preferences, string lookups and the
     * notification manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's emulated external storage root; write() puts local media under it, e.g.
     * DCIM/j16a.jpg.
     */
    private final File ext = Environment.getExternalStorageDirectory();
    /**
     * Static so it keeps counting across test instances: setUp pre-increments it before signing
     * up, so each test registers a value no earlier test in this JVM used and gets its own
     * account.
     */
    private static int phone = 1016000;
    /**
     * userId of this test's account, saved as amazon_folder and used as the first part of every S3
     * key the tests read or write.
     */
    private String folder;
    private ActivityController<MainActivity> main; // the main screen the last media manager was opened from

    @Before
    public void setUp() throws Exception {
        // The stub servers must be up before the signup request below and before any tab fetches
        // the cloud list.
        StubServers.start();
        CognitoStandIn.signIn(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Nulling the tabs' static lists lets each test's waitFor(... != null) see only its own
        // scan or fetch finishing.
        LocalStorageFragment.arrayImages = LocalStorageFragment.arrayVideos = LocalStorageFragment.arrayAudios = null;
        CloudStorageFragment.imagesArrayCloud = CloudStorageFragment.videosArrayCloud = CloudStorageFragment.audiosArrayCloud = null;
        Uploadobj.mBuilder = MediaFileManagerActivity.mBuilder = null; // no notification yet, as in a fresh process
        // Signs up through the stub web API with a fresh value from phone; the returned userId
        // names an S3 folder no other test wrote to, so cloud lists show only what this test put
        // there.
        folder = new JSONParser2(app).getJSONFromUrl(Global.SIGNIN_SIGNUP_API + "type=signup&email=" + ++phone
                + "&passcode=pw&status=1&version=2", 1, null).getString("userId");
        PreferenceData.setStringPref("amazon_folder", app, folder);
        PreferenceData.setBooleanPref(PreferenceData.KEY_NETWORK_CHANGED, app, true); // Wi-Fi or mobile data
        // Buys premium so the cloud actions run instead of the upgrade dialog; unpay clears
        // Utility.isActiveUser afterwards.
        PaidUser.buy();
    }

    @After
    public void unpay() {
        // isActiveUser is static and outlives this test instance, so it is reset for whichever
        // test runs next.
        Utility.isActiveUser = false;
    }

    /**
     * Moves three images and one video; j16old.jpg exists both locally (5000 bytes) and in the
     * cloud (1000 bytes), and the asserts expect that pair left as it was while the other files go
     * to S3 and leave the device.
     */
    @Test
    public void j16MoveSendsImagesAndVideoToTheCloudAndOffTheDevice() throws Exception {
        Files.write(s3(folder + "/Images/j16old.jpg"), new byte[1000]);
        // Opens the cloud tab first, so its list has been fetched, with j16old.jpg in it, before
        // the move runs.
        cloudTab();
        File a = write("DCIM/j16a.jpg", 3000), b = write("DCIM/j16b.png", 4000), c = write("Movies/j16 c.mp4", 5000);
        File sameName = write("DCIM/j16old.jpg", 5000); // a name the cloud already holds
        MediaFileManagerActivity media = localManager();
        select(media, ImagesFragment.filesAdapter, "j16a.jpg", "j16b.png", "j16old.jpg");
        select(media, VideosFragment.filesAdapter, "j16 c.mp4");
        uploadSheet(media, R.id.movetocloud_relativ);

        assertFalse(a.exists() || b.exists() || c.exists());
        assertEquals(5000, sameName.length());
        assertEquals(1000, Files.size(s3(folder + "/Images/j16old.jpg")));
        assertEquals(3000, Files.size(s3(folder + "/Images/j16a.jpg")));
        // A space in the file name appears as '+' in the S3 key, so 'j16 c.mp4' is stored as
        // Videos/j16+c.mp4, while the database keeps the name with its space.
        assertEquals(5000, Files.size(s3(folder + "/Videos/j16+c.mp4")));
        assertTrue(DatabaseFunctionsSM.isFileAlreadySaved("j16 c.mp4"));
        // J30: the progress updates retitled it; the end replaces the bar by the result
        assertNotification(Uploadobj.NOTIFICATION_ID, R.string.uploading_files, R.string.backup_successfully);

        // back on the main screen, the cloud tab opened next lists them from gets3files
        main.pause().resume();
        cloudTab();
        // names() sorts, so the expected lists are written in sorted order regardless of the order
        // the fetch filled them.
        assertEquals(Arrays.asList("j16a.jpg", "j16b.png", "j16old.jpg"), names(CloudStorageFragment.imagesArrayCloud));
        assertEquals(Arrays.asList("j16 c.mp4"), names(CloudStorageFragment.videosArrayCloud));
        // The video's thumbnail sits under Thumbnails/ with the extension replaced by .jpg; the
        // URL the cloud list gives for it must serve exactly those bytes.
        assertArrayEquals(Files.readAllBytes(s3(folder + "/Thumbnails/j16+c.jpg")),
                new URL(CloudStorageFragment.videosArrayCloud.get(0).getThumbnail()).openStream().readAllBytes());
    }

    /**
     * With the bucket directory moved away the upload fails, and the move must neither delete the
     * local file nor record it in the database.
     */
    @Test
    public void j16AFailedMoveKeepsTheLocalFiles() throws Exception {
        File a = write("DCIM/j16d.jpg", 3000);
        MediaFileManagerActivity media = localManager();
        select(media, ImagesFragment.filesAdapter, "j16d.jpg");
        whileTheBucketIsGone(() -> uploadSheet(media, R.id.movetocloud_relativ));
        assertTrue(a.exists());
        assertFalse(DatabaseFunctionsSM.isFileAlreadySaved("j16d.jpg"));
        assertEquals(app.getString(R.string.backup_failed), text(Uploadobj.NOTIFICATION_ID, Notification.EXTRA_TEXT));
    }

    /**
     * Copies one image three times: first refused by the Wi-Fi-only setting, then allowed, then
     * refused as already uploaded.
     */
    @Test
    public void j17CopyKeepsTheFilesAndShowsTheirCloudBadgeButNotOverMobileDataWhenWifiOnly() throws Exception {
        File a = write("DCIM/j17 a.jpg", 2000);
        Files.write(s3(folder + "/Images/j17old.jpg"), new byte[1000]);
        MediaFileManagerActivity media = localManager();
        ((ViewPager) main.get().findViewById(R.id.viewpager)).setCurrentItem(1); // the cloud tab beside it
        // Waits for the fetch that switching to the cloud tab starts to fill its list.
        waitFor(() -> CloudStorageFragment.imagesArrayCloud != null);
        select(media, ImagesFragment.filesAdapter, "j17 a.jpg");

        // Wi-Fi only chosen, and the device is on mobile data
        PreferenceData.setBooleanPref(PreferenceData.KEY_WIFI_ONLY, app, true);
        uploadSheet(media, R.id.copytocloud_relativ);
        // The refusal toast joins the action name, a colon, the data-use title and the Wi-Fi
        // label.
        assertEquals(app.getString(R.string.copy_to_cloud_storage) + ": " + app.getString(R.string.uploaddatausing_title)
                + " " + app.getString(R.string.wifi), ShadowToast.getTextOfLatestToast());
        // Nothing reached S3 on the refused attempt.
        assertFalse(Files.exists(s3(folder + "/Images/j17+a.jpg")));

        PreferenceData.setBooleanPref(PreferenceData.KEY_WIFI_ONLY, app, false);
        uploadSheet(media, R.id.copytocloud_relativ);
        assertTrue(a.exists());
        assertEquals(2000, Files.size(s3(folder + "/Images/j17+a.jpg")));
        // Binds the row fresh from the adapter to see the cloud badge the copy turned on.
        assertEquals(View.VISIBLE, row(media, ImagesFragment.filesAdapter, "j17 a.jpg").findViewById(R.id.image_cloud).getVisibility());
        // Selecting the copied file again and copying once more must only produce the
        // already-uploaded toast.
        select(media, ImagesFragment.filesAdapter, "j17 a.jpg");
        uploadSheet(media, R.id.copytocloud_relativ);
        assertEquals(app.getString(R.string.files_already_uploaded), ShadowToast.getTextOfLatestToast());
        main.pause().resume();
        waitFor(() -> CloudStorageFragment.imagesArrayCloud != null);
        // A space sorts before 'o', so 'j17 a.jpg' comes first in names() order.
        assertEquals(Arrays.asList("j17 a.jpg", "j17old.jpg"), names(CloudStorageFragment.imagesArrayCloud));
    }

    /**
     * Restores one image and one video: the first run fails with the bucket gone and says so in
     * the notification; the second run, with both selected, writes them into the download folders.
     */
    @Test
    public void j19RestoreBringsCloudFilesBackAndRunsAgainAfterAFailure() throws Exception {
        byte[] bytes = {1, 2, 3};
        Files.write(s3(folder + "/Images/j19a.jpg"), bytes);
        Files.write(s3(folder + "/Videos/j19b.mp4"), new byte[5]);
        MediaFileManagerActivity media = cloudManager();

        select(media, ImagesFragment.filesAdapter, "j19a.jpg");
        whileTheBucketIsGone(() -> restore(media));
        assertEquals(app.getString(R.string.restore_failed), text(DownloadFiles.NOTIFICATION_ID, Notification.EXTRA_TEXT));

        // Both files are selected for the second run, the image again after the failed one.
        select(media, ImagesFragment.filesAdapter, "j19a.jpg");
        select(media, VideosFragment.filesAdapter, "j19b.mp4");
        restore(media);
        // The image must come back byte for byte, {1, 2, 3}, under Global.ROOT plus the image
        // download path; the 5-byte video under the video download path.
        assertArrayEquals(bytes, Files.readAllBytes(new File(Global.ROOT + Global.DOWNLOAD_IMAGE_PATH, "j19a.jpg").toPath()));
        assertEquals(5, new File(Global.ROOT + Global.DOWNLOAD_VIDEO_PATH, "j19b.mp4").length());
        assertNotification(DownloadFiles.NOTIFICATION_ID, R.string.restoring_media, R.string.restore_sucessfuly);

        // J30: a tap on the notification opens the app on its cloud tab
        shadowOf(app).clearNextStartedActivities();
        notification(DownloadFiles.NOTIFICATION_ID).contentIntent.send();
        // Lets any work the send posted to the main looper run before the started-activity queue
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // DATA_TYPE 1 is the same extra cloudTab uses to open MainActivity on its cloud tab.
        assertEquals(1, opened.getIntExtra("DATA_TYPE", 0));
    }

    /**
     * Deletes one image, one video with a thumbnail and one video whose name has no extension; the
     * asserts expect both thumbnails gone as well, j20raw's at Thumbnails/j20raw.jpg, while
     * j20keep.jpg stays.
     */
    @Test
    public void j20DeleteRemovesSelectedCloudFilesAndTheVideosThumbnail() throws Exception {
        for (String key : new String[]{"/Images/j20a.jpg", "/Images/j20keep.jpg", "/Videos/j20b.mp4", "/Thumbnails/j20b.jpg",
                "/Videos/j20raw", "/Thumbnails/j20raw.jpg"}) {
            Files.write(s3(folder + key), new byte[4]);
        }
        MediaFileManagerActivity media = cloudManager();
        select(media, ImagesFragment.filesAdapter, "j20a.jpg");
        select(media, VideosFragment.filesAdapter, "j20b.mp4");
        select(media, VideosFragment.filesAdapter, "j20raw"); // a video named without an extension
        // Delete asks for confirmation, and the positive button confirms it.
        shadowOf(media).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Completion is detected by the success toast, not by a running flag.
        waitFor(() -> app.getString(R.string.delete_successful).equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(Files.exists(s3(folder + "/Images/j20a.jpg")) || Files.exists(s3(folder + "/Videos/j20b.mp4"))
                || Files.exists(s3(folder + "/Thumbnails/j20b.jpg")) || Files.exists(s3(folder + "/Thumbnails/j20raw.jpg")));
        assertTrue(Files.exists(s3(folder + "/Images/j20keep.jpg")));
        assertFalse(DatabaseFunctionsSM.isFileAlreadySaved("j20a.jpg"));
        // ImagesFragment's static list must now hold only the image that was not selected.
        assertEquals(Arrays.asList("j20keep.jpg"), names(ImagesFragment.arrayIamges));
    }

    /**
     * Writes size zero bytes at path under the external storage root, creating missing folders,
     * and returns the file.
     */
    private File write(String path, int size) throws Exception {
        File file = new File(ext, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /**
     * Maps an S3 key to the file in which the S3 stub keeps that object, under the stub data
     * directory's s3 folder and the bucket name; writing that file puts the object in the cloud.
     */
    private static Path s3(String key) {
        return S3Server.objectFile(Paths.get(System.getProperty(StubServers.DATA_DIR), "s3"), Constants.BUCKET_NAME, key);
    }

    /**
     * Like Runnable but allowed to throw checked exceptions, so steps that wait or do I/O can be
     * passed as lambdas.
     */
    private interface Step {
        void run() throws Exception;
    }

    /** Runs step while the S3 stand-in refuses every request (NoSuchBucket): fails at once, not after retries. */
    private static void whileTheBucketIsGone(Step step) throws Exception {
        Path bucket = Paths.get(System.getProperty(StubServers.DATA_DIR), "s3", Constants.BUCKET_NAME);
        Path away = bucket.resolveSibling("away");
        // The stub keeps a bucket as a directory; moving it to a sibling named away makes the
        // bucket missing.
        Files.move(bucket, away);
        try {
            step.run();
        } finally {
            // Restored in finally, so a failing step cannot leave later tests without a bucket.
            Files.move(away, bucket);
        }
    }

    /**
     * Returns the first fragment of that class in MainActivity's fragment manager, after idling so
     * pending transactions and posted work have run; throws if there is none.
     */
    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    /**
     * Builds and sets up the activity from the Intent that from last started; this is how a click
     * that starts MediaFileManagerActivity is followed.
     */
    private MediaFileManagerActivity opened(Activity from) {
        return Robolectric.buildActivity(MediaFileManagerActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The media manager as the local storage tab's images row opens it, once the tab's scan is done. */
    private MediaFileManagerActivity localManager() throws Exception {
        // Only this helper stores the controller in main; cloudTab and cloudManager keep theirs
        // local, so main.pause().resume() acts on the screen of the last localManager call.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // arrayImages was nulled in setUp, so non-null means the local scan has delivered.
        waitFor(() -> LocalStorageFragment.arrayImages != null);
        // Row 0 of the local tab is the images row; the click starts MediaFileManagerActivity.
        fragment(main.get(), LocalStorageFragment.class).recyclerViewListClicked(null, 0);
        return opened(main.get());
    }

    /**
     * Builds MainActivity opened on its cloud tab by DATA_TYPE 1 and waits for the cloud fetch to
     * fill imagesArrayCloud; the controller is not kept.
     */
    private MainActivity cloudTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("DATA_TYPE", 1)).setup().get();
        waitFor(() -> CloudStorageFragment.imagesArrayCloud != null);
        return main;
    }

    /** The media manager as the cloud tab's images row opens it. */
    private MediaFileManagerActivity cloudManager() throws Exception {
        MainActivity main = cloudTab();
        // Row 0 of the cloud list opens the media manager on the cloud images.
        fragment(main, CloudStorageFragment.class).recyclerViewListClickedCloud(null, 0);
        return opened(main);
    }

    /** The list row showing that file, bound as the list binds it. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static View row(Activity activity, RecyclerView.Adapter adapter, String name) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), 0);
            adapter.bindViewHolder(holder, i);
            if (name.equals(((TextView) holder.itemView.findViewById(R.id.text_name)).getText().toString())) {
                return holder.itemView;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void select(Activity activity, RecyclerView.Adapter adapter, String... names) {
        // The thumbnail click is what selects a row; since the row is bound fresh, the click goes
        // through the listener the adapter sets for that position.
        for (String name : names) row(activity, adapter, name).findViewById(R.id.image_file_thumbnail).performClick();
    }

    private void uploadSheet(MediaFileManagerActivity media, int choice) throws Exception {
        // The upload menu item opens a sheet; choice is the id of the action view in it, such as
        // movetocloud_relativ or copytocloud_relativ.
        shadowOf(media).clickMenuItem(R.id.action_uploadcloud);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        // Returns once the upload service reports it is no longer running.
        waitFor(() -> !UploadFiles.isRunning);
    }

    private void restore(MediaFileManagerActivity media) throws Exception {
        // In the cloud manager the same menu item asks whether to restore, and the positive button
        // confirms.
        shadowOf(media).clickMenuItem(R.id.action_uploadcloud);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through the main looper
        waitFor(() -> !DownloadFiles.isRunning);
    }

    private Notification notification(int id) {
        // Reads back what was last posted under that id from Robolectric's shadow notification
        // manager.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private String text(int id, String extra) {
        // String.valueOf turns a missing extra into the text null, so an assert reports it as a
        // mismatch rather than a null.
        return String.valueOf(notification(id).extras.getCharSequence(extra));
    }

    private void assertNotification(int id, int title, int text) {
        assertEquals(app.getString(title), text(id, Notification.EXTRA_TITLE));
        assertEquals(app.getString(text), text(id, Notification.EXTRA_TEXT));
        // A progress max of 0 means the final notification carries no progress bar.
        assertEquals(0, notification(id).extras.getInt(Notification.EXTRA_PROGRESS_MAX));
    }

    private static List<String> names(List<MediaFile> files) {
        List<String> names = new ArrayList<>();
        for (MediaFile f : files) names.add(f.getName());
        // Sorted in natural String order, so comparisons do not depend on the order in which the
        // lists were filled.
        names.sort(null);
        return names;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 20 s, idling the main looper on each pass so results posted
        // by background jobs reach the fragments; fails with timed out once the deadline passes.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
