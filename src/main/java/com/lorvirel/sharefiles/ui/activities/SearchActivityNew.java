/*
 * Search results screen: it reads a query from the launching intent, records it as a recent
 * suggestion, runs a FetchData task and shows the grouped results in a grid, where taps toggle a
 * selection of files and contacts. Files and contacts are tracked in separate lists (files and
 * selectedContacts), while selectedMedia holds the MediaData of both in the order they were
 * picked. The toggle methods keep all three lists in step and then refresh the send bar. Pressing
 * send posts selectedMedia as a local broadcast and closes the screen, and a long press opens a
 * dialog to open an item or show its details. onCreate must build the grid manager before
 * setupSearch attaches it to the list.
 */
package com.lorvirel.sharefiles.ui.activities;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;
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

import app.adshandler.AHandler;

import com.google.android.material.snackbar.Snackbar;
import com.lorvirel.sharefiles.R;
import com.lorvirel.sharefiles.asyncs.FetchData;
import com.lorvirel.sharefiles.beans.Contacts;
import com.lorvirel.sharefiles.beans.MediaData;
import com.lorvirel.sharefiles.constants.AppConstants;
import com.lorvirel.sharefiles.constants.MediaConstants;
import com.lorvirel.sharefiles.ui.adapters.SearchRecyclerAdapter;
import com.lorvirel.sharefiles.utils.CacheUtils;
import com.lorvirel.sharefiles.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchActivityNew extends BaseActivity implements View.OnClickListener {
    /**
     * Assigned only when a search returns results, so it is null until then.
     */
    public SearchRecyclerAdapter mAdapter;
    public Button btn_cancel, btn_send;
    /**
     * Selected non-contact items by path; toggleFile checks contains before adding, so a File
     * never appears twice.
     */
    public ArrayList<File> files = new ArrayList<>();
    public ArrayList<Contacts> selectedContacts = new ArrayList();
    /**
     * MediaData for every selected file and contact, in pick order; this is the list that
     * broadcastSelection sends.
     */
    public ArrayList<MediaData> selectedMedia = new ArrayList();
    public String searchQuery;
    /**
     * Both are overwritten from intent extras in onCreate when extras exist, and both are passed
     * to FetchData.
     */
    public boolean fromReceivedFiles = false;
    public int filterType = 1;
    public FetchData fetchData;
    public AHandler adsHandler;
    public GridLayoutManager manager;
    public LinearLayout ll_send;
    public RecyclerView list;

    public final void initAds() {
        if (AppConstants.Companion.getEnabled()) {
            adsHandler = AHandler.getInstance();
            final LinearLayout adcontainer = findViewById(R.id.adsbanner);
        }
    }

    /**
     * Counts files plus contacts and writes the count into the send label, so 2 files and 1
     * contact give the add string followed by " (3) ". The bar is shown when the count is above
     * zero and the bar was GONE, and it is hidden when the count is zero.
     */
    public final void updateSendButton() {
        int selectedCnt = files.size() + selectedContacts.size();
        btn_send.setText(getResources().getString(R.string.add) + " (" + selectedCnt + ") ");
        if (ll_send.getVisibility() == View.GONE && selectedCnt > 0) {
            ll_send.setVisibility(View.VISIBLE);
        }
        if (selectedCnt == 0) {
            ll_send.setVisibility(View.GONE);
        }
    }

    /**
     * Empties the file list and drops file entries from selectedMedia. selectedContacts and their
     * selectedMedia entries are kept, and the send bar follows the remaining count.
     */
    public final void clearSelection() {
        this.files.clear();
        // Walks backwards so that removing an entry does not shift the indices still to be
        // visited.
        for (int i = selectedMedia.size() - 1; i >= 0; i--) {
            if (selectedMedia.get(i).getMediaType() != MediaConstants.Companion.getTypeContact()) {
                selectedMedia.remove(i);
            }
        }
        updateSendButton();
        // Redraws every cell so that check marks of the cleared files go away.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Inflates the layout, enables up navigation, saves the intent query to the recent-search
     * provider and uses it as the title, then routes the cancel and send buttons to onClick.
     */
    public final void initViews() {
        setContentView(R.layout.activity_search);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        String query = intent.getStringExtra(SearchManager.QUERY);

        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                "com.lorvirel.sharefiles.MySuggestionProvider", 3);
        suggestions.saveRecentQuery(query, null);

        setTitle(query);

        btn_cancel = findViewById(R.id.btn_cancel);
        btn_send = findViewById(R.id.btn_send);
        ll_send = findViewById(R.id.ll_send);

        btn_send.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    public boolean isPathSelected(String path) {
        // Null or empty paths count as unselected; otherwise the path is compared as a File
        // against files.
        return !TextUtils.isEmpty(path) && isFileSelected(new File(path));
    }

    public final void setupSearch(String query) {
        initViews();
        list = findViewById(R.id.list);

        if (list != null) {
            list.setVisibility(View.VISIBLE);
            list.setLayoutManager(this.manager);
        }

        // The progress dialog stays up until updateSearch runs or the user answers No in the
        // permission retry dialog.
        showProgressDialog();

        // Without permission, the fetch waits for onRequestPermissionsResult.
        if (hasStoragePermission()) {
            fetchResults();
        } else {
            requestStoragePermission();
        }
    }

    public final void fetchResults() {
        // Starts a new task only if none exists or the last one has finished, so calls made while
        // a search is running are ignored.
        if (fetchData == null || fetchData.getStatus() == AsyncTask.Status.FINISHED) {
            fetchData = new FetchData(this, this.fromReceivedFiles, new FetchData.IProgressUpdateSearchNew() {
                @Override
                public void update(int totalFileCount, List<MediaData> allMediaDataAppsList, String action, List<MediaData> filteredMediaDataList) {

                }

                @Override
                public void updateSearch(int status, List<String> nameList, List<List<MediaData>> list) {
                    dismissProgressDialog();
                    // Any empty part of the result shows the no-data text and leaves the list
                    // without an adapter.
                    if (list == null || list.size() == 0 || nameList.size() == 0) {
                        findViewById(R.id.txt_nodata).setVisibility(View.VISIBLE);
                    } else {
                        mAdapter = new SearchRecyclerAdapter(SearchActivityNew.this, nameList, list);

                        mAdapter.setOnItemClickListener(new SearchRecyclerAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(final View view, final int parentPosition, final int childPosition, final int reserved, long key) {
                                // Click positions index list by group first and then by item
                                // within that group.
                                MediaData data = list.get(parentPosition).get(childPosition);

                                // Contacts go to selectedContacts; everything else goes to files
                                // by its media path.
                                if (data.getMediaType() == MediaConstants.Companion.getTypeContact()) {
                                    toggleContact(data);
                                } else {
                                    toggleFilePath(data.getMediaPath(), data);
                                }

                                // The tapped cell's check mark is set from the new selection state
                                // right away, without waiting for a rebind.
                                View checkView = view.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);

                                if (isPathSelected(data.getMediaPath()) || isContactSelected(data.getContacts())) {
                                    checkView.setVisibility(View.VISIBLE);
                                } else {
                                    checkView.setVisibility(View.GONE);
                                }
                            }
                        });

                        mAdapter.setOnItemLongClickListener(new SearchRecyclerAdapter.OnItemLongClickListener() {
                            @Override
                            public void onItemLongClick(View view, int parentPosition, int childPosition, int reserved, long key) {
                                MediaData mediaData = list.get(parentPosition).get(childPosition);
                                showOptionsDialog(mediaData);
                            }
                        });

                        // Totals the items across all groups, so groups of 3 and 5 give 8; when
                        // search caching is on, that many item views can stay cached.
                        int nCounter = 0;

                        for (List<MediaData> arrayList : list) {
                            nCounter += arrayList.size();
                        }

                        if (CacheUtils.INSTANCE.getSearch()) {
                            SearchActivityNew.this.list.setItemViewCacheSize(nCounter);
                        }

                        // Passes the shared grid manager to the adapter before the adapter is set
                        // on the list.
                        mAdapter.attachLayoutManager(manager);
                        SearchActivityNew.this.list.setAdapter(mAdapter);
                    }
                }
            }, searchQuery, true, filterType);

            fetchData.runTask(1001);
        }
    }

    @Override
    public void onBackPressed() {
        // Back clears the selection only when files are selected; with contacts alone it leaves
        // the screen.
        if (files.size() > 0) {
            clearSelection();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btn_cancel) {
            clearSelection();
        } else if (v == btn_send) {
            // Counts contacts too, so a selection made only of contacts can still be sent.
            if ((files.size() + selectedContacts.size()) == 0) {
                Snackbar.make(v, "Please add files to send.", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            } else {
                // Sends the full selectedMedia list, files and contacts alike, then closes the
                // screen.
                broadcastSelection(this, selectedMedia);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        searchQuery = intent.getStringExtra(SearchManager.QUERY);

        // When extras exist but lack filter_type, getInt yields 0 and replaces the default of 1; a
        // missing from_received_files yields false.
        if (getIntent() != null && getIntent().getExtras() != null) {
            this.fromReceivedFiles = getIntent().getExtras().getBoolean("from_received_files");
            this.filterType = getIntent().getExtras().getInt("filter_type");
        }

        // Built before setupSearch because setupSearch hands it to the list; the column count
        // comes from MainActivity's global filter.
        this.manager = new GridLayoutManager(this, MainActivity.Companion.getGlobalFilter());

        setupSearch(searchQuery);
        initAds();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen, and the call still falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 199 with a non-empty result array is handled, and only the first
        // result decides the outcome.
        if (requestCode == 199 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fetchResults();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Permission Denied");
            // Yes asks again for both storage permissions under code 199, so the answer comes back
            // here; No closes the dialog and removes the progress dialog left open by setupSearch.
            builder.setMessage("You must grant storage permission in order for app to work properly.").setPositiveButton("Yes", (dialog, which) -> ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 199)).setNegativeButton("No", (dialog, which) -> {
                dialog.cancel();
                dismissProgressDialog();
            });
            builder.create().show();
        }
    }

    public boolean isFileSelected(File f) {
        // Relies on File equality, which compares paths, so the same path built into two File
        // objects still matches.
        return files.contains(f);
    }

    public final boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, and that is
            // turned into false.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public final void showDetails(MediaData d) {
        // Builds size, path and last-modified date lines, with a blank line after the first two,
        // and shows them under the file name.
        StringBuilder message = new StringBuilder();
        File file = new File(d.getMediaPath());
        String title = file.getName();

        // Size
        String size = FileUtils.formatFileSize(file);
        message.append(getString(R.string.size_s, size)).append("\n");
        message.append("\n");

        // Path
        String path = d.getMediaPath();
        message.append(getString(R.string.path_s, path)).append("\n");
        message.append("\n");

        // Date
        String date = FileUtils.formatDate(file.lastModified());
        message.append(getString(R.string.date_s, date)).append("\n");

        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public final void showOptionsDialog(final MediaData data) {
        androidx.appcompat.app.AlertDialog.Builder optionsDialog = new androidx.appcompat.app.AlertDialog.Builder(this);

        CharSequence[] opts = new CharSequence[]{
                getString(R.string.option_open),
                getString(R.string.option_details)};

        optionsDialog.setItems(opts, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // The chosen row index is compared with getOpenMode() to open the item and with
                // getAllFilter() to show its details.
                if (id == MainActivity.Companion.getOpenMode()) {
                    // For app entries the thumbnail path is used as the package name: an installed
                    // app is launched, and anything else is opened as a file with its media path
                    // and MIME type.
                    if (data.getMediaType() == MediaConstants.Companion.getTypeApps()
                            && isPackageInstalled(data.getThumbnailPath())) {
                        Intent intent = getPackageManager()
                                .getLaunchIntentForPackage(data.getThumbnailPath());
                        // getLaunchIntentForPackage returns null when the package has no
                        // launchable activity.
                        if (intent != null) {
                            startActivity(intent);
                        }
                    } else {
                        FileUtils.openFile(SearchActivityNew.this, data.getMediaPath(), data.getMediaMimeType());
                    }
                } else if (id == MainActivity.Companion.getAllFilter()) {
                    showDetails(data);
                }
            }
        });
        optionsDialog.show();
    }

    public final void toggleContact(final MediaData data) {
        // Adds or removes the contact and its MediaData together, so selectedContacts and
        // selectedMedia stay in step.
        if (selectedContacts.contains(data.getContacts())) {
            selectedContacts.remove(data.getContacts());
            selectedMedia.remove(data);
        } else {
            selectedContacts.add(data.getContacts());
            selectedMedia.add(data);
        }

        updateSendButton();
    }

    public void toggleFilePath(String path, MediaData data) {
        toggleFile(new File(path), data);
    }

    public void toggleFile(File file, MediaData data) {
        // Membership is checked on files; on removal, selectedMedia.remove drops the first entry
        // equal to data.
        if (files.contains(file)) {
            files.remove(file);
            selectedMedia.remove(data);
        } else {
            files.add(file);
            selectedMedia.add(data);
        }
        updateSendButton();
    }

    public boolean isContactSelected(Contacts contacts) {
        // A null contact counts as unselected.
        return contacts != null && selectedContacts.contains(contacts);
    }

    public final void broadcastSelection(Context ctx, ArrayList<MediaData> selectedMedia) {
        // Fire the local broadcast
        Intent sharedIntent = new Intent("custom-event-name");
        // ArrayList is Serializable, so the list travels through putExtra(String, Serializable) to
        // receivers registered for this action with LocalBroadcastManager in the same process.
        sharedIntent.putExtra("boradcast_searchActivity_search_list", selectedMedia);
        System.out.println("Check share prompt CustomPromptForDataDisplay.listenerEvent" + selectedMedia.size());
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(sharedIntent);
    }
}
