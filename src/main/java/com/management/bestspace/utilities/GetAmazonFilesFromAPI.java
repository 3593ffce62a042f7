/*
 * Fetches a JSON listing of cloud media from a URL on a background thread and stores new entries
 * in the local database. getAmazonFiles keeps the context in static fields, opens the database and
 * starts a getFilesApi task. doInBackground splits the response's Images, Videos and Audios arrays
 * into per-type lists. onPostExecute passes each list to setCloudDataActivityMedia, which builds
 * MediaFile records and saves those whose names are not yet stored. If nothing is found, it shows
 * a "no data" toast instead.
 */
package com.management.bestspace.utilities;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.management.bestspace.R;
import com.management.bestspace.amazon.Constants;
import com.management.bestspace.amazon.MainS3;
import com.management.bestspace.database.DatabaseFunctionsSM;
import com.management.bestspace.interfaces.OnAWSFinished;
import com.management.bestspace.sm_objects.FileFromAPI;
import com.management.bestspace.sm_objects.Global;
import com.management.bestspace.sm_objects.MediaFile;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAmazonFilesFromAPI {
    public String tag = GetAmazonFilesFromAPI.class.getSimpleName();
    /**
     * Static, so it is shared by every task. It is true from onPreExecute until the end of
     * onPostExecute, and it is cleared on the error paths as well.
     */
    public static boolean isRunning=false;
    public static GetAmazonFilesFromAPI filesFromAPI;
    public static Context mContext;
    private static OnAWSFinished mOnAWSFinished;
    public static Activity activity;
    /**
     * context must implement OnAWSFinished, or the cast below throws. The database is opened here
     * because onPostExecute saves rows on the main thread.
     */
    public static void getAmazonFiles(String url, Context context)
    {
        mContext = context;
        DatabaseFunctionsSM.openDB(mContext);
        mOnAWSFinished = (OnAWSFinished)context;
        // getFilesApi is an inner, non-static class, so it needs this enclosing instance, and its
        // onPostExecute calls setCloudDataActivityMedia on it.
        filesFromAPI = new GetAmazonFilesFromAPI();
            filesFromAPI.new getFilesApi().execute(url);
    }

    public class getFilesApi extends AsyncTask<String, Void, ArrayList<FileFromAPI>> {
        /**
         * Written in doInBackground and read in onPostExecute after it. A list stays null when its
         * key is missing from the response, and setCloudDataActivityMedia skips null lists.
         */
        ArrayList<FileFromAPI>
                imagesfromAPI,
                videosfromAPI,
                audiosfromAPI;
        @Override
        protected void onPreExecute() {
            isRunning = true;
            super.onPreExecute();
        }
        protected ArrayList<FileFromAPI> doInBackground(String... urls) {
            JSONParser2 jsonParser = new JSONParser2(mContext);
            try {
                ArrayList<FileFromAPI> data= new ArrayList<>();
                JSONObject response = jsonParser.getJSONFromUrl(urls[0], 1, null);

                // A null response returns null, which onPostExecute treats the same as an empty
                // result.
                if(response != null) {
                    if(response.has("Images")){
                        JSONArray arr  = response.getJSONArray("Images");
                        imagesfromAPI = FileFromAPI.getFilesFromJsonArray(arr, Global.IMAGE);
                        data.addAll(imagesfromAPI);
                    }
                    if(response.has("Videos")){
                        JSONArray arr  = response.getJSONArray("Videos");
                        videosfromAPI = FileFromAPI.getFilesFromJsonArray(arr, Global.VIDEO);
                        data.addAll(videosfromAPI);
                    }
                    if(response.has("Audios")){
                        JSONArray arr  = response.getJSONArray("Audios");
                        audiosfromAPI = FileFromAPI.getFilesFromJsonArray(arr, Global.AUDIO);
                        data.addAll(audiosfromAPI);
                    }
                    // The combined list is only used for the empty check. For example, 2 images,
                    // no Videos key and 1 audio give 3 entries. Missing keys and empty arrays both
                    // give size 0.
                    return data;
                } else
                    return null;
            } catch (Exception e) {
                Logcat.e(tag, "ContentApi Error doInBackground: "+ e.toString());
                // Any exception, including one thrown while converting an array, drops the whole
                // result and leads to the toast.
                return null;
            }
        }


        protected void onPostExecute(ArrayList<FileFromAPI> result) {
            try {
                // Saving uses the per-type fields, not result.
                if (result != null && result.size()>0) {
                    setCloudDataActivityMedia(imagesfromAPI, Global.IMAGE);
                    setCloudDataActivityMedia(videosfromAPI, Global.VIDEO);
                    setCloudDataActivityMedia(audiosfromAPI, Global.AUDIO);
                } else {
                    Logcat.e(tag, "ContentApi Error ");

                    Toast.makeText(mContext, R.string.no_data_found, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Logcat.e(tag, "ContentApi Error : " +e.toString());
            }
            // Placed after the try/catch so the flag resets even when saving throws partway
            // through.
            isRunning = false;
            super.onPostExecute(result);
        }
    }

    private void setCloudDataActivityMedia(ArrayList<FileFromAPI> files, int mediaType){
        if(files != null && files.size()>0){
            ArrayList<MediaFile>
                    data = new ArrayList<>();
            for (int i = 0; i < files.size(); i++) {
                // The size string is parsed as a long. A non-numeric value throws, which ends this
                // loop and skips any types not yet processed, through the catch in onPostExecute.
                // The first element of the returned pair is parsed as an int and the second is
                // passed on as it is.
                String[] sizes = MediaFile.getCalculatedSize(Long.parseLong(files.get(i).getSizeBytes()));
                // Images and audio keep the empty path.
                String thumbnailPath = "";
                // videos get a thumbnail stored next to them on S3
                if(mediaType == Global.VIDEO){
                    // "clip.mp4" gives "clip", so the thumbnail becomes clip.jpg.
                    String name = Utility.getNameWithoutExtension(files.get(i).getName());
                    try {
                        // If this fails, thumbnailPath stays empty and the file is still saved.
                        thumbnailPath = Constants.AMAZON_SERVER_PATH + Constants.getAmazonFolder(mContext)
                                + MainS3.getMediaFolder(Global.THUMBNAIL) + URLEncoder.encode(name) + ".jpg";
                    } catch (Exception e) {
                        Logcat.e(tag, ""+ e);
                    }
                }
                MediaFile mediaFile = new MediaFile(
                        files.get(i).getName(),
                        files.get(i).getPath(),
                        mediaType,
                        Integer.parseInt(sizes[0]),
                        sizes[1],
                        thumbnailPath,
                        files.get(i).getDate(),
                        Long.parseLong(files.get(i).getSizeBytes()));
                data.add(mediaFile);
                // Only the name is given to the check, so an entry whose name is already stored is
                // skipped even if its path or type differs.
                if(!DatabaseFunctionsSM.isFileAlreadySaved(files.get(i).getName())) {
                    DatabaseFunctionsSM.saveMedia(mediaFile.getName(),
                            mediaFile.getPath(), mediaFile.getMediaType(),
                            mediaFile.getSize(), mediaFile.getMemoryType(),
                            mediaFile.getThumbnail(), mediaFile.getDate(), mediaFile.getSizeLong() + "");
                }
            }

        }
    }

}
