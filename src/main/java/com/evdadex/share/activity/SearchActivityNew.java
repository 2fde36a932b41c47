/*
 * Shows the search results for the query passed in the launching intent as a three-column grid,
 * lets the user tick media items, and hands the ticked items back to the app through a local
 * broadcast. onCreate stores the query and grid manager, then setupResults builds the views,
 * records the query as a recent search suggestion, shows a progress dialog and either starts the
 * FetchData search or asks for storage permission first. The search callback builds the adapter
 * and wires tap-to-toggle and long-press options. The lists files and selectedData are kept in
 * step by toggleFileSelection, and the send panel is shown only while files is non-empty.
 */
package com.evdadex.share.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.evdadex.R;
import com.evdadex.share.adapter.SearchRecyclerAdapter;
import com.evdadex.share.util.FetchData;
import com.evdadex.share.util.MediaData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchActivityNew extends BaseActivity implements View.OnClickListener {

    public String query;
    public RecyclerView list;
    public SearchRecyclerAdapter mAdapter;
    public GridLayoutManager manager;

    public ArrayList<File> files = new ArrayList<>();

    public FetchData fetchTask;
    public Button btn_cancel, btn_send;
    public LinearLayout ll_send;
    public ArrayList<MediaData> selectedData = new ArrayList<>();

    /**
     * Empties both selection lists together and hides the send panel; redrawing the adapter
     * removes the check marks from grid cells that were drawn as selected.
     */
    public final void clearFiles() {
        files.clear();
        selectedData.clear();
        ll_send.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    public final void initViews() {
        setContentView(R.layout.activity_search);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.setDisplayHomeAsUpEnabled(true);
        // Reads the same "query" extra that onCreate stored in the query field, so the title and
        // the saved suggestion match the search being run.
        String searchQuery = getIntent().getStringExtra("query");
        // The mode argument must match the mode the suggestion provider with this authority was
        // set up with.
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                "com.evdadex.share.sharefiles.MySuggestionProvider",
                SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES | SearchRecentSuggestionsProvider.DATABASE_MODE_2LINES);
        // Null is passed for the second suggestion line, so only the query text is stored.
        suggestions.saveRecentQuery(searchQuery, null);
        setTitle(searchQuery);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_send = (Button) findViewById(R.id.btn_send);
        ll_send = (LinearLayout) findViewById(R.id.ll_send);
        btn_send.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    public boolean isPathSelected(String path) {
        return isFileSelected(new File(path));
    }

    public SearchRecyclerAdapter getAdapter() {
        return this.mAdapter;
    }

    /**
     * initViews must run first because it calls setContentView, and the list can only be found
     * after the layout is set.
     */
    public final void setupResults(String query) {
        initViews();
        list = (RecyclerView) findViewById(R.id.list);
        if (list != null) {
            list.setVisibility(View.VISIBLE);
            list.setLayoutManager(manager);
        }
        // The progress dialog is dismissed in the search callback or when the user declines the
        // permission, so it stays up while the permission prompt is open.
        showProgressDialog();
        // If hasStoragePermission returns true the search starts at once; otherwise the search
        // waits for onRequestPermissionsResult with code 199.
        if (hasStoragePermission()) {
            fetchSearchResults();
        } else {
            requestStoragePermission();
        }
    }

    public final void fetchSearchResults() {
        // A new search starts only when there is no task yet or the last one has finished, so a
        // second call while one is running (for example a permission grant arriving mid-search)
        // does not start a parallel search.
        if (fetchTask == null || fetchTask.getStatus() == AsyncTask.Status.FINISHED) {
            fetchTask = new FetchData(this, new FetchData.IProgressUpdateSearchNew() {
                @Override
                public void onSearchUpdate(final int searchType, final List<String> searchFor, final List<List<MediaData>> mediaGroups) {
                    dismissProgressDialog();

                    // An empty or null group list, or no search terms, shows the no-data text and
                    // returns before any adapter is created, so no listeners are attached.
                    if (mediaGroups == null || mediaGroups.size() == 0 || searchFor.size() == 0) {
                        findViewById(R.id.txt_nodata).setVisibility(View.VISIBLE);
                        return;
                    }
                    mAdapter = new SearchRecyclerAdapter(SearchActivityNew.this, searchFor, mediaGroups);

                    mAdapter.setOnItemClickListener(new SearchRecyclerAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int groupPosition, int position, int row, long id) {
                            // groupPosition picks the group in mediaGroups and position picks the
                            // item inside it; e.g. (1, 4) is the fifth item of the second group.
                            MediaData currentData = mediaGroups.get(groupPosition).get(position);

                            toggleSelection(currentData.getPath(), currentData);

                            View v = view.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
                            // The state is read back after the toggle, so the check mark shows
                            // exactly when the file is now in files.
                            if (isPathSelected(currentData.getPath())) {
                                v.setVisibility(View.VISIBLE);
                            } else {
                                v.setVisibility(View.GONE);
                            }
                        }
                    });
                    mAdapter.setOnItemLongClickListener(new SearchRecyclerAdapter.OnItemLongClickListener() {
                        @Override
                        public void onItemLongClick(View view, int groupPosition, int position, int row, long id) {
                            MediaData curr = mediaGroups.get(groupPosition).get(position);
                            showOptionsFor(SearchActivityNew.this, curr);
                        }
                    });
                    for (List<MediaData> group : mediaGroups) {
                        int groupSize = group.size();
                    }
                    mAdapter.attachLayoutManager(manager);
                    // The adapter is only set on the list after both listeners are registered, so
                    // the first taps already reach them.
                    getListOf(SearchActivityNew.this).setAdapter(getAdapterOf(SearchActivityNew.this));
                }

                @Override
                public void onDataUpdate(int i, List<MediaData> list, String s, List<MediaData> list1) {

                }

            }, query,true);
            fetchTask.executeTask(1001);
        }
    }

    @Override
    public void onBackPressed() {
        // A back press with items selected clears the selection instead of leaving; the next back
        // press leaves.
        if (files.size() > 0) {
            clearFiles();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btn_cancel) {
            clearFiles();

        } else if (v == btn_send) {
            // Sending with nothing selected shows a hint and keeps the activity open.
            if (files.size() == 0) {
                Snackbar.make(v, "Please add files to send.", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            } else {

                // The broadcast is sent before finish, so receivers get the selection while the
                // activity is still alive.
                broadcastSelection(this, selectedData);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        query = getIntent().getStringExtra("query");
        // Three columns per grid row; the same manager is attached to both the list and the
        // adapter.
        manager = new GridLayoutManager(this, 3);
        setupResults(query);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 199){
            // Only grantResults[0] decides; with the retry array below that is
            // READ_EXTERNAL_STORAGE. An empty array, as from a cancelled prompt, is ignored and
            // the progress dialog stays up.
            if (grantResults.length > 0) {
                boolean storage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (storage) {
                    fetchSearchResults();

                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle("Permission Denied");
                    dialog.setMessage("You must grant storage permission in order for app to work properly.")
                            .setPositiveButton("Yes", (dialog1, which) -> {
                                // Asking again reuses code 199, so the answer comes back into this
                                // same method and a grant starts the search.
                                ActivityCompat.requestPermissions(SearchActivityNew.this,
                                        new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        199);
                            })
                            .setNegativeButton("No", (dialog12, which) -> {
                                dialog12.cancel();
                                // Declining is the path that closes the progress dialog shown in
                                // setupResults when the search never runs.
                                dismissProgressDialog();
                            });
                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * File.equals compares path names, so new File("/a/b.jpg") matches a different File object
     * built from the same string.
     */
    public boolean isFileSelected(File file) {
        return files.contains(file);
    }


    public static RecyclerView getListOf(SearchActivityNew activity) {
        return activity.list;
    }

    public static SearchRecyclerAdapter getAdapterOf(SearchActivityNew activity) {
        return activity.mAdapter;
    }

    public static GridLayoutManager getManagerOf(SearchActivityNew activity) {
        return activity.manager;
    }

    /**
     * Replaces the activity's adapter and returns the one now stored.
     */
    public static SearchRecyclerAdapter setAdapterOf(SearchActivityNew activity, SearchRecyclerAdapter adapter) {
        activity.mAdapter = adapter;
        return activity.mAdapter;
    }

    /**
     * Both entries, open and details, only close the dialog when picked.
     */
    public final void showOptions(final MediaData data) {
        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(this);
        alert.setItems(new CharSequence[]{getString(R.string.option_open),
                getString(R.string.option_details)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    public static void showOptionsFor(SearchActivityNew activity, MediaData data) {
        activity.showOptions(data);
    }


    public void toggleSelection(String path, MediaData data) {
        toggleFileSelection(new File(path), data);
    }

    /**
     * The file decides the toggle; the same MediaData is then added to or removed from
     * selectedData so the two lists stay in step. Removing data relies on MediaData equality.
     */
    public void toggleFileSelection(File file, MediaData data) {
        if (files.contains(file)) {
            files.remove(file);
            selectedData.remove(data);
        } else {
            files.add(file);
            selectedData.add(data);
        }
        // The button reads the add string followed by the count, e.g. two selected files give the
        // add text plus " (2) ".
        btn_send.setText(getResources().getString(R.string.add)+" ("+files.size()+") ");
        // The panel appears when the count rises above zero and the next check hides it again at
        // zero, so it is visible only while something is selected.
        if (ll_send.getVisibility() == View.GONE && files.size() > 0) {
            ll_send.setVisibility(View.VISIBLE);
        }
        if (files.size() == 0) {
            ll_send.setVisibility(View.GONE);
        }
    }

    public final void broadcastSelection(
            Context context, ArrayList<MediaData> selectedList) {
        Intent intent = new Intent("custom-event-name");
        // ArrayList matches the Serializable putExtra overload, so receivers must read the list
        // back under this same key as a Serializable.
        intent.putExtra(
                "boradcast_searchActivity_search_list",
                selectedList
        );
        System.out.println("Check share prompt CustomPromptForDataDisplay.listenerEvent" + selectedList.size());
        // The local broadcast reaches only receivers in this process registered for
        // "custom-event-name".
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(intent);
    }
}
