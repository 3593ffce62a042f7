/*
 * Exercises MainActivity's storage tabs against files on Robolectric's emulated storage and the
 * stub servers. Each test fills external storage, an added SD card directory or the S3 stub's
 * bucket, registers StatFs figures, launches the activity and reads back the tab's list rows and
 * pie slices. Sizes are compared as Formatter strings and slices as percentages of the total, both
 * computed from the byte counts the test wrote. The permission tests check which permission the
 * activity requests and how a denial is reported, and one test queues AsyncTask work so it can
 * control when scans finish.
 */
package com.management.bestspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.management.bestspace.amazon.Constants;
import com.management.bestspace.interfaces.Refreshpage;
import com.management.bestspace.sm_fragments.CloudStorageFragment;
import com.management.bestspace.sm_fragments.LocalStorageFragment;
import com.management.bestspace.sm_fragments.SdcardStorageFragment;
import com.management.bestspace.sm_objects.Global;
import com.management.bestspace.sm_objects.MediaFile;
import com.management.bestspace.sm_objects.PreferenceData;
import com.management.bestspace.sm_objects.Uploadobj;
import com.management.bestspace.stubs.S3Server;
import com.management.bestspace.stubs.StubServers;
import com.management.bestspace.utilities.JSONParser2;
import com.management.bestspace.utilities.Utility;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The launcher's three storage tabs (J08, J09, J10), the notification tap (J30) and the way into the settings. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Robolectric's application, used as the Context for preferences, strings and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // the tabs keep what they found in statics; start each case without
        LocalStorageFragment.arrayImages = LocalStorageFragment.arrayVideos = LocalStorageFragment.arrayAudios = null;
        SdcardStorageFragment.arrayImages = SdcardStorageFragment.arrayVideos = SdcardStorageFragment.arrayAudios = null;
        CloudStorageFragment.imagesArrayCloud = CloudStorageFragment.videosArrayCloud = CloudStorageFragment.audiosArrayCloud = null;
        // Granted by default; the permission tests deny what they need.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Marks external storage as mounted for every test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The cloud tab tests need the stub web API and S3 servers running.
        StubServers.start();
    }

    @After
    public void tearDown() {
        // isActiveUser is static; resetting it keeps a test that changed it from affecting the
        // next one.
        Utility.isActiveUser = false;
    }

    /**
     * Writes 3000, 5000 and 7000 bytes of image, video and audio, then expects the rows in the
     * order images, videos, audio, free, others.
     */
    @Test
    public void j08LocalStorageShowsItsFilesAndRefreshesAfterAnUpload() throws Exception {
        File ext = Environment.getExternalStorageDirectory();
        write(new File(ext, "DCIM/a.jpg"), 3000);
        write(new File(ext, "Movies/b.mp4"), 5000);
        write(new File(ext, "Music/c.mp3"), 7000);
        // Robolectric's StatFs blocks are 4096 bytes, so 1000 total and 400 free blocks give
        // 4096000 and 1638400 bytes.
        ShadowStatFs.registerStats(ext, 1000, 400, 400);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View page = page(controller.get(), LocalStorageFragment.class);
        waitFor(() -> adapter(page) != null);
        // others is the used space the media does not account for: 4096000 - 1638400 - 15000 =
        // 2442600.
        long total = 4096000, free = 1638400, others = total - free - 15000;
        assertEquals(sizes(3000, 5000, 7000, free, others), rows(page));
        // The slices put free first, then the three media sizes and others, unlike the rows.
        assertSlices(page, total, free, 3000, 5000, 7000, others);

        // back from an upload that changed the storage
        write(new File(ext, "DCIM/d.png"), 1000);
        // The adapter is replaced on a rescan, so a different adapter instance marks the refresh
        // as done.
        RecyclerView.Adapter<?> before = adapter(page);
        PreferenceData.setBooleanPref(PreferenceData.KEY_NEED_REFRESH, app, true);
        // Sets both signals that returning from an upload leaves, then resumes.
        Global.IS_DOWNLOAD_DELETE_UPLOAD = true;
        controller.pause().resume();
        waitFor(() -> adapter(page) != before);
        // The images row now totals 3000 + 1000 = 4000 bytes.
        assertEquals(Formatter.formatFileSize(app, 4000), rows(page).get(0));
        // The refresh must also clear the need-refresh preference.
        assertEquals(false, PreferenceData.getBooleanPref(PreferenceData.KEY_NEED_REFRESH, app));
    }

    @Test
    public void j08TheAnswerToTheStoragePermissionRequestReachesTheLocalTab() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = launch(new Intent(app, MainActivity.class));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied to read your External storage.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j08TheLocalTabAsksForTheStoragePermissionItLacks() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = launch(new Intent(app, MainActivity.class));
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Overrides setUp's grants per permission; the second launch is a new activity that sees
        // the changed grants.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = launch(new Intent(app, MainActivity.class));
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void j08j09ARefreshDuringAScanWaitsForItAndALaterOneScansAgain() {
        // Adds an SD card directory with StatFs figures, so the card tab scans too.
        ShadowStatFs.registerStats(ShadowEnvironment.addExternalDir("sdcard1"), 500, 300, 300);
        List<Runnable> scans = new ArrayList<>();
        // AsyncTasks go into scans instead of running, so the test decides when each scan
        // finishes.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // back from a cloud delete before the first scans filled the tabs' lists
        PreferenceData.setBooleanPref(PreferenceData.KEY_NEED_REFRESH, app, true);
        Global.IS_DOWNLOAD_DELETE_UPLOAD = true;
        MainActivity activity = controller.pause().resume().get();
        int started = scans.size(); // the local and the card tab each started one
        // While those scans are still queued, a refresh of both tabs must start nothing new.
        refreshBothTabs(activity);
        assertEquals(started, scans.size());
        // Iterates over a copy, so work queued while running does not disturb the loop.
        for (Runnable scan : new ArrayList<>(scans)) scan.run();
        // Delivers the scans' results on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        started = scans.size();
        refreshBothTabs(activity);
        // Once the scans have finished, a refresh starts one new scan per tab: 2 in all.
        assertEquals(started + 2, scans.size());
    }

    /**
     * Fills both tabs' statics with empty lists so each looks loaded, then calls refreshpage on
     * every fragment except the cloud tab; each of those must implement Refreshpage.
     */
    private static void refreshBothTabs(MainActivity activity) {
        LocalStorageFragment.arrayImages = LocalStorageFragment.arrayVideos = LocalStorageFragment.arrayAudios = new ArrayList<>();
        SdcardStorageFragment.arrayImages = SdcardStorageFragment.arrayVideos = SdcardStorageFragment.arrayAudios = new ArrayList<>();
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            if (tab instanceof CloudStorageFragment) continue;
            // Set before each tab, so every refreshpage call sees it true whatever the previous
            // call did to it.
            Global.IS_DOWNLOAD_DELETE_UPLOAD = true;
            ((Refreshpage) tab).refreshpage();
        }
    }

    @Test
    public void j09SdCardShowsItsOwnBreakdown() throws Exception {
        // addExternalDir creates a second external directory, which the card tab shows.
        File sd = ShadowEnvironment.addExternalDir("sdcard1");
        write(new File(sd, "DCIM/a.jpg"), 2000);
        write(new File(sd, "Movies/b.mp4"), 4000);
        write(new File(sd, "Music/c.mp3"), 6000);
        ShadowStatFs.registerStats(sd, 500, 300, 300);
        View page = page(launch(new Intent(app, MainActivity.class)), SdcardStorageFragment.class);
        waitFor(() -> adapter(page) != null);
        // 500 total and 300 free blocks of 4096 bytes give 2048000 and 1228800; others is 2048000
        // - 1228800 - 12000 = 807200.
        long total = 2048000, free = 1228800, others = total - free - 12000;
        assertEquals(sizes(2000, 4000, 6000, free, others), rows(page));
        assertSlices(page, total, free, 2000, 4000, 6000, others);
    }

    @Test
    public void j09WithoutSdCardShowsTheNoCardView() {
        // Without an added directory the card tab's view is a bare TextView with no chart.
        View page = page(launch(new Intent(app, MainActivity.class)), SdcardStorageFragment.class);
        assertNull(page.findViewById(R.id.chart1));
        assertEquals(app.getString(R.string.no_sdcard), ((TextView) page).getText().toString());
    }

    @Test
    public void j10UnpaidUserSeesTheUpgradePanel() {
        // DATA_TYPE 1 opens on the cloud tab; with no purchase the upgrade panel shows and the pie
        // is hidden.
        View page = page(launch(new Intent(app, MainActivity.class).putExtra("DATA_TYPE", 1)), CloudStorageFragment.class);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_upgrade_account).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.button_upgrade).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.hold_piechart).getVisibility());
        assertEquals(app.getString(R.string.emptystate_text_cloudstorage),
                ((TextView) page.findViewById(R.id.textview_start_upload_data)).getText().toString());
    }

    @Test
    public void j10PaidSignedInUserSeesTheCloudSizes() throws Exception {
        PaidUser.buy();
        // an account on the web API stand-in, signed in as SigninFragment leaves it, holding three files on the S3 stand-in
        JSONObject account = new JSONParser2(app).getJSONFromUrl(Global.SIGNIN_SIGNUP_API + "type=signup&email=5550108&passcode=j10", 1, null);
        // userId arrives as a number and is converted to the folder string that prefixes S3 keys.
        String id = String.valueOf(account.getInt("userId"));
        PreferenceData.setStringPref("amazon_folder", app, id);
        Path s3 = Paths.get(System.getProperty(StubServers.DATA_DIR), "s3");
        // Writing the stub's object file puts the object straight into the bucket.
        Files.write(S3Server.objectFile(s3, Constants.BUCKET_NAME, id + "/Images/a.jpg"), new byte[3000]);
        Files.write(S3Server.objectFile(s3, Constants.BUCKET_NAME, id + "/Videos/b.mp4"), new byte[5000]);
        Files.write(S3Server.objectFile(s3, Constants.BUCKET_NAME, id + "/Audios/c.mp3"), new byte[7000]);
        MainActivity activity = launch(new Intent(app, MainActivity.class).putExtra("DATA_TYPE", 1));
        waitFor(() -> CloudStorageFragment.imagesArrayCloud != null);
        View page = page(activity, CloudStorageFragment.class);
        // The cloud total is fixed by the asserts; free is the total minus the 3000 + 5000 + 7000
        // bytes stored, and there is no others row or slice.
        long total = 2000000000000L, free = total - 15000;
        assertEquals(sizes(3000, 5000, 7000, free), rows(page));
        assertSlices(page, total, free, 3000, 5000, 7000);
    }

    @Test
    public void tapOnAProgressNotificationOpensTheCloudTab() throws Exception {
        MainActivity activity = launch(new Intent(app, MainActivity.class));
        // Posts the upload notification for an empty file list, without running an upload.
        new Uploadobj(null, activity, new ArrayList<MediaFile>(), 3).setNotification();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).getNotification(Uploadobj.NOTIFICATION_ID).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Launches the Intent the notification's PendingIntent started and expects its pager on
        // item 2.
        MainActivity opened = launch(shadowOf(app).getNextStartedActivity());
        assertEquals(2, ((ViewPager) opened.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void settingsOpenFromTheActionBar() {
        // Clicking the action bar item must start SettingsNewSMActivity.
        shadowOf(launch(new Intent(app, MainActivity.class))).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsNewSMActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private MainActivity launch(Intent intent) {
        // setup runs create, start and resume, so the tabs are built when it returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
    }

    /** The view of the tab holding a fragment of that class (looked up anew: the cloud tab rebuilds its view). */
    private static View page(MainActivity activity, Class<?> tab) {
        // Idling first commits pending fragment transactions, so getFragments includes the tab.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError(tab.getSimpleName() + " is not shown");
    }

    /** Waits for the tab's scan or fetch (AsyncTasks on their pool) to hand its result to the main thread. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1200 passes of 25 ms, about 30 s, idling the main looper after each sleep; the
        // final assert fails if done never became true.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(true, done.getAsBoolean());
    }

    static RecyclerView.Adapter<?> adapter(View page) {
        // Null until the tab's scan or fetch sets an adapter, which is what the tests wait on.
        return ((RecyclerView) page.findViewById(R.id.recyclerview_app)).getAdapter();
    }

    /** The size column of the tab's list rows, bound as the list binds them. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static List<String> rows(View page) {
        RecyclerView list = page.findViewById(R.id.recyclerview_app);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> sizes = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row is bound as view type 0 into a fresh holder with the list as parent, so the
            // rows show the adapter's current data.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            sizes.add(((TextView) holder.itemView.findViewById(R.id.textview_usage)).getText().toString());
        }
        return sizes;
    }

    /**
     * Formats each byte count with the same Formatter that produced the rows it is compared with;
     * needs app as the Context.
     */
    List<String> sizes(long... bytes) {
        List<String> sizes = new ArrayList<>();
        for (long b : bytes) sizes.add(Formatter.formatFileSize(app, b));
        return sizes;
    }

    /** The pie's slices in percent of total, in the tabs' slice order. */
    static void assertSlices(View page, long total, long... bytes) throws Exception {
        // The chart's data is read by reflection from the field data declared on PieChart.
        Field data = PieChart.class.getDeclaredField("data");
        data.setAccessible(true);
        List<PieEntry> entries = ((PieData) data.get(page.findViewById(R.id.chart1))).getDataSet().getEntries();
        float[] expected = new float[bytes.length], actual = new float[entries.size()];
        // Percent of total as a float, e.g. 3000 * 100 / 4096000 = 0.0732421875.
        for (int i = 0; i < bytes.length; i++) expected[i] = (bytes[i] * 100) / (float) total;
        for (int i = 0; i < actual.length; i++) actual[i] = entries.get(i).getY();
        // Compared as strings, so a wrong count or order of slices shows in one message; the
        // values must match to the printed digits.
        assertEquals(Arrays.toString(expected), Arrays.toString(actual));
    }
}
