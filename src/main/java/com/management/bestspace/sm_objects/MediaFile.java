/*
 * MediaFile holds one file's display data: name, path, a rounded size with its unit, the exact
 * byte count, a thumbnail string, a media type code, a date and a checked flag. Static query
 * helpers read MediaStore rows for images, videos, audio and other files, tagging them with type
 * codes 0, 1, 2 and 3. They pass each byte count through getCalculatedSize to get the rounded size
 * and unit. Three of them can narrow their list through getSpecificData, by whether the path
 * starts with Global.ROOT. Other helpers sum byte counts or count checked entries over such lists,
 * or measure disk usage by walking directories.
 */
package com.management.bestspace.sm_objects;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.management.bestspace.utilities.Logcat;
import com.management.bestspace.utilities.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MediaFile {
    private String name;
    private String path;
    private String extension;
    /**
     * In the gallery queries this holds the whole number from getCalculatedSize, read in the unit
     * stored in memoryType; for 3145728 bytes it is 3 and memoryType is "Mb". The exact byte count
     * goes in sizeLong.
     */
    private double size;
    private long sizeLong;
    private String thumbnail;
    /**
     * Codes assigned by the queries below: 0 for images, 1 for videos, 2 for audio and 3 for rows
     * from the Files table with MEDIA_TYPE 0.
     */
    private int mediaType;
    private String date;
    private String memoryType;
    /**
     * Selection flag read by getTotalFileSelected, getTotalFileSelectedWithType and
     * checkiffileselected; every new instance starts unchecked.
     */
    private boolean checked=false;

    private static final String tag="MediaFile";
    /**
     * Lowercase file extensions without the leading dot.
     */
    public static final String PDF="pdf";
    public static final String DOC="doc";
    public static final String PPT="ppt";
    public static final String XLS="xls";

    public static final String DOCX="docx";
    public static final String PPTX="pptx";
    public static final String XLSX="xlsx";

    /**
     * Key strings matching the field names, apart from "id".
     */
    public static final String _ID="id";
    public static final String _NAME="name";
    public static final String _THUMBNAIL="thumbnail";
    public static final String _PATH="path";
    public static final String _DATE="date";
    public static final String _MEDIA_TYPE="mediaType";
    public static final String _MEMORY_TYPE="memoryType";
    public static final String _SIZE="size";
    public static final String _SIZE_LONG="sizeLong";



    /**
     * Leaves every field at its default (null, 0, false), so callers fill it through the setters.
     */
    public MediaFile(){

    }

    /**
     * Argument order matters: the formatted size comes fourth, its unit fifth as s_memoryType, and
     * the exact byte count last.
     */
    public MediaFile(String s_name,String s_path,int s_type,double s_size,String s_memoryType,String s_thumbnail,String s_date,long s_longSize) {

        name=s_name;
        path=s_path;
        mediaType=s_type;
        size=s_size;
        memoryType=s_memoryType;
        thumbnail=s_thumbnail;
        date=s_date;
        sizeLong=s_longSize;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
    /**
     * Sums sizeLong only for entries whose path still exists on disk, so deleted files drop out;
     * with 100, 200 and 300 bytes and the second file gone, the result is 400. Any exception, such
     * as a null path, makes the whole result 0 instead of a partial sum.
     */
    public static long getTotalFileSize(ArrayList<MediaFile> data)
    {
        long total=0;
        try {

            if(data!=null && data.size()>0)
            {
                for(MediaFile mediaFile:data)
                {
                    File file=new File(mediaFile.getPath());
                    if(file.exists())
                        total+=mediaFile.getSizeLong(); }

            }
        }catch (Exception ignored){ return 0; }
        return total;
    }

    /**
     * Same existence check as getTotalFileSize, and entries whose mediaType differs from type are
     * skipped before the disk is touched.
     */
    public static long getTotalFileSizeWithType(ArrayList<MediaFile> data,int type)
    {
        long total=0;
        try {

            if(data!=null && data.size()>0)
            {
                for(MediaFile mediaFile:data)
                {
                    if(mediaFile.getMediaType()==type)
                    {
                        File file=new File(mediaFile.getPath());
                        if(file.exists())
                            total+=mediaFile.getSizeLong();
                    }
                }

            }
        }catch (Exception ignored){ return 0; }
        return total;
    }

    /**
     * Sums sizeLong for every entry without checking the disk, so entries for missing files still
     * count. A null element makes the result 0.
     */
    public static long getTotalFileSizeCloud(ArrayList<MediaFile> data)
    {
        long total=0;
        try {

            if(data!=null && data.size()>0)
            {
                for(MediaFile mediaFile:data)
                {
                    total+=mediaFile.getSizeLong();
                }

            }
        }catch (Exception ignored){ return 0; }
        return total;
    }

    /**
     * Sums sizeLong of the entries of one mediaType, with no disk check; a null element gives 0.
     */
    public static long getTotalFileSizeCloudWithType(ArrayList<MediaFile> data,int type)
    {
        long total=0;
        try {

            if(data!=null && data.size()>0)
            {
                for(MediaFile mediaFile:data)
                {
                    if(mediaFile.getMediaType()==type)
                        total+=mediaFile.getSizeLong();
                }

            }
        }catch (Exception ignored){ return 0; }
        return total;
    }

    /**
     * The number of checked entries. Three checked out of five gives 3. A null or empty list
     * gives 0.
     */
    public static long getTotalFileSelected(ArrayList<MediaFile> data)
    {
        long total=0;
        try {

            if(data!=null && data.size()>0)
            {
                for(MediaFile mediaFile:data)
                {

                    if(mediaFile.isChecked())
                        total=total+1;
                }
            }
        }catch (Exception ignored){ return 0; }
        return total;
    }

    /**
     * Same count as getTotalFileSelected, limited to entries of the given mediaType. Entries of
     * other types do not change the total.
     */
    public static long getTotalFileSelectedWithType(ArrayList<MediaFile> data,int type)
    {
        long total=0;
        try {

            if(data!=null && data.size()>0)
            {
                for(MediaFile mediaFile:data)
                {
                    if(mediaFile.getMediaType()==type) {

                        if (mediaFile.isChecked())
                            total = total + 1;
                    }
                }
            }
        }catch (Exception ignored){ return 0; }
        return total;
    }

    /**
     * Stops at the first checked entry. A null or empty list, or an exception while scanning,
     * gives false.
     */
    public static Boolean checkiffileselected(ArrayList<MediaFile> data)
    {
        try {
            if(data!=null && data.size()>0) {
                for (MediaFile mediaFile : data) {

                    if(mediaFile.isChecked())
                        return true;
                }
            }
        }catch (Exception e){}
        return false;
    }

    /**
     * Gives the same sum as getTotalFileSizeCloud: every entry's sizeLong, with no disk check.
     */
    public static long getTotalFileSizeLong(ArrayList<MediaFile> data)
    {
        long total=0;
        try {

            if(data!=null && data.size()>0)
            {
                for(MediaFile mediaFile:data)
                    total+=mediaFile.getSizeLong();

            }
        }catch (Exception ignored){ return 0; }
        return total;
    }

    /**
     * Both thresholds are strict and the division truncates, so exactly 1048576 gives
     * {"1024","Kb"} and 1572864 gives {"1","Mb"}. Text that Long.parseLong rejects, null included,
     * lands in the catch and gives {"0","B"}, so this overload never throws.
     */
    public static String[] getCalculatedSize(String s_size)
    {
        String[] size=new String[2];
        try{
            long f_size=Long.parseLong(s_size);
            if(f_size>1048576)
            {
                f_size=f_size/1048576;
                size[0]=String.valueOf(f_size);
                size[1]="Mb";
            }
            else if(f_size>1024)
            {
                f_size=f_size/1024;
                size[0]=String.valueOf(f_size);
                size[1]="Kb";
            }
            else
            {
                size[0]=String.valueOf(f_size);
                size[1]="B";
            }

        }catch(Exception e)
        {
            size[0]=String.valueOf(0);
            size[1]="B";
        }
        return size;
    }

    /**
     * Same thresholds as the text overload, but with no catch. 3145728 gives {"3","Mb"} and 1500
     * gives {"1","Kb"}. Values up to 1024 go through the "B" branch unchanged.
     */
    public static String[] getCalculatedSize(long f_size)
    {
        String[] size=new String[2];

            if(f_size>1048576)
            {
                f_size=f_size/1048576;
                size[0]=String.valueOf(f_size);
                size[1]="Mb";
            }
            else if(f_size>1024)
            {
                f_size=f_size/1024;
                size[0]=String.valueOf(f_size);
                size[1]="Kb";
            }
            else
            {
                size[0]=String.valueOf(f_size);
                size[1]="B";
            }

        return size;
    }

    /**
     * If SECONDARY_STORAGE is unset there is no card to read and the result is null. The suffix
     * match is case-sensitive, so ".JPG" is not accepted. listFiles returns null when the directory
     * cannot be listed.
     */
    public static File[] ReadSDCard()
    {
        if (System.getenv("SECONDARY_STORAGE") == null) return null;
        File f = new File(System.getenv("SECONDARY_STORAGE"));
        File[] files=f.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".jpg") || name.endsWith(".png");
            }
        });

        return files;
    }

    public static ArrayList<MediaFile> getGalleryDocs(final Context context)
    {
        ArrayList<MediaFile> docList=new ArrayList<>();

        try {

            // MEDIA_TYPE 0 is MediaStore's value for files that are not images, audio, video or
            // playlists, so documents and other files are picked up here.
            String selection=MediaStore.Files.FileColumns.MEDIA_TYPE+"=0";
            // A null projection asks for every column. If the query returns null, the getCount
            // call below throws and the empty list is returned.
            Cursor myCursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), null, selection, null, null);
            for (int i = 0; i < myCursor.getCount(); i++) {
                myCursor.moveToPosition(i);
                int idColumn = myCursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                int dataColumn = myCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                int displayColumn = myCursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                int sizeColumn = myCursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
                int date_column = myCursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED);
                // The text overload turns a missing or malformed size into {"0","B"}, but
                // Long.parseLong in the constructor call below still throws on the same value.
                String[] result_size = getCalculatedSize(myCursor.getString(sizeColumn));

                // One try covers the whole loop, so an exception on any row ends the scan, and
                // only the rows added before it are returned. Thumbnails stay empty for this type.
                docList.add(new MediaFile(myCursor.getString(displayColumn), myCursor.getString(dataColumn), 3, Integer.parseInt(result_size[0]), result_size[1]
                        , "", myCursor.getString(date_column), Long.parseLong(myCursor.getString(sizeColumn))));
            }
            myCursor.close();
        }catch (Exception e)
        {
        }
        return docList;
    }

    /**
     * Recursive sum: a plain file returns its own length, and a directory returns the sum over its
     * children. A directory that cannot be listed adds 0.
     */
    public static long getFolderSize(File dir) {
        long size = 0;
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null) return 0;
            for (File file : files) {
                size += getFolderSize(file);
            }
        }
        else
            size += dir.length();

        return size;
    }
    /**
     * Walks the tree breadth-first without recursion. A null or missing argument gives 0, and a
     * plain file gives its own length.
     */
    public static long getFileSize(File directory) {
        long length = 0;

        if(directory!=null && directory.exists()) {
            if (directory.isDirectory()) {
                // Use a queue to keep track of folders still to explore
                List<File> directories = new LinkedList<>();
                directories.add(directory);

                while (!directories.isEmpty()) {
                    // Taking from the front of the LinkedList makes it a first-in, first-out
                    // queue, so each level is finished before the next one starts.
                    File currentDir = directories.remove(0);
                    // If this folder no longer exists skip iteration
                    if (!currentDir.exists()) continue;
                    File[] files = currentDir.listFiles();
                    // If for some reason this folder cannot be listed skip
                    if (files == null || files.length == 0) continue;


                    // Adds file.length() for every entry, subdirectories included, and queues each
                    // subdirectory so its own contents get added later.
                    for (File file : files) {
                        length += file.length();
                        if (file.isDirectory()) directories.add(file);
                    }
                }
            } else {
                length = directory.length();
            }
        }
        else
            return 0;
        return length;
    }


    /**
     * sortBy is appended straight after the DATE_TAKEN column name, so it needs a leading space,
     * as in " DESC". A getType of 0 returns every row; 1 and 2 narrow the list through
     * getSpecificData.
     */
    public static ArrayList<MediaFile> getGalleryVideos(final Context context, String sortBy, int getType) {

        final String[] projection = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE,
                                                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED};

        Cursor myCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.DATE_TAKEN + sortBy);
        ArrayList<MediaFile> galleryList = new ArrayList<>();
        if (myCursor != null) {
            // Declared outside the loop, so if a lookup throws, the row is read with the indexes
            // from the previous row, or with 0 on the first row.
            int idColumn=0;
            int dataColumn=0;
            int displayColumn=0;
            int sizeColumn=0;
            int dureColumn=0;
            int date_column=0;
            // Shared across rows: each success overwrites it, and each failure resets it to "", so
            // one row's thumbnail never carries over to the next.
            String thumbnail="";
            for (int i = 0; i < myCursor.getCount(); i++) {
                try {
                    myCursor.moveToPosition(i);
                    idColumn = myCursor.getColumnIndex(MediaStore.Video.Media._ID);
                     dataColumn = myCursor.getColumnIndex(MediaStore.Video.Media.DATA);
                     displayColumn = myCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                     sizeColumn = myCursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                    dureColumn=myCursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                     date_column=myCursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
                }catch (Exception ignored){}

                String[] result = getCalculatedSize(myCursor.getString(sizeColumn));
                try {
                    // Builds a micro-kind frame, crops it to 100x100, round-trips it through JPEG
                    // at quality 50, then encodes it with Utility.BitMapToString. An exception
                    // anywhere in this chain is logged and leaves the row with an empty thumbnail,
                    // and the row is still added.
                    Bitmap curThumb = ThumbnailUtils.createVideoThumbnail(myCursor.getString(dataColumn), MediaStore.Video.Thumbnails.MICRO_KIND);
                    Bitmap bitmap = ThumbnailUtils.extractThumbnail(curThumb, 100, 100);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                    byte[] byteArray = stream.toByteArray();
                    bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(byteArray));
                    thumbnail=Utility.BitMapToString(bitmap);

                }catch (Exception e)
                {

                    Logcat.e("MediaFile","MediaFile Thumbnail Exception: "+e.toString());
                    thumbnail="";
                }
                try {
                    // This catch is per row, so a row whose size text fails Long.parseLong is
                    // dropped and the loop goes on.
                    galleryList.add(new MediaFile(myCursor.getString(displayColumn), myCursor.getString(dataColumn), 1, Integer.parseInt(result[0]), result[1]
                            , thumbnail, myCursor.getString(date_column), Long.parseLong(myCursor.getString(sizeColumn))));
                }catch (Exception e)
                {

                }
            }
            // Closed only when the loop finishes; the per-row catches mean no exception from a row
            // can skip this.
            myCursor.close();
        }
        // Other getType values fall to getSpecificData, which returns an empty list for anything
        // but 0, 1 and 2.
        if(getType==0)
            return galleryList;
        else
            return MediaFile.getSpecificData(galleryList,getType);

    }

    /**
     * Unlike the video and image queries, this sorts by DATE_ADDED, and sortBy again needs a
     * leading space. The thumbnail is always a single space, and a failed query or cursor error
     * gives whatever was collected so far.
     */
    public static ArrayList<MediaFile> getGalleryAudios(final Context context, String sortBy, int getType) {

        ArrayList<MediaFile> galleryList = new ArrayList<>();
        try {
            final String[] projection = new String[]{MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.DATA,
                    MediaStore.Audio.AudioColumns.DISPLAY_NAME, MediaStore.Audio.AudioColumns.SIZE,
                    MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.Media.DATE_ADDED};

            Cursor myCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Audio.Media.DATE_ADDED + sortBy);

            if (myCursor != null) {

                int idColumn;
                int dataColumn = 0;
                int displayColumn = 0;
                int sizeColumn = 0;
                int dureColumn;
                int date_column = 0;
                // The outer try guards cursor movement, the inner ones guard column lookup and row
                // building, so one bad row only loses that row.
                try {
                    for (int i = 0; i < myCursor.getCount(); i++) {
                        try {
                            myCursor.moveToPosition(i);
                            idColumn = myCursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID);
                            dataColumn = myCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
                            displayColumn = myCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME);
                            sizeColumn = myCursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE);
                            dureColumn = myCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
                            date_column = myCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);
                        } catch (Exception ignored) {
                        }

                        String[] result = getCalculatedSize(myCursor.getString(sizeColumn));
                        try {
                            // Type code 2; any parse failure in this call drops the row without
                            // ending the loop.
                            galleryList.add(new MediaFile(myCursor.getString(displayColumn), myCursor.getString(dataColumn), 2, Integer.parseInt(result[0]),
                                    result[1], " ", myCursor.getString(date_column), Long.parseLong(myCursor.getString(sizeColumn))));
                        } catch (Exception ignored) {
                        }
                    }
                } catch (Exception ignored) {
                }
                myCursor.close();
            }
        }catch (Exception e)
        {

        }if(getType==0)
            return galleryList;
        else
            return MediaFile.getSpecificData(galleryList,getType);

    }
    /**
     * Sorts by DATE_TAKEN with sortBy appended, which needs a leading space. Images get no
     * thumbnail; the empty string declared below is passed for every row.
     */
    public static ArrayList<MediaFile> getGalleryImages(final Context context,String sortBy,int getType) {

        final String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE,
                                                MediaStore.Images.Media.DATE_ADDED};
        Cursor myCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + sortBy);
        ArrayList<MediaFile> galleryList = new ArrayList<>();
        if (myCursor != null) {
            try {
                int idColumn;
                int dataColumn;
                int displayColumn;
                int sizeColumn;
                int date_column;
                String thumbnail="";
                for (int i = 0; i < myCursor.getCount(); i++) {
                    myCursor.moveToPosition(i);
                    // These lookups use FileColumns constants; they name the same shared
                    // MediaColumns columns that the projection asked for, so the indexes resolve.
                    idColumn = myCursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                    dataColumn = myCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                    displayColumn = myCursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                    sizeColumn = myCursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
                    date_column = myCursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED);
                    String[] result = getCalculatedSize(myCursor.getString(sizeColumn));

                    // If the size text cannot be parsed, the exact size falls back to 0 and the
                    // row is still kept. getCalculatedSize has already produced {"0","B"} for the
                    // same value.
                    long long_size = 0;
                    try {
                        long_size = Long.parseLong(myCursor.getString(sizeColumn));
                    } catch (Exception e) {
                        Logcat.e("MediaFile getGalleryImages: ", e.toString());
                    }

                    // Any other exception while building a row ends the whole loop through the
                    // outer catch, keeping only the earlier rows.
                    galleryList.add(new MediaFile(myCursor.getString(displayColumn), myCursor.getString(dataColumn), 0, Integer.parseInt(result[0]), result[1]
                            , thumbnail, myCursor.getString(date_column), long_size));
                }

            } catch (Exception e) {


            }
            myCursor.close();
        }
        if(getType==0)
            return galleryList;
        else
            return MediaFile.getSpecificData(galleryList,getType);


    }

    /**
     * A getType of 1 keeps entries whose path starts with Global.ROOT, and 2 keeps the rest. A
     * getType of 0 returns the same list object, not a copy. Any other value, or a null list,
     * gives an empty list. An entry with a null path throws in the loop, and the entries matched
     * before it are returned.
     */
    public static ArrayList<MediaFile> getSpecificData(ArrayList<MediaFile> data,int getType)
    {
        ArrayList<MediaFile> sdData=new ArrayList<>();
        try{
        if(getType==1)
        {
            for(int i=0;i<data.size();i++)
            {
                if(data.get(i).getPath().startsWith(Global.ROOT))
                     sdData.add(data.get(i));
            }
        }

        else if(getType==2) {
            for(int i=0;i<data.size();i++)
            {
                if(!data.get(i).getPath().startsWith(Global.ROOT))
                    sdData.add(data.get(i));
            }
        }
        else if(getType==0)
            return data;}
        catch (Exception e){}
        return sdData;
    }
    /**
     * Read by the existence checks in the size sums and by the prefix filter in getSpecificData.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Read this together with getMemoryType; on its own it is only the truncated number in that
     * unit.
     */
    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * For entries built by the gallery queries this holds the unit from getCalculatedSize ("Mb",
     * "Kb" or "B"), not a storage location.
     */
    public String getMemoryType() {
        return memoryType;
    }

    public void setMemoryType(String memoryType) {
        this.memoryType = memoryType;
    }

    /**
     * Flipped through setChecked, then read by the selection counters.
     */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * The exact byte count that every size-summing method adds up. Entries built with the
     * no-argument constructor hold 0 here until setSizeLong is called.
     */
    public long getSizeLong() {
        return sizeLong;
    }

    public void setSizeLong(long sizeLong) {
        this.sizeLong = sizeLong;
    }
}
