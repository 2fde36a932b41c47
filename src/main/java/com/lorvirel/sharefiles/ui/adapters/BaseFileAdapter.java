/*
 * Binds a list of File objects to rows that show the name, a details line and an icon. getView
 * reuses a recycled row when one is passed. Otherwise inflateItemView inflates the layout returned
 * by getItemLayout, stores a ViewHolder as the row's tag and calls applyFont once for that new
 * row. Folders show their item count and a default icon. Other files show their formatted size and
 * a bitmap from the icon resolver.
 */
package com.lorvirel.sharefiles.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirel.sharefiles.FileIconResolver;
import com.lorvirel.sharefiles.R;
import com.lorvirel.sharefiles.ViewHolder;
import com.lorvirel.sharefiles.utils.FileUtils;

import java.io.File;
import java.util.List;

public class BaseFileAdapter extends RobotoAdapter<File> {

    public final int layoutId;

    public final FileIconResolver iconResolver;

    public BaseFileAdapter(Context context, int resource, List<File> objects, FileIconResolver iconResolver) {
        super(context, resource, objects);
        this.layoutId = resource;
        this.iconResolver = iconResolver;
    }

    /**
     * Returns the same layout for every position; subclasses override it to choose a layout per
     * item before the row is inflated.
     */
    public int getItemLayout(int pos) {
        return layoutId;
    }

    public View inflateItemView(int pos, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(getItemLayout(pos), parent, false);

        ViewHolder viewHolder = new ViewHolder(v);

        // getView reads this tag back from recycled rows, so every inflated row must carry it.
        v.setTag(viewHolder);

        applyFont(v);

        return v;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        if (v == null) {
            v = inflateItemView(position, parent);
        }

        ViewHolder h = (ViewHolder) v.getTag();
        File file = getItem(position);

        TextView tvTitle = (TextView) h.findView(R.id.tvFileName);
        TextView tvDetails = (TextView) h.findView(R.id.tvFileDetails);
        ImageView imgIcon = (ImageView) h.findView(R.id.imgFileIcon);

        tvTitle.setText(file.getName());

        if (file.isDirectory()) {

            final int count = FileUtils.getItemCount(file);
            // A count of zero shows the empty-folder string instead of the count text.
            if (count == 0) {
                tvDetails.setText(R.string.folder_empty);
            } else {
                tvDetails.setText(getContext().getString(R.string.folder, count));
            }

            imgIcon.setImageResource(FileUtils.getDefaultIconRes(file));

        } else {
            try {
                tvDetails.setText(getContext().getString(R.string.size_s, FileUtils.formatFileSize(file)));
            } catch (Exception e) {
                e.printStackTrace();
                tvDetails.setText(FileUtils.formatFileSize(file));
            }

            imgIcon.setImageBitmap(iconResolver.getIcon(file));
        }

        return v;
    }

}
