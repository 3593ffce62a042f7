/*
 * Shows the image list held in the static arrayIamges as a one-column grid, or an empty-state icon
 * and message when the list is null or empty. onCreateView builds the views and registers this
 * fragment in MediaFileManagerActivity.refreshMediaFragment, through which RefreshAdapter and
 * SetEmptyImageView are reached after the list changes. The list, adapter and action-bar callback
 * are static and shared by every instance. onResume asks the shared adapter to redraw, so changes
 * made while the fragment was paused appear.
 */
package com.management.bestspace.sm_fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.management.bestspace.MediaFileManagerActivity;
import com.management.bestspace.R;
import com.management.bestspace.adapters.MediaListAdapter;
import com.management.bestspace.interfaces.RefreshMediaFragment;
import com.management.bestspace.interfaces.notifycustomactionbar;
import com.management.bestspace.sm_objects.MediaFile;
import com.management.bestspace.utilities.Logcat;

import java.util.ArrayList;

public class ImagesFragment extends Fragment implements RefreshMediaFragment {

    public static MediaListAdapter filesAdapter;
    public static ArrayList<MediaFile> arrayIamges;
    static notifycustomactionbar notifyActionbar;
    private static final String tag = "ImagesFragment";
    RefreshMediaFragment refreshMediaFragment;
    private View mView;
    private RecyclerView listFiles;
    private GridLayoutManager lLayout;
    private RelativeLayout info_emptystate;
    private ImageView emptystateicon;
    private TextView emptystatetitle;

    /**
     * Stores the callback statically, so each newInstance call replaces it for all ImagesFragment
     * instances.
     */
    public static ImagesFragment newInstance(notifycustomactionbar actionbar) {
        ImagesFragment fragment = new ImagesFragment();
        notifyActionbar = actionbar;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_data, container, false);
        initGlobals();
        this.setHasOptionsMenu(true);

        MediaFileManagerActivity.refreshMediaFragment = this;
        return mView;

    }

    @Override
    public void onResume() {
        super.onResume();
        Logcat.e(tag, "onResume");
        // filesAdapter is null until fillListView or RefreshAdapter first runs; because it is
        // static, it may belong to an earlier instance of this fragment.
        if (filesAdapter != null) {
            filesAdapter.notifyDataSetChanged();
        }
    }

    private void initGlobals() {
        listFiles = (RecyclerView) mView.findViewById(R.id.list_data);
        // A span count of 1 gives a single vertical column.
        lLayout = new GridLayoutManager(getActivity(), 1);
        listFiles.setHasFixedSize(true);
        listFiles.setLayoutManager(lLayout);
        listFiles.setItemAnimator(new DefaultItemAnimator());
        info_emptystate = (RelativeLayout) mView.findViewById(R.id.info_emptystate);
        emptystateicon = (ImageView) mView.findViewById(R.id.emptystate_icon);
        emptystatetitle = (TextView) mView.findViewById(R.id.emptystate_text);
        info_emptystate.setVisibility(View.GONE);
        if (arrayIamges != null && arrayIamges.size() > 0) {
            info_emptystate.setVisibility(View.GONE);
            fillListView();
        } else {
            info_emptystate.setVisibility(View.VISIBLE);
            emptystatetitle.setText(R.string.no_images_found);
            emptystateicon.setImageResource(R.drawable.emptystate_ic_images);
        }
    }

    private void fillListView() {

        // Mode value 0 is passed here and in RefreshAdapter, while the audio screen passes 2.
        filesAdapter = new MediaListAdapter(arrayIamges, getActivity(), 0, notifyActionbar);
        MediaFileManagerActivity.refreshMediaFragment = this;
        listFiles.setAdapter(filesAdapter);
        filesAdapter.notifyDataSetChanged();

    }

    @Override
    public void RefreshAdapter() {
        // Builds a fresh adapter over the current arrayIamges; unlike SetEmptyImageView, it leaves
        // the empty-state view as it is.
        filesAdapter = new MediaListAdapter(arrayIamges, getActivity(), 0, notifyActionbar);
        MediaFileManagerActivity.refreshMediaFragment = this;
        listFiles.setAdapter(filesAdapter);
        filesAdapter.notifyDataSetChanged();
    }

    @Override
    public void SetEmptyImageView() {
        try {
            // Called after the list changes. A non-empty list hides the empty state and rebinds
            // through fillListView; otherwise the adapter is removed so stale rows disappear.
            if (arrayIamges != null && arrayIamges.size() > 0) {
                info_emptystate.setVisibility(View.GONE);
                fillListView();
            } else {
                info_emptystate.setVisibility(View.VISIBLE);
                listFiles.setAdapter(null);
                emptystatetitle.setText(R.string.no_images_found);
                emptystateicon.setImageResource(R.drawable.emptystate_ic_images);
            }
        } catch (Exception ex) {
            // Exceptions, for example from views not yet created, are printed and swallowed.
            ex.printStackTrace();
        }

    }


}
