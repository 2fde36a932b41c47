/*
 * Finds installed activities that can view a file and borrows the first icon among them.
 * createViewIntent builds an ACTION_VIEW intent from a file URI and the MIME type from
 * FileUtils.getFileMimeType. queryActivitiesForFile resolves it through PackageManager, and
 * getFileIcon walks the matches in the order returned.
 */
package com.lorvirel.sharefiles.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;
import java.util.List;

public class IntentUtils {
    
    public static List<ResolveInfo> queryActivities(Intent intent, Context context){
        PackageManager pm = context.getPackageManager();
        return pm.queryIntentActivities(intent, 0);
    }

    public static List<ResolveInfo> queryActivitiesForFile(File file, Context context){
        return queryActivities(createViewIntent(file), context);
    }

    public static Intent createViewIntent(File file)  {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), FileUtils.getFileMimeType(file));
        return intent;
    }

    /**
     * Returns null when no activity matches or none yields an icon; createFileIcon then keeps the
     * plain background.
     */
    public static Drawable getFileIcon(File file, Context context) {
        List<ResolveInfo> activities = queryActivitiesForFile(file, context);
        PackageManager pm = context.getPackageManager();
        for(ResolveInfo resolveInfo : activities) {
            Drawable icon = resolveInfo.loadIcon(pm);
            if(icon != null) {
                return icon;
            }
        }
        return null;
    }
}
