/*
 * Binds a list of MediaFile rows to a RecyclerView, showing each file's name, size, date and a
 * thumbnail or audio icon, with day section headers while the list is ordered by date. The sort
 * methods reorder the list in place and set the global by-date flag that onBindViewHolder reads to
 * decide on headers. Tapping a row's thumbnail toggles the file's checked flag, adds or removes it
 * in MediaFileManagerActivity.mediaFilesToUpload and turns on the global editing mode at the first
 * selection. Tapping the row body opens the file in another app through an ACTION_VIEW intent; for
 * images, video and audio this happens only while no file of the same type is selected.
 * getUriForFile builds the URI those intents carry, and SetImageBitmap renders a video thumbnail
 * off the main thread and stores it on the row's MediaFile.
 */
package com.management.bestspace.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.management.bestspace.MediaFileManagerActivity;
import com.management.bestspace.R;
import com.management.bestspace.database.DatabaseFunctionsSM;
import com.management.bestspace.interfaces.notifycustomactionbar;
import com.management.bestspace.sm_objects.Global;
import com.management.bestspace.sm_objects.MediaFile;
import com.management.bestspace.sm_objects.PreferenceData;
import com.management.bestspace.utilities.LocalImageLoader;
import com.management.bestspace.utilities.Logcat;
import com.management.bestspace.utilities.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Rows come from mediaFiles in its current order and getItemCount reports its size, so any change
 * to that list must be followed by a notify call, as the sort methods and updateMediaList do.
 */
public class MediaListAdapter extends RecyclerView.Adapter<MediaListAdapter.ViewHolder> {

    // Tag
    private static final String tag = "MediaListAdapter";

    // Object
    private static notifycustomactionbar notifyActionbar;

    // Collections
    private final ArrayList<MediaFile> mediaFiles;

    /**
     * Draws local, non-gif video thumbnails in onBindViewHolder, with R.drawable.default_video as
     * its default image; one loader is built per adapter in the constructor.
     */
    LocalImageLoader imageLoader;
    /**
     * Appended to the package name to form the FileProvider authority, so for package
     * com.management.bestspace the authority is com.management.bestspace.provider; it must match
     * the authority the provider is declared with.
     */
    public static final String FILE_PROVIDER = ".provider";

    /**
     * Media type of the whole list, passed to MediaFileManagerActivity.updateTextSize on each
     * selection toggle; per-row decisions use each file's own getMediaType instead.
     */
    int listMediaType;
    // Context
    Context mContext;

    /**
     * A positive sizeBudget copies every checked flag from clickedmediafiles onto rows with the
     * same name, ignoring case. Duplicate names all get checked. This branch never unchecks a row.
     * Zero or a negative sizeBudget clears every row's flag. This does not redraw, so the caller
     * must notify.
     */
    public void chooseImagesToUpload(long sizeBudget, int mediaType, ArrayList<MediaFile> clickedmediafiles) {

        // Each checked clicked file is compared against every row, so 3 checked files over 100
        // rows make 300 name comparisons.
        if (sizeBudget > 0) {
            for (int i = 0; i < clickedmediafiles.size(); i++) {
                if (clickedmediafiles.get(i).isChecked()) {
                    for (int j = 0; j < mediaFiles.size(); j++) {
                        if (clickedmediafiles.get(i).getName().equalsIgnoreCase(mediaFiles.get(j).getName())) {
                            mediaFiles.get(j).setChecked(true);
                        }
                    }
                }
            }
        } else {
            for (int j = 0; j < mediaFiles.size(); j++) {
                mediaFiles.get(j).setChecked(false);
            }
        }
    }

    public void sortmediabydate() {
        // Set before sorting so the bind pass started by the notify below draws day headers; the
        // flag lives on Global, so it also changes how any other adapter binds from then on.
        Global.IS_OREDER_BYDATE = true;

        // On a null or empty list the sort is skipped, but the flag is still set and a redraw
        // still requested.
        if ((mediaFiles != null) && mediaFiles.size() > 0) {
            Collections.sort(mediaFiles, new Comparator<MediaFile>() {
                public int compare(MediaFile o1, MediaFile o2) {
                    // Dates are compared as text, not as numbers, so "1200" sorts before "1300"
                    // because the first differing character is smaller.
                    return ((o1.getDate()).compareToIgnoreCase(o2.getDate()));
                }
            });
        }
        notifyDataSetChanged();
    }

