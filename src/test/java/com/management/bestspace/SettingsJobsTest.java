/*
 * Drives the settings screen and the screens it opens through Robolectric, against the servers
 * StubServers starts, and checks what each user action stores in PreferenceData, which activity or
 * service it starts and which dialog or toast it shows. device() gives each test a fresh storage
 * folder and fixed StatFs figures, and unpaid() resets the static premium and user flags, so the
 * tests do not depend on each other's order. The helpers build state in layers: photo() makes
 * camera files, signedInWithPhotos() adds premium and a cloud folder, and applied() presses Apply.
 * observer() and event() reach into a running FileObserverService and deliver file events by hand.
 */
package com.management.bestspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.management.bestspace.amazon.Constants;
import com.management.bestspace.amazon.services.UploadFiles;
import com.management.bestspace.database.DatabaseFunctionsSM;
import com.management.bestspace.services.FileObserverService;
import com.management.bestspace.sm_objects.Global;
import com.management.bestspace.sm_objects.PreferenceData;
import com.management.bestspace.stubs.CognitoStandIn;
import com.management.bestspace.stubs.S3Server;
import com.management.bestspace.stubs.StubServers;
import com.management.bestspace.util.IabHelper;
import com.management.bestspace.utilities.Utility;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Settings and what it leads to: automatic space management and its watcher, low space, network, language, billing pages, links (J22-J28). */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Photo size in decimal bytes, so 4 photos are exactly 4,000,000 bytes and compare directly
     * with the limits, which are stored in bytes.
     */
    private static final long MB = 1000000;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Indexed by the photo's n (1 to 5 are used), so a test can check one particular photo's file
     * after a move; slot 0 stays null.
     */
    private final File[] photos = new File[6];

    @Before
    public void device() {
        // The start happens once per JVM, so calling it in every test only makes sure the servers
        // are up.
        StubServers.start();
        // the app fixes its storage root once per process (Global.ROOT), Robolectric gives each test another:
        // each test's storage is a fresh folder under the root the app knows
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(Global.ROOT, "device" + System.nanoTime()));
        // 40,960,000 bytes of storage, half of it free; one step of a limit bar is 1 % = 409,600 bytes
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 5000, 5000);
        // The data directory gets the same figures because the low-space warning reads this one,
        // as the low-space test shows by lowering only it.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 10000, 5000, 5000);
        // This static list is filled by the storage scan; clearing it keeps files found in an
        // earlier test's folder out of this test's sizes.
        Utility.fileItems.clear();
    }

    @After
    public void unpaid() {
        // Premium and active-user state are static, so without this reset the next test would
        // start as a paying, active user.
        IabHelper.setPaid(null);
        Utility.isActiveUser = false;
    }

    /** A photo of 1,000,000 bytes in DCIM/Camera, the n-th oldest, as the camera leaves it (media store row included). */
    private File photo(int n) throws Exception {
        // The row is inserted first so that the resolver chooses the file path; the file is then
        // created at that path.
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, "IMG_" + n + ".jpg");
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera");
        // DATE_TAKEN n agrees with the file time set below, so a lower n is older by either
        // measure.
        row.put(MediaStore.Images.Media.DATE_TAKEN, n);
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        File file;
        // DATA holds the absolute path the media store assigned, which lies inside the test's
        // storage folder.
        try (Cursor c = app.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            file = new File(c.getString(0));
        }
        file.getParentFile().mkdirs();
        // setLength gives a file of exactly 1,000,000 bytes without writing any content.
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(MB);
        }
        // Photo n gets 1,600,000,000,000 + n·1000 ms, so n=2 is one second newer than n=1; this
        // fixes the order in which the oldest photos are offered.
        file.setLastModified(1600000000000L + n * 1000L);
        photos[n] = file;
        ContentValues size = new ContentValues();
        size.put(MediaStore.MediaColumns.SIZE, MB);
        // SIZE is written only now because the row was inserted before there was a file to
        // measure.
        app.getContentResolver().update(uri, size, null, null);
        return file;
    }

    private static SettingsNewSMActivity settings() {
        // setup() takes the activity through create, start and resume, so the screen is as the
        // user first sees it.
        return Robolectric.buildActivity(SettingsNewSMActivity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** The settings row into automatic space management; the screen once its three size tasks are done. */
    private AutomaticSpaceManNewActivity automatic() throws Exception {
        SettingsNewSMActivity s = settings();
        // The click only records an intent; building the activity from that intent is what opens
        // the screen.
        s.findViewById(R.id.relativeautomatic).performClick();
        AutomaticSpaceManNewActivity a = Robolectric.buildActivity(AutomaticSpaceManNewActivity.class,
                shadowOf(s).getNextStartedActivity()).setup().get();
        // Waiting on this label keeps the test from reading the bars before their sizes are known.
        MainActivityTest.waitFor(() -> text(a, R.id.totalfreesize).contains(" : "));
        return a;
    }

    /** A signed-in premium user with 4 photos (4,000,000 bytes) on automatic space management. */
    private AutomaticSpaceManNewActivity signedInWithPhotos() throws Exception {
        for (int n = 1; n <= 4; n++) photo(n);
        // the local storage tab scans before Settings can be opened
        Utility.scanForFilesAndDirectories(Environment.getExternalStorageDirectory(), app);
        PaidUser.buy();
        // This folder value becomes the first segment of the cloud key, as in 7/Images/IMG_2.jpg
        // later on.
        PreferenceData.setStringPref("amazon_folder", app, "7");
        return automatic();
    }

    /** The same user applies the limits as the bars show them (the photos' size in whole steps). */
    private AutomaticSpaceManNewActivity applied() throws Exception {
        AutomaticSpaceManNewActivity a = signedInWithPhotos();
        // With the bars untouched, Apply stores 9 image steps (9 × 409,600 = 3,686,400 bytes) and
        // starts the watcher's intent.
        a.findViewById(R.id.apply_btn).performClick();
        return a;
    }

    private static FileObserver observer(FileObserverService service, String name) throws Exception {
        // The private field is looked up by name, such as dcim or music; an unknown name throws
        // NoSuchFieldException and fails the test.
        java.lang.reflect.Field field = FileObserverService.class.getDeclaredField(name);
        field.setAccessible(true);
        return (FileObserver) field.get(service);
    }

    /** Delivers an event the way inotify does: on the observer's own thread. */
    private static void event(FileObserver observer, int event, String name) throws Exception {
        // Joining the thread makes the callback finish before the test asserts, while keeping it
        // off the main looper.
        Thread thread = new Thread(() -> observer.onEvent(event, name));
        thread.start();
        thread.join();
    }

    @Test
    public void applyAsksForPremiumThenForSignIn() throws Exception {
        AutomaticSpaceManNewActivity a = automatic();
        a.findViewById(R.id.apply_btn).performClick();
        // Without premium, Apply goes no further than this message.
        assertEquals(a.getString(R.string.premium_msg), message(ShadowDialog.getLatestDialog()));

        PaidUser.buy();
        a.findViewById(R.id.apply_btn).performClick();
        android.app.AlertDialog signIn = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.signin_alert), message(signIn));
        // The neutral button is the sign-in choice, and its result reaches the activity only after
        // the main looper runs.
        signIn.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CloudSignupSMActivity.class.getName(), next.getComponent().getClassName());
        // Cloud sign-up opens at tab 0 with cloud set, and nothing is switched on: there is no
        // watcher flag and no service.
        assertEquals("0", next.getStringExtra("tab_type"));
        assertTrue(next.getBooleanExtra("cloud", false));
        assertFalse(PreferenceData.getBooleanPref("fileObserver", a));
        assertNull(shadowOf(a).getNextStartedService());
    }

    @Test
    public void automaticSpaceManagementAppliesLimitsOffersTheOldestAndDeactivates() throws Exception {
        AutomaticSpaceManNewActivity a = signedInWithPhotos();
        SeekBar images = a.findViewById(R.id.seekBar_images);
        assertEquals(9, images.getProgress()); // 4,000,000 bytes of photos in whole steps
        // 3 steps × 409,600 = 1,228,800 bytes, the limit that both the label and the stored
        // preference then show.
        images.setProgress(3);
        assertEquals(Formatter.formatFileSize(a, 3 * 409600), text(a, R.id.freetextima_size));

        Button apply = a.findViewById(R.id.apply_btn);
        apply.performClick();
        // Apply starts the watcher service and locks the bars until the limits are deactivated.
        assertEquals(FileObserverService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        assertEquals(a.getString(R.string.automativ_deactivate), apply.getText().toString());
        assertFalse(images.isEnabled());
        assertTrue(PreferenceData.getBooleanPref("fileObserver", a));
        assertEquals(3 * 409600, PreferenceData.getLongPref("maximumimages", a));
        // what the watcher reads: which types have a limit
        assertTrue(PreferenceData.getBooleanPref("move_images_auto", a));
        assertFalse(PreferenceData.getBooleanPref("move_audios_auto", a));
        // moving the 3 oldest photos brings them under the limit of 1,228,800 bytes
        Dialog offer = ShadowDialog.getLatestDialog();
        // 4,000,000 bytes against 1,228,800: moving 2 photos leaves 2,000,000, still over, while
        // moving 3 leaves 1,000,000, so the message counts 3.
        assertTrue(message(offer), message(offer).startsWith(a.getString(R.string.exceeded_limit) + " "
                + a.getString(R.string.images) + "\n3 " + a.getString(R.string.images) + "("));
        ((android.app.AlertDialog) offer).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // A second press on the same button deactivates: the service is stopped and the limit is
        // reset to 0.
        apply.performClick();
        assertEquals(FileObserverService.class.getName(), shadowOf(a).getNextStoppedService().getComponent().getClassName());
        assertFalse(PreferenceData.getBooleanPref("fileObserver", a));
        assertEquals(0, PreferenceData.getLongPref("maximumimages", a));
        assertEquals(a.getString(R.string.automativ_applybutton), apply.getText().toString());
        // the bars come back at the current sizes
        MainActivityTest.waitFor(() -> images.getProgress() == 9);
        assertTrue(images.isEnabled());
    }

    @Test
    public void loweringABarBelowWhatIsFreeLowersItsLimit() throws Exception {
        AutomaticSpaceManNewActivity a = automatic();
        // Each row pairs a bar with the label that shows its limit in bytes.
        int[][] bars = {{R.id.seekBar_images, R.id.freetextima_size}, {R.id.seekBar_videos, R.id.freetextvideos_size},
                {R.id.seekBar_audios, R.id.freetextaudios_size}};
        for (int[] bar : bars) {
            SeekBar s = a.findViewById(bar[0]);
            s.setProgress(45); // 5 of the 50 free steps are left
            s.setProgress(20); // a drop of 25 steps needs no free space
            // 20 steps × 409,600 = 8,192,000 bytes, as the label shows.
            assertEquals(Formatter.formatFileSize(a, 20 * 409600), text(a, bar[1]));
            // Setting the bar back to 0 returns its steps, so the next bar again starts with 50
            // free.
            s.setProgress(0);
        }
    }

    @Test
    public void newPhotoPastTheLimitBringsTheMoveOffer() throws Exception {
        AutomaticSpaceManNewActivity a = applied();
        // The watcher is built from the intent that Apply started; startCommand(0, 1) runs it as
        // its first start.
        ServiceController<FileObserverService> watcher = Robolectric.buildService(FileObserverService.class,
                shadowOf(a).getNextStartedService()).create().startCommand(0, 1);
        assertEquals(a.getString(R.string.service_started), ShadowToast.getTextOfLatestToast());
        // Kept so that the wait below can tell a new dialog from the offer that Apply already
        // showed.
        Dialog before = ShadowDialog.getLatestDialog();

        // CLOSE_WRITE with the fifth photo's name is the event a finished camera write produces in
        // that folder.
        event(observer(watcher.get(), "dcim"), FileObserver.CLOSE_WRITE, photo(5).getName());
        MainActivityTest.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        // 5,000,000 bytes of photos against the applied 3,686,400: the 2 oldest are offered
        String offer = message(ShadowDialog.getLatestDialog());
        // Moving 1 photo leaves 4,000,000 bytes, still over 3,686,400; moving 2 leaves 3,000,000,
        // so the message counts 2.
        assertTrue(offer, offer.startsWith(a.getString(R.string.exceeded_limit) + " images\n2 images("));

        // moving them: the one whose name the cloud already holds stays on the phone, the other goes
        CognitoStandIn.signIn(app);
        PreferenceData.setBooleanPref(PreferenceData.KEY_WIFI_ONLY, app, false);
        PreferenceData.setBooleanPref(PreferenceData.KEY_NETWORK_CHANGED, app, true);
        DatabaseFunctionsSM.openDB(app);
        // A saved media row named IMG_1.jpg is what marks photo 1 as already in the cloud.
        DatabaseFunctionsSM.saveMedia("IMG_1.jpg", "", 0, 1, "", "", "", "1000");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through the main looper
        // The upload runs off the main thread, and its static isRunning flag drops when it ends.
        MainActivityTest.waitFor(() -> !UploadFiles.isRunning);
        // Photo 1 keeps its full size, while photo 2 is gone from the phone and its bytes sit in
        // the bucket under the folder-7 key.
        assertEquals(MB, photos[1].length());
        assertFalse(photos[2].exists());
        assertEquals(MB, Files.size(S3Server.objectFile(Paths.get(System.getProperty(StubServers.DATA_DIR), "s3"),
                Constants.BUCKET_NAME, "7/Images/IMG_2.jpg")));
        // Destroying the service ends the watch, and a toast announces it.
        watcher.destroy();
        assertEquals(a.getString(R.string.service_stopped), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lowFreeSpaceWarningInSettingsAndFromTheWatcher() throws Exception {
        AutomaticSpaceManNewActivity a = applied();
        // the limits leave half of the storage free; then the phone fills up to 25 % free
        assertEquals(50, PreferenceData.getIntPref("progressPercentage", a));
        // The data directory now reports 2,500 of 10,000 blocks free, 25 %, which is below the
        // stored 50, so opening settings warns.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 10000, 2500, 2500);
        String warning = a.getString(R.string.alert_size_limit) + " 50%\nFree up some space!!";
        // Only opening settings matters here: that runs the check, and the returned screen is not
        // used.
        settings();
        assertEquals(warning, message(ShadowDialog.getLatestDialog()));

        // no audio limit is set: a new song only checks the free space
        ServiceController<FileObserverService> watcher = Robolectric.buildService(FileObserverService.class,
                shadowOf(a).getNextStartedService()).create().startCommand(0, 1);
        Dialog before = ShadowDialog.getLatestDialog();
        event(observer(watcher.get(), "music"), FileObserver.MOVED_TO, "song.mp3");
        // The warning dialog is posted to the main looper, so it appears only after the looper
        // idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() != before);
        assertEquals(warning, message(ShadowDialog.getLatestDialog()));

        // a second start command leaves one watch on the folder, not two
        FileObserver first = observer(watcher.get(), "music");
        // startCommand with id 2 runs the start handling again on the same service instance.
        watcher.startCommand(0, 2);
        java.lang.reflect.Field watches = first.getClass().getDeclaredField("mObservers");
        watches.setAccessible(true);
        // The test reads the first observer's private mObservers field and takes null to mean that
        // this observer no longer watches the folder.
        assertNull(watches.get(first));
        watcher.destroy();
    }

    @Test
    public void uploadNetworkChoiceShowsInSettings() {
        ActivityController<SettingsNewSMActivity> c = Robolectric.buildActivity(SettingsNewSMActivity.class).setup();
        // Wi-Fi only is the label shown before any choice has been made.
        assertEquals(c.get().getString(R.string.wifi), text(c.get(), R.id.networktype));
        c.get().findViewById(R.id.relative_uploaddata).performClick();
        // The network screen is built from the settings row's intent, so it receives the extra
        // that the row sets.
        Robolectric.buildActivity(UpdateDataDsingActivity.class, shadowOf(c.get()).getNextStartedActivity()).setup().get()
                .findViewById(R.id.relativeuploadDatausing_cellular).performClick();
        // Returning through restart and resume on the same instance, not a new activity, is what
        // refreshes the label.
        c.pause().stop().restart().start().resume();
        assertEquals(c.get().getString(R.string.wifi_or_mobile_data), text(c.get(), R.id.networktype));
    }

    @Test
    public void choosingNorwegianRestartsTheAppInNorwegian() {
        // on first start the device's language (without its region) becomes the saved one
        Locale device = Locale.getDefault();
        // A default with a Spanish region checks that only the language part is saved.
        Locale.setDefault(new Locale("es", "ES"));
        try {
            Spinner first = settings().findViewById(R.id.spinner_language);
            assertEquals("es", PreferenceData.getStringPref("language", app));
            // Position 2 is es in the spinner order listed below (ar, en, es, ...).
            assertEquals(2, first.getSelectedItemPosition());
        } finally {
            // The JVM default is restored so that later tests see the original locale.
            Locale.setDefault(device);
        }
        // Saving en first means the spinner opens on a language that is already saved.
        PreferenceData.setStringPref("language", app, "en");
        SettingsNewSMActivity s = settings();
        shadowOf(Looper.getMainLooper()).idle();
        // showing the saved language restarts nothing
        assertNull(shadowOf(s).getNextStartedActivity());
        Spinner spinner = s.findViewById(R.id.spinner_language);
        assertEquals(13, spinner.getCount());
        // Index 11 in that order is no.
        spinner.setSelection(11);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("no", PreferenceData.getStringPref("language", app));
        Intent restart = shadowOf(s).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The two flags together clear the old task, so the restarted app loads its strings in the
        // new language.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("Innstillinger", main.getString(R.string.action_settings));

        // every language of the spinner has its strings, and "nothing selected" (blank_size) still reads as the
        // media manager writes it: count + file + ", " + size
        for (String code : "ar,en,es,fr,pt,ru,el,nl,it,sv,ga,no,da".split(",")) {
            Configuration config = new Configuration(app.getResources().getConfiguration());
            config.setLocale(new Locale(code));
            Context in = app.createConfigurationContext(config);
            // Only en may read Settings; any other language giving the same text would mean that
            // language lacks its own string.
            assertEquals(code, code.equals("en"), in.getString(R.string.action_settings).equals("Settings"));
            assertTrue(code, ("0" + in.getString(R.string.file) + ", " + Formatter.formatFileSize(in, 0))
                    .contains(in.getString(R.string.blank_size)));
        }
    }

    @Test
    public void unsubscribeAndMyAccountPagesComeFromTheBillingBackEnd() throws Exception {
        SettingsNewSMActivity s = settings();
        // Without a purchase, both billing rows are hidden.
        assertEquals(View.GONE, s.findViewById(R.id.relative_how_to_unsub).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.relative_my_account).getVisibility());

        // The purchase fields used below are the first as MSISDN, the third as bcid and the fourth
        // as flowName.
        PaidUser.buy(new IabHelper.Purchase("31627270027", "pin27", "bc27", "flow27", false));
        s = settings();
        // A purchase hides the privacy row and shows the billing pages in its place.
        assertEquals(View.GONE, s.findViewById(R.id.relative_privacy_policy).getVisibility());
        assertTrue(page(s.findViewById(R.id.relative_how_to_unsub)).contains("<h3>How to unsubscribe</h3>"));
        assertTrue(page(s.findViewById(R.id.relative_my_account)).contains("Number: 31627270027"));
        // the request carries the purchase answer's billing channel, number and flow name
        assertTrue(ShadowLog.getLogsForTag("SettingsNewSMActivity").stream().anyMatch(
                log -> log.msg.matches("url: .*/MAD/\\?bcid=bc27&MSISDN=31627270027&langCode=.*&flowName=flow27")));
    }

    /** Taps the row and returns the HTML the result dialog shows, then closes it with OK. */
    private static String page(View row) throws Exception {
        // performClick works even on a hidden row, so visibility is checked before the click.
        assertEquals(View.VISIBLE, row.getVisibility());
        Dialog before = ShadowDialog.getLatestDialog();
        row.performClick();
        // The page arrives from a background request; waiting for the text_result view tells the
        // result dialog apart from any other dialog.
        MainActivityTest.waitFor(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.text_result) != null);
        Dialog result = ShadowDialog.getLatestDialog();
        // The HTML is read from the data handed to the WebView, not from a rendered page.
        String html = shadowOf((WebView) result.findViewById(R.id.text_result)).getLastLoadData().data;
        result.findViewById(R.id.text_ok).performClick();
        // Pressing OK must close the dialog.
        assertFalse(result.isShowing());
        return html;
    }

    @Test
    public void privacyPolicyAndTermsOpenTheBrowser() {
        SettingsNewSMActivity s = settings();
        // Each row starts an ACTION_VIEW intent that carries its own address for the browser.
        s.findViewById(R.id.relative_privacy_policy).performClick();
        Intent privacy = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://app.example/privacy", privacy.getDataString());
        s.findViewById(R.id.relative_terms_of_user).performClick();
        assertEquals("https://app.example/terms", shadowOf(s).getNextStartedActivity().getDataString());
    }
}
