/*
 * Shows the shared static list of video media files in a single-column RecyclerView, or an
 * empty-state icon and message when that list is null or empty. The list, the adapter and the
 * action-bar callback are static fields, so every instance reads the same data and uses the
 * callback from the latest newInstance call. Each time the view is built or the adapter rebuilt,
 * the fragment stores itself in the static MediaFileManagerActivity.refreshMediaFragmentVideo
 * field as its RefreshMediaFragmentVideo implementation.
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
import com.management.bestspace.interfaces.RefreshMediaFragmentVideo;
import com.management.bestspace.interfaces.notifycustomactionbar;
import com.management.bestspace.sm_objects.MediaFile;

import java.util.ArrayList;

public class VideosFragment extends Fragment implements RefreshMediaFragmentVideo
{
    private RecyclerView listFiles;
    private View mView;
    /**
     * Static, so fillListView and RefreshAdapter replace it on each call, and any code reading
     * VideosFragment.filesAdapter sees the latest one.
     */
    public static MediaListAdapter filesAdapter;
    public static ArrayList<MediaFile> arrayVideos; //Only contains video media files
    private static final String tag = "VideosFragment";
    private GridLayoutManager lLayout;
    private RelativeLayout info_emptystate;
    private TextView emptystatetitle;
    private ImageView emptystateicon;
    RefreshMediaFragmentVideo refreshMediaFragment;
    static notifycustomactionbar notifyActionbar;
    /**
     * Keeps the callback in a static field instead of fragment arguments, so the next call
     * overwrites it for all instances.
     */
    public static VideosFragment newInstance(notifycustomactionbar actionbar)
    {
        VideosFragment videosFragment = new VideosFragment();
        notifyActionbar = actionbar;
        return videosFragment;
    }
	
	public VideosFragment()
    {
		// Required empty public constructor.
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_data, container, false);
		initGlobals();
        setHasOptionsMenu(true);

        MediaFileManagerActivity.refreshMediaFragmentVideo = this;
		return mView;
	}

	private void initGlobals()
    {
		listFiles = (RecyclerView) mView.findViewById(R.id.list_data);
		// A span count of 1 makes the grid a single column.
		lLayout = new GridLayoutManager(getActivity(), 1);


        listFiles.setHasFixedSize(true);
        listFiles.setLayoutManager(lLayout);
        listFiles.setItemAnimator(new DefaultItemAnimator());

		info_emptystate = (RelativeLayout) mView.findViewById(R.id.info_emptystate);
        emptystateicon = (ImageView) mView.findViewById(R.id.emptystate_icon);
		emptystatetitle = (TextView) mView.findViewById(R.id.emptystate_text);
		// Hidden first; the size check below then decides whether it shows.
		info_emptystate.setVisibility(View.GONE);
        if(arrayVideos != null && arrayVideos.size() > 0)
        {
            info_emptystate.setVisibility(View.GONE);
            fillListView();

        }
        else
        {
            info_emptystate.setVisibility(View.VISIBLE);
            emptystatetitle.setText(R.string.no_videos_found);
            emptystateicon.setImageResource(R.drawable.emptystate_ic_video);

        }

	}

	private void fillListView()
    {
        VideosFragment.filesAdapter = new MediaListAdapter(arrayVideos, getActivity(), 1,notifyActionbar);
        MediaFileManagerActivity.refreshMediaFragmentVideo = this;
		listFiles.setAdapter(filesAdapter);
		filesAdapter.notifyDataSetChanged();

	}

   @Override
    public void RefreshAdapter(){
       // Rebuilds the adapter without checking for an empty list, so an empty list gives an empty
       // grid while the empty-state view keeps whatever visibility it last had.
       filesAdapter = new MediaListAdapter(arrayVideos, getActivity(), 1,notifyActionbar);
       MediaFileManagerActivity.refreshMediaFragmentVideo = this;
       listFiles.setAdapter(filesAdapter);
       filesAdapter.notifyDataSetChanged();
   }

    @Override
    public void SetEmptyImageView()
    {
        try
        {
            if(arrayVideos != null && arrayVideos.size() > 0)
            {
                info_emptystate.setVisibility(View.GONE);
                fillListView();
            }
            else
            {
                info_emptystate.setVisibility(View.VISIBLE);
                // Removes the adapter so no old rows stay behind the empty-state view.
                listFiles.setAdapter(null);
                emptystatetitle.setText(R.string.no_videos_found);
                emptystateicon.setImageResource(R.drawable.emptystate_ic_video);
            }
        }
        catch (Exception e)
        {
            // Any exception, such as null views when this is called before onCreateView, is only
            // printed.
            e.printStackTrace();
        }

    }

}