    public void sortmediabydatedesc() {
        Global.IS_OREDER_BYDATE = true;

        if ((mediaFiles != null) && mediaFiles.size() > 0) {
            Collections.sort(mediaFiles, new Comparator<MediaFile>() {
                public int compare(MediaFile o1, MediaFile o2) {

                    // The operands are swapped relative to sortmediabydate, which reverses the
                    // order so the greatest date text comes first.
                    return ((o2.getDate()).compareToIgnoreCase(o1.getDate()));
                }
            });
        }
        notifyDataSetChanged();
    }

    public void sortmediabyname() {
        // Any non-date sort clears the by-date flag, so onBindViewHolder hides every section
        // header.
        Global.IS_OREDER_BYDATE = false;

        if ((mediaFiles != null) && mediaFiles.size() > 0) {
            Collections.sort(mediaFiles, new Comparator<MediaFile>() {
                public int compare(MediaFile o1, MediaFile o2) {
                    // Case is ignored, so "apple" sorts before "Banana" even though uppercase
                    // letters have lower character codes.
                    return ((o1.getName()).compareToIgnoreCase(o2.getName()));
                }
            });
        }
        notifyDataSetChanged();
    }

    public void sortmediabynamedesc() {
        Global.IS_OREDER_BYDATE = false;

        if ((mediaFiles != null) && mediaFiles.size() > 0) {
            Collections.sort(mediaFiles, new Comparator<MediaFile>() {
                public int compare(MediaFile o1, MediaFile o2) {
                    return ((o2.getName()).compareToIgnoreCase(o1.getName()));
                }
            });
        }

        // Logs the whole list through its string form, one MediaFile string per entry.
        Logcat.e(tag, "" + mediaFiles);

        notifyDataSetChanged();
    }

    public void sortmediabysize() {
        Global.IS_OREDER_BYDATE = false;

        if ((mediaFiles != null) && mediaFiles.size() > 0) {
            Collections.sort(mediaFiles, new Comparator<MediaFile>() {
                public int compare(MediaFile o1, MediaFile o2) {
                    // Long.compare orders by numeric size without subtraction, so sizes 5000 and
                    // 200 put the 200-byte file first.
                    return Long.compare(o1.getSizeLong(), o2.getSizeLong());
                }
            });
        }

        Logcat.e(tag, "" + mediaFiles);

        notifyDataSetChanged();
    }

    public void sortmediabydescsize() {
        Global.IS_OREDER_BYDATE = false;

        if ((mediaFiles != null) && mediaFiles.size() > 0) {
            Collections.sort(mediaFiles, new Comparator<MediaFile>() {
                public int compare(MediaFile o1, MediaFile o2) {
                    // Operands swapped, so the largest file comes first.
                    return Long.compare(o2.getSizeLong(), o1.getSizeLong());
                }
            });
        }

        Logcat.e(tag, "" + mediaFiles);

        notifyDataSetChanged();
    }

    // Constructor
    public MediaListAdapter(ArrayList<MediaFile> mediaFiles, Context mContext, int mediatype, notifycustomactionbar actionbar) {

        // The list is kept by reference, not copied. updateMediaList and the sorts mutate the
        // caller's list.
        this.mediaFiles = mediaFiles;

        this.mContext = mContext;
        // The field is static, so every adapter shares one action bar listener and the most
        // recently built adapter's listener replaces any earlier one.
        notifyActionbar = actionbar;
        listMediaType = mediatype;
        // The loader keeps this context for its whole life, as does the adapter.
        imageLoader = new LocalImageLoader(mContext, R.drawable.default_video, true);
        // Sorts once at construction, so a new list starts with the greatest date text first and
        // with section headers turned on.
        sortmediabydatedesc();

    }

    @Override
    public MediaListAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        // attachToRoot is false because RecyclerView attaches the row view itself; passing parent
        // still lets the row's layout parameters apply.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemtest_new, parent, false);

        final ViewHolder viewHolder;

        viewHolder = new ViewHolder(view);

