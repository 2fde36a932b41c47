/*
 * Backs an expandable list where each group is a title and its children are a mixed list of
 * AppInfo, MediaData, File and Contacts objects. Group rows show the title with a child count and
 * a summed byte size. Child rows show a name, size and thumbnail chosen by the child's type.
 * Tapping a child's cross icon removes it in place through removeChild, refreshes the list and
 * then passes the removed object to sendRemoveListener along with dialogRemoveListener.
 * groupTitles and childrenByGroup must stay in step, with a list in the map for each title.
 */
package com.lorvirel.sharefiles.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lorvirel.sharefiles.R;
import com.lorvirel.sharefiles.asyncs.ImageLoadAsync;
import com.lorvirel.sharefiles.asyncs.VideoLoadAsync;
import com.lorvirel.sharefiles.beans.AppInfo;
import com.lorvirel.sharefiles.beans.Contacts;
import com.lorvirel.sharefiles.beans.MediaData;
import com.lorvirel.sharefiles.callbacks.RemoveSendSelectedFile;
import com.lorvirel.sharefiles.callbacks.RemoveShareSelectedDialogFile;
import com.lorvirel.sharefiles.constants.MediaConstants;
import com.lorvirel.sharefiles.ui.fragments.MediaAsync;
import com.lorvirel.sharefiles.ui.fragments.ShareSelectedDialogFragment;
import com.lorvirel.sharefiles.utils.FileUtils;
import com.lorvirel.sharefiles.utils.Utility;
import com.lorvirel.sharefiles.utils.Utils;

import java.io.File;
import java.util.List;
import java.util.Map;

public class CustomExpandableListAdapter extends BaseExpandableListAdapter {

    public Context context;
    public List<String> groupTitles;
    /**
     * Keyed by the strings in groupTitles; removeChild removes from these lists in place, and if a
     * list rejects removal the exception is caught while the remove listener is still called.
     */
    public Map<String, List<?>> childrenByGroup;
    public RemoveSendSelectedFile sendRemoveListener;
    public RemoveShareSelectedDialogFile dialogRemoveListener;


    public CustomExpandableListAdapter(Context context, ShareSelectedDialogFragment shareSelectedDialogFragment,
                                       List<String> groupTitles, Map<String, List<?>> childrenByGroup,
                                       RemoveSendSelectedFile sendRemoveListener, RemoveShareSelectedDialogFile dialogRemoveListener) {
        this.context = context;
        this.groupTitles = groupTitles;
        this.childrenByGroup = childrenByGroup;
        this.sendRemoveListener = sendRemoveListener;
        this.dialogRemoveListener = dialogRemoveListener;
    }

