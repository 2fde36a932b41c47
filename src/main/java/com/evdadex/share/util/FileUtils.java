/*
 * Helpers for browsing, deleting, scanning, describing and opening files on Android storage.
 * Deletion goes through deleteFilesRecursive, which deletes children before their directory. For
 * each file, deleteFileOrDirectory tries the MediaStore row first for media types and then rescans
 * the path so the media index matches the disk. Type detection is split in two: getFileMimeType
 * uses the extension map for opening files, while getMediaType guesses from the name and maps the
 * file to the FileType integer codes that getCategoryIcon turns into drawables. openFile routes by
 * MIME type to the in-app image or video screens, the APK install or launch path, or an external
 * viewer reached through a FileProvider content URI.
 */
package com.evdadex.share.util;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.evdadex.R;
import com.evdadex.share.activity.ImagePriview;
import com.evdadex.share.activity.VideoPlayer;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;

public class FileUtils {
    /**
     * Accepts any file that File.isHidden() reports as not hidden; suited to
     * listFiles(FileFilter).
     */
    public static final FileFilter VISIBLE_FILTER = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return !file.isHidden();
        }
    };

    /**
     * Interprets time as epoch milliseconds in the default time zone and renders day, month and
     * four-digit year joined by dashes.
     */
    public static String formatDate(long time) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(time);
        return DateFormat.format("dd-MM-yyyy", calendar).toString();
    }

    /**
     * Tries a fixed folder name under primary external storage first. If that path does not exist,
     * it tries the SECONDARY_STORAGE environment variable and then EXTERNAL_STORAGE. The result is
     * a path string that may still not exist.
     */
    public static String getWhatsAppPath() {

        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "WhatsApp";
        if (!new File(path).exists()) {

            if (System.getenv("SECONDARY_STORAGE") != null) {

                path = System.getenv("SECONDARY_STORAGE") + File.separator + "WhatsApp";

            }
        }

        // This runs after the secondary fallback too, so when the secondary path is also missing,
        // EXTERNAL_STORAGE replaces it.
        if (path != null && !new File(path).exists()) {

            if (System.getenv("EXTERNAL_STORAGE") != null) {
                path = System.getenv("EXTERNAL_STORAGE") + File.separator + "WhatsApp";
            }

        }
        return path;
    }

    public static int deleteFiles(Context context, Collection<File> files) {
        return deleteFilesRecursive(context, files);
    }

    // Deletes the given files (directories recursively) and returns how many were deleted.
    public static int deleteFilesRecursive(Context context, Collection<File> files) {
        int cnt = 0;
        for (File file : files) {
            // listFiles() returns null for non-directories and on I/O errors; either way,
            // recursion is skipped.
            File[] children = file.isDirectory() ? file.listFiles() : null;
            if (children != null)
                cnt += deleteFilesRecursive(context, Arrays.asList(children));
            // Children are deleted first because File.delete() fails on a non-empty directory. For
            // example, a directory with two files that all delete returns 3.
            if (FileUtils.deleteFileOrDirectory(context, file))
                cnt++;
        }
        return cnt;
    }

    public static boolean deleteFile(Context context, File file) {
        return deleteFileOrDirectory(context, file);
    }

    /**
     * Directories are removed with File.delete(). Image, video and audio files are removed through
     * their MediaStore row, or with File.delete() when no row matched, and all other files with
     * File.delete(). If the type check throws, the code falls back to File.delete().
     */
    public static boolean deleteFileOrDirectory(Context context, File file) {
        boolean ret;
        if (file.isDirectory()) {
            ret = file.delete();
        } else {
            try {
                // The type is guessed from the file name alone, so contents are never read.
                String type = URLConnection.guessContentTypeFromName(file.getAbsolutePath());
                if (type != null && (type.indexOf("image") == 0 || type.indexOf("video") == 0 || type.indexOf("audio") == 0)) {
                    ContentResolver resolver = context.getContentResolver();
                    // For media files, ret reports whether the index row was removed, or else
                    // whether the file itself was deleted.
                    ret = deleteMediaEntry(resolver, file);
                    if (!ret)
                        ret = file.delete();

                } else {
                    ret = file.delete();
                }

            } catch (Exception ignored) {
                ret = file.delete();
            }
        }
        // Runs whether or not deletion succeeded, so the media index is asked to refresh this path
        // either way.
        FileUtils.scanMediaFile(context, file, null);
        return ret;
    }

    public static boolean deleteMediaEntry(ContentResolver resolver, File file) {
        String fileName;
        try {
            // The canonical path resolves links and "..", so it is tried first against the stored
            // DATA column; if resolving fails, the absolute path is used.
            fileName = file.getCanonicalPath();
        } catch (IOException e) {
            fileName = file.getAbsolutePath();
        }
        // The "external" Files URI covers images, video and audio together, so a single delete
        // works for any media type.
        Uri uri = MediaStore.Files.getContentUri("external");
        int num = resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{fileName});
        if (num == 0) {
            // Retry with the absolute path when it differs from the canonical one
            String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(fileName)) {
                num = resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
                // The first attempt counts any number of deleted rows as success, but this retry
                // needs exactly one row.
                return num == 1;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public static void previewFile(Context context, String filepath) {
        File file = new File(filepath);
        openFile(context, file);
    }

    /**
     * Asks for a rescan in two ways: the legacy scan broadcast and MediaScannerConnection. The
     * callback, when non-null, runs after the connection reports completion. Every call in this
     * class passes null.
     */
    public static void scanMediaFile(Context context, File file, ScanCallback callback) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        MediaScannerConnection.scanFile(context,
                new String[]{file.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        if (callback != null)
                            callback.onScanCompleted2();
                    }
                });
    }

    /**
     * Scans children before their directory. A null collection does nothing.
     */
    public static void scanFiles(Context context, Collection<File> files) {
        if (files != null) {
            for (File file : files) {
                File[] children = file.isDirectory() ? file.listFiles() : null;
                if (children != null)
                    scanFiles(context, Arrays.asList(children));
                FileUtils.scanMediaFile(context, file, null);
            }
        }
    }

    /**
     * Each step divides by 1024 and keeps two decimals. For example, 1536 gives "1.50 Kb" and
     * 5242880 gives "5.00 MB".
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return String.format(Locale.ENGLISH, "%d Bytes", size);
        } else if (size < 1024 * 1024) {
            return String.format(Locale.ENGLISH, "%.2f Kb", ((float) size) / 1024);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.ENGLISH, "%.2f MB", ((float) size) / (1024 * 1024));
        } else {
            return String.format(Locale.ENGLISH, "%.2f GB", ((float) size) / (1024 * 1024 * 1024));
        }
    }

    /**
     * Takes everything after the last dot: "a.tar.gz" gives "gz", and a string with no dot gives
     * "".
     */
    public static String getExtension(String uri) {
        int dot = uri.lastIndexOf(".");
        if (dot >= 0) {
            return uri.substring(dot + 1);
        } else {
            return "";
        }
    }

    public static String getFileMimeType(File file) {
        String extension = getFileExtension(file);
        System.out.println("FileUtils.getFileMimeType " + extension);
        MimeTypeMap map = MimeTypeMap.getSingleton();
        String type = map.getMimeTypeFromExtension(extension);
        if (type == null) {
            if (extension.equals("mkv")) {
                return "video/mp4";
            } else {
                return "*/*";
            }
        } else {
            return type;
        }

    }

    public static String formatFileSize(File file) {
        return formatSize(file.length());
    }

    public static String getFileExtension(File file) {
        return getExtension(file.getName());
    }

    /**
     * Puts directories before files and otherwise orders by name, ignoring case.
     */
    public static class FileNameComparator implements Comparator<File> {
        @Override
        public int compare(File object1, File object2) {
            if (object1.isDirectory() || object2.isDirectory()) {
                if (object1.isDirectory() == object2.isDirectory()) {
                    return object1.getName().compareToIgnoreCase(
                            object2.getName());
                } else {
                    if (object1.isDirectory())
                        return -1;
                    else
                        return 1;
                }
            } else {
                return object1.getName().compareToIgnoreCase(object2.getName());
            }
        }
    }

    /**
     * Files are ordered by extension, ignoring case, and ties go to name order. Extensions that
     * differ only in case also fall back to the name.
     */
    public static class FileExtensionComparator extends FileNameComparator {
        @Override
        public int compare(File object1, File object2) {
            if (object1.isDirectory() || object2.isDirectory())
                return super.compare(object1, object2);
            else {
                String fileName1 = getFileExtension(object1);
                String fileName2 = getFileExtension(object2);

                if (fileName1.compareToIgnoreCase(fileName2) == 0)
                    return super.compare(object1, object2);

                return fileName1.compareToIgnoreCase(fileName2);
            }
        }
    }

    /**
     * Orders plain files by length, largest first, with the name as a tiebreak. Any comparison
     * involving a directory falls back to the name comparator. For example, 10 bytes against 5
     * bytes returns -1.
     */
    public static class FileSizeComparator extends FileNameComparator {
        /**
         * Fixed at false, so the descending branch is always the one taken.
         */
        public final boolean ascending = false;

        @Override
        public int compare(File object1, File object2) {
            if (object1.isDirectory() || object2.isDirectory())
                return super.compare(object1, object2);
            else {
                if (object1.length() > object2.length())
                    return ascending ? 1 : -1;
                if (object1.length() < object2.length())
                    return ascending ? -1 : 1;
                return super.compare(object1, object2);
            }
        }
    }

    /**
     * First tries to launch the already-installed package. If that throws, it starts an install of
     * the archive at apkPath instead. On API 24 and above it sends ACTION_INSTALL_PACKAGE with a
     * FileProvider content URI and a read grant; below that it sends ACTION_VIEW with a file URI
     * and the package-archive MIME type.
     */
    public static void installApk(Context context, String packageName, String apkPath) {

        try {
            PackageManager manager = context.getPackageManager();
            Intent intent = manager.getLaunchIntentForPackage(packageName);
            if (context != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri apkUri = FileProvider.getUriForFile(context, "com.example.sharefiles.provider", new File(apkPath));
                Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                intent.setData(apkUri);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            } else {
                Intent installIntent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(installIntent);
            }
        }

    }

    /**
     * A null context returns at once. A file that is given but missing shows a toast and stops.
     * Any exception while routing is printed, and nothing is opened.
     */
    public static void openFile(Context context, File file) {
        if (context == null)
            return;
            if (file != null && !file.exists()) {
                Toast.makeText(context, "Can not Preview/open", Toast.LENGTH_SHORT).show();
                return;
            }
        try {
            String fileMimeType = getFileMimeType(file);
            // The in-app image screen receives the path under the extra "fileuri".
            if (fileMimeType.startsWith("image")) {
                Intent intent = new Intent(context, ImagePriview.class);
                intent.putExtra("fileuri", file.getPath());
                context.startActivity(intent);
            } else if (fileMimeType.startsWith("video")) {
                context.startActivity(new Intent(context, VideoPlayer.class)
                        .putExtra("boolean_videogallery", true)
                        .putExtra("timedate", file.lastModified())
                        .putExtra("video", file.getAbsolutePath()));
            } else if (file.getAbsolutePath().contains(".apk")) {
                // An archive under primary external storage goes to installApk. Otherwise openApp
                // is used.
                if (file.getAbsolutePath().contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    // If the archive can't be parsed, getPackageInfo returns null, getPackageName
                    // then throws, and the catch below only prints the trace.
                    installApk(context, getPackageName(getPackageInfo(file.getAbsolutePath(), context)), file.getAbsolutePath());
                } else {
                    openApp(context, getPackageName(getPackageInfo(file.getAbsolutePath(), context)));
                }
            } else {
                openFileWithViewer(context, file.getAbsolutePath(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the launch intent for packageName. If that throws, it opens the store details page
     * for that package with a market URI.
     */
    public static void openApp(Context context, String packageName) {
        try {
            PackageManager manager = context.getPackageManager();
            Intent i = manager.getLaunchIntentForPackage(packageName);
            if (context != null) {
                context.startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));

        }
    }

    /**
     * Deletes a collection of files on a background thread while showing a progress dialog, then
     * passes the count to the callback. context, files, progressDialog and callback must all be
     * set before execute(), because each one is read without a null check.
     */
    private static class DeleteAsyncTask extends AsyncTask<Void, Void, Integer> {
        public Context context;
        public Collection<File> files;
        public ProgressDialog progressDialog;
        public deleteCallback callback;

        @Override
        public void onPostExecute(Integer res) {
            super.onPostExecute(res);
            progressDialog.dismiss();
            callback.onDeleted(res);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Deleting...");
            progressDialog.show();
        }

        @Override
        public Integer doInBackground(Void... params) {
            int cnt = 0;
            for (File file : files) {
                File[] children = file.isDirectory() ? file.listFiles() : null;
                if (children != null)
                    cnt += FileUtils.deleteFiles(context, Arrays.asList(children));
                if (deleteFile(context, file))
                    cnt++;
            }
            return cnt;
        }
    }

    /**
     * Receives the number of files and directories actually removed.
     */
    public interface deleteCallback {
        void onDeleted(int deletedCount);
    }

    public static class FileAlreadyExistsException extends IOException {
        public static final long serialVersionUID = 1;
    }

    public static class DirectoryNotEmptyException extends IOException {
        public static final long serialVersionUID = 1;
    }

    /**
     * Private, so only code in this class can supply a non-null callback to scanMediaFile.
     */
    private interface ScanCallback {
        void onScanCompleted2();
    }

    /**
     * Scans the children of the first File argument recursively; the directory itself is not
     * scanned. context must be set before execute().
     */
    private static class ScanAsync extends AsyncTask<File, Void, Void> {
        public Context context;

        @Override
        public Void doInBackground(File... params) {
            File file = params[0];
            if (file != null && file.isDirectory()&&file.listFiles()!=null ) {
                FileUtils.scanFiles(context, Arrays.asList(file.listFiles()));
            }
            return null;
        }
    }

    /**
     * Maps a FileType code to a drawable. Codes with no case, such as XML, CSV and CONTACTS, get
     * the app icon from the default branch.
     */
    public static int getCategoryIcon(int position) {
        int iconResId;
        switch (position) {
            case FileType.IMAGE:
                iconResId = R.drawable.fmanager_ic_cat_image;
                break;
            case FileType.TXT:
                iconResId = R.drawable.fmanager_ic_cat_txt;
                break;
            case FileType.VIDEO:
                iconResId = R.drawable.fmanager_ic_cat_video;
                break;
            case FileType.MUSIC:
                iconResId = R.drawable.fmanager_ic_cat_music_new;
                break;
            case FileType.COMPRESS:
                iconResId = R.drawable.fmanager_ic_cat_compress;
                break;
            case FileType.APK:
                iconResId = R.drawable.fmanager_ic_cat_app;
                break;
            case FileType.FILE:
                iconResId = R.drawable.fmanager_ep_ic_file;
                break;
            case FileType.FILE_FOLDER:
                iconResId = R.drawable.fmanager_ic_cat_folder;
                break;

            case FileType.PPT:
                iconResId = R.drawable.fmanager_ic_cat_ppt;
                break;
            case FileType.PDF:
                iconResId = R.drawable.fmanager_ic_cat_pdf;
                break;

            case FileType.DOC:
                iconResId = R.drawable.fmanager_ic_cat_doc;
                break;
            case FileType.EXL:
                iconResId = R.drawable.fmanager_ic_cat_xls;
                break;
            case FileType.RAR:
                iconResId = R.drawable.fmanager_ic_cat_rar;
                break;
            default:
                iconResId = R.drawable.fmanager_ic_cat_app;
                break;
        }
        return iconResId;
    }

    /**
     * Directories give FILE_FOLDER. For other files, a MIME guess starting with image, video or
     * audio wins. Otherwise the exact, case-sensitive extension is matched, so "PDF" falls through
     * to FILE.
     */
    public static int getMediaType(File f) {
        int type = FileType.FILE;
        int dot;
        String extension;
        if (f.isDirectory()) {
            type = FileType.FILE_FOLDER;
        } else {
            // The extension is cut from the whole absolute path after its last dot. With no dot,
            // lastIndexOf gives -1 and substring(0) keeps the entire path, which then matches no
            // extension.
            extension = f.getAbsolutePath();
            dot = extension.lastIndexOf(".");
            extension = extension.substring(dot + 1);
            String ret = null;
            try {
                ret = URLConnection.guessContentTypeFromName(f.getAbsolutePath());
            } catch (Exception e) {
                Log.d("FileUtils", "Hello FileUtils.getMediaType " + f.getAbsolutePath());
                e.printStackTrace();
            }
            if (ret != null && ret.indexOf("image") == 0) {
                return FileType.IMAGE;
            } else if (ret != null && ret.indexOf("video") == 0) {
                return FileType.VIDEO;
            } else if (ret != null && ret.indexOf("audio") == 0) {
                return FileType.MUSIC;
            } else if (extension.equals("pdf")) {
                return FileType.PDF;
            } else if (extension.equals("apk")) {
                return FileType.APK;
            } else if (extension.equals("xls")) {
                return FileType.EXL;
            } else if (extension.equals("doc") || extension.equals("docx")) {
                return FileType.DOC;
            } else if (extension.equals("ppt") || extension.equals("pptx")) {
                return FileType.PPT;

            } else if (extension.equals("txt")) {
                return FileType.TXT;
            } else if (extension.equals("xml")) {
                return FileType.XML;
            } else if (extension.equals("csv")) {
                return FileType.CSV;
            } else if (extension.equals("zip")) {
                return FileType.COMPRESS;
            } else if (extension.equals("rar")) {
                return FileType.RAR;
            } else if (extension.equals("mkv")) {
                return FileType.VIDEO;
            } else if (extension.equals("vcf")) {
                return FileType.CONTACTS;
            } else {
                return FileType.FILE;
            }
        }
        return type;
    }

    /**
     * Integer codes shared by getMediaType and getCategoryIcon. The values are distinct, which the
     * switch in getCategoryIcon requires.
     */
    public static class FileType {
        public static final int CONTACTS = 16;
        public static final int CSV = 7;
        public static final int IMAGE = 1;
        public static final int VIDEO = 2;
        public static final int MUSIC = 3;
        public static final int FILE = 14;
        public static final int COMPRESS = 9;
        public static final int APK = 4;
        public static final int FILE_FOLDER = 15;
        public static final int DOC = 11;
        public static final int EXL = 13;

        public static final int PDF = 5;
        public static final int PPT = 12;
        public static final int RAR = 10;
        public static final int TXT = 6;
        public static final int XML = 8;

    }

    /**
     * When mimetype is null, it is derived from the extension. A missing handler app leads to a
     * toast instead of a crash.
     */
    public static void openFileWithViewer(Context context, String filename, String mimetype) {
        File file = new File(filename);
        Log.d("FileUtils", "Test openFilemimetype.." + mimetype);
        if (mimetype == null) {
            mimetype = FileUtils.getFileMimeType(file);
        }
        try {
            Intent myIntent = new Intent(Intent.ACTION_VIEW);
            myIntent.setDataAndType(FileProvider.getUriForFile(context, "com.example.sharefiles.provider", file), mimetype);
            myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(myIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Oops! No Applications found to open this", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null PackageInfo makes this throw a NullPointerException.
     */
    public static String getPackageName(PackageInfo value) {
        return value.packageName;
    }

    /**
     * Returns null for a null path or context, for any exception, or when PackageManager cannot
     * parse the archive.
     */
    public static PackageInfo getPackageInfo(String filePath, Context activity) {
        if (filePath == null) {
            return null;
        }

        PackageInfo retObj = null;
        String tag = "get_package_info";
        try {
            Log.d(tag, "getPackageNameByAPK(): " + filePath);

            if (activity == null) {
                Log.e(tag, "Context is null");
                return null;
            }

            PackageManager pm = activity.getPackageManager();
            retObj = pm.getPackageArchiveInfo(filePath, 0);
        } catch (Exception ex) {
            Log.e(tag, "" + ex.toString());
        }

        Log.d(tag, "RetVal: " + "");
        return retObj;
    }

}
