/*
 * Shows the receiving side of a transfer: a list of incoming files taken from the hosting
 * ReceiverShareActivity, with overall and per-file progress. Progress bundles go to
 * onUpdateTransferList, which moves the bars and texts. Completion bundles go to
 * onFileTransferComplete, which marks a file done and queues its path for the history. When the
 * last position completes, the fragment shows the completion prompt, stops the hotspot and writes
 * the history; onDestroy writes whatever is still pending.
 */
package com.evdadex.share.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdadex.R;
import com.evdadex.share.activity.ReceiveSharePrompt;
import com.evdadex.share.activity.ReceiverShareActivity;
import com.evdadex.share.adapter.FileTransferRecyclerAdapter;
import com.evdadex.share.interfaces.DetailsItemClickListner;
import com.evdadex.share.models.FileData;
import com.evdadex.share.util.FileUtils;
import com.evdadex.share.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReceiverShareFragment extends Fragment {

    public ProgressBar progressBar2;
    public TextView tv_transfered_size, tv_total_size, tv_time;
    public RecyclerView recyclerView;
    public FileTransferRecyclerAdapter adapter;
    public List<FileData> fileList;
    public boolean finished = false;
    /**
     * Entries of the form "path:size" for completed files; null when nothing is waiting to be
     * saved.
     */
    public List<String> pendingPaths;
    public String deviceName;
    /**
     * Last overall progress received, still in the ×100 units of the progress bundles, and passed
     * to the history as it is.
     */
    public long transferTotal;
    public String deviceAddress;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_receive_share, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        saveTransferList(getContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Views are bound first because showTransferList sets up the RecyclerView.
        bindViews(view);
        showTransferList();
        super.onViewCreated(view, savedInstanceState);
    }

    public final void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        progressBar2 = view.findViewById(R.id.progressBar2);
        tv_transfered_size = view.findViewById(R.id.tv_transfered_size);
        tv_total_size = view.findViewById(R.id.tv_total_size);
        tv_time = view.findViewById(R.id.tv_time);
    }

    /**
     * Clears pendingPaths after saving, so the save on the last completion and the one in
     * onDestroy don't record the same entries twice.
     */
    public final void saveTransferList(Context context) {
        if (pendingPaths == null) {
            return;
        }
        Utils.saveTransferHistory(context, false, deviceName, deviceAddress, transferTotal, pendingPaths);
        pendingPaths = null;
    }

    public void showTransferList() {
        Log.d("ReceiverShareFragment", "Hello showTransferList START");
        // The cast requires this fragment to be hosted by ReceiverShareActivity.
        fileList = ((ReceiverShareActivity) getActivity()).getTransferFiles();
        adapter = new FileTransferRecyclerAdapter(getContext(), fileList, false, new DetailsItemClickListner() {
            @Override
            public void onItemClick(int position) {
                openFile(position);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        recyclerView.setAdapter(adapter);
        if (fileList != null && fileList.size() > 0) {
            tv_total_size.setText(FileUtils.formatSize(fileList.get(0).getTotalSize()) + "\nTotal");
        }
        Log.d("ReceiverShareFragment", "Hello showTransferList END");
    }

    public final void openFile(int position) {
        // Out-of-range positions and files still in progress are ignored; only completed items
        // open a preview.
        if (position >= 0 && position < fileList.size()) {
            FileData fileData = fileList.get(position);
            if (!fileData.isCompleted()) {
                return;
            }
            FileUtils.previewFile(getContext(), fileData.getFilePath());

        }
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public boolean isFinished() {
        return finished;
    }

    public final void showCompleteDialog(int fileCount) {
        System.out.println("ReceiverShareFragment.showCompleteDialog 001");
        startActivity(new Intent(getActivity(), ReceiveSharePrompt.class)
                .putExtra("file_size", fileCount)
                .putExtra("from_where", "from_receiver"));
    }

    public boolean isCompleted() {
        if (adapter != null) {
            return adapter.isComplete();
        }
        return false;
    }

    public void onFileTransferComplete(Bundle data) {
        // Positions outside the current list are dropped without touching the UI.
        int pos = data.getInt("POSITION", -1);
        Log.d("ReceiverShareFragment", "Hello onFileTransferComplete " + pos);

        if (pos < 0) {
            return;
        }
        if (fileList == null || pos >= fileList.size()) {
            return;
        }
        int len = fileList.size();
        FileData fileData = null;
        if (pos < len) {
            String path = data.getString("FILE_PATH");
            fileData = fileList.get(pos);
            fileData.setCompleted(true);
            fileData.setFilePath(path);
            adapter.notifyItemChanged(pos);
            // Scrolls to the next row so the upcoming file is in view. On the last row it stays
            // put: pos 4 of 5 gives 5, which is clamped back to 4.
            int scrollPos = pos + 1;
            if (scrollPos >= len) {
                scrollPos = pos;
            }
            recyclerView.smoothScrollToPosition(scrollPos);
            // Recorded as "path:size" for the transfer history.
            addPendingPath(path + ":" + fileData.getFileSize());

        }
        // The transfer counts as finished when the last position completes, whatever the state of
        // earlier items. At that point the hotspot is stopped and the history is saved.
        if (len > 0 && pos == len - 1) {
            adapter.setComplete(true);
            adapter.notifyDataSetChanged();
            showCompleteDialog(len);
            ((ReceiverShareActivity) getActivity()).stopHotspot();
            saveTransferList(getContext());

        }
        if (fileData != null) {
            // Asks the media scanner to index the received file.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(fileData.getFilePath())));
            getActivity().sendBroadcast(intent);
        }
    }

    public void onUpdateTransferList(Bundle data) {
        Log.d("ReceiverShareFragment", "Hello onUpdateTransferList");
        if (fileList == null) {
            return;
        }
        int position = data.getInt("POSITION");
        long fileProgress = data.getLong("FILE_PROGRESS");
        long progressTotal = data.getLong("FILE_PROGRESS_TOTAL");
        String progressTotalText = data.getString("FILE_PROGRESS_TOTAL_TXT");
        String progressText = data.getString("FILE_PROGRESS_TXT");
        String timeText = data.getString("FILE_TIME_TXT");
        Log.d("ReceiverShareFragment", "Hello onUpdateTransferList aa " + position);
        this.transferTotal = progressTotal;
        if (fileList.size() > 0) {
            // Progress values arrive multiplied by 100, so dividing by the size yields a percentage
            int totalPercent = fileList.get(0).getTotalSize() == 0 ? 100 :
                    (int) (progressTotal / fileList.get(0).getTotalSize());
            progressBar2.setProgress(totalPercent);
            tv_transfered_size.setText(progressTotalText);
            if (position >= 0 && position < fileList.size()) {
                FileData fileData = fileList.get(position);
                // Uses the same scale per file; a 0-byte file shows 100 percent at once.
                int percent = fileData.getFileSize() == 0 ? 100 : (int) (fileProgress / fileData.getFileSize());
                // The size text is formatted once and kept on the item.
                if (fileData.getSizeText() == null) {
                    fileData.setSizeText(FileUtils.formatSize(fileData.getFileSize()));
                }
                fileData.setProgressText(progressText + " / " + fileData.getSizeText());
                fileData.setProgress(percent);
                // Any progress clears the adapter's complete state, which onFileTransferComplete
                // sets again at the last position.
                adapter.setComplete(false);
                adapter.notifyItemChanged(position);
                tv_time.setText(timeText);
            }
        }
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void addPendingPath(String path) {
        if (pendingPaths == null) {
            pendingPaths = new ArrayList<>();
        }
        pendingPaths.add(path);
    }
}
