/*
 * Backs a ListView of media files: it holds the caller's list of MediaFile rows, reorders that
 * list in place by date, name or size, and binds each row to a recycled itemtest layout showing a
 * thumbnail, name, size, date, cloud badge and selection marks. Each sort method sets
 * Global.IS_OREDER_BYDATE, which getView reads to decide whether rows get day section headers; the
 * constructor starts in newest-first date order. Selection lives both on each MediaFile's checked
 * flag and in MediaFileManagerActivity.mediaFilesToUpload. Tapping a thumbnail toggles both, turns
 * on Global.IS_EDITING_ENABLED and tells the hosting context, through notifycustomactionbar, to
 * refresh its menus, while tapping elsewhere on a row opens the file in another app.
 */
package com.management.bestspace.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.management.bestspace.MediaFileManagerActivity;
import com.management.bestspace.R;
import com.management.bestspace.database.DatabaseFunctionsSM;
import com.management.bestspace.interfaces.notifycustomactionbar;
import com.management.bestspace.sm_fragments.ImagesFragment;
import com.management.bestspace.sm_objects.Global;
import com.management.bestspace.sm_objects.MediaFile;
import com.management.bestspace.sm_objects.PreferenceData;
import com.management.bestspace.utilities.LocalImageLoader;
import com.management.bestspace.utilities.Logcat;
import com.management.bestspace.utilities.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeSet;

public class FilesListAdapter extends BaseAdapter
{

    /**
     * The caller's own list, not a copy: every sort reorders it in place, and getView, both click
     * handlers and chooseImagesToUpload index into it by row position.
     */
    private ArrayList<MediaFile> mediaFiles;
    /**
     * Holds the same object as context; the code below uses the two names interchangeably.
     */
    Context mContext;
    private LayoutInflater mInflater;
    private Context context;
    LocalImageLoader imageLoader;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();

    private static final String tag = "FilesListAdapter";
    /**
     * Static, so creating a new adapter replaces the listener for every instance of this class.
     */
    private static notifycustomactionbar notifyActionbar;
    private TreeSet<String> temparray = new TreeSet<>();

    public FilesListAdapter(ArrayList<MediaFile> mediaFiles, Context context)
    {
        this.mediaFiles = mediaFiles;
        this.context = context;
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        // The context passed in must implement notifycustomactionbar, or this cast throws
        // ClassCastException and the adapter is never built.
        notifyActionbar = (notifycustomactionbar) mContext;
        imageLoader = new LocalImageLoader(context, R.drawable.default_video, true);
        // Newest-first date order is the starting order, and it also puts getView into
        // section-header mode.
        sortmediabydatedesc();
    }


    /**
     * Checks rows in list order until their total on-disk size reaches sizeLimit bytes. Nothing
     * happens while ImagesFragment.arrayIamges is null. For sizeLimit <= 0, every row is unchecked
     * and no redraw is requested. Example: sizeLimit = 100 with sizes 60, 50, 30 checks the first
     * two (sum 110). The third is unchecked, and rows after it keep their earlier state.
     */
    public void chooseImagesToUpload(long sizeLimit) {
        if (ImagesFragment.arrayIamges != null)
            if (sizeLimit > 0) {
                long checkedSize = 0;
                for (int i = 0; i < mediaFiles.size(); i++) {
                    mediaFiles.get(i).setChecked(false);

                    // The limit is tested before the row is added, so the row that pushes the
                    // total past sizeLimit stays checked and the loop ends on the next row.
                    if (checkedSize >= sizeLimit) {
                        return;
                    } else {
                        mediaFiles.get(i).setChecked(true);
                        File f = new File(mediaFiles.get(i).getPath());
                        // A path with no file on disk adds zero bytes, yet its row stays checked,
                        // so the row after it is checked as well.
                        if (f.exists()) {
                            checkedSize += f.length();
                        }
                        // A redraw is requested once per checked row, not once after the loop.
                        notifyDataSetChanged();

                    }

                }
            } else {
                for (int i = 0; i < mediaFiles.size(); i++) {
                    mediaFiles.get(i).setChecked(false);
                }
            }
    }

