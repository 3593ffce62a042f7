/*
 * Defines the SQLite database file and its single media table, which is created the first time the
 * helper opens a database. The upgrade hook is empty, so raising the version number alone changes
 * no schema.
 */
package com.management.bestspace.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite database helper
 *
 * @see SQLiteOpenHelper
 */
public class DBHelperSM extends SQLiteOpenHelper {
    public static final String DB_NAME = "SpaceManagerDB";
    public static final int DB_VERSION = 1;

    public static final String TABLE_UPLOADED_MEDIA = "tableUploadedMedia";
    public static final String TAG = "DBHelperSM";

    private Context mContext;

    public DBHelperSM(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The byte count goes into sizeLong as text; readers turn it back into a long with
        // Long.parseLong, so a row holding a non-numeric value ends their row loop early.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_UPLOADED_MEDIA + "("
                + "id integer primary key autoincrement, "
                + "name VARCHAR,"
                + "path VARCHAR,"
                + "mediaType INTEGER,"
                + "size DOUBLE,"
                + "memoryType VARCHAR,"
                + "thumbnail VARCHAR,"
                + "date VARCHAR,"
                + "sizeLong VARCHAR);");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
