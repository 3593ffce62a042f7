/*
 * Exercises the static DatabaseFunctionsSM store directly. Each test clears the static db handle,
 * reopens it on the Robolectric application, saves rows with saveMedia and reads them back. Rows
 * are looked up and deleted by file name, and the getAllMedia order and field values are checked
 * against what was saved.
 */
package com.management.bestspace.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.management.bestspace.sm_objects.MediaFile;

import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J16, J19, J20: the cloud index rows an upload saves, a restore reads and a cloud delete removes. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseFunctionsSMTest {

    @Test
    public void savedRowsAreFoundByNameReadBackAndDeleted() {
        // db is static, so it is cleared before openDB to keep a handle from an earlier test from
        // carrying over.
        DatabaseFunctionsSM.db = null;
        DatabaseFunctionsSM.openDB(RuntimeEnvironment.getApplication());
        // The name "a+b.jpg" differs from the "a b.jpg" in the path. The next two checks show
        // lookups match the stored name literally, with no turning of + into a space.
        assertTrue(DatabaseFunctionsSM.saveMedia("a+b.jpg", "/sdcard/DCIM/a b.jpg", 0, 2.0, "Kb", "", "1500000000", "3000"));
        assertTrue(DatabaseFunctionsSM.saveMedia("c.mp4", "/sdcard/Movies/c.mp4", 1, 5.0, "Mb", "thumb", "1500000001", "5242880"));

        assertTrue(DatabaseFunctionsSM.isFileAlreadySaved("a+b.jpg"));
        assertFalse(DatabaseFunctionsSM.isFileAlreadySaved("a b.jpg"));
        ArrayList<MediaFile> all = DatabaseFunctionsSM.getAllMedia();
        assertEquals(2, all.size());
        // Index 0 holds c.mp4, the row saved last and with the later date string, so getAllMedia
        // lists it first.
        MediaFile newest = all.get(0);
        assertEquals("c.mp4 /sdcard/Movies/c.mp4 1 5.0 Mb thumb 1500000001 5242880", newest.getName() + " " + newest.getPath()
                + " " + newest.getMediaType() + " " + newest.getSize() + " " + newest.getMemoryType() + " "
                + newest.getThumbnail() + " " + newest.getDate() + " " + newest.getSizeLong());

        assertTrue(DatabaseFunctionsSM.deleteMedia("a+b.jpg"));
        assertFalse(DatabaseFunctionsSM.isFileAlreadySaved("a+b.jpg"));
        assertEquals(1, DatabaseFunctionsSM.getAllMedia().size());
        assertTrue(DatabaseFunctionsSM.deleteAllMediaNew());
        assertTrue(DatabaseFunctionsSM.getAllMedia().isEmpty());
    }

    @Test
    public void totalSizeKeepsFractionsAndSmallerUnits() {
        DatabaseFunctionsSM.db = null;
        DatabaseFunctionsSM.openDB(RuntimeEnvironment.getApplication());
        DatabaseFunctionsSM.saveMedia("a.jpg", "/sdcard/a.jpg", 0, 1.5, "Mb", "", "1500000000", "1572864");
        DatabaseFunctionsSM.saveMedia("b.jpg", "/sdcard/b.jpg", 0, 512.0, "Kb", "", "1500000001", "524288");
        // The rows hold 1.5 Mb and 512 Kb, which is 1572864 + 524288 = 2097152 bytes, exactly 2
        // Mb. Adding the size fields without regard to their units would give 513.5, not 2.
        assertEquals(2, DatabaseFunctionsSM.getAllMediaSize());
    }
}
