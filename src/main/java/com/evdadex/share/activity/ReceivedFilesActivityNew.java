/*
 * Lists received files of one media type as dated groups in a three-column grid, and lets the user
 * open, select, send or delete them. onCreate reads the media type, directory, label and count
 * from the launch intent, then loads the list once storage permission is held; FetchData hands
 * back headers and grouped MediaData that become the adapter. The files list holds the current
 * selection and is shared by the tap handlers, the action mode, sending and DeleteFiles. Deleting
 * runs in two steps: the action mode's delete item opens a prompt, and an OK result for request
 * code 1018 starts DeleteFiles. DeleteFiles then trims the groups, headers and title, and
 * removedCount is returned when the screen closes.
 */
package com.evdadex.share.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdadex.R;
import com.evdadex.share.adapter.ReceivedRecyclerAdapter;
import com.evdadex.share.util.FetchData;
import com.evdadex.share.util.FileUtils;
import com.evdadex.share.util.MediaData;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReceivedFilesActivityNew extends BaseActivity implements ActionMode.Callback {
    /**
     * Running total of deleted files over every delete run on this screen. It is subtracted from
     * the launch fileCount for the title and returned as "count" when the screen closes.
     */
    public int removedCount;
    /**
     * Current selection. Lookups and toggles use File.equals, which compares paths, so a path
     * builds an equal File each time.
     */
    public ArrayList<File> files = new ArrayList<>();
    public ReceivedRecyclerAdapter mAdapter;
    public ProgressDialog progress;
    public RecyclerView list;
    /**
     * Grouped entries from FetchData. Group i pairs with adapter header i, and DeleteFiles relies
     * on that pairing when it edits both.
     */
    public List<List<MediaData>> data;
    public GridLayoutManager manager;
    /**
     * selectionMode is non-null only while the selection action mode is open. deleteMode is the
     * mode whose delete item was tapped, and it is finished after deletion.
     */
    public ActionMode selectionMode, deleteMode;
    /**
     * Stays -1 when the intent has no "mediaType" extra, and initFromIntent then finishes the
     * activity.
     */
    public int mediaType = -1;
    public String mediaDirectory = null;
    public FetchData fetchTask;

    /**
     * Deletes each selected file, drops its entry from the grouped data, keeps the adapter headers
     * in step with data, and counts successful deletes. It returns whether any file was deleted.
     */
    private class DeleteFiles extends AsyncTask<Void, String, Boolean> {
        // Each deleted file with its modified time, read before the delete.
        private final Map<File, Long> deletedFiles = new LinkedHashMap<>();

        @Override
        public Boolean doInBackground(Void... voids) {
            for (File f : files) {
                // The time must be read first because File.lastModified returns 0 once the file no
                // longer exists.
                long modifiedTime = f.lastModified();
                if (f.delete()) {
                    // Failed deletes are not recorded, so their entries stay in data even though
                    // the selection is cleared afterwards.
                    deletedFiles.put(f, modifiedTime);
                }
            }

            // True if at least one delete succeeded; for example, three selected with one failure
            // still gives true.
            return !deletedFiles.isEmpty();
        }

        @Override
        protected void onPostExecute(Boolean deleted) {
            // Runs after the background deletion on the UI thread, which the list reads from, so
            // data and headers change here, and the title and removedCount read below see the
            // finished result.
            for (Map.Entry<File, Long> entry : deletedFiles.entrySet()) {
                File f = entry.getKey();
                long modifiedTime = entry.getValue();
                // Walks the groups from last to first, so removing group i does not shift the
                // indices of the groups still to visit, and headers stay aligned with data.
                for (int i = ReceivedFilesActivityNew.this.data.size() - 1; i >= 0; i--) {
                    List<MediaData> month = ReceivedFilesActivityNew.this.data.get(i);
                    boolean removed = false;
                    for (MediaData d : month) {
                        // Paths are compared as plain strings, so an entry matches only if its
                        // stored path equals the file's absolute path exactly.
                        if (d.getPath().equals(f.getAbsolutePath())) {
                            // Removing inside the for-each is safe here only because break follows
                            // at once, before the iterator advances.
                            month.remove(d);
                            removed = true;
                            // Asks the media scanner to rescan the deleted path so the media store
                            // drops it.
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(new File(d.getPath())));
                            ReceivedFilesActivityNew.this.sendBroadcast(intent);
                            break;
                        }
                    }

                    // Only the group that held the deleted file needs its header updated
                    if (!removed) {
                        continue;
                    }

                    // An emptied group is removed together with the header at the same index,
                    // keeping the two lists parallel.
                    if (month.size() == 0) {
                        ReceivedFilesActivityNew.this.data.remove(month);
                        ReceivedFilesActivityNew.this.getAdapter().getHeaders().remove(i);
                    } else {
                        List<String> headers = ReceivedFilesActivityNew.this.getAdapter().getHeaders();
                        SimpleDateFormat sdf = new SimpleDateFormat("EEEE  MMM dd, yyyy");
                        try {
                            Date date = new Date(modifiedTime);
                            // The header is rebuilt from the deleted file's own modified date plus
                            // the group's new size; for example, a group of 5 that loses one file
                            // ends with "  (4)".
                            headers.set(i, sdf.format(sdf.parse(sdf.format(date))) + "  (" + month.size() + ")");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Counted once per deleted file, even if no group held its path.
                removedCount++;
            }
            if (deleted) {
                Toast.makeText(ReceivedFilesActivityNew.this, "Files Deleted Successfully", Toast.LENGTH_SHORT).show();
            }
            progress.dismiss();
            resetSelectionMode();
            files.clear();
            mAdapter.updateData(ReceivedFilesActivityNew.this.data);
            // Title count = launch fileCount minus all removals; for example, 10 at launch with 3
            // deleted shows 7. At 0 the screen closes through onBackPressed, which returns the
            // result because files is already empty.
            int filecount = getIntent().getIntExtra("fileCount", 0);
            filecount = filecount - removedCount;
            setTitle(getString(R.string.file_count, getIntent().getStringExtra("fileType"), filecount));
            if (filecount == 0) {
                onBackPressed();
            }

            // Finishing the mode calls onDestroyActionMode, which does nothing more because files
            // was cleared above.
            if (deleteMode != null) {
                deleteMode.finish();
            }
        }
    }

    /**
     * Drops the action mode reference without finishing the mode, empties the selection and
     * redraws, so every check mark disappears.
     */
    public final void clearSelection() {
        resetSelectionMode();
        files.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the three-column grid. Loading starts only if storage permission is already held;
     * otherwise it waits for onRequestPermissionsResult with code 199.
     */
    public final void setupList() {
        showProgressDialog();
        list = (RecyclerView) findViewById(R.id.list);
        GridLayoutManager manager1 = new WrapContentGridLayoutManager(this, 1);
        manager = new WrapContentGridLayoutManager(this, 3);
        if (list != null) {
            list.setVisibility(View.VISIBLE);
            list.setLayoutManager(manager);
        }

        showProgressDialog();
        if (hasStoragePermission()) {
            loadFiles();
        } else {
            requestStoragePermission();
        }
    }

    public final void loadFiles() {
        // A fetch that is pending or running makes this a no-op, so two loads never run at once.
        if (fetchTask == null || fetchTask.getStatus() == AsyncTask.Status.FINISHED) {
            fetchTask = new FetchData(this, new FetchData.IProgressUpdateSearchNew() {
                @Override
                public void onSearchUpdate(int progress, List<String> headers, List<List<MediaData>> data) {
                    // Stored even when null or empty, so later code that reads data sees the last
                    // delivered value.
                    ReceivedFilesActivityNew.this.data = data;
                    ReceivedFilesActivityNew.this.dismissProgressDialog();
                    if (data == null || data.size() == 0) {

                        showToastResource(R.string.no_data);
                    } else {
                        // A new adapter is built for each delivery. Its click handlers index into
                        // the data passed to this callback, not into the field.
                        mAdapter = new ReceivedRecyclerAdapter(ReceivedFilesActivityNew.this, headers, data);
                        mAdapter.setOnItemClickListener(new ReceivedRecyclerAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int section, int position, int flatPosition, long id) {
                                MediaData d = data.get(section).get(position);

                                System.out.println("ReceivedFilesActivityNew.onItemClick " + d.getMimeType());

                                // While the action mode is open, a tap toggles selection instead
                                // of opening the file.
                                if (selectionMode != null) {
                                    updateSelection(d, view);
                                } else {
                                    // Media type 4 entries may be installed packages
                                    if (d.getMediaType() == FileUtils.FileType.APK) {
                                        // For APK entries, getBucketName is used as a package
                                        // name; if that package is installed it is launched,
                                        // otherwise the entry goes through the same MIME dispatch
                                        // as other files.
                                        if (isPackageInstalled(d.getBucketName())) {
                                            launchPackage(d.getBucketName());
                                        } else {
                                            // Dispatch by MIME prefix: image goes to ImagePriview,
                                            // video to VideoPlayer with its modified time, exactly
                                            // audio/mpeg to PlayerActivity, and everything else,
                                            // including other audio types, to an external viewer.
                                            if (d.getMimeType().startsWith("image")) {
                                                Intent previewIntent = new Intent(ReceivedFilesActivityNew.this, ImagePriview.class);
                                                previewIntent.putExtra("fileuri", d.getPath());
                                                startActivity(previewIntent);
                                            } else {
                                                if (d.getMimeType().startsWith("video")) {
                                                    startActivity(new Intent(ReceivedFilesActivityNew.this, VideoPlayer.class).putExtra("boolean_videogallery", true).putExtra("timedate", d.getDateModified()).putExtra("video", d.getPath()));
                                                } else if (d.getMimeType().startsWith("audio/mpeg")) {
                                                    PlayerActivity.start(ReceivedFilesActivityNew.this, d.getPath());
                                                } else {
                                                    FileUtils.openFileWithViewer(ReceivedFilesActivityNew.this, d.getPath(), d.getMimeType());
                                                }
                                            }
                                        }
                                    } else {
                                        // Same MIME dispatch as the branch above, for entries that
                                        // are not APKs.
                                        if (d.getMimeType().startsWith("image")) {
                                            Intent previewIntent = new Intent(ReceivedFilesActivityNew.this, ImagePriview.class);
                                            previewIntent.putExtra("fileuri", d.getPath());
                                            startActivity(previewIntent);
                                        } else {
                                            if (d.getMimeType().startsWith("video")) {
                                                startActivity(new Intent(ReceivedFilesActivityNew.this, VideoPlayer.class).putExtra("boolean_videogallery", true).putExtra("timedate", d.getDateModified()).putExtra("video", d.getPath()));
                                            } else if (d.getMimeType().startsWith("audio/mpeg")) {
                                                PlayerActivity.start(ReceivedFilesActivityNew.this, d.getPath());
                                            } else {
                                                FileUtils.openFileWithViewer(ReceivedFilesActivityNew.this, d.getPath(), d.getMimeType());
                                            }
                                        }
                                    }
                                }
                            }
                        });
                        // A long press always toggles, so it is the way to start selecting while
                        // no action mode is open.
                        mAdapter.setOnItemLongClickListener(new ReceivedRecyclerAdapter.OnItemLongClickListener() {
                            @Override
                            public void onItemLongClick(View view, int section, int position, int flatPosition, long id) {
                                MediaData d = data.get(section).get(position);
                                updateSelection(d, view);
                            }
                        });

                        mAdapter.attachLayoutManager(manager);
                        ReceivedFilesActivityNew.this.list.setAdapter(mAdapter);
                    }

                }

                @Override
                public void onDataUpdate(int i, List<MediaData> imageData, String fileSize, List<MediaData> myFilesList) {

                }
            }, mediaType, mediaDirectory);
            // Executed with 1003 and the media type; results arrive through onSearchUpdate above.
            fetchTask.execute(1003, mediaType);
        }
    }

    /**
     * Only clears the reference; the mode itself is not finished here.
     */
    public void resetSelectionMode() {
        if (selectionMode != null) {
            selectionMode = null;
        }
    }

    /**
     * Sets the layout first, so setupList can find the list view. Then it reads the extras that
     * choose which files to load and how to title the screen.
     */
    public final void initFromIntent() {
        setContentView(R.layout.activity_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        mediaType = intent.getIntExtra("mediaType", -1);
        mediaDirectory = intent.getStringExtra("mediaDirectory");
        String fileName = intent.getStringExtra("fileType");
        int filecount = intent.getIntExtra("fileCount", 0);
        setTitle(getString(R.string.file_count, fileName, filecount));
        // The title is set before this check, and onCreate still calls setupList after it.
        if (mediaType == -1) finish();
    }


    /**
     * Passes the selected File list, an ArrayList and so Serializable, to the sending screen under
     * "files_list".
     */
    public final void openSenderDevice() {
        Intent intent = new Intent(this, SenderDeviceActivity.class);
        intent.putExtra("files_list", files);
        startActivity(intent);
    }

    /**
     * Toggles rather than adds: calling it on a path that is already selected deselects it, and
     * deselect-all relies on that.
     */
    public void add(String path) {
        Log.d("ReceivedFilvityNew", "Test doInBackground path Test add "+path);
        toggleFile(new File(path));

    }

    public boolean isPathSelected(String path) {
        return isFileSelected(new File(path));
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed, and that is
     * the false case.
     */
    public final boolean isPackageInstalled(String packagename) {
        try {
            getPackageManager().getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public final void launchPackage(String pkgName) {
        try {
            // getLaunchIntentForPackage returns null for a package with no launcher entry; any
            // exception from starting it is ignored, so the tap then does nothing.
            startActivity(getPackageManager().getLaunchIntentForPackage(pkgName));
        } catch (Exception ex) {
        }
    }

    public ReceivedRecyclerAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-cancelable progress dialog is shown before the task starts; DeleteFiles dismisses
        // it when it finishes.
        if (requestCode == 1018 && resultCode == Activity.RESULT_OK) {
            progress = new ProgressDialog(ReceivedFilesActivityNew.this);
            progress.setCancelable(false);
            progress.setTitle(getString(R.string.moving_backups));
            progress.setIndeterminate(true);
            progress.show();
            new DeleteFiles().execute();
        }
    }


    @Override
    public void onBackPressed() {
        // With files selected, back only clears the selection; the next back returns the removed
        // count and media type as the result.
        if (files.size() > 0) {
            clearSelection();
        } else {
            Intent intent = new Intent();
            intent.putExtra("count", removedCount);
            intent.putExtra("mediaType", mediaType);
            setResult(RESULT_OK, intent);
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the layout set in initFromIntent must exist before setupList looks up the
        // list.
        initFromIntent();
        setupList();
    }

    /** The toolbar's search opens the module's search screen with the typed text. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_only_search, menu);
        ((SearchView) menu.findItem(R.id.search).getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                startActivity(new Intent(ReceivedFilesActivityNew.this, SearchActivityNew.class).putExtra("query", query));
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves exactly like back, including clearing a selection first.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * permission
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 199: {
                // An empty result array, as when the request is interrupted, does nothing and
                // leaves the progress dialog up.
                if (grantResults.length > 0) {
                    boolean storage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (storage) {
                        loadFiles();
                    } else {
                        AlertDialog.Builder alert = new AlertDialog.Builder(this);
                        alert.setTitle("Permission Denied");
                        // "Yes" asks again with the same code 199, so the answer comes back here;
                        // "No" closes the dialog and hides the progress dialog.
                        alert.setMessage("You must grant storage permission in order for app to work properly.").setPositiveButton("Yes", (dialog, id) -> {
                            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 199);
                        }).setNegativeButton("No", (dialog, id) -> {
                            dialog.cancel();
                            dismissProgressDialog();
                        });
                        alert.create().show();
                    }
                }
            }
        }
    }


    /**
     * Adds the file if absent and removes it if present, so each call flips its state.
     */
    public void toggleFile(File f) {
        if (files.contains(f)) {
            files.remove(f);
        } else {
            files.add(f);
        }
    }

    public boolean isFileSelected(File f) {
        return files.contains(f);
    }


    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // While the action mode is prepared, the status bar is made opaque and given the primary
        // dark color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        // Before Honeycomb the compat helper puts delete and copy in the overflow; later versions
        // always show them as action buttons.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_delete), MenuItem.SHOW_AS_ACTION_NEVER);
            MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_copy), MenuItem.SHOW_AS_ACTION_NEVER);
        } else {
            menu.findItem(R.id.action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.findItem(R.id.action_copy).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // Delete only opens the prompt and remembers this mode; deletion happens later in
        // onActivityResult.
        if (menuItem.getItemId() == R.id.action_delete) {
            deleteMode = actionMode;
            DeletePromptActivity.startDeletePrompt(this);
        } else if (menuItem.getItemId() == R.id.action_copy) {
            // Finishing the mode after sending calls onDestroyActionMode, which clears the
            // selection.
            openSenderDevice();
            actionMode.finish();
        } else if (menuItem.getItemId() == R.id.action_select_all) {
            // Select-all toggles only paths not yet selected, and only while selectionMode is set;
            // afterwards the title shows the new count.
            for (List<MediaData> listdata : data) {
                for (int i = 0; i < listdata.size(); i++) {
                    MediaData path = listdata.get(i);
                    if (selectionMode != null) {
                        if (!isPathSelected(path.getPath())) {
                            add(path.getPath());
                        }
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
            if (selectionMode != null)
                selectionMode.setTitle(String.valueOf(files.size()) + " " + "selected");
        } else if (menuItem.getItemId() == R.id.action_deselect_all) {
            // Deselect-all toggles only selected paths through add, which removes them, leaving "0
            // selected" without closing the mode.
            for (List<MediaData> listdata : data) {
                for (int i = 0; i < listdata.size(); i++) {
                    MediaData path = listdata.get(i);
                    if (selectionMode != null) {
                        if (isPathSelected(path.getPath())) {
                            add(path.getPath());
                        }
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
            if (selectionMode != null)
                selectionMode.setTitle(String.valueOf(files.size()) + " " + "selected");
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Closing the mode by any route clears a non-empty selection.
        if (files.size() > 0) {
            clearSelection();
        }
    }

    /**
     * Grid layout manager that logs an IndexOutOfBoundsException thrown during layout instead of
     * letting it crash the activity.
     */
    public class WrapContentGridLayoutManager extends GridLayoutManager {
        public WrapContentGridLayoutManager(Context context, int columns) {
            super(context, columns);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.e("Error", "IndexOutOfBoundsException in RecyclerView happens");
            }
        }
    }

    /**
     * Toggles the entry, then shows or hides its check mark to match. The first selection starts
     * the action mode, for example titled "1 selected", and removing the last one finishes it.
     */
    public final void updateSelection(MediaData mediaData, View view) {
        add(mediaData.getPath());
        View checkTextView = view
                .findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
        if (isPathSelected(mediaData.getPath())) {
            checkTextView.setVisibility(View.VISIBLE);
        } else {
            checkTextView.setVisibility(View.GONE);
        }
        boolean hasSelection = files.size() > 0;
        if (hasSelection && selectionMode == null) {
            selectionMode = startSupportActionMode(ReceivedFilesActivityNew.this);
        } else if (!hasSelection && selectionMode != null) {
            selectionMode.finish();
            resetSelectionMode();
        }
        if (selectionMode != null)
            selectionMode
                    .setTitle(String.valueOf(files.size()) + " " + "selected");
    }
}
