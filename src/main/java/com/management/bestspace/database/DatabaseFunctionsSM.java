/*
 * Static data access over one shared SQLiteDatabase held in a static field: openDB must run first,
 * because every other method uses that field directly. Rows are written one file at a time by
 * saveMedia, then counted, listed, summed into megabytes, checked for presence or deleted by name
 * or in bulk. All methods but isFileAlreadySaved are synchronized on the class, so those calls
 * never overlap. Failures are caught and logged, and callers get false, zero or an empty or
 * partial list instead of an exception.
 */
package com.management.bestspace.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.management.bestspace.sm_objects.Global;
import com.management.bestspace.sm_objects.MediaFile;
import com.management.bestspace.utilities.Logcat;

import java.util.ArrayList;

public class DatabaseFunctionsSM {

    /**
     * Replaced by a new helper on every openDB call.
     */
    public static DBHelperSM dbHelper;
    /**
     * Stays null until openDB runs; every query and delete goes through this one connection.
     */
    public static SQLiteDatabase db;


    /**
     * A fresh helper is built each time, but an already open db is kept, so repeated calls reuse
     * the same connection. getWritableDatabase is what makes the helper run onCreate on first use.
     */
    public static synchronized void openDB(Context ctx) {

        dbHelper = new DBHelperSM(ctx);
        if (db != null) {
            if (!db.isOpen()) db = dbHelper.getWritableDatabase();
        } else
            db = dbHelper.getWritableDatabase();
    }

    /**
     * Closes only when db is open, so a second call does nothing; db must already have been set by
     * openDB.
     */
    public static synchronized void closeDB() {
        if (db.isOpen()) {
            db.close();
            dbHelper.close();
        }
    }

    /**
     * The keys match the columns created in onCreate. The row id returned by insert is not read;
     * the result is true unless an exception is thrown.
     */
    public static synchronized boolean saveMedia(String name, String path, int media_type, double file_size, String memory_type, String thumbnail, String date,String sizeLong) {
        try {
            ContentValues val = new ContentValues();
            val.put("name", name);
            val.put("path", path);
            val.put("mediaType", media_type);
            val.put("size", file_size);
            val.put("memoryType", memory_type);
            val.put("thumbnail", thumbnail);
            val.put("date", date);
            val.put("sizeLong", sizeLong);
            db.insert(DBHelperSM.TABLE_UPLOADED_MEDIA, null, val);

            Logcat.e("TABLE_UPLOADED_MEDIA INSERT", "Record inserted!");
            return true;
        } catch (Exception e) {
            Logcat.e("TABLE_UPLOADED_MEDIA INSERT", "error : " + e.toString());
            return false;
        }
    }

