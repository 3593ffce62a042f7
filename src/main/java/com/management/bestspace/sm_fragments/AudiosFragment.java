/*
 * Shows the audio list held in the static arrayAudios as a one-column grid, or an empty-state icon
 * and message when the list is null or empty. onCreateView inflates the layout, builds the views
 * and registers this fragment in MediaFileManagerActivity.refreshMediaFragmentAudio, through which
 * RefreshAdapter and SetEmptyImageView can be called once the list changes. The list, adapter and
 * action-bar callback are static, so every instance shares them.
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
import com.management.bestspace.interfaces.RefreshMediaFragmentAudio;
import com.management.bestspace.interfaces.notifycustomactionbar;
import com.management.bestspace.sm_objects.MediaFile;

import java.util.ArrayList;

public class AudiosFragment extends Fragment implements RefreshMediaFragmentAudio {

    private static final String tag = "AudiosFragment";
    public static MediaListAdapter filesAdapter;
    public static ArrayList<MediaFile> arrayAudios;
    static notifycustomactionbar notifyActionbar;
    RefreshMediaFragmentAudio refreshMediaFragment;
    private View mView;
    private RecyclerView listFiles;
    private GridLayoutManager lLayout;
    private RelativeLayout info_emptystate;
    private ImageView emptystateicon;
    private TextView emptystatetitle;

    /**
     * The callback goes into a static field, so the latest newInstance call decides it for every
     * AudiosFragment.
     */
    public static AudiosFragment newInstance(notifycustomactionbar actionbar) {
        AudiosFragment fragment = new AudiosFragment();
        notifyActionbar = actionbar;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_data, container, false);
        initGlobals();
        this.setHasOptionsMenu(true);

        MediaFileManagerActivity.refreshMediaFragmentAudio = this;
        return mView;

    }

    private void initGlobals() {
        listFiles = (RecyclerView) mView.findViewById(R.id.list_data);
        // A span count of 1 makes the grid lay items out as a single vertical column.
        lLayout = new GridLayoutManager(getActivity(), 1);
        listFiles.setHasFixedSize(true);
        listFiles.setLayoutManager(lLayout);
        listFiles.setItemAnimator(new DefaultItemAnimator());
        info_emptystate = (RelativeLayout) mView.findViewById(R.id.info_emptystate);
        emptystateicon = (ImageView) mView.findViewById(R.id.emptystate_icon);
        emptystatetitle = (TextView) mView.findViewById(R.id.emptystate_text);
        info_emptystate.setVisibility(View.GONE);
        // The view is built from the list as it stands now; after that, this fragment rebuilds its
        // view only in RefreshAdapter and SetEmptyImageView.
        if (arrayAudios != null && arrayAudios.size() > 0) {
            info_emptystate.setVisibility(View.GONE);
            fillListView();
        } else {
            info_emptystate.setVisibility(View.VISIBLE);
            emptystatetitle.setText(R.string.no_audios_found);
            emptystateicon.setImageResource(R.drawable.emptystate_ic_audio);
        }
    }

    private void fillListView() {

        // A new adapter replaces the static one each time, with the same mode value 2 that
        // RefreshAdapter passes.
        filesAdapter = new MediaListAdapter(arrayAudios, getActivity(), 2, notifyActionbar);
        MediaFileManagerActivity.refreshMediaFragmentAudio = this;
        listFiles.setAdapter(filesAdapter);
        filesAdapter.notifyDataSetChanged();

    }

    @Override
    public void RefreshAdapter() {
        // Rebinds to the current arrayAudios without touching the empty-state view; when the list
        // may have become empty, SetEmptyImageView is the call that switches to the empty state.
        filesAdapter = new MediaListAdapter(arrayAudios, getActivity(), 2, notifyActionbar);
        MediaFileManagerActivity.refreshMediaFragmentAudio = this;
        listFiles.setAdapter(filesAdapter);
        filesAdapter.notifyDataSetChanged();
    }

    @Override
    public void SetEmptyImageView() {
        try {
            if (arrayAudios != null && arrayAudios.size() > 0) {
                info_emptystate.setVisibility(View.GONE);
                fillListView();
            } else {
                info_emptystate.setVisibility(View.VISIBLE);
                // Removing the adapter keeps old rows from staying on screen behind the empty
                // state.
                listFiles.setAdapter(null);
                emptystatetitle.setText(R.string.no_audios_found);
                emptystateicon.setImageResource(R.drawable.emptystate_ic_audio);
            }
        } catch (Exception ex) {
            // Failures, such as views still null when this is called before onCreateView, are
            // printed and not rethrown.
            ex.printStackTrace();
        }

    }
}
