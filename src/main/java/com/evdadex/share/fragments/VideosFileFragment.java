/*
 * Lists videos in a single column, loaded in the background by a FetchData task. onAttach builds
 * the adapter over the data list, and onCreateView reads the loadBucket argument and sets up the
 * list. A tap opens a dialog whose Play button is a PlayVideoClickListener for that position, and
 * a long press opens the detail screen with a transition. onViewCreated starts a fetch unless one
 * is still pending or running, and its callback fills the adapter, hides the progress bar and
 * reports the count to the optional FileSizeCallBack.
 */
package com.evdadex.share.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdadex.R;
import com.evdadex.share.adapter.ListRecyclerAdapter;
import com.evdadex.share.adapter.SpaceItemDecoration;
import com.evdadex.share.interfaces.FileSizeCallBack;
import com.evdadex.share.util.FetchData;
import com.evdadex.share.util.MediaData;
import com.evdadex.share.util.TransitionHelper;

import java.util.ArrayList;
import java.util.List;

public class VideosFileFragment extends Fragment {

    /* ================= Views ================= */

    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public TextView txt_nodata;

    /* ================= State ================= */

    public boolean loadBucket;
    /**
     * The adapter starts with this list; later results replace the adapter's contents through
     * setList.
     */
    public List<MediaData> data = new ArrayList<>();
    /**
     * Set only by the one-argument constructor. A fragment recreated by the system uses the
     * no-argument constructor, so this is then null and counts are not reported.
     */
    public FileSizeCallBack sizeCallback;

    /**
     * Kept so that a load still pending or running is not started a second time when the view is
     * recreated.
     */
    public FetchData fetchTask;

    /* ================= Adapter ================= */

    public ListRecyclerAdapter mAdapter;

    /* ================= Constructor ================= */

    public VideosFileFragment() {
    }

    public VideosFileFragment(FileSizeCallBack callBack) {
        this.sizeCallback = callBack;
    }

    /* ================= Lifecycle ================= */

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Created on attach so the adapter exists before onCreateView sets it on the RecyclerView.
        mAdapter = new ListRecyclerAdapter(getActivity(), data);
        mAdapter.fragment = this;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key reads as false.
            loadBucket = bundle.getBoolean("loadBucket");
        }

        View view = inflater.inflate(R.layout.tabfragment, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        progressBar = view.findViewById(R.id.progressBar);
        txt_nodata = view.findViewById(R.id.txt_nodata);

        // Layout Manager
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(getActivity().getApplicationContext());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        recyclerView.setAdapter(mAdapter);

        // Long Click
        mAdapter.setOnItemLongClickListener((parent, view1, position, id) -> {
            openWithTransition(position, view1);
            return true;
        });

        // Click
        mAdapter.setOnItemClickListener((parent, view1, position, id) -> {
            MediaData mediaData = mAdapter.getItem(position);
            // The listener gets this fragment and the tapped position before the dialog is built.
            PlayVideoClickListener play = new PlayVideoClickListener();
            play.fragment = this;
            play.position = position;
            // Cancel has a null listener, so it only closes the dialog.
            new AlertDialog.Builder(getActivity()).setTitle(mediaData.getTitle())
                    .setPositiveButton(R.string.play, play).setNegativeButton(R.string.action_cancel, null).show();
        });

        return view;
    }

    /* ================= Data Loading ================= */

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new FetchData is made only when there is none yet or the last one has finished.
        if (fetchTask == null ||
                fetchTask.getStatus() == AsyncTask.Status.FINISHED) {

            fetchTask = new FetchData(
                    getActivity(),
                    new FetchData.IProgressUpdate() {

                        @Override
                        public void onDataUpdate(int action,
                                                 List<MediaData> videos,
                                                 String path,
                                                 List<MediaData> deletedList) {

                            // An empty result shows the no-data text, yet still updates the
                            // adapter, reports zero and hides the progress bar.
                            if (videos.size() == 0) {
                                txt_nodata.setVisibility(View.VISIBLE);
                            }

                            if (sizeCallback != null) {
                                sizeCallback.onFileCountChanged(videos.size());
                            }
                            mAdapter.setList(videos);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
            );

            // 16 is passed to FetchData when loadBucket is set and 3 otherwise.
            int sourceType = loadBucket ? 16 : 3;
            fetchTask.executeTask(sourceType);
        }
    }

    /* ================= Helpers ================= */

    public final void openWithTransition(int position, View view) {
        MediaData mediaData = mAdapter.getItem(position);
        TransitionHelper.startDetailsWithTransition(
                getActivity(),
                view,
                mediaData,
                true
        );
    }

    public void notifyAdapterChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public List<MediaData> getMediaData() {
        // Reads from the adapter, not from the data field, because each fetch result replaces the
        // adapter's list through setList.
        return mAdapter.getList();
    }

    public ListRecyclerAdapter getAdapter() {
        // Null until this fragment has attached.
        return mAdapter != null ? mAdapter : null;
    }
}
