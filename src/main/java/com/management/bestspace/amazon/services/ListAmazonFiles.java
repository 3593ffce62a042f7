/*
 * Lists, in the background, the objects under the user's folder in the bucket, following S3 paging
 * until a listing is no longer truncated. On the UI thread it then sorts them into images, videos
 * and audios, and stores each file whose name is not yet saved in the local database. The static
 * isRunning flag shows that a listing is in progress. A progress dialog stays up from onPreExecute
 * until onPostExecute starts.
 */
package com.management.bestspace.amazon.services;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.management.bestspace.amazon.Constants;
import com.management.bestspace.amazon.FileSummary;
import com.management.bestspace.amazon.MainS3;
import com.management.bestspace.database.DatabaseFunctionsSM;
import com.management.bestspace.interfaces.OnAWSFinished;
import com.management.bestspace.sm_objects.Global;
import com.management.bestspace.sm_objects.MediaFile;
import com.management.bestspace.utilities.Logcat;
import com.management.bestspace.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

public class ListAmazonFiles extends AsyncTask<String, Integer, ArrayList<FileSummary>> {

    private static final String tag = "ListAmazonFiles";

    private Context mContext;

    private OnAWSFinished mOnAWSFinished;

    private Dialog dialog;

    /**
     * Shared across instances. It is set true before work starts and reset when onPostExecute
     * ends, whether or not its try block throws.
     */
    public static boolean isRunning=false;

    MainS3 mainS3;

    public ListAmazonFiles(Context context) {
        mContext = context;
        mainS3 = new MainS3(mContext);
        // The context must implement OnAWSFinished, or this cast throws ClassCastException when
        // the task is built.
        mOnAWSFinished = (OnAWSFinished) mContext;
        // Opening the database here means it is open when setCloudDataActivityMedia reads and
        // writes it in onPostExecute.
        DatabaseFunctionsSM.openDB(mContext);
    }

    @Override
    protected void onPreExecute() {
        dialog = Utility.createDialog(mContext);
        isRunning=true;
    }

    @Override
    protected ArrayList<FileSummary> doInBackground(String... params) {

        try {
            // Any exception, from S3 or from parsing a key, is logged and becomes a null result,
            // which onPostExecute reports as a failure.
            return getUploadedFiles();
        } catch (Exception e) {
            Logcat.e(tag, "Error : " + e.toString());
        }

        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<FileSummary> result) {
        super.onPostExecute(result);
        Utility.removeDialog(dialog);

        try {


            String message;
            if (result != null) {
                message = "ListAmazonFiles Succeeded";

                // media types: 0 = images, 1 = videos, 2 = audios
                setCloudDataActivityMedia(FileSummary.getImagesList(result), Global.IMAGE);
                setCloudDataActivityMedia(FileSummary.getVideosList(result), Global.VIDEO);
                setCloudDataActivityMedia(FileSummary.getAudiosList(result), Global.AUDIO);

            } else {
                message = "ListAmazonFiles failed";
            }

            Logcat.e(tag, message);
            isRunning=false;
        } catch (Exception e) {
            Logcat.e(tag, "Error : " + e.toString());
            isRunning=false;
        }
    }

    private void setCloudDataActivityMedia(ArrayList<FileSummary> fileSummaries, int mediaType) {
        if (fileSummaries != null && fileSummaries.size() > 0) {
            final ArrayList<MediaFile> media = new ArrayList<>();
            for (int i = 0; i < fileSummaries.size(); i++) {


                // Splits the byte count into a number and a unit; the number goes through
                // Integer.parseInt below, so a number that is not whole throws into
                // onPostExecute's catch.
                String sizeAndUnit[] = MediaFile.getCalculatedSize(fileSummaries.get(i).getFileSize());

              String  thumbnailFilePath="";
                if(mediaType==Global.VIDEO) {

                    // The thumbnail takes the name that UploadFiles gives it.
                    String fileName = Utility.getNameWithoutExtension(fileSummaries.get(i).getFileName());

                    try {
                       // For "clip.mp4" under folder "u1", this gives the server path +
                       // "u1/Thumbnails/clip.jpg"; files that are not videos keep an empty
                       // thumbnail path.
                       thumbnailFilePath= Constants.AMAZON_SERVER_PATH+ Constants.getAmazonFolder(mContext) + MainS3.getMediaFolder(Global.THUMBNAIL) + fileName + ".jpg";
                    }
                    catch(Exception e)
                    {
                        Logcat.e(tag,String.valueOf(e));
                    }

                }





                MediaFile mediaFile = new MediaFile(
                        fileSummaries.get(i).getFileName(),
                        fileSummaries.get(i).getFilePath(),
                       mediaType,
                        Integer.parseInt(sizeAndUnit[0]), sizeAndUnit[1],
                        thumbnailFilePath,
                        fileSummaries.get(i).getFileDate(),
                        fileSummaries.get(i).getFileSize()
                );
                media.add(mediaFile);

                // Duplicates are checked by file name only, so a name already saved from another
                // folder is not saved again.
                if(!DatabaseFunctionsSM.isFileAlreadySaved(fileSummaries.get(i).getFileName())) {
                    DatabaseFunctionsSM.saveMedia(
                            mediaFile.getName(),
                            mediaFile.getPath(),
                            mediaFile.getMediaType(),
                            mediaFile.getSize(),
                            mediaFile.getMemoryType(),
                            mediaFile.getThumbnail(),
                            mediaFile.getDate(),"" + mediaFile.getSizeLong());

                }
            }
            switch (mediaType) {
                default:
                    break;
            }






        }

    }


    private ArrayList<FileSummary> getUploadedFiles() {
        ArrayList<FileSummary> summariesList = new ArrayList<>();

        // The user's folder is used as a prefix, so keys of other folders that start with the same
        // text, like "u10/..." for "u1", also come back.
        ObjectListing objectListing = mainS3.getAmazonS3Client().listObjects(Constants.BUCKET_NAME, Constants.getAmazonFolder(mContext));

        while (true) {
            List<S3ObjectSummary> summariesOnServer = objectListing.getObjectSummaries();
            for (S3ObjectSummary summary : summariesOnServer) {
                // Takes the text before the first '/'. For a key with no '/', indexOf gives -1 and
                // substring throws, so doInBackground returns null for the whole listing.
                String keyFolder=summary.getKey().substring(0, summary.getKey().indexOf("/"));
                String trimmedFolder = keyFolder.trim().replaceAll("[\n\r]", "").replace("", "");


                Logcat.e(tag,"Key Folder: "+ trimmedFolder);
                Logcat.e(tag,"AmazonFolder: "+ Constants.getAmazonFolder(mContext));
                if (!trimmedFolder.equals(Constants.getAmazonFolder(mContext))) {
                    // Skips only this key, another folder that shares the prefix; the rest of
                    // the page is still checked.
                    continue;
                } else {
                    summariesList.add(new FileSummary(summary));
                }
            }
            if (!objectListing.isTruncated()) {
                break;
            }
            // Gets the next page, starting from where the previous listing ended.
            objectListing = mainS3.getAmazonS3Client().listNextBatchOfObjects(objectListing);
        }
        return summariesList;
    }
}
