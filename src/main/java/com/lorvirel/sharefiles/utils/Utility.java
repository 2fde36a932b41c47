/*
 * Gathers static helpers for a file-sharing UI: formatting dates, durations and sizes, deriving
 * file extensions and MIME types, reading package and APK info and icons, opening files or
 * installing APKs through FileProvider URIs, deleting MediaStore rows and decoding downscaled
 * bitmaps. The methods keep no state. Some chain together: openFile falls back to getFileMimeType,
 * which uses getFileExtension and getExtensionFromName. getAppIconForPackage falls back to
 * getPackageInfoFromApk, and both size totals call Utils.getFileSize, which can read an APK's size
 * from a path embedded in the entry's name.
 */
package com.lorvirel.sharefiles.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lorvirel.sharefiles.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Utility {

    /**
     * Builds a new formatter on each call, using the default locale and time zone; 0 ms in a UTC
     * zone gives "01/01/1970 00:00:00".
     */
    public static String formatDateTime(long milliSecond) {
        String dateFormat = "dd/MM/yyyy HH:mm:ss";
        // Create a DateFormatter object for displaying date in specified
        // format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in
        // milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSecond);
        return formatter.format(calendar.getTime());
    }

    /**
     * PNG is lossless, so the quality of 100 does not change the bytes; a null bitmap gives a
     * one-element array rather than null.
     */
    public static byte[] bitmapToByteArray(Bitmap bmp) {
        if (bmp != null) {
            byte[] byteArray = null;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byteArray = stream.toByteArray();
            return byteArray;
        } else {
            return new byte[1];
        }
    }

    /**
     * split drops trailing empty strings, so "a/b/" gives "b", and a path without "/" comes back
     * whole.
     */
    public static String getLastPathSegment(String uPath){
        String[] str = uPath.split("/");
        return str[str.length-1];
    }

    /**
     * Any exception from the lookup, not only a missing package, is reported as not installed.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }
    public static String getFileExtension(File file){
        return getExtensionFromName(file.getName());
    }

    /**
     * A package the manager cannot find gets the bundled APK icon instead.
     */
    public static Drawable getAppIcon(PackageInfo packageInfo, Context context){
        try {
            return context.getPackageManager().getApplicationIcon(packageInfo.packageName);
        }catch (PackageManager.NameNotFoundException ex){
            ex.printStackTrace();
            return context.getDrawable(R.drawable.ic_apk_icon);
        }
    }
    public static String getFileMimeType(File file) {
        String extension = getFileExtension(file);
        System.out.println("FileUtils.getFileMimeType " + extension);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType==null&& extension.equals("mkv")){
            mimeType = "video/mp4";
        }else if (mimeType==null ){
            mimeType = "*/*";
        }
        return mimeType;
    }

    public static String getPackageName(PackageInfo appInfo) {
        return appInfo.packageName;
    }

    /**
     * A nonzero FLAG_SYSTEM bit in the application flags marks a system app.
     */
    public static boolean isSystemApp(PackageInfo packageInfo) {
        int ret = packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM;
        if(ret != 0) {
            return true;
        }

        return false;
    }
    /**
     * Parses the archive with no extra flags; a null path, a null context or any exception all
     * give null, which callers must check.
     */
    public static PackageInfo getPackageInfoFromApk(final String p_strApkFileName, Context context)
    {
        final String TAG = "get_package_info";
        if (p_strApkFileName == null) {
            return null;
        }
        PackageInfo retVal = null;
        try {
            Log.d(TAG, "getPackageNameByAPK(): " + p_strApkFileName);
            if (context == null) {
                Log.e(TAG, "Context is null");
                return null;
            }
            retVal = context.getPackageManager().getPackageArchiveInfo(p_strApkFileName, 0);
        } catch (final Exception e) {
            Log.e(TAG, "" + e.toString());

        }
        Log.d(TAG, "RetVal: " + "");
        return retVal;
    }
    /**
     * The path is only checked for null; the result is the context's own package manager, not one
     * tied to the archive.
     */
    public static PackageManager getPackageManagerFromApk(final String p_strApkFileName, Context context)
    {
        final String TAG = "get_package_info";
        if (p_strApkFileName == null) {
            return null;
        }
        PackageManager retVal = null;
        try {
            Log.d(TAG, "getPackageNameByAPK(): " + p_strApkFileName);
            if (context == null) {
                Log.e(TAG, "Context is null");
                return null;
            }
            retVal = context.getPackageManager();
        } catch (final Exception e) {
            Log.e(TAG, "" + e.toString());

        }
        Log.d(TAG, "RetVal: " + "");
        return retVal;
    }
    public static void openFile(Context context, String filePath, String mimetype) {
        File myFile = new File(filePath);

        Log.d("FileUtils", "Test openFilemimetype.." + mimetype);

        // A null type is resolved from the file's extension, so the intent always carries a type.
        if (mimetype == null) {
            mimetype = getFileMimeType(myFile);
        }
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            // The authority must match a FileProvider declared as "<package>.provider".
            // Any failure shows the same toast as having no viewer.
            Uri photoURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", myFile);
            intent.setDataAndType(photoURI, mimetype);
            // The grant lets the receiving app read the content URI for this one intent.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);

        } catch (Exception e) {
            Toast.makeText(context,
                    "Oops! No Applications found to open this", Toast.LENGTH_SHORT).show();
        }
    }
    public static Drawable getAppIconForPackage(Context mContext, String packagename, String apkPath){
        try {
            // Pointing both source paths at apkPath makes the icon load from that archive rather
            // than from the installed location.
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(packagename, PackageManager.GET_PERMISSIONS);
            packageInfo.applicationInfo.sourceDir = apkPath;
            packageInfo.applicationInfo.publicSourceDir = apkPath;
            return mContext.getPackageManager().getApplicationIcon(packageInfo.applicationInfo);
        }catch (Exception ex){
            ex.printStackTrace();
            try {
                // This branch is reached when the package is not installed. A null archive result
                // fails here, and the catch below then returns the bundled icon.
                PackageInfo packageInfo = getPackageInfoFromApk(apkPath, mContext);
                packageInfo.applicationInfo.sourceDir = apkPath;
                packageInfo.applicationInfo.publicSourceDir = apkPath;
                return mContext.getPackageManager().getApplicationIcon(packageInfo.applicationInfo);
            }catch (Exception ex2){
                ex2.printStackTrace();
                return mContext.getDrawable(R.drawable.ic_apk_icon);
            }
        }
    }
    /**
     * Sums Utils.getFileSize over the list, and an empty list gives 0; getFilesTotalSize does the
     * same for an ArrayList.
     */
    public static long getTotalFilesSize(List<File> files) {
        long filesTotalSize = 0;
        for (int i = 0; i < files.size(); i++) {
            filesTotalSize += Utils.getFileSize(files.get(i));
        }
        return filesTotalSize;
    }
    /**
     * Puts "#" between parts but not after the last: {"a","b","c"} gives "a#b#c", and an empty
     * array gives an empty buffer.
     */
    public static StringBuffer joinWithHash(String[] parts){
        int i;
        StringBuffer outputBuff = new StringBuffer("");
        for (i = 0; i < parts.length; i++) {
            if(i!=parts.length -1) {
                outputBuff.append(parts[i]+"#");
            }else{
                outputBuff.append(parts[i]);
            }
        }
        return outputBuff;
    }
    /**
     * Takes the text after the last dot: "x.tar.gz" gives "gz", ".hidden" gives "hidden", and a
     * name without a dot gives "".
     */
    public static String getExtensionFromName(String filename) {
        if (filename.contains(".")) {
            return filename.substring(filename.lastIndexOf('.')+1);
        } else {
            return "";
        }
    }
    /**
     * Hours are a total and are not wrapped at 24, while minutes are taken within the hour:
     * 3,725,000 ms gives 1 hour and 62 - 60 = 2 minutes, printed zero-padded as "01H : 02M" before
     * the seconds field.
     */
    public static String formatHms(long timeNow){

        long hours =  TimeUnit.MILLISECONDS.toHours(timeNow);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(timeNow) - TimeUnit.HOURS.toMinutes(
                TimeUnit.MILLISECONDS.toHours(timeNow)
        );
        long seconds = TimeUnit.MILLISECONDS.toSeconds(timeNow) - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(timeNow)
        );
        long ms = seconds - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(
                                TimeUnit.MILLISECONDS.toHours(timeNow)
                        )
        );
        return String.format("%02d", hours) + "H" + " " +
                ":" + " " + String.format("%02d", minutes) + "M" + " " +
                ":" + " " + String.format("%02d", ms) + "S";
    }

    public static long getFilesTotalSize(ArrayList<File> files) {
        long filesTotalSize = 0;
        for (int i = 0; i < files.size(); i++) {
            filesTotalSize += Utils.getFileSize(files.get(i));
        }
        return filesTotalSize;
    }

    /**
     * Uses binary units with one decimal, and anything under 1 MB is shown in KB: 512 bytes gives
     * "0.5KB" and 1536 gives "1.5KB". 1024 * 1024 * 1024 still fits in an int.
     */
    public static String formatFileSize(long lSize) {
        if (lSize >= 1024 * 1024 * 1024) {
            return formatDecimal(lSize / (1024.0 * 1024 * 1024), 1) + "GB";
        } else if (lSize >= 1024 * 1024) {
            return formatDecimal(lSize / (1024.0 * 1024), 1) + "MB";
        } else {
            return formatDecimal(lSize / (1024.0), 1) + "KB";
        }
    }

    /**
     * new BigDecimal(double) keeps the exact binary value, so half-down only acts on exact ties:
     * 1.25 is exact and gives "1.2", while 1.35 is stored slightly above and gives "1.4".
     */
    public static String formatDecimal(double val, int decimals) {
        BigDecimal bd = new BigDecimal(val);
        bd = bd.setScale(decimals, BigDecimal.ROUND_HALF_DOWN);
        return bd.toString();
    }

    /**
     * Reads the file twice, once for its dimensions only and then to decode with a power-of-two
     * sample size; an IOException or an out-of-memory error gives null.
     */
    public static Bitmap decodeSampledBitmap(File f, int width) {
        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream stream1 = new FileInputStream(f);
            BitmapFactory.decodeStream(stream1, null, o);
            stream1.close();

            // Find the correct scale value. It should be the power of 2.
            final int REQUIRED_SIZE = width;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            // Halves until the next halving would put either side below width, then steps back
            // once: 4000x3000 with width 500 reaches scale 4 (1000x750) and decodes at scale 2,
            // about 2000x1500.
            while (width_tmp / 2 >= REQUIRED_SIZE
                    && height_tmp / 2 >= REQUIRED_SIZE) {
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // Step back one power of 2 from the found scale.
            if (scale >= 2) {
                scale /= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            FileInputStream stream2 = new FileInputStream(f);
            try {
                return BitmapFactory.decodeStream(stream2, null, o2);
            } finally {
                stream2.close();
            }
        } catch (IOException e) {
            // leave it to null on error
            e.printStackTrace();
            return null;
        }catch (OutOfMemoryError o){
            // leave it to null on error
            return null;
        }

    }

    /**
     * Deletes MediaStore rows whose DATA column equals the canonical path, and if none match and
     * the absolute path differs, it tries that too. The result is true when the first delete
     * removed any rows or the second removed exactly one.
     */
    public static boolean deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        int counts = 0;
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri,
                MediaStore.MediaColumns.DATA + "=?", new String[]{canonicalPath});
        counts = counts + result;
        System.out.println("<<<checking GalleryActivity.deleteFileFromMediaStore() " + result);
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            // Canonical and absolute paths differ when the path has symlinks or . and .. parts;
            // when they are equal, a second delete would match nothing new.
            if (!absolutePath.equals(canonicalPath)) {
                int result2 = contentResolver.delete(uri,
                        MediaStore.MediaColumns.DATA + "=?", new String[]{absolutePath});
                counts = counts + result2;
                System.out.println("<<<checking GalleryActivity.deleteFileFromMediaStore() " + result2);
                if (counts == 1) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
    /**
     * Tries the package's launch intent first, and any exception there leads to the install path;
     * an exception while installing is not caught and reaches the caller.
     */
    public static void launchOrInstallApp(Context context, String packagename, String  apkPath){
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packagename);
            if (context!=null) {
                context.startActivity(launchIntent);
            }
        }catch (Exception ex){
            ex.printStackTrace();
            Intent install;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // This authority is fixed, while openFile builds its authority from the package
                // name; both must name a FileProvider the app declares.
                Uri fileUri =FileProvider.getUriForFile(context, "com.lorvirel.sharefiles.provider",new File(apkPath));
                install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                install.setData(fileUri);
                // setFlags replaces all flags, so this branch carries only the read grant and no
                // new-task flag.
                install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }else{
                // Before Android N, a file Uri of the path is passed directly.
                install = new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(Uri.fromFile(new File(apkPath)),
                                "application/vnd.android.package-archive");
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(install);
        }
    }
}
