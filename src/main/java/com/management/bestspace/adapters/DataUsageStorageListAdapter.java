/*
 * Fills a RecyclerView with a storage usage breakdown. The row index fixes the category (images,
 * videos, audio, free, others), its colour and which percentage and size getters are read from the
 * StorageObj at that same index. The percentage is shown with two decimals next to the localized
 * category label. Taps on a row or on its arrow reach a listener only for the first three rows.
 * The page title string chooses which of the three listener interfaces receives them, so callers
 * must pass the listener that matches their title.
 */
package com.management.bestspace.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.management.bestspace.R;
import com.management.bestspace.interfaces.RecyclerViewClickListener;
import com.management.bestspace.interfaces.RecyclerViewClickListenerCloud;
import com.management.bestspace.interfaces.RecyclerViewClickListenerSdcard;
import com.management.bestspace.sm_objects.StorageObj;
import com.management.bestspace.utilities.Logcat;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * This is an Adapter class, lists storage usage per category for RecyclerView
 */
public class DataUsageStorageListAdapter extends RecyclerView.Adapter<DataUsageStorageListAdapter.ViewHolder> {

    /**
     * Member variable
     */
    private ArrayList<StorageObj> mStorageList;
    /**
     * Each adapter keeps the listeners it was built with; a null argument leaves that one unset.
     */
    private RecyclerViewClickListener itemListener;
    private RecyclerViewClickListenerSdcard itemsdcardlistener;
    private RecyclerViewClickListenerCloud itemcloudlistener;
    /**
     * Routes clicks: "cloudSt" goes to the cloud listener, "SdcardST" to the SD card listener, and
     * any other value to itemListener.
     */
    private String Pagetitle;
    /**
     * Used to resolve the localized category labels during binding.
     */
    Context mContext;


    /**
     * This is a constructor
     *
     * @param storageList Entity
     * @param mContext Context Object
     */
    public DataUsageStorageListAdapter(ArrayList<StorageObj> storageList, Context mContext, RecyclerViewClickListener itemListener, RecyclerViewClickListenerSdcard itemsdcardlistener,RecyclerViewClickListenerCloud itemcloudlistener, String pagetitle) {
        // The list is stored, not copied, so the row count and contents follow the caller's list.
        this.mStorageList = storageList;
        this.mContext = mContext;
        if (itemListener!=null){
            this.itemListener = itemListener;

        }
        if (itemsdcardlistener!=null){
            this.itemsdcardlistener = itemsdcardlistener;
        }
        if (itemcloudlistener!=null){
            this.itemcloudlistener = itemcloudlistener;
        }

        this.Pagetitle = pagetitle;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the returned row view to itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_data_list_storage, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        // "0.00" always prints two decimals, for example 5 becomes "5.00" and 12.3456 becomes
        // "12.35".
        DecimalFormat df = new DecimalFormat("0.00");

        // A failure while binding is logged, and the recycled holder then keeps whatever it showed
        // before.
        try{

            // Position 0 is images, 1 videos, 2 audio, 3 free, and 4 or higher others. The
            // caller's list must be ordered to match, since each branch reads a different getter
            // from the element at the same index.
            if (position == 0) {
                viewHolder.mTextViewAppName.setText(mContext.getString(R.string.images)+" ("+df.format(mStorageList.get(position).getImage_percentage())+" %)");
                viewHolder.mLayoutColor.setBackgroundColor(Color.parseColor("#F34263"));
                // Concatenating with "" turns the stored size into text whatever its type.
                viewHolder.mTextViewUsage.setText(""+mStorageList.get(position).getImage_storage());
                // The arrow shows only on rows 0 to 2, the same rows whose taps are forwarded.
                viewHolder.mpiechatarrow.setVisibility(View.VISIBLE);
            } else if (position == 1) {
                viewHolder.mTextViewAppName.setText(mContext.getString(R.string.videos)+" ("+df.format(mStorageList.get(position).getVideos_percentage())+" %)");
                viewHolder.mLayoutColor.setBackgroundColor(Color.parseColor("#1F7EEC"));
                viewHolder.mTextViewUsage.setText(""+mStorageList.get(position).getVideos_storage());
                viewHolder.mpiechatarrow.setVisibility(View.VISIBLE);
            } else if (position == 2) {
                viewHolder.mTextViewAppName.setText(mContext.getString(R.string.audio)+" ("+df.format(mStorageList.get(position).getAudios_percentage())+" %)");
                viewHolder.mLayoutColor.setBackgroundColor(Color.parseColor("#FBAC00"));
                viewHolder.mTextViewUsage.setText(""+mStorageList.get(position).getAudios_storage());
                viewHolder.mpiechatarrow.setVisibility(View.VISIBLE);
            } else if (position == 3) {
                viewHolder.mTextViewAppName.setText(mContext.getString(R.string.free)+" ("+df.format(mStorageList.get(position).getFree_percentage())+" %)");
                viewHolder.mLayoutColor.setBackgroundColor(Color.parseColor("#E4E4E4"));
                viewHolder.mTextViewUsage.setText(""+mStorageList.get(position).getFree_storage());
                // Free space and others hide the arrow because their taps are not forwarded.
                viewHolder.mpiechatarrow.setVisibility(View.GONE);
            } else {
                viewHolder.mTextViewAppName.setText(mContext.getString(R.string.others)+" ("+df.format(mStorageList.get(position).getOthers_percentage())+" %)");
                viewHolder.mLayoutColor.setBackgroundColor(Color.parseColor("#515157"));
                viewHolder.mTextViewUsage.setText(""+mStorageList.get(position).getOthers_storage());
                viewHolder.mpiechatarrow.setVisibility(View.GONE);
            }
        }catch (Exception ex){
            Logcat.e("tag", String.valueOf(ex));
        }

    }