    /**
     * Oldest first: dates are compared as strings ignoring case, so digit strings of equal length
     * order like their numbers, e.g. "1600000000" before "1700000000". Collections.sort is stable,
     * so equal dates keep their previous relative order. A null or empty list is left alone but a
     * redraw is still requested.
     */
    public void sortmediabydate()
    {
        Global.IS_OREDER_BYDATE = true;
        if(mediaFiles != null && mediaFiles.size() > 0){
            Collections.sort(mediaFiles, new Comparator<MediaFile>() {
                @Override
                public int compare(MediaFile o1, MediaFile o2) {
                    return o1.getDate().compareToIgnoreCase(o2.getDate());
                }
            });
        }
        notifyDataSetChanged();
    }

    /**
     * Reverse of sortmediabydate, newest first by the same string comparison; this is the order
     * the constructor applies.
     */
    public void sortmediabydatedesc()
    {
        Global.IS_OREDER_BYDATE = true;
        if(mediaFiles != null && mediaFiles.size() > 0){
            Collections.sort(mediaFiles, new Comparator<MediaFile>() {
                @Override
                public int compare(MediaFile o1, MediaFile o2) {
                    return o2.getDate().compareToIgnoreCase(o1.getDate());
                }
            });
        }
        notifyDataSetChanged();
    }