        // onCreateViewHolder always runs before its holder is first bound, so the database is
        // opened before the isFileAlreadySaved lookup in onBindViewHolder; it is called again for
        // each new holder.
        DatabaseFunctionsSM.openDB(mContext);


        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MediaListAdapter.ViewHolder viewHolder, final int position) {
        try {

            // An empty or null list binds nothing; getItemCount already returns zero for an empty
            // list.
            if ((mediaFiles != null) && mediaFiles.size() > 0) {

                final MediaFile mediaFile = mediaFiles.get(position);

                final int mediaType = mediaFile.getMediaType();
                // Headers are grouped by day only in date order: the first row always shows one,
                // and each later row shows one only when its formatted date differs from the row
                // above it.
                if (Global.IS_OREDER_BYDATE) {
                    if (position == 0) {
                        viewHolder.relative_sectionheader.setVisibility(View.VISIBLE);
                        try {
                            // Dates hold seconds and Utility.getDate takes milliseconds, so "1000"
                            // becomes 1,000,000; a date that is not a number is shown as its raw
                            // text.
                            String date = Utility.getDate(Long.parseLong(mediaFile.getDate()) * 1000);
                            viewHolder.textSeparator.setText(date);
                        } catch (Exception e) {
                            viewHolder.textSeparator.setText(mediaFile.getDate());
                        }

                    } else {

                        try {
                            // Both this row and the previous one must parse. Otherwise the
                            // row shows no header.
                            long rowTimestamp = (Long.parseLong(mediaFile.getDate())) * 1000;
                            long previousRowTimestamp = (Long.parseLong(mediaFiles.get(position - 1).getDate())) * 1000;

                            // The comparison is on the formatted text, so two timestamps that
                            // getDate renders the same, such as two times on one day, share the
                            // header above the first of them.
                            if (Utility.getDate(rowTimestamp).equals(Utility.getDate(previousRowTimestamp))) {
                                viewHolder.relative_sectionheader.setVisibility(View.GONE);
                            } else {
                                viewHolder.relative_sectionheader.setVisibility(View.VISIBLE);
                                String date = Utility.getDate(Long.parseLong(mediaFile.getDate()) * 1000);
                                viewHolder.textSeparator.setText(date);
                            }

                        } catch (Exception e) {
                            // Also hides the header when either date cannot be parsed.
                            viewHolder.relative_sectionheader.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Holders are recycled, so the header must be hidden explicitly or a row could
                    // keep a header from its earlier binding.
                    viewHolder.relative_sectionheader.setVisibility(View.GONE);
                }

                try {
                    final String imageName = mediaFile.getName();

                    final String imageSize = mediaFile.getSize() + "";

                    // The same preference decides here whether paths are remote addresses or local
                    // files, and the click handler reads it again when a row is tapped.
                    final Boolean isfromcloud = PreferenceData.getBooleanPref("fromcloudfrag", mContext);

                    // A date that does not parse is shown as its raw text, as the first header is.
                    String date;
                    try {
                        date = Utility.getDatewithday(Long.parseLong(mediaFile.getDate()) * 1000);
                    } catch (Exception e) {
                        date = mediaFile.getDate();
                    }

                    viewHolder.text_date.setText(date);
                    viewHolder.textName.setText(imageName);
                    // Size text is followed by a space and the memory type the MediaFile reports.
                    viewHolder.textSize.setText(imageSize + " " + mediaFile.getMemoryType());

                    // Audio rows get a fixed icon on a circle background with 20 pixels of padding
                    // on each side instead of a loaded thumbnail.
                    if (mediaType == 2) {
                        try {
                            viewHolder.imageLogo.setImageResource(R.drawable.audio_ic_list);
                            viewHolder.imageLogo.setBackgroundResource(R.drawable.audiocircle);
                            viewHolder.imageLogo.setPadding(20, 20, 20, 20);
                        } catch (final Exception e) {
                            Logcat.e("Data Adapter Picasso url: ", "" + e.toString());
                        }

                    } else if (mediaType == 1) {
                        // video: cloud thumbnail, gif via Glide, otherwise the local thumbnail loader
                        try {
                            // Cloud video rows load getThumbnail, not the file path, scaled and
                            // center-cropped into a 50 by 50 target.
                            if (isfromcloud) {
                                Glide.with(mContext)
                                        .load(mediaFile.getThumbnail())
                                        .apply(new RequestOptions()
                                                .override(50, 50)
                                                .centerCrop()
                                                .placeholder(R.color.infoempty_textcolor)
                                                .error(R.color.infoempty_textcolor))
                                        .into(viewHolder.imageLogo);
                            } else if (mediaFile.getExtension().equalsIgnoreCase("gif")) {// for giffile

                                // Local gif files go through Glide, which can decode them; other
                                // local videos use the LocalImageLoader.
                                Glide.with(mContext)
                                        .load(new File(mediaFile.getPath()))
                                        .apply(new RequestOptions()
                                                .override(50, 50)
                                                .centerCrop()
                                                .placeholder(R.color.infoempty_textcolor)
                                                .error(R.color.infoempty_textcolor))
                                        .into(viewHolder.imageLogo);

                            } else {

                                // Only local, non-gif video reaches the LocalImageLoader.
                                imageLoader.load(mediaFile.getPath(), viewHolder.imageLogo);

                            }
                        } catch (final Exception e) {
                            // If Glide setup throws, the local loader is tried on the same path as
                            // a second attempt, and a failure there is only logged.
                            try {
                                Logcat.e("ThumbnailUtils ", "Exception: " + e.toString());
                                imageLoader.load(mediaFile.getPath(), viewHolder.imageLogo);
                            } catch (final Exception ee) {
                                Logcat.e("Data Adapter Picasso url: ", "" + ee.toString());
                            }
                        }

                    } else {
                        // Every type other than video and audio, images and documents alike, is
                        // loaded with Glide: cloud rows from the path string, local rows from a
                        // File.
                        try {
                            if (isfromcloud) {
                                Glide.with(mContext)
                                        .load(mediaFile.getPath())
                                        .apply(new RequestOptions()
                                                .override(50, 50)
                                                .centerCrop()
                                                .placeholder(R.color.infoempty_textcolor)
                                                .error(R.color.infoempty_textcolor))
                                        .into(viewHolder.imageLogo);
                            } else {
                                Glide.with(mContext)
                                        .load(new File(mediaFile.getPath()))
                                        .apply(new RequestOptions()
                                                .override(50, 50)
                                                .centerCrop()
                                                .placeholder(R.color.infoempty_textcolor)
                                                .error(R.color.infoempty_textcolor))
                                        .into(viewHolder.imageLogo);
                            }
                        } catch (final Exception e) {
                            Logcat.e("Data Adapter Picasso url: ", "" + e.toString());
                        }
                    }
                } catch (Exception ignored) {

                }

                // The cloud badge shows when the database already has a saved file with this name;
                // the lookup runs on every bind.
                final boolean isSaved = DatabaseFunctionsSM.isFileAlreadySaved(mediaFile.getName());

                if (isSaved) {
                    viewHolder.imageCloud.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.imageCloud.setVisibility(View.GONE);
                }

                // Recycled holders keep earlier settings, so overlay and selector visibility and
                // the selector background are reset on every bind before the state blocks below.
                viewHolder.imageTransparent.setVisibility(View.VISIBLE);
                viewHolder.imageedit.setVisibility(View.VISIBLE);

                viewHolder.imageedit.setBackgroundResource(R.drawable.select_ic);

                // The editing block sets an initial look, and the checked-flag block after it sets
                // every one of those fields again for both audio and other rows, so the row
                // finally shows whatever isChecked selects; change the checked block to change
                // what a row shows.
                Logcat.e(tag, "is editing enable :" + Global.IS_EDITING_ENABLED);
                Logcat.e(tag, "mediatype :" + mediaType);

                /*For All conditions of List  */
                if (Global.IS_EDITING_ENABLED) {

                    /*IF EDITING IS ON*/
                    /* if audio */
                    if (mediaType == 2) {
                        viewHolder.imageedit.setBackgroundResource(R.drawable.select_ic);
                        viewHolder.imageedit.setVisibility(View.VISIBLE);
                        viewHolder.imageLogo.setImageResource(R.drawable.blank_white_shape);
                        viewHolder.imageLogo.setBackgroundResource(R.drawable.audiocircle);
                        viewHolder.imageTransparent.setAlpha(0.00f);
                    } else {

                        viewHolder.imageTransparent.setAlpha(0.69f);
                        viewHolder.imageedit.setBackgroundResource(R.drawable.select_ic);

                    }

                } else {

                    if (mediaType == 2) {
                        viewHolder.imageedit.setVisibility(View.GONE);
                        viewHolder.imageLogo.setImageResource(R.drawable.ic_audio_list);
                        viewHolder.imageLogo.setBackgroundResource(R.drawable.audiocircle);
                        viewHolder.imageTransparent.setAlpha(0.00f);
                    } else {
                        viewHolder.imageTransparent.setAlpha(0.00f);
                    }
                }
                Logcat.e(tag, "mediafile checked :" + mediaFile.isChecked());
                // Checked audio rows show a blank white image on the selected circle with an
                // active selector; checked other rows show the active selector and a dimmed
                // overlay.
                if (mediaFile.isChecked()) {
                    if (mediaType == 2) {
                        if (Global.IS_EDITING_ENABLED) {
                            viewHolder.imageedit.setBackgroundResource(R.drawable.select_ic_active);
                            viewHolder.imageedit.setVisibility(View.VISIBLE);
                            viewHolder.imageLogo.setImageResource(R.drawable.blank_white_shape);
                            viewHolder.imageLogo.setBackgroundResource(R.drawable.audioselectedcircle);
                            viewHolder.imageTransparent.setAlpha(0.00f);

                        } else {
                            viewHolder.imageedit.setBackgroundResource(R.drawable.select_ic_active);
                            viewHolder.imageLogo.setBackgroundResource(R.drawable.audioselectedcircle);
                            viewHolder.imageTransparent.setAlpha(0.00f);
                            viewHolder.imageLogo.setImageResource(R.drawable.blank_white_shape);
                            viewHolder.imageedit.setVisibility(View.VISIBLE);
                        }

                    } else {
                        viewHolder.imageedit.setBackgroundResource(R.drawable.select_ic_active);
                        // The overlay's alpha of 0.69 dims the thumbnail of a selected row; 0.00
                        // makes the overlay invisible.
                        viewHolder.imageTransparent.setAlpha(0.69f);
                    }
                } else {
                    if (mediaType == 2) {
                        if (Global.IS_EDITING_ENABLED) {
                            viewHolder.imageLogo.setImageResource(R.drawable.ic_audio_list);
                            viewHolder.imageLogo.setBackgroundResource(R.drawable.audiocircle);
                            viewHolder.imageTransparent.setAlpha(0.00f);
                            viewHolder.imageedit.setBackgroundResource(R.drawable.select_ic);
                            viewHolder.imageedit.setVisibility(View.GONE);
                            viewHolder.imageLogo.setBackgroundResource(R.drawable.audiocircle);
                            viewHolder.imageTransparent.setAlpha(0.00f);
                        } else {
                            viewHolder.imageLogo.setImageResource(R.drawable.ic_audio_list);
                            viewHolder.imageLogo.setBackgroundResource(R.drawable.audiocircle);
                            viewHolder.imageedit.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.imageedit.setVisibility(View.VISIBLE);
                        viewHolder.imageTransparent.setAlpha(0.00f);
                    }
                }
                // Tapping the thumbnail toggles selection: it flips isChecked, updates the shared
                // upload list and redraws only this row, except when selection mode must be
                // switched on.
                viewHolder.imageLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logcat.e(tag, "image logo click");
                        try {
                            if (mediaType == 2) {
                                Logcat.e(tag, "image logo click audio");
                                if (mediaFile.isChecked()) {
                                    Logcat.e(tag, "image logo click media file checked");
                                    viewHolder.imageLogo.setPadding(20, 20, 20, 20);
                                    viewHolder.imageedit.setBackgroundResource(R.drawable.select_ic);
                                    viewHolder.imageedit.setVisibility(View.GONE);
                                    mediaFile.setChecked(false);
                                    // mediaFilesToUpload is static on MediaFileManagerActivity, so
                                    // selections from every adapter collect in the same list.
                                    MediaFileManagerActivity.mediaFilesToUpload.remove(mediaFile);
                                    viewHolder.imageLogo.setImageResource(R.drawable.ic_audio_list);
                                    viewHolder.imageLogo.setBackgroundResource(R.drawable.audiocircle);
                                    viewHolder.imageTransparent.setAlpha(0.00f);
                                } else {
                                    Logcat.e(tag, "image logo click media file un checked");
                                    viewHolder.imageLogo.setImageResource(R.drawable.blank_white_shape);
                                    viewHolder.imageLogo.setBackgroundResource(R.drawable.audioselectedcircle);
                                    viewHolder.imageLogo.setPadding(20, 20, 20, 20);
                                    viewHolder.imageedit.setVisibility(View.VISIBLE);
                                    mediaFile.setChecked(true);
                                    MediaFileManagerActivity.mediaFilesToUpload.add(mediaFile);
                                    viewHolder.imageedit.setBackgroundResource(R.drawable.select_ic_active);
                                    viewHolder.imageTransparent.setAlpha(0.00f);
                                }
                            } else {
                                if (mediaFile.isChecked()) {
                                    mediaFile.setChecked(false);
                                    viewHolder.imageedit.setBackgroundResource(R.drawable.select_ic);
                                    viewHolder.imageTransparent.setAlpha(0.00f);
                                    MediaFileManagerActivity.mediaFilesToUpload.remove(mediaFile);
                                } else {
                                    mediaFile.setChecked(true);
                                    MediaFileManagerActivity.mediaFilesToUpload.add(mediaFile);
                                    viewHolder.imageedit.setBackgroundResource(R.drawable.select_ic_active);
                                    viewHolder.imageTransparent.setAlpha(0.69f);
                                }
                            }
                            // The first selection turns on editing mode, refreshes the action bar
                            // and rebinds every row so each shows its selector state.
                            if (!Global.IS_EDITING_ENABLED) {
                                Global.IS_EDITING_ENABLED = true;
                                if (notifyActionbar != null) {
                                    notifyActionbar.refreshactionbar();
                                }
                                notifyDataSetChanged();
                            }
                            // Recomputes the displayed total for this list's type, passing the
                            // blank-size string as its default text.
                            MediaFileManagerActivity.updateTextSize(mContext, listMediaType, mContext.getResources().getString(R.string.blank_size));
                            if (notifyActionbar != null) {
                                Logcat.e(tag, "onClick: notifyActionbar!=null");
                                if (Global.IS_EDITING_ENABLED) {
                                    Logcat.e(tag, "onClick: Global.IS_EDITING_ENABLED");
                                    // Runs after the editing flag has been set above, so this
                                    // branch is taken on every successful toggle and lets the
                                    // action bar update its menu for the tapped file's type.
                                    notifyActionbar.checkforselected_menu(mediaType);
                                } else {
                                    Logcat.e(tag, "onClick: Global.IS_EDITING_ENABLED else");
                                }
                            } else {
                                Logcat.e(tag, "onClick: notifyActionbar=null");
                            }

                        } catch (final Exception e) {
                            e.getMessage();
                        }
                    }
                });


                // Tapping the row body opens the file with an external app instead of selecting
                // it.
                viewHolder.layoutMain.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {
                            // Set before any branch runs, so the flag is true even when the tap
                            // opens nothing.
                            MediaFileManagerActivity.IS_VIEW_FILE = true;

                            viewHolder.relativeItem.setBackgroundColor(mContext.getResources().getColor(R.color.item_not_selected));

                            final String filePathName = mediaFile.getPath();

                            final Intent intentView = new Intent(android.content.Intent.ACTION_VIEW);

                            final Boolean isfromcloud = PreferenceData.getBooleanPref("fromcloudfrag", mContext);

                            boolean audioselected = false;
                            boolean videoselected = false;
                            boolean imagecontains = false;

                            // Type 0 opens as image, 1 as video, 2 as audio and 3 as a document;
                            // any other value does nothing.
                            switch (mediaType) {

                                case 0://image
                                    // While any image is in the shared upload list, tapping an
                                    // image row opens nothing, so taps during selection do not
                                    // leave the screen.
                                    for (int i = 0; i < MediaFileManagerActivity.mediaFilesToUpload.size(); i++) {
                                        if (MediaFileManagerActivity.mediaFilesToUpload.get(i).getMediaType() == 0) {
                                            imagecontains = true;
                                            break;
                                        }
                                    }

                                    if (!imagecontains) {
                                        try {

                                            if (isfromcloud) {

                                                // Cloud files open from their address parsed as a
                                                // URI with no read grant; an
                                                // ActivityNotFoundException here reaches the outer
                                                // catch and is only logged.
                                                intentView.setDataAndType(Uri.parse(filePathName), "image/*");
                                                mContext.startActivity(intentView);

                                            } else {
                                                final File file = new File(filePathName);

                                                Uri photoURI;
                                                try {
                                                    // getUriForFile raises SecurityException when
                                                    // FileProvider cannot map the file; the user is told
                                                    // and the click ends without opening anything.
                                                    photoURI = getUriForFile(mContext, file);
                                                } catch (SecurityException ex) {
                                                    Logcat.d(tag, "No permission to access " + file.getAbsolutePath());
                                                    Toast.makeText(mContext, mContext.getString(R.string.no_permission_access), Toast.LENGTH_SHORT).show();
                                                    return;
                                                }

                                                intentView.setDataAndType(photoURI, "image/*");

                                                // The receiving app needs this grant to read a
                                                // content URI from this app's FileProvider.
                                                intentView.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                                final List<ResolveInfo> resInfoList = mContext.getPackageManager().queryIntentActivities(intentView, 0);

                                                if (resInfoList.size() == 0) {
                                                    intentView.setDataAndType(photoURI, "*/*");
                                                }

                                                try {
                                                    mContext.startActivity(intentView);
                                                } catch (final ActivityNotFoundException ex) {
                                                    Toast.makeText(mContext, mContext.getString(R.string.no_app_found_open_file), Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                        } catch (Exception e) {
                                            Logcat.e(tag, "getView Error : " + e.toString());
                                        }

                                    }

                                    break;

                                case 1://video
                                    // Same rule as images: no video opens while any video is
                                    // selected for upload.
                                    for (int i = 0; i < MediaFileManagerActivity.mediaFilesToUpload.size(); i++) {
                                        if (MediaFileManagerActivity.mediaFilesToUpload.get(i).getMediaType() == 1) {
                                            videoselected = true;
                                            break;
                                        }
                                    }
                                    if (!videoselected) {
                                        Logcat.e("Video Url", "" + filePathName);

                                        if (isfromcloud) {

                                            // As with cloud images, a missing handler reaches the
                                            // outer catch.
                                            intentView.setDataAndType(Uri.parse(filePathName), "video/*");
                                            mContext.startActivity(intentView);

                                        } else {

                                            final File file = new File(filePathName);

                                            Uri photoURI;
                                            try {
                                                photoURI = getUriForFile(mContext, file);
                                            } catch (SecurityException ex) {
                                                Logcat.d(tag, "No permission to access " + file.getAbsolutePath());
                                                Toast.makeText(mContext, mContext.getString(R.string.no_permission_access), Toast.LENGTH_SHORT).show();
                                                return;
                                            }

                                            intentView.setDataAndType(photoURI, "video/*");
                                            intentView.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                            final List<ResolveInfo> resInfoList = mContext.getPackageManager().queryIntentActivities(intentView, 0);

                                            if (resInfoList.size() == 0) {
                                                intentView.setDataAndType(photoURI, "*/*");
                                            }

                                            try {
                                                mContext.startActivity(intentView);
                                            } catch (final ActivityNotFoundException ex) {
                                                Toast.makeText(mContext, mContext.getString(R.string.no_app_found_open_file), Toast.LENGTH_SHORT).show();
                                            }
                                        }


                                    }
                                    break;

                                case 2://audio

                                    Logcat.e(tag, "audio");
                                    // Same rule for audio: no audio opens while any audio is
                                    // selected.
                                    for (int i = 0; i < MediaFileManagerActivity.mediaFilesToUpload.size(); i++) {
                                        if (MediaFileManagerActivity.mediaFilesToUpload.get(i).getMediaType() == 2) {
                                            audioselected = true;
                                            break;
                                        }
                                    }
                                    if (!audioselected) {
                                        Logcat.e("Audio Url ", "" + filePathName);

                                        if (isfromcloud) {

                                            Logcat.e("Audio Url ", "" + filePathName);

                                            // Builds a separate intent with the same action, so
                                            // intentView stays unused on this branch.
                                            final Intent intent = new Intent();
                                            intent.setAction(android.content.Intent.ACTION_VIEW);
                                            intent.setDataAndType(Uri.parse(filePathName), "audio/*");
                                            mContext.startActivity(intent);


                                        } else {
                                            final File file = new File(filePathName);

                                            Uri photoURI;
                                            try {
                                                photoURI = getUriForFile(mContext, file);
                                            } catch (SecurityException ex) {
                                                Logcat.d(tag, "No permission to access " + file.getAbsolutePath());
                                                Toast.makeText(mContext, mContext.getString(R.string.no_permission_access), Toast.LENGTH_SHORT).show();
                                                return;
                                            }

                                            intentView.setDataAndType(photoURI, "audio/*");

                                            intentView.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                            final List<ResolveInfo> resInfoList = mContext.getPackageManager().queryIntentActivities(intentView, 0);

                                            if (resInfoList.size() == 0) {
                                                intentView.setDataAndType(photoURI, "*/*");
                                            }

                                            try {
                                                mContext.startActivity(intentView);
                                            } catch (final ActivityNotFoundException ex) {
                                                Toast.makeText(mContext, mContext.getString(R.string.no_app_found_open_file), Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                    }
                                    break;

                                case 3://document

                                    Logcat.e("Document Url ", "" + filePathName);
                                    // Documents open even while files are selected, and a
                                    // SecurityException from getUriForFile is caught by the outer
                                    // handler and logged without a toast.
                                    intentView.setDataAndType(getUriForFile(mContext, new File(filePathName)), "application/*");
                                    intentView.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                    try {
                                        mContext.startActivity(intentView);
                                    } catch (android.content.ActivityNotFoundException ex) {
                                        Logcat.e("Document view", "Error " + ex.toString());
                                    }
                                    break;

                                default:
                                    break;
                            }

                        } catch (Exception e) {
                            Logcat.e("catch Document view", "Error " + e.toString());
                        }

                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the URI an ACTION_VIEW intent carries: a FileProvider content URI on API 23 and
     * above, or a plain file URI below it.
     */
    public static Uri getUriForFile(final Context context, final File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // FileProvider throws IllegalArgumentException when the file lies outside the
                // paths configured for this authority.
                return FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER, file);
            } catch (IllegalArgumentException e) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Rethrown as SecurityException, which the click handler catches to show the
                    // no-permission message.
                    throw new SecurityException(e);
                }
            }
        }
        // Reached only below API 23, since the branch above either returns or throws.
        return Uri.fromFile(file);
    }

    @Override
    public int getItemCount() {
        return mediaFiles.size();
    }

    /**
     * Redraws every row without changing the data, then logs the current row count.
     */
    public void UpdateAdapter() {
        notifyDataSetChanged();
        Logcat.e(tag, "UpdateAdapter size : " + getItemCount());
    }

    /**
     * Renders a video's thumbnail on a background thread, shows it in the given ImageView and
     * saves a string form of it on the MediaFile at the captured position.
     */
    public class SetImageBitmap extends AsyncTask<String, Void, Bitmap> {
        final ImageView iv;
        final int defaultImage;
        final int position;

        public SetImageBitmap(final int position, final int defaultPic, final ImageView iv) {
            this.defaultImage = defaultPic;
            this.position = position;
            this.iv = iv;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work, so the placeholder shows while
            // the thumbnail is being made.
            iv.setImageResource(defaultImage);
        }

        @Override
        protected Bitmap doInBackground(final String... params) {
            // params[0] is the video file path; MICRO_KIND asks for the smallest thumbnail size.
            return ThumbnailUtils.createVideoThumbnail(params[0], MediaStore.Images.Thumbnails.MICRO_KIND);
        }

        @Override
        protected void onPostExecute(final Bitmap result) {

            iv.setImageBitmap(result);
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Re-encodes the thumbnail as JPEG at quality 50 and decodes it back, so the stored
            // string is built from the compressed image rather than the original bitmap.
            result.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            final byte[] imageInByte = stream.toByteArray();
            final InputStream inputStream = new ByteArrayInputStream(imageInByte);
            final Bitmap b = BitmapFactory.decodeStream(inputStream);

            // The position is fixed when the task is built, so if the list is sorted or replaced
            // before this runs, the thumbnail goes to whichever file is at that index then.
            mediaFiles.get(position).setThumbnail(Utility.BitMapToString(b));
        }

    }

    /**
     * Caches each row's child views once per inflated layout so binding does not repeat
     * findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public final ImageView imageLogo, imageCloud, imageTransparent, imageedit;
        TextView textName;
        TextView textSize;
        LinearLayout layoutMain;
        LinearLayout relativeItem;
        TextView text_date;
        TextView textSeparator;
        RelativeLayout relative_sectionheader;

        public ViewHolder(final View itemView) {

            super(itemView);

            // layoutMain and relativeItem both look up R.id.relative_item, so they are the same
            // view: its click opens the file and its background is reset on that click.
            layoutMain = (LinearLayout) itemView.findViewById(R.id.relative_item);
            relativeItem = (LinearLayout) itemView.findViewById(R.id.relative_item);
            textName = (TextView) itemView.findViewById(R.id.text_name);
            textSize = (TextView) itemView.findViewById(R.id.text_size);
            imageLogo = (ImageView) itemView.findViewById(R.id.image_file_thumbnail);
            imageCloud = (ImageView) itemView.findViewById(R.id.image_cloud);
            imageTransparent = (ImageView) itemView.findViewById(R.id.image_transparent);
            imageedit = (ImageView) itemView.findViewById(R.id.image_edit);
            text_date = (TextView) itemView.findViewById(R.id.text_date);
            textSeparator = (TextView) itemView.findViewById(R.id.text_header);
            relative_sectionheader = (RelativeLayout) itemView.findViewById(R.id.sectionheader);

        }
    }

    /**
     * Replaces contents in place, so the list passed to the constructor changes too; passing that
     * same list would clear it before addAll and leave it empty. The new rows are not sorted, and
     * headers follow whatever by-date flag is already set.
     */
    public void updateMediaList(final List<MediaFile> newlist) {
        mediaFiles.clear();
        mediaFiles.addAll(newlist);
        notifyDataSetChanged();
    }

}