    @Override
    public int getGroupCount() {
        return groupTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Looks the group's title up in the map; a title with no map entry makes get return null
        // and this call throw.
        return childrenByGroup.get(groupTitles.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childrenByGroup.get(groupTitles.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they shift when a child is removed, and child ids are unique
        // only within one group.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String listTitle = (String) getGroup(groupPosition);
        Log.e("getGroupView", listTitle);
        getChildrenCount(groupPosition);
            if (convertView == null) {


                LayoutInflater layoutInflater = (LayoutInflater) this.context.
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so layout params on the group layout's root are not
                // applied.
                convertView = layoutInflater.inflate(R.layout.expandable_list_group, null);
            }
            TextView listTitleTextView = convertView.findViewById(R.id.listTitle);
            TextView listTitleTextViewSize = convertView.findViewById(R.id.list_count_size);

            ImageView mg_down_up = convertView.findViewById(R.id.mg_down_up);
            // Check if the group is expanded and has children then mg_down_up is true
            if (isExpanded && getChildrenCount(groupPosition) > 0) {
                mg_down_up.setSelected(true);
            } else {
                mg_down_up.setSelected(false);
            }

        listTitleTextView.setTypeface(null, Typeface.BOLD);
        listTitleTextView.setText(listTitle);

        // Sums byte sizes by child type: AppInfo uses getSizeBytes, MediaData uses getMediaSize,
        // and File uses its length on disk, while Contacts and any other type add nothing. For
        // example, a File of 1,000 bytes plus a MediaData of 2,500 bytes gives 3,500.
        long totalSize = 0;
        for (int i = 0; i < childrenByGroup.get(listTitle).size(); i++) {
            if(childrenByGroup.get(listTitle).get(i) instanceof AppInfo ){
                totalSize += ((AppInfo) (childrenByGroup.get(listTitle).get(i))).getSizeBytes();
            } else if(childrenByGroup.get(listTitle).get(i) instanceof MediaData ){
                totalSize += ((MediaData) (childrenByGroup.get(listTitle).get(i))).getMediaSize();
            } else if(childrenByGroup.get(listTitle).get(i) instanceof File ){
                totalSize += ((File) (childrenByGroup.get(listTitle).get(i))).length();
            }


        }
        // The count covers every child, including those that added no size, so a group titled "X"
        // holding 3 Contacts shows "3 X | " followed by formatSize(0).
        listTitleTextViewSize.setText(childrenByGroup.get(listTitle).size()+ " "+listTitle + " | " + FileUtils.formatSize(totalSize));


        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // Fetched once so the cross-icon listener below reports the same object this row shows.
        final Object child = getChild(groupPosition, childPosition);


        Log.e("getChildView", "lisstPosition - " + groupPosition + " expandedListPosition - " + childPosition);
            if (convertView == null) {

                LayoutInflater layoutInflater = (LayoutInflater) this.context.
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.expandable_list_item, null);
            }
            TextView expandedListTextView = (TextView) convertView
                    .findViewById(R.id.expandedListItem);
            ImageView iv_thumbnail = (ImageView) convertView
                    .findViewById(R.id.iv_thumbnail);
            TextView listItemSize = convertView.findViewById(R.id.expandedListItemSize);
            ImageView iv_cross = convertView.findViewById(R.id.iv_cross);
            // The listener is set again on every bind, so a recycled row drops the positions
            // captured for its previous child. The child is removed before the callback runs, so
            // the listener sees lists that no longer hold it.
            iv_cross.setOnClickListener(view -> {
                removeChild(groupPosition, childPosition);
                sendRemoveListener.onSendFileRemoved(child, dialogRemoveListener);
            });




                Log.d("CustandableListAdapter", "Test getChildView type   Parent.." + child);
                if (child instanceof AppInfo) {
                    AppInfo yourObject = (AppInfo) child;
                    if (yourObject != null) {


                        Log.d("CustandableListAdapter", "Test getChildView type111.." + yourObject);

                        // A path containing "/Apps/" or a colon with text after it shows a name
                        // derived from the path. For example, "a:b" splits into two parts, while
                        // "a:" splits into one because trailing empty strings are dropped, so it
                        // falls through to getAppName.
                        if(yourObject.getPath().contains("/Apps/") || yourObject.getPath().split(":").length >= 2){
                            expandedListTextView.setText(Utils.getDisplayName(new File(yourObject.getPath())));
                        }else {
                            expandedListTextView.setText(yourObject.getAppName());
                        }
                        // A stored bitmap is used first. Otherwise the icon is looked up from the
                        // package name and path, and any exception, such as a package that is not
                        // installed, leaves the thumbnail empty.
                        Bitmap drawable = yourObject.getAppBitmap();
                        if (drawable != null) {
                            iv_thumbnail.setImageBitmap(drawable);
                        } else {
                            try {
                                PackageInfo pi = this.context.getPackageManager().getPackageInfo(yourObject.getPackageName(), PackageManager.GET_PERMISSIONS);
                                pi.applicationInfo.sourceDir = yourObject.getPath();
                                pi.applicationInfo.publicSourceDir = yourObject.getPath();
                                Drawable drawableIncon = Utility.getAppIconForPackage(this.context,yourObject.getPackageName(),yourObject.getPath());
                                iv_thumbnail.setImageDrawable(drawableIncon);
                            } catch (Exception e) {
                                iv_thumbnail.setImageBitmap(null);
                            }
                        }
                        // The row size is read from the file at the stored path, whereas the group
                        // total uses getSizeBytes.
                        listItemSize.setText(Utils.getFormattedSize(new File(yourObject.getPath())));

                    }
                } else if (child instanceof File) {
                    File yourObjectFile = (File) child;
                    Log.d("CustandableListAdapter", "Test getChildView type333.." + yourObjectFile);
                    expandedListTextView.setText(Utils.getDisplayName(yourObjectFile));
                    listItemSize.setText(Utils.getFormattedSize(yourObjectFile));
                    // File children always get the folder icon, whatever kind of file they are.
                    iv_thumbnail.setImageResource(R.drawable.ic_folder_icon);
                }else if (child instanceof MediaData) {
                    MediaData yourObject = (MediaData) child;
                    // The display name takes priority; the media title is used only when the
                    // display name is null.
                    if (yourObject.getDisplayName()!=null){
                        expandedListTextView.setText(yourObject.getDisplayName());
                    }else if (yourObject.getMediaTitle()!=null){
                        expandedListTextView.setText(yourObject.getMediaTitle());
                    }
                    listItemSize.setText(FileUtils.formatSize(yourObject.getMediaSize()));

                    MediaData mediaData = (MediaData) child;
                    Log.d("CustandableListAdapter", "Test getChildView type222.."+mediaData.getMediaType());
                    // The thumbnail source depends on the media type. Images load from the media
                    // path and audio from its cover path. Video goes through VideoLoadAsync, which
                    // needs the context to be an Activity because of the cast. Each task runs on
                    // MediaAsync's thread pool.
                    if (mediaData.getMediaType()== MediaConstants.Companion.getTypeImage()){
                        new ImageLoadAsync(context,iv_thumbnail,100, FileUtils.getIconForCategory( mediaData.getMediaType())).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR,mediaData.getMediaPath());
                    }else if (mediaData.getMediaType()== MediaConstants.Companion.getTypeAudio()){
                        new ImageLoadAsync(context,iv_thumbnail,100, FileUtils.getIconForCategory( mediaData.getMediaType())).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR,mediaData.getMediaCoverPath());
                    }else if (mediaData.getMediaType()== MediaConstants.Companion.getTypeVideo()){
                        new VideoLoadAsync((Activity) context, iv_thumbnail, false, 100,childPosition).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, mediaData.getMediaPath());
                    }else{
                        // Other types start ImageLoadAsync with a one-element array holding null.
                        // They then set an icon from getAppIcon synchronously when one is found
                        // for the media path.
                        new ImageLoadAsync(context,iv_thumbnail,100, FileUtils.getIconForCategory( mediaData.getMediaType())).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, new String[1]);
                        Drawable d = ImageLoadAsync.getAppIcon(context,mediaData.getMediaPath());
                           if (d!=null){
                               iv_thumbnail.setImageDrawable(d);
                           }

                    }


                } else if (child instanceof Contacts) {
                    // Contacts show a fixed contact icon, and the phone number takes the place of
                    // the size.
                    iv_thumbnail.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_contact));
                    Contacts yourObject = (Contacts) child;
                    expandedListTextView.setText(yourObject.getContactName());
                    listItemSize.setText(yourObject.getPhoneNumber());
                }


        return convertView;
    }

    public final void removeChild(int groupPosition, int childPosition) {
        try {
            // Only the group index is checked. A bad child index, or a list that rejects removal,
            // throws inside the try and the exception is printed. The data and views are then left
            // unchanged, with no notifyDataSetChanged call.
            if (groupPosition < childrenByGroup.size() && groupPosition < groupTitles.size()) {
                List<?> childList = childrenByGroup.get(groupTitles.get(groupPosition));
                childList.remove(childPosition);
                // Rebinds the rows, so the positions captured by visible cross-icon listeners
                // match the shortened list.
                notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }
}
