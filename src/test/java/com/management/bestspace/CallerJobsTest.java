/*
 * Calls the app's classes directly, as an outside caller would, under Robolectric with StubServers
 * started and CognitoStandIn.signIn run before every test. Host is a bare Activity that implements
 * the callback interfaces these classes are handed, with empty bodies. Each test makes a fresh
 * account with signUp, seeds bucket objects through s3 or local files through write, runs the
 * class under test, and polls with await until a static isRunning flag clears or an activity
 * finishes. Results are checked in stored files, the media database, notifications, toasts and
 * preferences.
 */
package com.management.bestspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.management.bestspace.adapters.FilesListAdapter;
import com.management.bestspace.amazon.Constants;
import com.management.bestspace.amazon.services.DownloadFiles;
import com.management.bestspace.amazon.services.ListAmazonFiles;
import com.management.bestspace.amazon.services.UploadFiles;
import com.management.bestspace.database.DatabaseFunctionsSM;
import com.management.bestspace.interfaces.OnAWSFinished;
import com.management.bestspace.interfaces.notifycustomactionbar;
import com.management.bestspace.services.MyCloudService;
import com.management.bestspace.sm_fragments.ImagesFragment;
import com.management.bestspace.sm_fragments.SignupFragment;
import com.management.bestspace.sm_objects.Global;
import com.management.bestspace.sm_objects.MediaFile;
import com.management.bestspace.sm_objects.OptionsDialog;
import com.management.bestspace.sm_objects.PreferenceData;
import com.management.bestspace.stubs.CognitoStandIn;
import com.management.bestspace.stubs.S3Server;
import com.management.bestspace.stubs.StubServers;
import com.management.bestspace.utilities.AdMob;
import com.management.bestspace.utilities.JSONParser2;
import com.management.bestspace.utilities.Utility;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J31-J38: the public classes nothing in the app starts, called as their signatures say. */
@RunWith(RobolectricTestRunner.class)
public class CallerJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** A caller of the kind these classes expect: an Activity that takes their callbacks. */
    public static class Host extends Activity implements OnAWSFinished, notifycustomactionbar {
        /**
         * Every callback is a no-op; the tests observe effects through files, the database and
         * notifications and not through these calls.
         */
        public void uploadFinished(ArrayList<MediaFile> files, int type) {
        }

        public void downloadFinished(ArrayList<MediaFile> files, int type) {
        }

        public void deleteFinish(boolean status) {
        }

        public void RefreshSize() {
        }

        public void refreshactionbar() {
        }

        public void checkforselected_menu(int pos) {
        }
    }

    @Before
    public void setUp() {
        StubServers.start();
        CognitoStandIn.signIn(app);
        // the user allowed transfers over mobile data too
        PreferenceData.setBooleanPref(PreferenceData.KEY_NETWORK_CHANGED, app, true);
    }

    private Host host() {
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    /** An account on the web API stand-in, signed in as the app leaves it; returns its folder (userId). */
    private String signUp(String phone) throws Exception {
        // The returned userId is stored as amazon_folder, the prefix of every object key the tests
        // seed or check, as in folder + "/Images/j31a.jpg". getString throws JSONException when
        // the answer has no userId, which fails the test.
        String id = new JSONParser2(app).getJSONFromUrl(Global.SIGNIN_SIGNUP_API + "type=signup&email=" + phone
                + "&passcode=pw&status=1&version=2", 1, null).getString("userId");
        PreferenceData.setStringPref("amazon_folder", app, id);
        return id;
    }

    private static Path s3(String key) {
        // Maps a bucket key to the local file that backs it under the data directory's "s3"
        // folder, so tests can seed objects with Files.write and check them with Files.size.
        return S3Server.objectFile(Paths.get(System.getProperty(StubServers.DATA_DIR), "s3"), Constants.BUCKET_NAME, key);
    }

    private static File write(File file, int size) throws Exception {
        // Creates any missing parent folders first, then a file of size zero bytes.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    private static MediaFile media(String name, String path, int type, String date) {
        // Size 1 "KB", an empty string and a last argument of 3 are fixed; only the name, path,
        // media type and date vary. The listing test shows type 1 for video and 2 for audio.
        return new MediaFile(name, path, type, 1, "KB", "", date, 3);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // The same polling as the account tests, but for up to 20 seconds in 20 ms steps.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String notificationText(int id) {
        // Looks up the posted notification by id and returns its EXTRA_TEXT; String.valueOf turns
        // a missing text into "null".
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void j31OptionsDialogMovesToTheCloudAndDeletes() throws Exception {
        String folder = signUp("3100001");
        Host host = host();
        File ext = Environment.getExternalStorageDirectory();
        MediaFile moved = media("j31a.jpg", write(new File(ext, "DCIM/j31a.jpg"), 4).getPath(), 0, "1");
        MediaFile deleted = media("j31b.jpg", write(new File(ext, "DCIM/j31b.jpg"), 5).getPath(), 0, "1");
        // Both files are put into arrayIamges, and it must be empty at the end, so moving and
        // deleting each take their own file out of it.
        ImagesFragment.arrayIamges = new ArrayList<>(Arrays.asList(moved, deleted));

        OptionsDialog move = new OptionsDialog(host, new ArrayList<>(Arrays.asList(moved)));
        move.show();
        // Moving uploads the 4-byte file to folder/Images/j31a.jpg, removes the local copy and
        // posts backup_successfully under OptionsDialog.NOTIFICATION_ID.
        move.findViewById(R.id.linearMoveToCloud).performClick();
        await(() -> !UploadFiles.isRunning);
        assertEquals(4, Files.size(s3(folder + "/Images/j31a.jpg")));
        assertFalse(new File(moved.getPath()).exists());
        assertEquals(app.getString(R.string.backup_successfully), notificationText(OptionsDialog.NOTIFICATION_ID));

        OptionsDialog delete = new OptionsDialog(host, new ArrayList<>(Arrays.asList(deleted)));
        delete.show();
        delete.findViewById(R.id.linearDeleteFile).performClick();
        // Delete first asks for confirmation; the positive button removes the file and shows the
        // file_deleted toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(deleted.getPath()).exists());
        assertTrue(ImagesFragment.arrayIamges.isEmpty());
        assertEquals(app.getString(R.string.file_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j32CloudServiceRestoresAndIsStartedAgainWhenDestroyed() throws Exception {
        String folder = signUp("3200001");
        Files.write(s3(folder + "/Images/j32.jpg"), new byte[]{1, 2, 3});
        MyCloudService.mContext = app;
        // The service reads these static fields, not its intent. With type 3 and mediaType 0 it
        // downloads the listed image into Global.ROOT + Global.DOWNLOAD_IMAGE_PATH.
        MyCloudService.mediaList = new ArrayList<>(Arrays.asList(media("j32.jpg", "", 0, "1")));
        MyCloudService.mediaType = 0;
        MyCloudService.type = 3;
        ServiceController<MyCloudService> service = Robolectric.buildService(MyCloudService.class).create().startCommand(0, 1);
        File restored = new File(Global.ROOT + Global.DOWNLOAD_IMAGE_PATH, "j32.jpg");
        await(() -> restored.exists() && !DownloadFiles.isRunning);
        assertEquals(3, restored.length());
        assertEquals(app.getString(R.string.restore_sucessfuly), notificationText(DownloadFiles.NOTIFICATION_ID));

        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Destroying the service starts it again, seen as the next service started on the
        // application.
        assertEquals(MyCloudService.class.getName(), shadowOf((Application) app).getNextStartedService().getComponent().getClassName());
        // started again so, it does not restore the same files once more
        Robolectric.buildService(MyCloudService.class).create().startCommand(0, 2);
        assertFalse(DownloadFiles.isRunning);
        // the system restarts it sticky, with no intent, in a new process where mContext was never set
        MyCloudService.mContext = null;
        Robolectric.buildService(MyCloudService.class).create().get().onStartCommand(null, 0, 2);
        // With a null intent and no mContext, the service shows the "Not Deliverd" toast.
        assertEquals("Not Deliverd", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j34ListAmazonFilesFillsTheCloudIndexFromTheListing() throws Exception {
        String folder = signUp("3400001");
        // One 7-byte object is seeded under each of the Images, Videos, Thumbnails and Audios
        // folders.
        for (String key : new String[]{"/Images/j34.jpg", "/Videos/j34clip.mp4", "/Thumbnails/j34clip.jpg", "/Audios/j34.mp3"}) {
            Files.write(s3(folder + key), new byte[7]);
        }
        new ListAmazonFiles(host()).execute();
        await(() -> !ListAmazonFiles.isRunning);
        Map<String, MediaFile> rows = new HashMap<>();
        // Rows are keyed by name in the map, so a second listing overwrites entries with the same
        // name.
        for (MediaFile row : DatabaseFunctionsSM.getAllMedia()) rows.put(row.getName(), row);
        // Images keep the full server path, videos point their thumbnail at Thumbnails/<name
        // without extension>.jpg, Thumbnails objects get no row of their own, and the mp3 is type
        // 2 with the object's size of 7.
        assertEquals(Constants.AMAZON_SERVER_PATH + folder + "/Images/j34.jpg", rows.get("j34.jpg").getPath());
        assertEquals(1, rows.get("j34clip.mp4").getMediaType());
        assertEquals(Constants.AMAZON_SERVER_PATH + folder + "/Thumbnails/j34clip.jpg", rows.get("j34clip.mp4").getThumbnail());
        assertEquals(2, rows.get("j34.mp3").getMediaType());
        assertEquals(7, rows.get("j34.mp3").getSizeLong());
        assertFalse(rows.containsKey("j34clip.jpg"));

        // a video named without an extension keeps its whole name for its thumbnail, and what follows is saved too
        Files.write(s3(folder + "/Videos/j34raw"), new byte[7]);
        Files.write(s3(folder + "/Audios/j34b.mp3"), new byte[7]);
        new ListAmazonFiles(host()).execute();
        await(() -> !ListAmazonFiles.isRunning);
        for (MediaFile row : DatabaseFunctionsSM.getAllMedia()) rows.put(row.getName(), row);
        // j34raw has no extension, so its thumbnail is j34raw.jpg, and the mp3 listed after it
        // still gets its row.
        assertEquals(Constants.AMAZON_SERVER_PATH + folder + "/Thumbnails/j34raw.jpg", rows.get("j34raw").getThumbnail());
        assertTrue(rows.containsKey("j34b.mp3"));
    }

    private boolean serverSignsIn(String phone) {
        // Signs in with "pw", the password signUp used, and is true only when Error is 0.
        return new JSONParser2(app).getJSONFromUrl(Global.SIGNIN_SIGNUP_API + "type=signin&email=" + phone
                + "&passcode=pw", 1, null).optInt("Error", 1) == 0;
    }

    @Test
    public void j36UpdateLoginChangesTheAccountsNumber() throws Exception {
        String id = signUp("3600001");
        CloudSignupSMActivity screen = Robolectric.buildActivity(CloudSignupSMActivity.class,
                new Intent(app, CloudSignupSMActivity.class).putExtra("tab_type", "1")).setup().get();
        SignupFragment signup = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof SignupFragment) signup = (SignupFragment) f;
        }
        // UpdateLogin is an inner class, so it is created on the fragment instance. It then saves
        // the new number as userEmail, keeps amazon_folder as id and finishes the screen.
        signup.new UpdateLogin("3600002").execute(id, "3600002");
        await(screen::isFinishing);
        assertEquals("3600002", PreferenceData.getStringPref("userEmail", app));
        assertEquals(id, PreferenceData.getStringPref("amazon_folder", app));
        assertTrue(serverSignsIn("3600002"));

        // opened as sign-up opens it, for the number saved above
        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class,
                new Intent(app, OTPActivity.class).putExtra("viewType", "1")).setup().get();
        // This UpdateLogin takes only the id. Afterwards 3600003 signs in and 3600002 no longer
        // does, so the number is replaced on the server, not added.
        otp.new UpdateLogin("3600003").execute(id);
        await(otp::isFinishing);
        assertEquals("3600003", PreferenceData.getStringPref("userEmail", app));
        assertTrue(PreferenceData.getBooleanPref("need_refresh", app));
        assertTrue(serverSignsIn("3600003"));
        assertFalse(serverSignsIn("3600002"));
    }

    @Test
    public void j37AdMobShowsAndHidesMainActivitysAdArea() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // showAds and hideAds switch MainActivity's layout_ad between VISIBLE and GONE.
        AdMob.showAds(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_ad).getVisibility());
        AdMob.hideAds(main);
        assertEquals(View.GONE, main.findViewById(R.id.layout_ad).getVisibility());
    }

    @Test
    public void j38FilesListAdapterListsMediaRowsNewestFirst() throws Exception {
        DatabaseFunctionsSM.openDB(app);
        // Only j38old.jpg is saved in the opened database, and only its row shows image_cloud.
        DatabaseFunctionsSM.saveMedia("j38old.jpg", "/x/j38old.jpg", 0, 1, "KB", "", "1000", "3");
        Host host = host();
        ListView list = new ListView(host);
        host.setContentView(list);
        // The list is given oldest first, and the adapter puts the row dated "900000" before the
        // one dated "1000".
        list.setAdapter(new FilesListAdapter(new ArrayList<>(Arrays.asList(media("j38old.jpg", "/x/j38old.jpg", 0, "1000"),
                media("j38new.mp3", "/x/j38new.mp3", 2, "900000"))), host));
        // Measuring and laying out at 480x800 makes the ListView create its child rows so they can
        // be inspected.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("j38new.mp3", ((TextView) first.findViewById(R.id.text_name)).getText().toString());
        // The header shows Utility.getDate of the stored value times 1000: "900000" becomes
        // 900000000L.
        assertEquals(Utility.getDate(900000000L), ((TextView) first.findViewById(R.id.text_header)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.image_cloud).getVisibility());
        assertEquals("j38old.jpg", ((TextView) second.findViewById(R.id.text_name)).getText().toString());
        // The second row starts a new date section, so its section header is visible.
        assertEquals(View.VISIBLE, second.findViewById(R.id.sectionheader).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.image_cloud).getVisibility());
    }
}
