/*
 * Tests Utility's static helpers under Robolectric. It covers the device scan into the shared
 * static lists fileItems and fileItemsSdcard, with per-type filtering and size totals, and the
 * discovery of storage roots. It also covers network checks that follow the transfer setting, size
 * text, and sign-up field checks. Scans write into static lists, so each scanning test clears its
 * list first. Files are made through the file helper with set lengths and modification times, so
 * expected sizes and dates are known. Network state is set on the shadow ConnectivityManager
 * before each check.
 */
package com.management.bestspace.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.EditText;

import com.management.bestspace.R;
import com.management.bestspace.UpdateDataDsingActivity;
import com.management.bestspace.sm_objects.MediaFile;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Creates the parent folders, sets the exact length with RandomAccessFile, then sets the
     * modification time. This fixes the size and date that the scan reads.
     */
    private static File file(File root, String path, long length, long modifiedMillis) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(length);
        }
        f.setLastModified(modifiedMillis);
        return f;
    }

    /**
     * Linear search by name that returns null when absent, which the dot-folder check relies on.
     */
    private static MediaFile named(ArrayList<MediaFile> list, String name) {
        for (MediaFile m : list) if (m.getName().equals(name)) return m;
        return null;
    }

    /** J08: the device scan, its types, sizes and dates as the lists read them. */
    @Test
    public void scanClassifiesFilesAndSumsTheirSizesPerType() throws Exception {
        File ext = Environment.getExternalStorageDirectory();
        long day = 1500000000000L;
        file(ext, "DCIM/Camera/a.JPG", 3000, day);
        file(ext, "DCIM/b.png", 500, day + 3600000L);
        file(ext, "Movies/c.mp4", 2 * 1048576 + 7, day);
        file(ext, "Music/d.mp3", 2048, day);
        file(ext, "Documents/e.pdf", 10, day);
        file(ext, "notes.txt", 99, day);
        file(ext, "DCIM/.thumbnails/t.jpg", 99, day);

        // fileItems is static and keeps results between tests, so it is cleared before scanning.
        Utility.fileItems.clear();
        Utility.scanForFilesAndDirectories(ext, ctx);
        // Five of the seven files are kept. notes.txt is not collected, and t.jpg, inside the
        // dot-folder .thumbnails, is skipped, as the assertNull below confirms.
        assertEquals(5, Utility.fileItems.size());
        ArrayList<MediaFile> images = Utility.getMediaFiles(0);
        assertEquals(2, images.size());
        assertEquals(1, Utility.getMediaFiles(1).size());
        assertEquals(1, Utility.getMediaFiles(2).size());
        // e.pdf gets type 3, next to the images, video and audio counted above as types 0, 1 and
        // 2.
        assertEquals(3, named(Utility.fileItems, "e.pdf").getMediaType());
        assertNull(named(Utility.fileItems, "t.jpg"));
        // Type 0 sums a.JPG's 3000 bytes and b.png's 500 bytes to 3500, so the uppercase .JPG
        // suffix still counts as an image.
        assertEquals(3500, Utility.getMediaSize(0, ctx));
        assertEquals(2 * 1048576 + 7, Utility.getMediaSize(1, ctx));
        assertEquals(2048, Utility.getMediaSize(2, ctx));

        MediaFile a = named(images, "a.JPG");
        assertEquals(new File(ext, "DCIM/Camera/a.JPG").getAbsolutePath(), a.getPath());
        // 3000 bytes is 2.93 Kb, yet the text is 2.0 Kb, so the size is cut to whole kilobytes.
        assertEquals("2.0 Kb", a.getSize() + " " + a.getMemoryType());
        // 2097159 bytes is just over 2 Mb, and the int cast drops the fraction so the text reads 2
        // Mb.
        assertEquals("2 Mb", (int) named(Utility.fileItems, "c.mp4").getSize() + " " + named(Utility.fileItems, "c.mp4").getMemoryType());
        // The date is kept as seconds since the epoch, so the millisecond time set on the file is
        // divided by 1000.
        assertEquals(String.valueOf(day / 1000), a.getDate());
        // the tab lists hold the scanned objects, so removing one from fileItems finds it
        assertTrue(Utility.fileItems.remove(a));
        // Clearing the filtered list leaves fileItems with four entries, so getMediaFiles returns
        // a separate list of shared entries.
        images.clear();
        assertEquals(4, Utility.fileItems.size());

        // day headers: the list parses the date and asks getDate whether two rows share a day
        long b = Long.parseLong(named(Utility.fileItems, "b.png").getDate()) * 1000;
        // b.png is one hour after day, so getDate gives the same text; a 24-hour gap gives
        // different text.
        assertEquals(Utility.getDate(day), Utility.getDate(b));
        assertNotEquals(Utility.getDate(day), Utility.getDate(day + 86400000L));
    }

    /** J09: the SD card is the last storage root other than the primary one, scanned on its own. */
    @Test
    public void sdcardRootIsFoundAndScannedIntoItsOwnList() throws Exception {
        // With no secondary volume added, the array is empty, so the primary storage is never part
        // of it.
        assertEquals(0, Utility.getExternalStorageDirectories(ctx).length);

        File card = ShadowEnvironment.addExternalDir("UtilityTest-card");
        String[] roots = Utility.getExternalStorageDirectories(ctx);
        // The added directory is expected last, which is the root the scan below uses.
        assertEquals(card.getAbsolutePath(), roots[roots.length - 1]);
        file(card, "DCIM/p.jpg", 4000, 0);
        file(card, "Music/s.mp3", 100, 0);
        // A file on primary storage is written too, and the card totals below leave out its byte.
        // So the card scan reads only the root it is given.
        file(Environment.getExternalStorageDirectory(), "DCIM/local.jpg", 1, 0);

        Utility.fileItemsSdcard.clear();
        ArrayList<MediaFile> found = Utility.scanForFilesAndDirectoriesSdcard(new File(roots[roots.length - 1]), ctx);
        // The scan returns the static fileItemsSdcard itself, so callers see later scans through
        // the same list.
        assertSame(Utility.fileItemsSdcard, found);
        assertEquals("p.jpg", Utility.getMediaFilesSdcard(0, found).get(0).getName());
        assertEquals(4000, Utility.getMediaSizeSdcard(0, ctx, found));
        assertEquals(100, Utility.getMediaSizeSdcard(2, ctx, found));
        // No video was written to the card, so type 1 totals 0.
        assertEquals(0, Utility.getMediaSizeSdcard(1, ctx, found));
    }

    private void network(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network models no connection; otherwise the active network is a connected
        // NetworkInfo of the given type.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** J25, J16: Wi-Fi only (the default until the user picks mobile data) holds back transfers on mobile data. */
    @Test
    public void transfersWaitForWifiUntilMobileDataIsChosen() {
        String label = ctx.getString(R.string.move_to_cloud_storage);
        network(ConnectivityManager.TYPE_MOBILE, true);
        // With the default setting, a connected mobile network refuses the transfer and toasts the
        // label with the Wi-Fi-only message.
        assertFalse(Utility.checkNetworkConnectivity(ctx, label));
        assertEquals(label + ": " + ctx.getString(R.string.uploaddatausing_title) + " " + ctx.getString(R.string.wifi),
                ShadowToast.getTextOfLatestToast());

        network(ConnectivityManager.TYPE_WIFI, true);
        assertTrue(Utility.checkNetworkConnectivity(ctx, label));

        network(ConnectivityManager.TYPE_MOBILE, true);
        Intent intent = new Intent(ctx, UpdateDataDsingActivity.class).putExtra("frompage", "fromuploadingdatausing");
        UpdateDataDsingActivity screen = Robolectric.buildActivity(UpdateDataDsingActivity.class, intent).setup().get();
        // Clicking the cellular row changes the setting that checkNetworkConnectivity reads, so
        // the same mobile network now passes.
        screen.findViewById(R.id.relativeuploadDatausing_cellular).performClick();
        assertTrue(Utility.checkNetworkConnectivity(ctx, label));

        // With no active network, both isOnline and the transfer check fail even with mobile data
        // allowed, and the toast shows the no-connection text.
        network(ConnectivityManager.TYPE_WIFI, false);
        assertFalse(Utility.isOnline(ctx));
        assertFalse(Utility.checkNetworkConnectivity(ctx, label));
        assertEquals(label + ": " + ctx.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    /** J14: with nothing selected, the media manager's title text must contain blank_size. */
    @Test
    public void emptySelectionTextContainsBlankSize() {
        // getFileSize(0) must give text that contains blank_size, while 2048 bytes must not.
        String title = "0" + ctx.getString(R.string.file) + ", " + Utility.getFileSize(0, ctx);
        assertTrue(title, title.contains(ctx.getString(R.string.blank_size)));
        assertFalse(("1" + ctx.getString(R.string.file) + ", " + Utility.getFileSize(2048, ctx))
                .contains(ctx.getString(R.string.blank_size)));
    }

    /** J02: sign-up field checks refuse with the error set on the field. */
    @Test
    public void signupFieldChecksSetTheirErrorOnTheField() {
        EditText phone = new EditText(ctx);
        // Blank input sets the phone hint as the error, and a too-short number sets
        // phone_number_invalid. Letters are refused, while a number with +, spaces and dashes is
        // accepted.
        assertFalse(Utility.isValidMobileNumberWithBlank(phone, "  ", ctx));
        assertEquals(ctx.getString(R.string.hint_phone_number), phone.getError().toString());
        assertFalse(Utility.isValidMobileNumberWithBlank(phone, "12345", ctx));
        assertEquals(ctx.getString(R.string.phone_number_invalid), phone.getError().toString());
        assertFalse(Utility.isValidMobileNumberWithBlank(phone, "phone 555", ctx));
        assertTrue(Utility.isValidMobileNumberWithBlank(phone, "+1 555-123-4567", ctx));

        EditText password = new EditText(ctx);
        password.setHint("Password");
        // With the false flag, an empty field is refused and the field's hint becomes its error,
        // while any text is accepted.
        assertFalse(Utility.notEditTextBlank(password, false, ctx));
        assertEquals("Password", password.getError().toString());
        password.setText("abc");
        assertTrue(Utility.notEditTextBlank(password, false, ctx));
    }
}
