/*
 * Shows video folders from MediaStore as a three-column grid and reports the tapped folder's name
 * to the host. onAttach builds the adapter over the shared buffer and requires the host to
 * implement IBucketClick. onCreateView sets up the grid and the click handlers, and onViewCreated
 * calls init, which queries the videos on the calling thread. The loop keeps each bucket that is
 * not already in the buffer and whose file's parent directory exists, and gives it a count from a
 * second query.
 */
package com.evdadex.share.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdadex.R;
import com.evdadex.share.adapter.BucketGridAdapter;
import com.evdadex.share.adapter.SpaceItemDecoration;
import com.evdadex.share.media.IBucketClick;
import com.evdadex.share.util.BucketEntry;
import com.evdadex.share.util.DataManager;
import com.evdadex.share.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class VideosBucketFragment extends Fragment {

    public BucketGridAdapter mAdapter;
    /**
     * Handed to the adapter; init clears and refills this same list.
     */
    public ArrayList<BucketEntry> buffer = new ArrayList<>();
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public TextView txt_nodata;

    public IBucketClick bucketClickListener;

    /* ================= Lifecycle ================= */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Created in onAttach so the adapter exists before onCreateView attaches it to the
        // RecyclerView.
        mAdapter = new BucketGridAdapter(getActivity(), 0, buffer, true);
        mAdapter.fragment = this;

        try {
            bucketClickListener = (IBucketClick) context;
        } catch (ClassCastException e) {
            // Rethrown with the host's name so a missing IBucketClick is easy to spot.
            throw new ClassCastException(context.toString()
                    + " must implement IBucketClick");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tabfragment, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        progressBar = view.findViewById(R.id.progressBar);
        txt_nodata = view.findViewById(R.id.txt_nodata);

        GridLayoutManager layoutManager =
                new GridLayoutManager(getActivity().getApplicationContext(), 3);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        recyclerView.setAdapter(mAdapter);

        // Long presses are consumed and do nothing.
        mAdapter.setOnItemLongClickListener((parent, view2, pos, id) -> true);

        mAdapter.setOnItemClickListener((parent, v, position, id) -> {
            BucketEntry entry = mAdapter.getItem(position);
            if (bucketClickListener != null) {
                bucketClickListener.onBucketClick(
                        FileUtils.FileType.VIDEO, entry.bucketName);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    /* ================= Data Loading ================= */

    public final void init() {
        // Cleared so that creating the view again does not stack a second copy of the buckets.
        buffer.clear();

        ContentResolver cr = getActivity().getContentResolver();
        // Sorted newest first by DATE_TAKEN, so the first row seen for a bucket is its most recent
        // video, and that row's path and dateAdded represent the bucket.
        Cursor cursor = cr.query(

                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                DataManager.VIDEO_PROJECTION,
                null,
                null,
                MediaStore.Video.Media.DATE_TAKEN + " DESC"

        );


        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {

                    // All four column names must be present in DataManager.VIDEO_PROJECTION for
                    // these reads to work.
                    int bucketId = cursor.getInt(
                            cursor.getColumnIndex("bucket_id"));
                    String bucketName = cursor.getString(
                            cursor.getColumnIndex("bucket_display_name"));
                    String data = cursor.getString(
                            cursor.getColumnIndex("_data"));

                    BucketEntry bucket =
                            new BucketEntry(bucketId, bucketName, data, false);

                    // date_added is stored in seconds
                    bucket.dateAdded =
                            cursor.getLong(
                                    cursor.getColumnIndex("date_added")) * 1000L;

                    // The duplicate check uses BucketEntry's equals, and only entries that pass it
                    // pay for the extra count query and the directory check.
                    if (!buffer.contains(bucket)) {
                        bucket.count = countVideosInBucket(bucket.bucketId);

                        // displayName is used as a file path here, and a bucket is kept only when
                        // the directory holding that file still exists.
                        File path = new File(bucket.displayName);
                        if (path.getParentFile().exists()) {
                            buffer.add(bucket);
                        }
                    }
                }
            }

            // Buckets are pushed to the adapter only if the query returned rows. With zero rows
            // the progress bar is hidden and the no-data text is shown.
            if (cursor != null && cursor.getCount() > 0) {
                mAdapter.setBuckets(buffer);
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                txt_nodata.setVisibility(View.VISIBLE);
            }

        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            if (cursor != null) cursor.close();
        }
    }

    public int countVideosInBucket(int bucketId) {
        Cursor cursor = null;
        try {
            // The id is quoted inside the selection: bucket 42 gives bucket_id = "42".
            String where = MediaStore.Images.Media.BUCKET_ID + " = \"" + bucketId + "\"";
            String[] projection = {
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_ID,
            };

            // Only the number of matching rows is used; this gives 0 for a null cursor or for any
            // exception.
            cursor = getActivity().getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    where, null, null
            );
            if (cursor == null)
                return 0;
            return cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return 0;
    }

    /* ================= Adapter ================= */

    public BucketGridAdapter getAdapter() {
        return mAdapter;
    }

    public void notifyAdapterChanged() {
        // Guarded because mAdapter is null until onAttach has run.
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }
}
