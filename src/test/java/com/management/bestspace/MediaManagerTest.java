/*
 * Robolectric tests for the media manager that the launcher opens from a storage row: each test
 * writes files with chosen sizes and modification times (or S3 objects on the stub server), taps a
 * launcher row, and checks the rows, title, selection, intents and toasts of the resulting
 * MediaFileManagerActivity. The `controller` helper drives the launcher tap and builds the manager
 * from the intent it sent. `page`, `holder`, `rows` and `names` read what a tab actually displays.
 * The static lists and flags that the app keeps between activities are reset in `setUp` so that no
 * test sees a scan or a selection left by an earlier one.
 */
package com.management.bestspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.management.bestspace.adapters.FilesListAdapter;
import com.management.bestspace.adapters.MediaListAdapter;
import com.management.bestspace.amazon.Constants;
import com.management.bestspace.sm_fragments.AudiosFragment;
import com.management.bestspace.sm_fragments.CloudStorageFragment;
import com.management.bestspace.sm_fragments.ImagesFragment;
import com.management.bestspace.sm_fragments.LocalStorageFragment;
import com.management.bestspace.sm_fragments.SdcardStorageFragment;
import com.management.bestspace.sm_fragments.VideosFragment;
import com.management.bestspace.sm_objects.Global;
import com.management.bestspace.sm_objects.MediaFile;
import com.management.bestspace.sm_objects.PreferenceData;
import com.management.bestspace.stubs.S3Server;
import com.management.bestspace.stubs.StubServers;
import com.management.bestspace.utilities.JSONParser2;
import com.management.bestspace.utilities.Utility;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The media manager opened from a storage row: listing (J11), opening (J12), sorting (J13), selecting (J14, J15), deleting (J18), rescanning (J21). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class MediaManagerTest {
    /**
     * Epoch milliseconds; files are stamped with these so each expected day header comes from
     * `Utility.getDate` of the same value.
     */
    private static final long DAY1 = 1704196800000L, DAY2 = 1704369600000L; // two noons, two days apart
    private final Application app = RuntimeEnvironment.getApplication();
    private final File ext = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() {
        // The cached scan results are static, so without this reset a manager would list files
        // scanned by an earlier test instead of rescanning.
        LocalStorageFragment.arrayImages = LocalStorageFragment.arrayVideos = LocalStorageFragment.arrayAudios = null;
        CloudStorageFragment.imagesArrayCloud = CloudStorageFragment.videosArrayCloud = CloudStorageFragment.audiosArrayCloud = null;
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Gives the primary external directory a block count of 1000, with 400 blocks free and 400
        // available, so storage queries on it return fixed numbers.
        ShadowStatFs.registerStats(ext, 1000, 400, 400);
        StubServers.start();
        // Editing, menu and view-file modes and the active-subscription flag are static, so they
        // are cleared to start each test in the plain, non-premium state.
        Global.IS_EDITING_ENABLED = MediaFileManagerActivity.IS_MENU = MediaFileManagerActivity.IS_VIEW_FILE = Utility.isActiveUser = false;
    }

    @Test
    public void j11EachStorageRowOpensItsTabWithItsFiles() throws Exception {
        // The sizes differ so the size column tells rows apart; per the assertions below, 3000
        // bytes shows as "2.0 Kb" and 5000 as "4.0 Kb".
        write(new File(ext, "DCIM/a.jpg"), 3000, DAY1);
        write(new File(ext, "DCIM/b.png"), 5000, DAY2);
        write(new File(ext, "Movies/c.mp4"), 2000, DAY1);
        MediaFileManagerActivity local = open(LocalStorageFragment.class, 0, new Intent(app, MainActivity.class));
        assertEquals(0, tab(local));
        assertEquals(app.getString(R.string.Mediafilemanager_Name), local.getSupportActionBar().getTitle());
        // Newest first: b.png (DAY2) comes before a.jpg (DAY1), and each gets its own day header
        // because the days differ.
        assertEquals(Arrays.asList("[" + Utility.getDate(DAY2) + "] b.png 4.0 Kb", "[" + Utility.getDate(DAY1) + "] a.jpg 2.0 Kb"),
                rows(local, ImagesFragment.class));
        assertEquals(Arrays.asList("[" + Utility.getDate(DAY1) + "] c.mp4 1.0 Kb"), rows(local, VideosFragment.class));
        // No file sits under Music, so the audio tab must show its empty state and message instead
        // of a list.
        View audio = page(local, AudiosFragment.class);
        assertEquals(View.VISIBLE, audio.findViewById(R.id.info_emptystate).getVisibility());
        assertEquals(app.getString(R.string.no_audios_found), text(audio, R.id.emptystate_text));

        // A second external directory stands for a card; it is registered with its own stats so
        // the launcher lists it as a separate storage.
        File sd = ShadowEnvironment.addExternalDir("sd-j11");
        ShadowStatFs.registerStats(sd, 500, 300, 300);
        write(new File(sd, "Music/d.mp3"), 7000, DAY2);
        // Row 2 of the card storage tab is expected to open the manager on tab 2, the audio page,
        // just as row 0 of the local tab opened tab 0.
        MediaFileManagerActivity card = open(SdcardStorageFragment.class, 2, new Intent(app, MainActivity.class));
        assertEquals(2, tab(card));
        assertEquals(app.getString(R.string.Mediafilemanager_sdcardstprage), card.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("[" + Utility.getDate(DAY2) + "] d.mp3 6.0 Kb"), rows(card, AudiosFragment.class));
    }

    @Test
    public void j11j12CloudRowsListTheBucketAndOpenByUrl() throws Exception {
        // Signs up on the stub server and stores the returned user id as the cloud folder, so
        // objects written under that prefix belong to this account.
        String id = cloudAccount("5550111");
        s3(id + "/Videos/v.mp4", 4000);
        // DATA_TYPE 1 makes the launcher show its cloud tab, whose row 1 opens the manager on the
        // videos page.
        MediaFileManagerActivity cloud = open(CloudStorageFragment.class, 1, new Intent(app, MainActivity.class).putExtra("DATA_TYPE", 1));
        assertEquals(1, tab(cloud));
        assertEquals(app.getString(R.string.Mediafilemanager_cloudstprage), cloud.getSupportActionBar().getTitle());
        List<String> rows = rows(cloud, VideosFragment.class);
        assertEquals(1, rows.size());
        // Only the suffix is checked because the cloud row's day header comes from the object's
        // upload time, which the test does not set.
        assertTrue(rows.get(0), rows.get(0).endsWith("v.mp4 3.0 Kb"));

        holder(cloud, VideosFragment.class, 0).itemView.findViewById(R.id.relative_item).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        // The view intent carries a URL on the stub server, and reading it must return all 4000
        // bytes that were written.
        try (InputStream in = new URL(view.getDataString()).openStream()) {
            assertEquals(4000, in.readAllBytes().length);
        }
    }

    @Test
    public void j12ALocalFileOpensThroughTheFileProvider() throws Exception {
        write(new File(ext, "DCIM/a.jpg"), 4, DAY1);
        MediaFileManagerActivity m = open(LocalStorageFragment.class, 0, new Intent(app, MainActivity.class));
        holder(m, ImagesFragment.class, 0).itemView.findViewById(R.id.relative_item).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        Uri uri = view.getData();
        // Local files must be shared as content URIs from the app's FileProvider with a read
        // grant, not as file paths.
        assertEquals("content", uri.getScheme());
        assertEquals(app.getPackageName() + ".provider", uri.getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying the URI back through the provider proves that it resolves to the same file,
        // with its name and 4-byte size.
        try (Cursor file = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("a.jpg", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(4, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void j12EveryLocalKindOpensThroughTheFileProviderAndNoPlayerIsNoCrash() throws Exception {
        MediaFileManagerActivity m = open(LocalStorageFragment.class, 0, new Intent(app, MainActivity.class));
        ArrayList<MediaFile> files = new ArrayList<>();
        String[] paths = {"DCIM/a.jpg", "Movies/v.mp4", "Music/s.mp3", "Documents/d.pdf"};
        // The loop index is passed as the MediaFile type, so the four paths give one file of each
        // kind in the order image, video, audio, document.
        for (int type = 0; type < paths.length; type++) {
            File file = new File(ext, paths[type]);
            write(file, 4, DAY1);
            // "1704196800" is DAY1 divided by 1000, the same day in seconds.
            files.add(new MediaFile(file.getName(), file.getPath(), type, 4, "B", "", "1704196800", 4));
        }
        FilesListAdapter list = new FilesListAdapter(files, m);
        // The document is shown through MediaListAdapter rather than the list adapter, so it is
        // bound at position 0 from a one-item sublist.
        RecyclerView.Adapter docs = new MediaListAdapter(new ArrayList<>(files.subList(3, 4)), m, 3, m);
        RecyclerView.ViewHolder doc = docs.createViewHolder(new FrameLayout(m), 0);
        docs.bindViewHolder(doc, 0);
        // The loop runs one step past the end: indices 0 to 3 tap list rows, and the final step
        // taps the document row of the media adapter.
        for (int i = 0; i <= files.size(); i++) {
            if (i < files.size()) list.getView(i, null, new FrameLayout(m)).performClick();
            else doc.itemView.findViewById(R.id.relative_item).performClick();
            Intent view = shadowOf(app).getNextStartedActivity();
            assertEquals("content", view.getData().getScheme());
            assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }
        // With activity checking on, Robolectric makes startActivity throw when nothing resolves
        // the intent, so the next tap (row 1, the video) proves the app catches that case.
        shadowOf(app).checkActivities(true); // no app can open a video: the tap must not throw
        list.getView(1, null, new FrameLayout(m)).performClick();
    }

    @Test
    public void j11ARowWhoseDateDoesNotParseStillShowsItsOwnFile() throws Exception {
        write(new File(ext, "DCIM/a.jpg"), 3000, DAY1);
        MediaFileManagerActivity m = open(LocalStorageFragment.class, 0, new Intent(app, MainActivity.class));
        assertEquals(Arrays.asList("[" + Utility.getDate(DAY1) + "] a.jpg 2.0 Kb"), rows(m, ImagesFragment.class));
        // A copy of the tab's list feeds a separate FilesListAdapter, whose first view is kept so
        // it can be recycled below.
        ArrayList<MediaFile> files = new ArrayList<>(ImagesFragment.arrayIamges);
        View row = new FilesListAdapter(files, m).getView(0, null, new FrameLayout(m));
        // "x" as the date string shows as the header text itself, while the row must still display
        // this file's own name and size.
        ImagesFragment.arrayIamges.set(0, new MediaFile("b.jpg", new File(ext, "DCIM/b.jpg").getPath(), 0, 5.0, "Kb", "", "x", 5000));
        ImagesFragment.filesAdapter.notifyDataSetChanged();
        assertEquals(Arrays.asList("[x] b.jpg 5.0 Kb"), rows(m, ImagesFragment.class));
        files.set(0, ImagesFragment.arrayIamges.get(0));
        // Passing the earlier row as the convert view checks that a recycled view is rebound to
        // the new file rather than keeping a.jpg.
        assertEquals("b.jpg", text(new FilesListAdapter(files, m).getView(0, row, new FrameLayout(m)), R.id.text_name));
    }

    @Test
    public void j13SortsByNameDateAndSizeBothWays() throws Exception {
        write(new File(ext, "DCIM/b.jpg"), 3000, DAY1);
        write(new File(ext, "DCIM/a.jpg"), 9000, DAY2);
        // c.jpg is one hour after a.jpg on the same day, so by date the order is b, a, c, while
        // the sizes give the order b, c, a.
        write(new File(ext, "DCIM/c.jpg"), 5000, DAY2 + 3600000);
        MediaFileManagerActivity m = open(LocalStorageFragment.class, 0, new Intent(app, MainActivity.class));
        // The default order is newest first.
        assertEquals(Arrays.asList("c.jpg", "a.jpg", "b.jpg"), names(m));
        // Each entry holds an arrow id of the sort sheet followed by the first letters of the
        // three names expected after tapping it.
        int[][] arrows = {{R.id.arrowasce_name, 'a', 'b', 'c'}, {R.id.arrowdesc_name, 'c', 'b', 'a'},
                {R.id.arrowasce_date, 'b', 'a', 'c'}, {R.id.arrowdesc_date, 'c', 'a', 'b'},
                {R.id.arrowasce_size, 'b', 'c', 'a'}, {R.id.arrowdesc_size, 'a', 'c', 'b'}};
        for (int[] arrow : arrows) {
            shadowOf(m).clickMenuItem(R.id.action_sortby);
            // The sheet's root view is reached through one of its known children so that any arrow
            // on it can be found.
            View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.arrowasce_name).getRootView();
            sheet.findViewById(arrow[0]).performClick();
            assertEquals(Arrays.asList((char) arrow[1] + ".jpg", (char) arrow[2] + ".jpg", (char) arrow[3] + ".jpg"), names(m));
            // the sheet opens again on the order chosen
            shadowOf(m).clickMenuItem(R.id.action_sortby);
            assertTrue(ShadowDialog.getLatestDialog().findViewById(arrow[0]).isSelected());
        }
    }

    @Test
    public void j14SelectsByTapAllAndNoneAndCancels() throws Exception {
        write(new File(ext, "DCIM/a.jpg"), 3000, DAY1);
        write(new File(ext, "DCIM/b.jpg"), 5000, DAY2);
        write(new File(ext, "DCIM/c.jpg"), 2000, DAY2 + 1000);
        MediaFileManagerActivity m = open(LocalStorageFragment.class, 0, new Intent(app, MainActivity.class));
        // Rows are newest first (c, b, a), so these taps select c (2000 bytes) and b (5000 bytes),
        // and the title shows the count and the total of 7000.
        thumbnail(m, 0).performClick();
        thumbnail(m, 1).performClick();
        assertEquals("2" + app.getString(R.string.files) + ", " + Formatter.formatFileSize(app, 7000), m.getSupportActionBar().getTitle());
        assertEquals(2, MediaFileManagerActivity.mediaFilesToUpload.size());
        // Tapping b again deselects it, leaving c alone: the singular word and 2000 bytes.
        thumbnail(m, 1).performClick();
        assertEquals("1" + app.getString(R.string.file) + ", " + Formatter.formatFileSize(app, 2000), m.getSupportActionBar().getTitle());
        // Home with a selection active clears the selection and the checks and restores the plain
        // title.
        shadowOf(m).clickMenuItem(android.R.id.home);
        assertEquals(0, MediaFileManagerActivity.mediaFilesToUpload.size());
        assertFalse(ImagesFragment.arrayIamges.get(0).isChecked());
        assertEquals(app.getString(R.string.Mediafilemanager_Name), m.getSupportActionBar().getTitle());

        shadowOf(m).clickMenuItem(R.id.action_select_all);
        assertEquals("3" + app.getString(R.string.files) + ", " + Formatter.formatFileSize(app, 10000), m.getSupportActionBar().getTitle());
        assertEquals(3, MediaFileManagerActivity.mediaFilesToUpload.size());
        // Select all acts as a toggle: a second tap clears every selection, and the activity stays
        // open.
        shadowOf(m).clickMenuItem(R.id.action_select_all);
        assertEquals(0, MediaFileManagerActivity.mediaFilesToUpload.size());
        assertEquals(app.getString(R.string.Mediafilemanager_Name), m.getSupportActionBar().getTitle());
        assertFalse(m.isFinishing());

        // an unchecked entry does not count against the checked ones
        MediaFile on = new MediaFile(), off = new MediaFile();
        on.setChecked(true);
        // The count includes only checked entries, so one checked and two unchecked entries count
        // as 1, overall and for type 0.
        assertEquals(1, MediaFile.getTotalFileSelected(new ArrayList<>(Arrays.asList(on, off, off))));
        assertEquals(1, MediaFile.getTotalFileSelectedWithType(new ArrayList<>(Arrays.asList(on, off, off)), 0));
    }

    @Test
    public void j15SelectsBySizeBudget() throws Exception {
        // Two 4000-byte images and one video give the images bar a total of 8000 bytes.
        write(new File(ext, "DCIM/a.jpg"), 4000, DAY1);
        write(new File(ext, "DCIM/b.jpg"), 4000, DAY2);
        write(new File(ext, "Movies/c.mp4"), 4000, DAY2);
        MediaFileManagerActivity m = open(LocalStorageFragment.class, 0, new Intent(app, MainActivity.class));
        shadowOf(m).clickMenuItem(R.id.action_select);
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.selectfile_btn).getRootView();
        ((SeekBar) sheet.findViewById(R.id.seekBar_images)).setProgress(50);
        assertEquals(Formatter.formatFileSize(app, 4000), text(sheet, R.id.freetextima_size));
        sheet.findViewById(R.id.selectfile_btn).performClick();
        assertEquals(1, MediaFileManagerActivity.mediaFilesToUpload.size());
        // Within a 4000-byte budget only one image fits, and the newest one, b.jpg, is picked.
        assertEquals("b.jpg", MediaFileManagerActivity.mediaFilesToUpload.get(0).getName());
        assertEquals("1" + app.getString(R.string.file) + ", " + Formatter.formatFileSize(app, 4000), m.getSupportActionBar().getTitle());
    }

    @Test
    public void j18DeletesTheSelectedFilesOrSaysItCouldNot() throws Exception {
        File a = new File(ext, "DCIM/a.jpg"), b = new File(ext, "DCIM/b.jpg");
        write(a, 3000, DAY1);
        write(b, 5000, DAY2);
        write(new File(ext, "DCIM/c.jpg"), 2000, DAY2 + 1000);
        MediaFileManagerActivity m = open(LocalStorageFragment.class, 0, new Intent(app, MainActivity.class));
        // In the order c, b, a, rows 1 and 2 are b and a, the two files checked for deletion
        // below.
        thumbnail(m, 1).performClick();
        thumbnail(m, 2).performClick();
        shadowOf(m).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete completes only once the main looper runs its queued work, so the assertions
        // wait for this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.exists() || b.exists());
        assertEquals(Arrays.asList("c.jpg"), names(m));
        assertEquals(app.getString(R.string.file_deleted), ShadowToast.getTextOfLatestToast());

        // a file gone from the disk meanwhile cannot be deleted
        thumbnail(m, 0).performClick();
        // c.jpg stays selected but is removed from disk before the confirm, so the delete must
        // fail and say so.
        new File(ext, "DCIM/c.jpg").delete();
        shadowOf(m).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.could_not_delete_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j21ComingBackRescansAndShowsWhatChangedMeanwhile() throws Exception {
        File a = new File(ext, "DCIM/a.jpg");
        write(a, 3000, DAY1);
        // The controller is kept so the manager can be paused and resumed to trigger a rescan.
        ActivityController<MediaFileManagerActivity> local = controller(LocalStorageFragment.class, 0, new Intent(app, MainActivity.class));
        assertEquals(View.VISIBLE, emptyState(local, AudiosFragment.class));
        write(new File(ext, "Music/n.mp3"), 2000, DAY2);
        // Between the first scan and the resume, one file is added and another removed; the rescan
        // must show both changes.
        a.delete();
        comeBack(local, AudiosFragment.class);
        assertEquals(Arrays.asList("[" + Utility.getDate(DAY2) + "] n.mp3 1.0 Kb"), rows(local.get(), AudiosFragment.class));
        assertEquals(View.GONE, emptyState(local, AudiosFragment.class));
        assertEquals(0, rows(local.get(), ImagesFragment.class).size());
        assertEquals(View.VISIBLE, emptyState(local, ImagesFragment.class));

        File sd = ShadowEnvironment.addExternalDir("sd-j21");
        ShadowStatFs.registerStats(sd, 500, 300, 300);
        write(new File(sd, "DCIM/s.jpg"), 3000, DAY1);
        ActivityController<MediaFileManagerActivity> card = controller(SdcardStorageFragment.class, 0, new Intent(app, MainActivity.class));
        write(new File(sd, "Music/m.mp3"), 2000, DAY2);
        comeBack(card, AudiosFragment.class);
        assertEquals(Arrays.asList("[" + Utility.getDate(DAY2) + "] m.mp3 1.0 Kb"), rows(card.get(), AudiosFragment.class));
        // the card is gone: the rescan finds nothing on it
        ReflectionHelpers.<List<File>>getStaticField(ShadowEnvironment.class, "externalDirs").clear();
        card.pause().resume();
        // The rescan finishes in the background, so the test waits for the empty state instead of
        // asserting at once.
        MainActivityTest.waitFor(() -> emptyState(card, AudiosFragment.class) == View.VISIBLE);

        String id = cloudAccount("5550121");
        s3(id + "/Images/p.jpg", 1000);
        ActivityController<MediaFileManagerActivity> cloud = controller(CloudStorageFragment.class, 0, new Intent(app, MainActivity.class).putExtra("DATA_TYPE", 1));
        s3(id + "/Audios/k.mp3", 2000);
        comeBack(cloud, AudiosFragment.class);
        assertTrue(rows(cloud.get(), AudiosFragment.class).get(0).endsWith("] k.mp3 1.0 Kb"));
        // offline, the cloud rescan tells the user instead of fetching
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        cloud.pause().resume();
        MainActivityTest.waitFor(() -> app.getString(R.string.no_internet_connection).equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- helpers ----

    private static void comeBack(ActivityController<MediaFileManagerActivity> controller, Class<?> tab) throws Exception {
        // Pause then resume makes the manager rescan; the wait ends once the tab shows at least
        // one row.
        controller.pause().resume();
        MainActivityTest.waitFor(() -> !rows(controller.get(), tab).isEmpty());
    }

    private static int emptyState(ActivityController<MediaFileManagerActivity> controller, Class<?> tab) {
        return page(controller.get(), tab).findViewById(R.id.info_emptystate).getVisibility();
    }

    private static void s3(String key, int size) throws Exception {
        // Writes the object as a file where the stub S3 server stores the app's bucket, under the
        // server's data directory, so a listing or download returns it.
        Files.write(S3Server.objectFile(Paths.get(System.getProperty(StubServers.DATA_DIR), "s3"), Constants.BUCKET_NAME, key), new byte[size]);
    }

    private String cloudAccount(String phone) throws Exception {
        // A cloud account needs a premium user, so a paid purchase comes before signup.
        PaidUser.buy();
        // The phone number goes in as the email field of the signup call; the userId in the reply
        // becomes the account's folder name.
        String id = String.valueOf(new JSONParser2(app).getJSONFromUrl(Global.SIGNIN_SIGNUP_API + "type=signup&email=" + phone
                + "&passcode=j11", 1, null).getInt("userId"));
        PreferenceData.setStringPref("amazon_folder", app, id);
        return id;
    }

    /** Taps row `row` of a storage tab of the launcher and starts the manager with the intent the tap sent. */
    private ActivityController<MediaFileManagerActivity> controller(Class<?> storage, int row, Intent main) throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The storage list fills in asynchronously, so the tap waits until the adapter exists and
        // has more than `row` items.
        MainActivityTest.waitFor(() -> MainActivityTest.adapter(page(launcher, storage)) != null
                && MainActivityTest.adapter(page(launcher, storage)).getItemCount() > row);
        RecyclerView list = page(launcher, storage).findViewById(R.id.recyclerview_app);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        ActivityController<MediaFileManagerActivity> controller =
                Robolectric.buildActivity(MediaFileManagerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Running pending main-looper work lets the manager finish its first scan before the
        // caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private MediaFileManagerActivity open(Class<?> storage, int row, Intent main) throws Exception {
        return controller(storage, row, main).get();
    }

    private static int tab(MediaFileManagerActivity m) {
        return ((ViewPager) m.findViewById(R.id.viewpager)).getCurrentItem();
    }

    private static void write(File file, int size, long modified) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        // The modification time is set after the write, because writing would otherwise replace it
        // with the current time.
        file.setLastModified(modified);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View page(android.support.v4.app.FragmentActivity activity, Class<?> tab) {
        // Idling first commits pending fragment transactions, so the fragment list reflects what
        // the pager shows.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError(tab.getSimpleName() + " is not shown");
    }

    private static RecyclerView.ViewHolder holder(MediaFileManagerActivity m, Class<?> tab, int i) {
        RecyclerView list = page(m, tab).findViewById(R.id.list_data);
        // An explicit measure and layout on a tall area makes the RecyclerView bind every row;
        // without it findViewHolderForAdapterPosition can return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 9000);
        return list.findViewHolderForAdapterPosition(i);
    }

    private static View thumbnail(MediaFileManagerActivity m, int i) {
        return holder(m, ImagesFragment.class, i).itemView.findViewById(R.id.image_file_thumbnail);
    }

    /** The rows of a tab as shown: "[day header] name size". */
    private static List<String> rows(MediaFileManagerActivity m, Class<?> tab) {
        List<String> out = new ArrayList<>();
        RecyclerView list = page(m, tab).findViewById(R.id.list_data);
        // A tab whose list has no adapter yet counts as having no rows rather than failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View row = holder(m, tab, i).itemView;
            // The day header is included only when the row shows it, so rows that share a day with
            // the row above have no bracket part.
            out.add((row.findViewById(R.id.sectionheader).getVisibility() == View.VISIBLE ? "[" + text(row, R.id.text_header) + "] " : "")
                    + text(row, R.id.text_name) + " " + text(row, R.id.text_size));
        }
        return out;
    }

    private static List<String> names(MediaFileManagerActivity m) {
        List<String> out = new ArrayList<>();
        RecyclerView list = page(m, ImagesFragment.class).findViewById(R.id.list_data);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(text(holder(m, ImagesFragment.class, i).itemView, R.id.text_name));
        }
        return out;
    }
}
