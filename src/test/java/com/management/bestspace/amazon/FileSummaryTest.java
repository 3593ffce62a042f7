/*
 * Builds FileSummary objects from S3ObjectSummary keys and checks how the static list builders
 * split a listing by the folder segment after the user prefix. Each builder returns only the
 * entries of its own folder, in listing order, and a null or empty listing gives an empty list.
 */
package com.management.bestspace.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.util.ArrayList;
import org.junit.Test;

/** J34 rests on FileSummary sorting an S3 listing into the image, video and audio lists. */
public class FileSummaryTest {

    private static FileSummary summary(String key, long size) {
        S3ObjectSummary s = new S3ObjectSummary();
        s.setKey(key);
        s.setSize(size);
        return new FileSummary(s);
    }

    @Test
    public void sortsKeysByTheirFolderIgnoringCase() {
        ArrayList<FileSummary> listing = new ArrayList<>();
        // Folder names match regardless of case, as the lowercase videos key shows, while
        // Thumbnails belongs to no list.
        listing.add(summary("u1/Images/a%20b.jpg", 10));
        listing.add(summary("u1/videos/clip.mp4", 20));
        listing.add(summary("u1/Audios/song.mp3", 30));
        listing.add(summary("u1/Thumbnails/clip.jpg", 40));
        listing.add(summary("u1/Images/c.png", 50));

        ArrayList<FileSummary> images = FileSummary.getImagesList(listing);
        assertEquals(2, images.size());
        // The file name is the key's last segment, still URL-encoded, and the path is the full key
        // prefixed with AMAZON_SERVER_PATH.
        assertEquals("a%20b.jpg", images.get(0).getFileName());
        assertEquals("png", images.get(1).getFileExtension());
        assertEquals(Constants.AMAZON_SERVER_PATH + "u1/Images/c.png", images.get(1).getFilePath());
        assertEquals(1, FileSummary.getVideosList(listing).size());
        assertEquals(30, FileSummary.getAudiosList(listing).get(0).getFileSize());
    }

    @Test
    public void keysOutsideAMediaFolderAreLeftOut() {
        ArrayList<FileSummary> listing = new ArrayList<>();
        // A bare prefix and a file directly under it have no media folder, so only Images/a.jpg
        // counts.
        listing.add(summary("u1/", 0));
        listing.add(summary("u1/loose.jpg", 10));
        listing.add(summary("u1/Images/a.jpg", 20));
        assertEquals(1, FileSummary.getImagesList(listing).size());
    }

    @Test
    public void anEmptyOrMissingListingGivesEmptyLists() {
        // null is accepted and gives an empty list rather than an exception.
        assertTrue(FileSummary.getImagesList(null).isEmpty());
        assertTrue(FileSummary.getVideosList(new ArrayList<FileSummary>()).isEmpty());
    }
}