    /**
     * Matches on name alone, across every media type, with the name bound as a parameter. An
     * exception returns false, the same answer as no match.
     */
    public static boolean isFileAlreadySaved(String name) {
        Cursor c = null;
        String selectQuery = "SELECT  name FROM " + DBHelperSM.TABLE_UPLOADED_MEDIA + " where name = ?";
        try {
            c = db.rawQuery(selectQuery, new String[]{name});
            if (c.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }
    }

    // Get all Uploaded files Count
    public static synchronized int getUploadedMediaCount(int media_type) {
        // A COUNT query yields exactly one row, so the loop assigns once; on error the method
        // returns the initial 0.
        int uploadedMediaCount = 0;
        String selectQuery = "SELECT  COUNT(id) AS TotalUploads FROM " + DBHelperSM.TABLE_UPLOADED_MEDIA + " WHERE mediaType=" + media_type;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToNext()) {
                do {
                    uploadedMediaCount = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logcat.e("TotalUploads", "error : " + e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }

        return uploadedMediaCount;
    }

    public static synchronized ArrayList<MediaFile> getAllMediaByType(int media_type) {
        ArrayList<MediaFile> uploadedFileList = new ArrayList<>();
        // The type code is joined into the SQL as an int; the column order here fixes the indices
        // 0 to 7 read below.
        String selectQuery = "SELECT name,path,mediaType,size,memoryType,thumbnail,date,sizeLong FROM " + DBHelperSM.TABLE_UPLOADED_MEDIA + " where mediaType=" + media_type;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            while (cursor.moveToNext()) {
                // For example, "1048576" becomes 1048576L. A null or non-numeric value throws, the
                // catch logs it, and the rows already added are still returned.
                long size = Long.parseLong(cursor.getString(7));
                MediaFile fileObj = new MediaFile(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getDouble(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),size);
                uploadedFileList.add(fileObj);
            }
        } catch (Exception ex) {
            Logcat.e("getAllMediaByType ", "error : " + ex.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }

        return uploadedFileList;
    }

    public static synchronized ArrayList<MediaFile> getAllMedia() {
        ArrayList<MediaFile> uploadedFileList = new ArrayList<>();
        // Ordering by id descending puts the most recently inserted rows first.
        String selectQuery = "SELECT name,path,mediaType,size,memoryType,thumbnail,date,sizeLong FROM " + DBHelperSM.TABLE_UPLOADED_MEDIA + " order by id desc";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            while (cursor.moveToNext()) {
                long size = Long.parseLong(cursor.getString(7));
                MediaFile fileObj = new MediaFile(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getDouble(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),size);
                uploadedFileList.add(fileObj);
            }
        } catch (Exception ex) {
            Logcat.e("getAllMedia", "error : " + ex.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return uploadedFileList;
    }

    // Get All Files Size of all Uploaded files
    public static synchronized int getAllMediaSize() {
        double totalSize = 0;
        String selectQuery = "SELECT  size,memoryType FROM " + DBHelperSM.TABLE_UPLOADED_MEDIA;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            while (cursor.moveToNext()) {
                // The stored size keeps its fraction, so 2.7 with "Mb" adds 2.7.
                double file_size = cursor.getDouble(0);
                String memoryType = cursor.getString(1);
                // Each size is converted to megabytes by its unit: 512 with "Kb" adds 0.5, and
                // 2048 with "B" adds about 0.00195. Any other unit string adds nothing, and a null
                // unit throws, which leaves the total summed so far.
                if (memoryType.equals("B")) {
                    totalSize += file_size / 1024 / 1024;
                } else if (memoryType.equals("Kb")) {
                    totalSize += file_size / 1024;
                } else if (memoryType.equals("Mb")) {
                    totalSize += file_size;
                }
            }
            Logcat.e("Total Size in MB : ", "" + totalSize);
        } catch (Exception ex) {
            Logcat.e("getAllMediaSize", "error : " + ex.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        // The cast truncates toward zero, so a total of 0.50195 returns 0 and 2.9 returns 2.
        return (int) totalSize;
    }

    // Delete Selected Uploaded file
    public static synchronized boolean deleteMedia(String filename) {

        try {
            // Removes every row with that name, whatever its type, and still returns true when no
            // row matched.
            db.execSQL("delete from " + DBHelperSM.TABLE_UPLOADED_MEDIA + " where name = ?", new Object[]{filename});
            Logcat.e("TABLE_UPLOADED_MEDIA deleteMedia", "Run");
            return true;
        } catch (Exception e) {
            Logcat.e("TABLE_UPLOADED_MEDIA deleteMedia", "Exception : " + e.toString());
            return false;
        }
    }

    // Delete all Uploaded files
    public static synchronized boolean deleteAllMedia() {
        try {
            // Only rows whose mediaType is one of the four codes from Global are removed; rows
            // with any other code remain.
            db.execSQL("delete from " + DBHelperSM.TABLE_UPLOADED_MEDIA + " where mediaType in (" + Global.IMAGE + "," + Global.VIDEO + "," + Global.AUDIO + "," + Global.DOCUMENT + ")");
            Logcat.e("TABLE_UPLOADED_MEDIA deleteAllMedia", "Run");
            return true;
        } catch (Exception e) {
            Logcat.e("TABLE_UPLOADED_MEDIA deleteAllMedia", "Exception : " + e.toString());
            return false;
        }
    }

    public static synchronized boolean deleteAllMediaNew() {
        try {
            // Empties the whole table regardless of mediaType.
            db.execSQL("delete from " + DBHelperSM.TABLE_UPLOADED_MEDIA);
            Logcat.e("TABLE_UPLOADED_MEDIA deleteAllMedia", "Run");
            return true;
        } catch (Exception e) {
            Logcat.e("TABLE_UPLOADED_MEDIA deleteAllMedia", "Exception : " + e.toString());
            return false;
        }
    }

    // True when a stored row with the same type and name also matches path and date
    public static synchronized boolean isMediaExistByType(MediaFile fileData) {
        // The type is joined into the SQL and the name is bound, so only same-type, same-name rows
        // come back for the path and date check.
        String selectQuery = "SELECT name,path,mediaType,size,memoryType,thumbnail,date,sizeLong FROM " + DBHelperSM.TABLE_UPLOADED_MEDIA + " where mediaType=" + fileData.getMediaType() + " and name = ?";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{fileData.getName()});

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Path is column 1 and date is column 6, both compared ignoring case. A null
                    // path or date on fileData throws, which the catch logs before the final false
                    // is returned.
                    if (fileData.getPath().equalsIgnoreCase(cursor.getString(1)) && fileData.getDate().equalsIgnoreCase(cursor.getString(6))) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        } catch (Exception ex) {
            Logcat.e("getAllMedia", "error : " + ex.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }

        return false;
    }


}
