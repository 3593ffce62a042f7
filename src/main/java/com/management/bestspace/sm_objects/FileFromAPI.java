/*
 * Turns JSON file records returned by the server into FileFromAPI objects holding a display name,
 * size text, byte size, date, a type code and a download URL. getFilesFromJsonArray feeds each
 * array element to getFileFromJsonObject and collects the results in reverse order. The type code
 * comes from the caller, not from the JSON. Both methods catch any exception, log it through
 * Logcat, and return whatever they had built so far instead of throwing.
 */
package com.management.bestspace.sm_objects;

import com.management.bestspace.utilities.Logcat;
import com.management.bestspace.utilities.Utility;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileFromAPI{

    private String name;
    private String size,path;
    private int type;
    private String sizeBytes;
    private String date;

    private static final String tag = "FileFromAPI";

    public FileFromAPI(){}
    public FileFromAPI(String name, String size, String path, int type){
        this.name = name;
        this.size = size;
        this.path = path;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSizeBytes() {
        return sizeBytes;
    }

    public void setSizeBytes(String sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Element n-1 comes first, so [a, b, c] yields [c, b, a]. The list is created before anything
     * can throw, so the result is never null: a null array gives an empty list, and a non-object
     * element stops the loop and returns only the entries added before it.
     */
    public static ArrayList<FileFromAPI> getFilesFromJsonArray(JSONArray jsonArray, int type){
        ArrayList<FileFromAPI> fileFromAPIs = null;
        try {

            fileFromAPIs = new ArrayList<>();
            int len = jsonArray.length();
            // walk the array from the last element to the first
            for (int i = len; i > 0; i--) {
                FileFromAPI fileFromAPI = getFileFromJsonObject(jsonArray.getJSONObject(i - 1), type);
                fileFromAPIs.add(fileFromAPI);
            }
        }catch (Exception e){
            Logcat.e(tag,"getFilesFromJsonArray Error : "+e.toString());
        }

        return fileFromAPIs;
    }

    /**
     * The object is created before any JSON access, so this never returns null; on a null json or
     * a failing field it returns the object with type and any earlier fields already set. Each
     * field is copied only when its key exists and is not JSON null, and is left null otherwise.
     */
    public static FileFromAPI getFileFromJsonObject(JSONObject json, int type){

        FileFromAPI fileFromAPI = null;
        try {

            fileFromAPI = new FileFromAPI();
            fileFromAPI.setType(type);

            // Decoding as UTF-8 form encoding turns both "%20" and "+" into spaces.
            if (json.has("FileName") && !json.isNull("FileName"))
                fileFromAPI.setName(URLDecoder.decode(json.getString("FileName"),"UTF-8"));

            if (json.has("FileSize") && !json.isNull("FileSize"))
                fileFromAPI.setSize(json.getString("FileSize"));

            if (json.has("FileSizeInBytes") && !json.isNull("FileSizeInBytes"))
                fileFromAPI.setSizeBytes(json.getString("FileSizeInBytes"));

            if (json.has("FileDate") && !json.isNull("FileDate"))
                fileFromAPI.setDate(json.getString("FileDate"));

            if (json.has("S3Link") && !json.isNull("S3Link")){

                String filename = Utility.getFileNameFromURL(json.getString("S3Link"));
                // The one-argument encode uses the platform default charset and turns spaces into
                // '+', so "a b.pdf" becomes "a+b.pdf".
                String encodedFilename = URLEncoder.encode(filename);
                URLDecoder.decode(filename);
                String folderUrl = json.getString("S3Link").substring(0, json.getString("S3Link").lastIndexOf("/")) + "/";
                fileFromAPI.setPath(folderUrl + encodedFilename);
            }
        }catch (Exception e){
            Logcat.e(tag,"getFileFromJsonObject Error : "+e.toString());
        }

        return fileFromAPI;
    }
}
