/*
 * Shows files as cards with one of four view types and a content preview, adding to the row
 * binding and check-box handling of FileAdapter. getItemViewType classifies each position by its
 * directory flag and MIME type and caches the result. getItemLayout maps that type to a card
 * layout, which BaseFileAdapter uses when inflating. getView then fills the preview. Folders,
 * images, videos and audio get a bitmap from previewCache or from a CardPreviewer task, and text
 * files show their first characters. runningTasks links each ImageView to the task currently bound
 * to it, so a recycled view can be unbound from its old task.
 */
package com.lorvirel.sharefiles.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirel.sharefiles.FileIconResolver;
import com.lorvirel.sharefiles.FilePreviewCache;
import com.lorvirel.sharefiles.R;
import com.lorvirel.sharefiles.ViewHolder;
import com.lorvirel.sharefiles.asyncs.CardPreviewer;
import com.lorvirel.sharefiles.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter to display files as cards with a preview of their content.
 */
public class FileCardAdapter extends FileAdapter {

    public final FilePreviewCache previewCache;

    // We store this map in order to cancel tasks when views are recycled
    public Map<ImageView, CardPreviewer> runningTasks = new HashMap<>();

    /**
     * Holds tasks keyed by file that are not bound to any view. A matching entry is bound to the
     * next view shown for that file and moved to runningTasks instead of starting a new task.
     */
    public Map<File, CardPreviewer> pendingPreviews = new HashMap<>();

    /**
     * Indexed by position and filled with -1, meaning not yet classified, once in the constructor.
     * It assumes the list keeps the size and order it had then.
     */
    public int[] viewTypeCache;

    @SuppressLint("UseSparseArrays")
    public FileCardAdapter(Context context, List<File> objects, FilePreviewCache cache, FileIconResolver iconResolver) {
        super(context, R.layout.fmanager_list_item_file_card_image, objects, iconResolver);

        previewCache = cache;

        viewTypeCache = new int[objects.size()];
        for (int i = 0; i < viewTypeCache.length; i++) viewTypeCache[i] = -1;
    }

    @Override
    public int getViewTypeCount() {
        // Types used here: 0 for other files, 1 for folders, images and videos, 2 for text, and 3
        // for audio.
        return 4  ;
    }

    @Override
    public int getItemViewType(int position) {
        int cached = viewTypeCache[position];
        if (cached != -1) return cached;

        int viewType = 0;
        File file = getItem(position);
        if (file.isDirectory()) {
            viewType = 1;
        } else {
            String mimeType = FileUtils.getFileMimeType(file);
            // For example, "text/plain" gives 2 and "application/pdf" stays 0.
            if (mimeType.startsWith("image/") || mimeType.startsWith("video/")) {
                viewType = 1;
            } else if(mimeType.startsWith("audio/")){
                viewType = 3;
            } else if (mimeType.startsWith("text/")) {
                viewType = 2;
            }
        }

        viewTypeCache[position] = viewType;
        return viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        ViewHolder h = (ViewHolder) v.getTag();

        File file = getItem(position);

        int viewType = getItemViewType(position);

        switch (viewType) {
            case 1:
            case 3:
                ImageView imgFileContent = (ImageView) h.findView(R.id.imgFileContent);
                // Cancel task if it was bound to a recycled view
                if (runningTasks.containsKey(imgFileContent)) {
                    CardPreviewer runningTask = runningTasks.get(imgFileContent);
                    // The old task is only unbound from this reused view and dropped from the map.
                    runningTask.bindImageView(null);
                    runningTasks.remove(imgFileContent);
                }

                // Request previewer for the required image
                if (previewCache.get(file) != null) { // Fetch cached
                    imgFileContent.setImageBitmap(previewCache.get(file));
                } else {
                    // Fetch pending or create new previewer task if this task was not
                    // running already


                    if (pendingPreviews.containsKey(file)) {
                        CardPreviewer pendingTask = pendingPreviews.get(file);
                        pendingTask.bindImageView(imgFileContent);
                        runningTasks.put(imgFileContent, pendingTask);
                        pendingPreviews.remove(file);
                    } else {
                        CardPreviewer previewerTask = new CardPreviewer(
                                imgFileContent, previewCache);
                        // New tasks run on the shared thread pool with the file as argument. They
                        // are registered under this view so a later rebind can unbind them.
                        previewerTask.executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR, file);
                        runningTasks.put(imgFileContent, previewerTask);
                    }
                }
                break;
            case 2:
                try {
                    FileReader r = new FileReader(file);

                    // A single read fills at most 1000 characters and may return fewer, so longer
                    // files show only their start, and the text is parsed as HTML.
                    char[] text = new char[1000];
                    int len;
                    try {
                        len = r.read(text);
                    } finally {
                        r.close();
                    }

                    TextView tv = (TextView) h.findView(R.id.tvFileContent);
                    // read() returns -1 for an empty file
                    tv.setText(Html.fromHtml(new String(text, 0, Math.max(len, 0))));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    ((TextView) h.findView(R.id.tvFileContent)).setText("");
                } catch (IOException e) {
                    e.printStackTrace();
                    ((TextView) h.findView(R.id.tvFileContent)).setText("");
                }
                break;
        }

        View layoutCard = h.findView(R.id.layoutCard);
        // The card background follows selectedFiles through isFileSelected, separately from the
        // check-box state set in FileAdapter.
        if (isFileSelected(file)) {
            layoutCard.setBackgroundResource(R.drawable.fmanager_selector_card_selected);
        } else {
            layoutCard.setBackgroundResource(R.drawable.fmanager_selector_card);
        }

        v.setBackgroundResource(R.color.color_window_background);

        return v;
    }

    @Override
    public int getItemLayout(int pos) {
        // Calling getItemViewType here fills the cache before inflation. Types 1 and 3 use the
        // image-card layout given to the constructor, type 2 uses the text card, and type 0 uses
        // the plain card.
        int viewType = getItemViewType(pos);
        switch (viewType) {
            case 3:
            case 1:
                return super.getItemLayout(pos);
            case 2:
                return R.layout.fmanager_list_item_file_card_text;
            default:
                return R.layout.fmanager_list_item_file_card;
        }
    }
}
