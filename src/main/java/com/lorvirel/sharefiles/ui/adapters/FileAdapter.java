package com.lorvirel.sharefiles.ui.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvirel.sharefiles.FileIconResolver;
import com.lorvirel.sharefiles.R;
import com.lorvirel.sharefiles.ViewHolder;
import com.lorvirel.sharefiles.ui.activities.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Adapter to display files with a selection check box on each item.
 */
public class FileAdapter extends BaseFileAdapter {


    public OnCheckBoxItemListener checkBoxListener;

    public FileAdapter(Context context, int resource, List<File> objects, FileIconResolver iconResolver) {
        super(context, resource, objects, iconResolver);
    }

    public FileAdapter(Context context, List<File> objects, FileIconResolver iconResolver) {
        super(context, R.layout.fmanager_list_item_file, objects, iconResolver);
    }

    /**
     * Starts with an empty list.
     */
    public FileAdapter(Context context, FileIconResolver iconResolver) {
        this(context, new ArrayList<File>(0), iconResolver);
    }

    /**
     * Set the listener to receive a callback when check box in any item is changed.
     *
     * @param listener The listener to notify.
     */
    public void setCheckBoxItemListener(OnCheckBoxItemListener listener) {
        this.checkBoxListener = listener;
    }

    /**
     * Set of the files that are selected.
     * <p/>
     * This is used, so that items in the adapter can be marked selected.
     */
    public Set<File> selectedFiles = null;

    public interface OnFileSelectedListener {
       public void onFileSelected(File file);
    }

    public OnFileSelectedListener fileSelectedListener = null;

    /**
     * Set the listener to receive a callback when a file is selected by a single click.
     */
    public void setFileSelectedListener(OnFileSelectedListener listener) {
        this.fileSelectedListener = listener;
    }

    /**
     * Find out if the file denoted in which argument is selected or not.
     * If no selected set of files has been set, this method will return
     * {@code false}.
     *
     * @return If the denoted file is selected or not.
     */
    public boolean isFileSelected(File file) {
        if (selectedFiles != null)
            return selectedFiles.contains(file);
        return false;
    }

    /**
     * Notified when the check box of an item changes.
     */
    public interface OnCheckBoxItemListener {
        public abstract void onCheckBoxChanged(final CompoundButton buttonView, final boolean isChecked, final int position,final ImageView imgFileIcon);
    }

    /**
     * There is no null check, so a checkbox listener must be set before any checkbox can change.
     */
    public final void notifyCheckBoxChanged(final CompoundButton buttonView, final boolean isChecked, final int position, final ImageView imgFileIcon) {
        checkBoxListener.onCheckBoxChanged(buttonView, isChecked, position,imgFileIcon);
    }

    /**
     * Set file list that are selected.
     *
     * @param selectedFiles The set of selected files.
     */
    public void setSelectedFiles(Set<File> selectedFiles) {
        this.selectedFiles = selectedFiles;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        final File file = getItem(position);

        ViewHolder h = (ViewHolder) v.getTag();

        final ImageView imgFileIcon = (ImageView) h.findView(R.id.imgFileIcon);
        final CheckBox checkoxSelected = (CheckBox) h.findView(R.id.checkoxSelected);
        final RelativeLayout layoutItem = (RelativeLayout) h.findView(R.id.layout_item);

        // The checked state comes from MainActivity when the context is one, not from
        // selectedFiles. Any other context always shows unchecked.
        if (getContext() instanceof MainActivity && (((MainActivity) getContext()).isSelected(file)||((MainActivity) getContext()).isFolderSelected(file))) {
            // The old listener is removed before setChecked so the programmatic change on a
            // recycled row does not fire the previous row's callback.
            checkoxSelected.setOnCheckedChangeListener(null);
            checkoxSelected.setChecked(true);
        } else {
            checkoxSelected.setOnCheckedChangeListener(null);
            checkoxSelected.setChecked(false);
        }

        // The icon becomes a separate click target only when a file-selected listener is set.
        if (fileSelectedListener != null) {
            imgFileIcon.setBackgroundResource(R.drawable.fmanager_selector_list_item);
            imgFileIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fileSelectedListener.onFileSelected(file);
                }
            });
        }

        // Installed after the checked state is restored, so it fires only on later changes.
        // Setting the same state again inside it triggers no second callback.
        checkoxSelected.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Log.e("click_test","onCheckChangeListener");

            checkoxSelected.setChecked(isChecked);
            notifyCheckBoxChanged(buttonView, isChecked, position,imgFileIcon);
        });

        // itemClickListener must be set before rows are clicked. It receives a null parent and id
        // 0, so handlers can rely only on the view and position.
        layoutItem.setOnClickListener((view) -> {
            Log.e("click_test","setOnClickListener");
            itemClickListener.onItemClick(null, v, position, 0);
        });

        return v;
    }

    public AdapterView.OnItemClickListener itemClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

}
