/*
 * Wraps one S3 listing entry and works out display values from its key, which has the shape
 * folder/media-type/name. getFolder takes out the middle part of the key. The static list helpers
 * use it to split a full listing into image, video and audio lists, matching the three folder
 * names without regard to case. Keys in other folders, such as Documents, go into none of the
 * three lists.
 */
package com.management.bestspace.amazon;

import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.util.ArrayList;

public class FileSummary {

    public static final String FOLDER_AUDIO = "Audios";
    public static final String FOLDER_VIDEO = "Videos";
    public static final String FOLDER_IMAGE = "Images";

    private S3ObjectSummary summary;

    public FileSummary(S3ObjectSummary summary) {
        this.summary = summary;
    }

    public S3ObjectSummary getSummary() {
        return summary;
    }

    public void setSummary(S3ObjectSummary summary) {
        this.summary = summary;
    }

    public String getFolder() {
        String key = summary.getKey();
        // Takes the text between the first and last '/': "u1/Images/a.jpg" gives "Images", and
        // "u1/x/Images/a.jpg" gives "x/Images". A key with fewer than two '/' ("u1/", "u1/a.jpg")
        // gives "", which matches no media folder.
        return key.lastIndexOf('/') > key.indexOf('/') ? key.substring(key.indexOf('/', 0) + 1, key.lastIndexOf('/')) : "";
    }

    /**
     * Builds the object's URL from the server path and bucket followed by the key, e.g.
     * ".../spacemanager/u1/Images/a.jpg".
     */
    public String getFilePath() {
        return Constants.AMAZON_SERVER_PATH + summary.getKey();
    }

    public String getFileName() {
        // Takes the text after the last '/': "u1/Images/a.jpg" gives "a.jpg", and a key ending in
        // '/' gives "".
        String key = summary.getKey();
        return key.substring(key.lastIndexOf('/') + 1, key.length());
    }

    public String getFileExtension() {
        // Takes the text after the last '.', so "a.jpg" gives "jpg"; with no '.', lastIndexOf
        // returns -1 and the whole key is returned.
        String key = summary.getKey();
        return key.substring(key.lastIndexOf('.') + 1, key.length());
    }

    public long getFileSize() {
        return summary.getSize();
    }

    public String getFileDate() {
        // The date comes out in java.util.Date's default toString form, not a fixed pattern.
        return summary.getLastModified().toString();
    }

    public static ArrayList<FileSummary> getImagesList(ArrayList<FileSummary> fullList) {
        return getFolderItems(fullList, FOLDER_IMAGE);
    }


    public static ArrayList<FileSummary> getAudiosList(ArrayList<FileSummary> fullList) {
        return getFolderItems(fullList, FOLDER_AUDIO);
    }

    public static ArrayList<FileSummary> getVideosList(ArrayList<FileSummary> fullList) {
        return getFolderItems(fullList, FOLDER_VIDEO);
    }

    private static ArrayList<FileSummary> getFolderItems(ArrayList<FileSummary> list, String folderName) {
        // Always returns a new list, which is empty for a null or empty input and never null.
        ArrayList<FileSummary> folderList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (FileSummary fileSummary : list) {

                if (fileSummary.getFolder().equalsIgnoreCase(folderName))
                    folderList.add(fileSummary);

            }
        }

        return folderList;
    }
}
