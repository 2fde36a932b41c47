/*
 * Hosts two views of the device's videos, a flat file list and a folder grid, and swaps one of
 * them into a container when the matching toggle button is pressed. onAttach builds both child
 * fragments. onCreateView then wires the buttons and the select-all box, and opens the file tab.
 * switchTab keeps currentTab and the button colours in step with the shown child. The fragment
 * also receives file-count updates through FileSizeCallBack to show or hide a total label. The
 * select-all box runs SelectAllTask, which then refreshes the adapters of both children.
 */
package com.evdadex.share.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evdadex.R;
import com.evdadex.share.interfaces.FileSizeCallBack;
import com.evdadex.share.util.MediaData;

import java.lang.ref.WeakReference;
import java.util.List;

public class VideosFragment extends Fragment implements OnClickListener, FileSizeCallBack {

    /**
     * Values that currentTab can take; only switchTab assigns them.
     */
    public int FILE_TAB = 0;
    public int BUCKET_TAB = 1;

    public int currentTab = FILE_TAB;
    public Button btn_file;
    public Button btn_folder;
    public LinearLayout fragmentContainer;
    public VideosFileFragment fileFragment;
    public VideosBucketFragment bucketFragment;
    public TextView totalCountView;

    /**
     * Casts the background to GradientDrawable, so the button's background must be one or a
     * ClassCastException follows. It changes the drawable in place to a white fill, a 1px
     * primary-colour stroke and primary text, and needs the fragment attached because it calls
     * getActivity.
     */
    public final void unhighlightButton(Button btn) {
        GradientDrawable sd = (GradientDrawable) btn.getBackground();
        sd.setColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        sd.setStroke(1, ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        btn.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
    }

    public boolean loaded = false;

    /**
     * Delegates to the file child, which onAttach creates, so calling this before attachment
     * fails.
     */
    public List<MediaData> getMediaData() {
        return fileFragment.getMediaData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both children are built here so they exist before onCreateView calls switchTab. The file
        // child receives this fragment.
        this.fileFragment = new VideosFileFragment(VideosFragment.this);
        this.bucketFragment = new VideosBucketFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.videos_fragment_new, container, false);

        fragmentContainer = (LinearLayout) view.findViewById(R.id.fragment_containerr);
        btn_folder = (Button) view.findViewById(R.id.btn_folder);
        btn_file = (Button) view.findViewById(R.id.btn_file);
        totalCountView = (TextView) view.findViewById(R.id.iv_total_img);

        // Both buttons share onClick, which tells them apart by identity.
        btn_file.setOnClickListener(VideosFragment.this);
        btn_folder.setOnClickListener(VideosFragment.this);

        CheckBox cb_select_all = (CheckBox) view.findViewById(R.id.cb_select_all);
        cb_select_all.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // THREAD_POOL_EXECUTOR lets this task run in parallel instead of queuing behind
                // other AsyncTasks on the default serial executor.
                new SelectAllTask(getMediaData(), getActivity(), VideosFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        // Starts on the file tab, with no back-stack entry.
        switchTab(false, fileFragment);
        return view;
    }

    @Override
    public void onFileCountChanged(int count) {
        // Zero or a negative count hides the label rather than showing "Videos : 0".
        if (count > 0) {
            totalCountView.setVisibility(View.VISIBLE);
            totalCountView.setText("Videos : " + count);
        } else {
            totalCountView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == btn_file) {
            highlightButton(btn_file);
            unhighlightButton(btn_folder);
            switchTab(false, fileFragment);
        } else if (view == btn_folder) {
            highlightButton(btn_folder);
            unhighlightButton(btn_file);
            switchTab(false, bucketFragment);
        }
    }

    public final void switchTab(boolean backStack, Fragment fragment) {

        // Any fragment that is not a VideosFileFragment is treated as the folder tab.
        if (fragment instanceof VideosFileFragment) {
            currentTab = FILE_TAB;
            highlightButton(btn_file);
            unhighlightButton(btn_folder);
        } else {
            currentTab = BUCKET_TAB;
            highlightButton(btn_folder);
            unhighlightButton(btn_file);
        }
        // If the fragment is already added, no transaction is made, so tapping the active tab only
        // restyles the buttons. replace removes whichever child is in the container.
        if (!fragment.isAdded()) {
            // Uses the activity's fragment manager, not this fragment's child manager, with the
            // container's view id as the target.
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            if (backStack) {
                transaction.addToBackStack(fragment.getClass().getName());
            }
            transaction.replace(fragmentContainer.getId(), fragment).commit();
        }
    }

    /**
     * Sets only the fill and text colour. The stroke keeps whatever unhighlightButton last set.
     */
    public final void highlightButton(Button btn) {
        GradientDrawable sd = (GradientDrawable) btn.getBackground();
        sd.setColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        btn.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
    }

    /**
     * Static, and holds weak references, so a running task does not keep the fragment or activity
     * alive. The media list is held strongly.
     */
    private static class SelectAllTask extends AsyncTask<Void, Void, Void> {

        public List<MediaData> mediaList;
        public WeakReference<Activity> activityRef;
        public WeakReference<VideosFragment> fragmentRef;

        public SelectAllTask(List<MediaData> mediaList, Activity activity, VideosFragment fragment) {
            this.mediaList = mediaList;
            this.activityRef = new WeakReference<Activity>(activity);
            this.fragmentRef = new WeakReference<VideosFragment>(fragment);
        }

        @Override
        public Void doInBackground(Void... voids) {
            // The loop body is posted to the UI thread through the activity, so it runs there and
            // not on the worker thread.
            activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (MediaData md : mediaList) {
                    }
                }
            });
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Refreshes both children's adapters so the list and the grid redraw with the current
            // selection state.
            if (getFileFragment(fragmentRef.get()) != null) {
                getFileFragment(fragmentRef.get()).notifyAdapterChanged();
            }
            if (getBucketFragment(fragmentRef.get()) != null) {

                getBucketFragment(fragmentRef.get()).notifyAdapterChanged();
            }
        }
    }

    /**
     * Static accessors that the static nested task uses to reach the children.
     */
    public static VideosFileFragment getFileFragment(VideosFragment fragment) {
        return fragment.fileFragment;
    }

    public static VideosBucketFragment getBucketFragment(VideosFragment fragment) {
        return fragment.bucketFragment;
    }
}