    /**
     * A to Z by name ignoring case, e.g. "b.jpg" before "C.jpg". Clearing the by-date flag makes
     * getView hide every section header.
     */
    public void sortmediabyname()
    {
        Global.IS_OREDER_BYDATE = false;
        if(mediaFiles != null && mediaFiles.size() > 0){
            Collections.sort(mediaFiles, new Comparator<MediaFile>() {
                @Override
                public int compare(MediaFile o1, MediaFile o2) {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });
        }
        notifyDataSetChanged();
    }

    /**
     * Z to A by name ignoring case, with the whole sorted list written to the log before the
     * redraw.
     */
    public void sortmediabynamedesc()
    {
        Global.IS_OREDER_BYDATE = false;
        if(mediaFiles != null && mediaFiles.size() > 0){
            Collections.sort(mediaFiles, new Comparator<MediaFile>() {
                @Override
                public int compare(MediaFile o1, MediaFile o2) {
                    return o2.getName().compareToIgnoreCase(o1.getName());
                }
            });
        }
        Logcat.e(tag,String.valueOf(mediaFiles));
        notifyDataSetChanged();
    }

    /**
     * Smallest first by getSizeLong; Long.compare gives the sign without the overflow that
     * subtracting two longs could cause.
     */
    public void sortmediabysize()
    {
        Global.IS_OREDER_BYDATE = false;
        if(mediaFiles != null && mediaFiles.size() > 0){
            Collections.sort(mediaFiles, new Comparator<MediaFile>() {
                @Override
                public int compare(MediaFile o1, MediaFile o2) {
                    return Long.compare(o1.getSizeLong(), o2.getSizeLong());
                }
            });
        }
        Logcat.e(tag,String.valueOf(mediaFiles));
        notifyDataSetChanged();
    }

    /**
     * Largest first by getSizeLong; the by-date flag is cleared, so no headers are shown in size
     * order.
     */
    public void sortmediabydescsize()
    {
        Global.IS_OREDER_BYDATE = false;
        if(mediaFiles != null && mediaFiles.size() > 0){
            Collections.sort(mediaFiles, new Comparator<MediaFile>() {
                @Override
                public int compare(MediaFile o1, MediaFile o2) {
                    return Long.compare(o2.getSizeLong(), o1.getSizeLong());
                }
            });
        }
        Logcat.e(tag,String.valueOf(mediaFiles));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mediaFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return mediaFiles.get(position);
    }

    /**
     * Ids are row positions, so the id of a given file changes whenever a sort reorders the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one row in a fixed order: section header, date, name and size text, thumbnail, cloud
     * badge, edit and selection marks, then listeners. Every property a branch can change is set
     * again on each call, because convertView may come from a row that was in another state.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final FilesListAdapter.ViewHolder holder;
        // Child views are looked up once per inflated row and cached in a ViewHolder kept as the
        // view's tag.
        if (convertView == null)
        {
            holder = new FilesListAdapter.ViewHolder();
            convertView = mInflater.inflate(R.layout.itemtest, null);
            holder.relativeItem = convertView.findViewById(R.id.relative_item);
            holder.textName = convertView.findViewById(R.id.text_name);
            holder.textSize = convertView.findViewById(R.id.text_size);
            holder.imageLogo = convertView.findViewById(R.id.image_file_thumbnail);
            holder.imageCloud = convertView.findViewById(R.id.image_cloud);
            holder.imageTransparent=convertView.findViewById(R.id.image_transparent);
            holder.imageedit = convertView.findViewById(R.id.image_edit);
            holder.text_date = convertView.findViewById(R.id.text_date);
            holder.textSeparator = convertView.findViewById(R.id.text_header);
            holder.relative_sectionheader = convertView.findViewById(R.id.sectionheader);
            convertView.setTag(holder);
        }
        else
        {
            holder = (FilesListAdapter.ViewHolder) convertView.getTag();
        }

        // Day headers appear only in a date order. Dates are stored as seconds, so each is
        // multiplied by 1000 to give the milliseconds that Utility.getDate takes.
        if(Global.IS_OREDER_BYDATE){
            // The first row shows a header without any comparison; if its date does not parse, the
            // raw date text is shown instead.
            if(position==0){
                holder.relative_sectionheader.setVisibility(View.VISIBLE);
                try {
                    long currenttime= Long.parseLong(mediaFiles.get(position).getDate())*1000;
                    String dateText = Utility.getDate(currenttime);
                    holder.textSeparator.setText(dateText);
                }catch (Exception e){
                    holder.textSeparator.setText(mediaFiles.get(position).getDate());
                }

            } else {
                try {
                    long currenttime= Long.parseLong(mediaFiles.get(position).getDate())*1000;
                    long privioustime= Long.parseLong(mediaFiles.get(position-1).getDate())*1000;

                    String cdate = Utility.getDate(currenttime);
                    String pdate = Utility.getDate(privioustime);
                    // A later row gets a header only when Utility.getDate formats it differently
                    // from the row above. For example, if rows 3 and 4 format to the same text,
                    // row 4's header is hidden and row 3's header covers both.
                    if(cdate.equals(pdate)){
                        holder.relative_sectionheader.setVisibility(View.GONE);
                    }else {
                        holder.relative_sectionheader.setVisibility(View.VISIBLE);
                        // This parses the same date as currenttime again to produce the header
                        // text.
                        long time= Long.parseLong(mediaFiles.get(position).getDate())*1000;
                        String dateText = Utility.getDate(time);
                        holder.textSeparator.setText(dateText);
                    }

                }catch (Exception e){
                    // A date that does not parse leaves no header, not the recycled row's one.
                    holder.relative_sectionheader.setVisibility(View.GONE);
                }

            }
        }else {

          // Name and size orders hide the header on every row, including recycled rows that showed
          // one before.
          holder.relative_sectionheader.setVisibility(View.GONE);
        }



        try
        {
            final String medianame = mediaFiles.get(position).getName();
            final String mediasize = mediaFiles.get(position).getSize()+"";
            // Read from preferences on each bind; when true, thumbnails and paths are handled as
            // remote locations rather than local File objects.
            final Boolean isfromcloud = PreferenceData.getBooleanPref("fromcloudfrag", mContext);

            // A date that does not parse is shown as its raw text, as the first row's header does.
            String dateText;
            try {
                long currenttime= Long.parseLong(mediaFiles.get(position).getDate())*1000;
                // Row dates use Utility.getDatewithday, while the headers above use
                // Utility.getDate.
                dateText = Utility.getDatewithday(currenttime);
            }catch (Exception e){
                dateText = mediaFiles.get(position).getDate();
            }

            holder.text_date.setText(dateText);
            holder.textName.setText(medianame);

            holder.textSize.setText(mediasize +" "+mediaFiles.get(position).getMemoryType());

            try
            {
                // A recycled audio row's circle and padding are cleared; audio sets them again.
                holder.imageLogo.setBackgroundResource(0);
                holder.imageLogo.setPadding(0, 0, 0, 0);
                // media type 2 = audio, 1 = video
                if (mediaFiles.get(position).getMediaType() == 2)
                {
                    holder.imageLogo.setImageResource(R.drawable.audio_ic_list);
                    holder.imageLogo.setBackgroundResource(R.drawable.audiocircle);
                    holder.imageLogo.setPadding(20, 20, 20, 20);
                }
                else if (mediaFiles.get(position).getMediaType() == 1)
                {
                    try
                    {
                        Bitmap bitmap = null;
                        // Cloud videos show the item's getThumbnail image rather than loading the
                        // video path.
                        if (isfromcloud) {
                            Logcat.e(tag, "ThumbnailUtils isfromcloud: " + mediaFiles.get(position).getPath());
                            // Each Glide load here and below is scaled to 50 by 50 pixels and
                            // center-cropped, with the same colour used as placeholder and error
                            // image.
                            Glide.with(context)
                                    .load(mediaFiles.get(position).getThumbnail())
                                    .apply(new RequestOptions()
                                            .override(50, 50)
                                            .centerCrop()
                                            .placeholder(R.color.infoempty_textcolor)
                                            .error(R.color.infoempty_textcolor))
                                    .into(holder.imageLogo);
                        } else {

                            // Local GIFs are loaded by Glide from the file. Other local videos get
                            // a small frame from ThumbnailUtils, which decodes the video
                            // synchronously inside getView.
                            if (mediaFiles.get(position).getExtension().equalsIgnoreCase("gif")) {
                                Glide.with(context)
                                        .load(new File(mediaFiles.get(position).getPath()))
                                        .apply(new RequestOptions()
                                                .override(50, 50)
                                                .centerCrop()
                                                .placeholder(R.color.infoempty_textcolor)
                                                .error(R.color.infoempty_textcolor))
                                        .into(holder.imageLogo);
                            }else {
                                bitmap = ThumbnailUtils.createVideoThumbnail(mediaFiles.get(position).getPath(), MediaStore.Video.Thumbnails.MICRO_KIND);
                                holder.imageLogo.setImageBitmap(bitmap);
                            }

                        }


                    }catch (Exception e){
                        // If frame extraction throws, Glide tries loading the same file instead.
                        Logcat.e("ThumbnailUtils ", "Exception: "+e.toString());
                        Glide.with(context)
                        .load(new File(mediaFiles.get(position).getPath()))
                        .apply(new RequestOptions()
                                .override(50, 50)
                                .centerCrop()
                                .placeholder(R.color.infoempty_textcolor)
                                .error(R.color.infoempty_textcolor))
                        .into(holder.imageLogo);
                    }

                }
                else
                {
                    // Every other media type, such as images and documents, goes through Glide:
                    // cloud rows pass the path as a string, local rows pass a File.
                    if (isfromcloud) {
                        Glide.with(context)
                                .load(mediaFiles.get(position).getPath())
                                .apply(new RequestOptions()
                                        .override(50, 50)
                                        .centerCrop()
                                        .placeholder(R.color.infoempty_textcolor)
                                        .error(R.color.infoempty_textcolor))
                                .into(holder.imageLogo);
                    } else {
                        Glide.with(context)
                                .load(new File(mediaFiles.get(position).getPath()))
                                .apply(new RequestOptions()
                                        .override(50, 50)
                                        .centerCrop()
                                        .placeholder(R.color.infoempty_textcolor)
                                        .error(R.color.infoempty_textcolor))
                                .into(holder.imageLogo);
                    }
                }
            } catch (Exception e)
            {
                // A failed thumbnail load is only logged, and the rest of the row still binds.
                Logcat.e("Data Adapter Picasso url: ", "" + e.toString());
            }

            // The database is opened on every bind before the lookup. The cloud badge shows when a
            // file with the same name is recorded, matched by name alone.
            DatabaseFunctionsSM.openDB(context);
            if (DatabaseFunctionsSM.isFileAlreadySaved(mediaFiles.get(position).getName()))
            {
                holder.imageCloud.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.imageCloud.setVisibility(View.GONE);
            }

            // Defaults for the edit marks; the editing block and then the checked block override
            // them, so the later block wins for any property both set.
            holder.imageTransparent.setVisibility(View.VISIBLE);
            holder.imageedit.setVisibility(View.VISIBLE);
            holder.imageedit.setBackgroundResource(R.drawable.select_ic);

            // In editing mode, audio rows swap their icon for a blank shape on the audio circle,
            // and other rows get a dimming overlay at 0.69 alpha.
            if (Global.IS_EDITING_ENABLED)
            {

                if (mediaFiles.get(position).getMediaType() == 2)
                {

                    holder.imageedit.setBackgroundResource(R.drawable.select_ic);
                    holder.imageedit.setVisibility(View.VISIBLE);
                    holder.imageLogo.setImageResource(R.drawable.blank_white_shape);
                    holder.imageLogo.setBackgroundResource(R.drawable.audiocircle);
                    holder.imageTransparent.setAlpha(0);
                }
                else
                {
                    holder.imageTransparent.setAlpha(0.69f);
                    holder.imageedit.setBackgroundResource(R.drawable.select_ic);
                }
            }
            else
            {
                // Outside editing mode, audio rows hide the edit mark and show the list audio
                // icon, and other rows get no overlay.
                if(mediaFiles.get(position).getMediaType() == 2){
                   holder.imageedit.setVisibility(View.GONE);
                   holder.imageLogo.setImageResource(R.drawable.ic_audio_list);
                   holder.imageLogo.setBackgroundResource(R.drawable.audiocircle);
                   holder.imageTransparent.setAlpha(0);

                }else {
                    holder.imageTransparent.setAlpha(0);
                }

            }

            // Checked state is applied last, so it decides the final look. Example: with editing
            // on and an unchecked video, the editing block sets the overlay to 0.69, then the
            // unchecked branch resets it to 0, so only checked non-audio rows keep the dimming
            // overlay.
            if (mediaFiles.get(position).isChecked())
            {
                if (mediaFiles.get(position).getMediaType() == 2)
                {

                    if (Global.IS_EDITING_ENABLED)
                    {
                        holder.imageedit.setBackgroundResource(R.drawable.select_ic_active);
                        holder.imageedit.setVisibility(View.VISIBLE);
                        holder.imageLogo.setImageResource(R.drawable.blank_white_shape);
                        holder.imageLogo.setBackgroundResource(R.drawable.audioselectedcircle);
                        holder.imageTransparent.setAlpha(0);
                    }else {
                        holder.imageedit.setBackgroundResource(R.drawable.select_ic_active);

                        holder.imageLogo.setBackgroundResource(R.drawable.audioselectedcircle);
                        holder.imageTransparent.setAlpha(0);
                        holder.imageLogo.setImageResource(R.drawable.blank_white_shape);
                    }


                } else {
                    holder.imageedit.setBackgroundResource(R.drawable.select_ic_active);
                    holder.imageTransparent.setAlpha(0.69f);
                }
            }
            else
            {
                // An unchecked audio row shows a blank shape and select mark while editing;
                // otherwise it shows the audio icon with no edit mark.
                if (mediaFiles.get(position).getMediaType() == 2)
                {
                    if (Global.IS_EDITING_ENABLED)
                    {
                        holder.imageedit.setBackgroundResource(R.drawable.select_ic);
                        holder.imageedit.setVisibility(View.VISIBLE);
                        holder.imageLogo.setImageResource(R.drawable.blank_white_shape);
                        holder.imageLogo.setBackgroundResource(R.drawable.audiocircle);
                        holder.imageTransparent.setAlpha(0);
                    }else {
                        holder.imageLogo.setImageResource(R.drawable.ic_audio_list);
                        holder.imageLogo.setBackgroundResource(R.drawable.audiocircle);
                        holder.imageedit.setVisibility(View.GONE);
                    }
                }else {
                    holder.imageedit.setVisibility(View.VISIBLE);
                    holder.imageTransparent.setAlpha(0);
                }

            }

            // A new listener is set on every bind, so a recycled view opens the file at its
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The row's background is reset to the not-selected colour before the file is
                    // opened.
                    holder.relativeItem.setBackgroundColor(context.getResources().getColor(R.color.item_not_selected));

                    int mediaType = mediaFiles.get(position).getMediaType();
                        String mediaUrl = mediaFiles.get(position).getPath();

                        Intent intentObject = new Intent(Intent.ACTION_VIEW);
                        // Local files go out as FileProvider content URIs, which need this read grant.
                        intentObject.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Boolean isfromcloud = PreferenceData.getBooleanPref("fromcloudfrag", mContext);
                        switch (mediaType)
                        {
                            case 0: // image
                                try
                                {
                                    // Cloud images are opened from their path parsed as a URI;
                                    // local images go through MediaListAdapter.getUriForFile.
                                    if (isfromcloud) {
                                        intentObject.setDataAndType(Uri.parse(mediaUrl), "image/*");
                                        context.startActivity(intentObject);
                                    } else {
                                        intentObject.setDataAndType(MediaListAdapter.getUriForFile(context, new File(mediaUrl)), "image/*");
                                        context.startActivity(intentObject);
                                    }
                                } catch (Exception e) {
                                    Logcat.e(tag, "getView Error : " + e.toString());
                                }
                                break;

                            case 1: // video
                                Logcat.e("Video Url", "" + mediaUrl);

                                // Only the image case catches every exception; the video, audio
                                // and document cases catch ActivityNotFoundException alone.
                                try {
                                    if (isfromcloud) {
                                        intentObject.setDataAndType(Uri.parse(mediaUrl), "video/*");
                                        mContext.startActivity(intentObject);
                                    } else {
                                        intentObject.setDataAndType(MediaListAdapter.getUriForFile(context, new File(mediaUrl)), "video/*");
                                        context.startActivity(intentObject);
                                    }
                                } catch (ActivityNotFoundException e) {
                                    Logcat.e("Video play","Error "+e.toString());
                                }
                                break;

                            case 2: // audio
                                Logcat.e("Audio Url ", "" + mediaUrl);
                                if (isfromcloud) {
                                    Logcat.e("Audio Url ", "" + mediaUrl);
                                    // Cloud audio uses a fresh intent, which does not carry the
                                    // read grant flag added to intentObject.
                                    Intent audioplay = new Intent(android.content.Intent.ACTION_VIEW);
                                    audioplay.setDataAndType(Uri.parse(mediaUrl), "audio/*");
                                    try {
                                        mContext.startActivity(audioplay);
                                    } catch (ActivityNotFoundException e) {
                                        Logcat.e("Audio play","Error "+e.toString());
                                    }
                                } else {
                                    intentObject.setDataAndType(MediaListAdapter.getUriForFile(context, new File(mediaUrl)), "audio/*");
                                    try {
                                        context.startActivity(intentObject);
                                    } catch (ActivityNotFoundException e) {
                                        Logcat.e("Audio play","Error "+e.toString());
                                    }
                                }

                                break;

                            case 3: // document
                                Logcat.e("Document Url ", "" + mediaUrl);
                                intentObject.setDataAndType(MediaListAdapter.getUriForFile(context, new File(mediaUrl)), "application/*");
                                try {
                                    context.startActivity(intentObject);
                                } catch (ActivityNotFoundException e) {
                                    Logcat.e("Document view","Error "+e.toString());
                                }

                                break;

                            // Any other media type does nothing when tapped.
                            default:
                                break;
                        }
                }
            });

            // Returning false leaves the long press unconsumed, so the row's click listener still
            // runs when the finger lifts.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v)
                {
                    return false;
                }
            });

            // A tap on the thumbnail toggles selection instead of opening the file. It updates
            // this row's views directly and keeps the MediaFile checked flag and
            // MediaFileManagerActivity.mediaFilesToUpload in step.
            holder.imageLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {

                    int mediaType = mediaFiles.get(position).getMediaType();

                    if (mediaType == 2)
                    {
                        // An audio row keeps the blank shape and 20-pixel padding in both states;
                        // only the circle background and the select mark change.
                        if (mediaFiles.get(position).isChecked())
                        {
                            holder.imageLogo.setImageResource(R.drawable.blank_white_shape);
                            holder.imageLogo.setBackgroundResource(R.drawable.audiocircle);
                            holder.imageLogo.setPadding(20, 20, 20, 20);

                            holder.imageedit.setBackgroundResource(R.drawable.select_ic);
                            holder.imageedit.setVisibility(View.VISIBLE);
                            holder.imageTransparent.setAlpha(0);

                            mediaFiles.get(position).setChecked(false);
                            MediaFileManagerActivity.mediaFilesToUpload.remove(mediaFiles.get(position));

                        }
                        else
                        {
                            holder.imageLogo.setImageResource(R.drawable.blank_white_shape);
                            holder.imageLogo.setBackgroundResource(R.drawable.audioselectedcircle);
                            holder.imageLogo.setPadding(20, 20, 20, 20);
                            holder.imageedit.setVisibility(View.VISIBLE);

                            mediaFiles.get(position).setChecked(true);
                            MediaFileManagerActivity.mediaFilesToUpload.add(mediaFiles.get(position));
                            holder.imageedit.setBackgroundResource(R.drawable.select_ic_active);
                            holder.imageTransparent.setAlpha(0);

                        }

                    }
                    else
                    {
                        // For other types, checking shows the active select mark and the 0.69
                        // overlay, and unchecking clears both.
                        if (mediaFiles.get(position).isChecked())
                        {
                            mediaFiles.get(position).setChecked(false);
                            holder.imageedit.setBackgroundResource(R.drawable.select_ic);
                            holder.imageTransparent.setAlpha(0);
                            MediaFileManagerActivity.mediaFilesToUpload.remove(mediaFiles.get(position));
                        }
                        else
                        {
                            mediaFiles.get(position).setChecked(true);

                            MediaFileManagerActivity.mediaFilesToUpload.add(mediaFiles.get(position));
                            holder.imageedit.setBackgroundResource(R.drawable.select_ic_active);
                            holder.imageTransparent.setAlpha(0.69f);
                        }
                    }

                    // The first toggle outside editing mode turns editing on, refreshes the action
                    // bar and redraws every row so all rows show select marks; later toggles
                    // change only this row.
                    if (!Global.IS_EDITING_ENABLED)
                    {

                        Global.IS_EDITING_ENABLED = true;
                        if (notifyActionbar != null)
                        {
                            notifyActionbar.refreshactionbar();
                        }

                        notifyDataSetChanged();
                    }

                    // The activity's size text is reset to the blank_size string after each
                    // toggle.
                    MediaFileManagerActivity.updateTextSize(mContext, 0, mContext.getResources().getString(R.string.blank_size));

                    if (notifyActionbar != null)
                    {
                        // The listener is told the row position and then the media type; the
                        // second call depends on Global.IS_EDITING_ENABLED, which the block above
                        // sets when it was off.
                        notifyActionbar.checkforselected_menu(position);
                        if (Global.IS_EDITING_ENABLED) {
                            notifyActionbar.checkforselected_menu(mediaType);
                        }
                    }
                }
            });

        }
        catch (Exception e)
        {
            // Any exception while binding is logged and the partly bound view is still returned,
            // so the row can keep values from its earlier use.
            Logcat.e(tag, "getView Error : " + e.toString());
        }

        return convertView;
    }

    /**
     * Caches one row's child views so that binding a recycled row skips findViewById.
     */
    public class ViewHolder
    {
        RelativeLayout relativeItem;
        ImageView imageLogo;
        ImageView imageCloud;
        ImageView imageTransparent;
        TextView textName;
        TextView textSize;
        TextView text_date;
        TextView textSeparator;
        RelativeLayout relative_sectionheader;
        ImageView imageedit;


    }
}