    public  static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

        }
    }
    @Override
    public int getItemCount() {
        // Rows beyond index 4 all render as "others" with their own element's values.
        return mStorageList.size();
    }

    /**
     * Non-static inner class so that its click handlers can read the adapter's Pagetitle and
     * listener fields.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mLayoutColor;
        private ImageView mpiechatarrow;
        private TextView mTextViewAppName;
        private TextView mTextViewUsage;


        public ViewHolder(View itemView) {
            super(itemView);
            mLayoutColor = (LinearLayout) itemView.findViewById(R.id.layout_color);
            mTextViewAppName = (TextView) itemView.findViewById(R.id.textview_appname);
            mTextViewUsage = (TextView) itemView.findViewById(R.id.textview_usage);
            mpiechatarrow = (ImageView) itemView.findViewById(R.id.piechartarrow);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the position at tap time, or NO_POSITION while the
                    // row is being removed or laid out. It is checked before use, and "< 3" limits
                    // taps to images, videos and audio.
                    int position=getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && position < 3){
                        // The branch taken calls a listener that the constructor only set if it
                        // was non-null, so the listener matching Pagetitle must have been
                        // supplied.
                        if (Pagetitle.equals("cloudSt")){
                            itemcloudlistener.recyclerViewListClickedCloud(v,position);
                        }else if (Pagetitle.equals("SdcardST")){
                            itemsdcardlistener.recyclerViewListClickedSDcard(v,position);
                        }else{
                            itemListener.recyclerViewListClicked(v,position);
                        }
                    }
                    // Logged for every tap, including ones that were not forwarded.
                    Logcat.e("tet", String.valueOf(position));

                }
            });
            // Setting a click listener makes the arrow clickable, so it takes its own taps instead
            // of passing them to the row; it therefore repeats the same routing.
            mpiechatarrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position=getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && position < 3){
                        if (Pagetitle.equals("cloudSt")){
                            itemcloudlistener.recyclerViewListClickedCloud(v,position);
                        }else if (Pagetitle.equals("SdcardST")){
                            itemsdcardlistener.recyclerViewListClickedSDcard(v,position);
                        }else{
                            itemListener.recyclerViewListClicked(v,position);
                        }
                    }
                    Logcat.e("tet", String.valueOf(position));
                }
            });

        }
    }
}
