/*
 * Classifies, formats, sorts, opens and draws icons or thumbnails for files on device storage.
 * getFileMimeType and getMediaType turn file names into MIME types and categories, which openFile,
 * getThumbnail and getIconForCategory consume. Thumbnail calls run from getThumbnail into
 * createFolderThumbnail, then collectThumbnails, then back into getThumbnail for plain files only,
 * so recursion stops after one folder level. createFileIcon stacks a background, a viewer app's
 * icon from IntentUtils and an optional shortcut overlay. All three comparators put folders before
 * files.
 */
package com.lorvirel.sharefiles.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lorvirel.sharefiles.R;
import com.lorvirel.sharefiles.constants.MediaConstants;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FileUtils {

    public static String folders = "ShareFiles";

    public static final FileFilter visibleFilter = new FileFilter() {
        public boolean accept(File pathname) {
            return !pathname.isHidden();
        }
    };

    /**
     * Tries the folder on primary external storage, then under the SECONDARY_STORAGE variable,
     * then under EXTERNAL_STORAGE; a later candidate replaces an earlier one only while the
     * current one does not exist. The result is returned even if no candidate exists, so callers
     * must check it themselves.
     */
    public static String getWhatsAppDirectory() {
        String whastAppPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "WhatsApp";
        // fall back to the secondary storage, then to the external storage
        if (!new File(whastAppPath).exists()) {
            if (System.getenv("SECONDARY_STORAGE") != null) {
                whastAppPath = System.getenv("SECONDARY_STORAGE") + File.separator + "WhatsApp";
            }
        }

        if (whastAppPath != null && !new File(whastAppPath).exists()) {

            if (System.getenv("EXTERNAL_STORAGE") != null) {

                whastAppPath = System.getenv("EXTERNAL_STORAGE") + File.separator + "WhatsApp";
            }
        }

        return whastAppPath;
    }

    /**
     * Uses the Calendar's default time zone with an English locale, so the date is always
     * day-month-year in ASCII digits, e.g. "05-03-2021".
     */
    public static String formatDate(long time) {
        final Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(time);
        return android.text.format.DateFormat.format("dd-MM-yyyy", calendar).toString();
    }

    /**
     * Any exception while looking up or starting the app is caught and replaced by a view intent
     * for the package's store details page.
     */
    public static void launchApp(Context ctx, String packageName) {
        try {
            Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
            if (ctx != null) {
                ctx.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        }
    }

    /**
     * Several categories share the generic document icon, and any value not listed also falls back
     * to it, so unknown categories never fail.
     */
    public static int getIconForCategory(int category) {
        if (category == MediaConstants.Companion.getTypeImage()) {
            return R.drawable.fmanager_ic_cat_image;
        } else if (category == MediaConstants.Companion.getTypeVideo()) {
            return R.drawable.fmanager_ic_cat_video;
        } else if (category == MediaConstants.Companion.getTypeAudio()) {
            return R.drawable.default_music;
        } else if (category == MediaConstants.Companion.getTypeApps()) {
            return R.drawable.ic_apk_icon;
        } else if (category == MediaConstants.Companion.getTypeArchive()) {
            return R.drawable.ic_pdf_icon;
        } else if (category == MediaConstants.Companion.getTypeDocument()) {
            return R.drawable.ic_doc_icon;
        } else if (category == MediaConstants.Companion.getTypeSpreadsheet()) {
            return R.drawable.ic_doc;
        } else if (category == MediaConstants.Companion.getTypeText()) {
            return R.drawable.ic_txt_doc;
        } else if (category == MediaConstants.Companion.getTypeZip()) {
            return R.drawable.ic_zip_icon;
        } else if (category == MediaConstants.Companion.getTypeRar()) {
            return R.drawable.ic_doc;
        } else if (category == MediaConstants.Companion.getTypePresentation()) {
            return R.drawable.ic_ppt_icon;
        } else if (category == MediaConstants.Companion.getTypeOther()) {
            return R.drawable.ic_doc;
        } else if (category == MediaConstants.Companion.getTypeFolder()) {
            return R.drawable.ic_folder_icon;
        } else if (category == MediaConstants.Companion.getTypeContact()) {
            return R.drawable.ic_contact;
        } else {
            return R.drawable.ic_doc;
        }


    }

    /**
     * Each unit divides by a power of 1024 and shows two decimals: 1536 gives "1.50 Kb" and
     * 5,242,880 gives "5.00 MB". Values below 1024, including negatives, print as whole bytes.
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return String.format(Locale.ENGLISH, "%d Bytes", size);
        } else if (size < 1024 * 1024) {
            return String.format(Locale.ENGLISH, "%.2f Kb", size / 1024f);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.ENGLISH, "%.2f MB", size / (1024f * 1024));
        } else {
            return String.format(Locale.ENGLISH, "%.2f GB", size / (1024f * 1024 * 1024));
        }

    }

    public static String formatFileSize(File file) {

        return formatSize(file.length());
    }

    /**
     * Takes the text after the last dot, so "a.tar.gz" gives "gz" and "notes." gives an empty
     * string; a name with no dot also gives an empty string.
     */
    public static String getExtension(String filename) {
        String extension = "";
        if (filename.contains(".")) {
            extension = filename.substring(filename.lastIndexOf('.') + 1);
        }
        return extension;
    }

    public static String getFileExtension(File f) {
        return getExtension(f.getName());
    }

    @SuppressLint("NewApi")
    public static int getDefaultIconRes(File file) {
        return !file.isDirectory() ? R.drawable.fmanager_icon_file : R.drawable.ic_folder_icon;
    }

    /**
     * When the platform map has no entry, mkv is reported as video/mp4 and everything else as the
     * wildcard type, so this never returns null and callers can call startsWith on the result.
     */
    public static String getFileMimeType(File file) {
        String extension = getFileExtension(file);
        System.out.println("FileUtils.getFileMimeType " + extension);
        String cMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (cMimeType == null) {
            if (extension.equals("mkv")) {
                cMimeType = "video/mp4";
            } else {
                cMimeType = "*/*";
            }
        }
        return cMimeType;
    }

    /**
     * Folders get a copy of the folder art; other files get the file background (home variant when
     * shortcut is true) with the viewer app's icon drawn inside it. The shortcut overlay is drawn
     * last so it sits above both.
     */
    public static Bitmap createFileIcon(File file, Context ctx, boolean shortcut) {
        Bitmap result;
        Canvas canvas;
        if (file.isDirectory()) {
            Bitmap folderIcon = BitmapFactory.decodeResource(ctx.getResources(),
                    R.drawable.fmanager_icon_home_folder);
            result = Bitmap.createBitmap(folderIcon.getWidth(), folderIcon.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(result);
            canvas.drawBitmap(folderIcon, 0, 0, null);
        } else {
            Bitmap bg = BitmapFactory.decodeResource(ctx.getResources(),
                    shortcut ? R.drawable.fmanager_icon_home_file : R.drawable.fmanager_icon_file);
            result = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(result);
            canvas.drawBitmap(bg, 0, 0, null);
            Drawable icon = IntentUtils.getFileIcon(file, ctx);
            if (icon != null) {
                Rect rect = canvas.getClipBounds();
                // Insets are 20% of the width, shifted down: a 100 x 100 canvas gives tmp 20 and
                // bounds (20,30,80,90), leaving room at the top of the file art.
                int tmp = (int) (rect.width() * 0.2);
                rect.left += tmp;
                rect.right -= tmp;
                rect.top += tmp * 1.5;
                rect.bottom -= tmp * 0.5;
                icon.setBounds(rect);
                icon.draw(canvas);
            }
        }

        if (shortcut) {
            Bitmap shortcutBmp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.fmanager_icon_home_shortcut);
            canvas.drawBitmap(shortcutBmp, 0, 0, null);
        }
        return result;
    }


    /**
     * A null mimetype is inferred from the extension. The content URI uses the authority
     * packageName + ".provider", which must match a FileProvider the app declares; a missing
     * provider, an unshareable path or no matching viewer all end in the same toast.
     */
    public static void openFile(Context context, String filename, String mimetype) {
        File fileToOpen = new File(filename);
        Log.d("FileUtils", "Test openFilemimetype.." + mimetype);
        if (mimetype == null) {
            mimetype = getFileMimeType(fileToOpen);
        }
        try {

            Intent myIntent = new Intent(Intent.ACTION_VIEW);
            myIntent.setDataAndType(FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", fileToOpen), mimetype);
            myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(myIntent);
        } catch (Exception e) {
            Toast.makeText(context, "Oops! No Applications found to open this", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The storage root and the filesystem root get fixed labels because their own names are not
     * useful; any other file shows its plain name.
     */
    public static String getDisplayName(File file) {
        if (Environment.getExternalStorageDirectory().equals(file)) {
            return "SD Card";
        }
        if ("/".equals(file.getAbsolutePath())) {
            return "Root";
        }
        return file.getName();
    }

    /**
     * Folders are detected first. Image, video and audio come from the MIME type guessed from the
     * name; other kinds come from exact, case-sensitive extension matches, so "PDF" falls through
     * to other.
     */
    public static int getMediaType(File fileItem) {

        if (fileItem.isDirectory()) {

            return MediaConstants.Companion.getTypeFolder();
        }

        // With no dot, lastIndexOf returns -1 and the whole path becomes the extension, which
        // matches no branch and yields the other type.
        String extension = fileItem.getAbsolutePath().substring(fileItem.getAbsolutePath().lastIndexOf(".") + 1);

        String mimeType = null;
        try {
            mimeType = URLConnection.guessContentTypeFromName(fileItem.getAbsolutePath());
        } catch (Exception e) {

            Log.d("FileUtils", "Hello FileUtils.getMediaType " + fileItem.getAbsolutePath());
            e.printStackTrace();
        }

        if (mimeType != null && mimeType.indexOf("image") == 0) {
            return MediaConstants.Companion.getTypeImage();
        }
        if (mimeType != null && mimeType.indexOf("video") == 0) {
            return MediaConstants.Companion.getTypeVideo();
        }
        if (mimeType != null && mimeType.indexOf("audio") == 0) {
            return MediaConstants.Companion.getTypeAudio();
        }

        if (extension.equals("pdf")) {

            return MediaConstants.Companion.getTypeArchive();

        } else if (extension.equals("apk")) {

            return MediaConstants.Companion.getTypeApps();

        } else if (extension.equals("xls")) {

            return MediaConstants.Companion.getTypeSpreadsheet();

        } else if (extension.equals("doc") || extension.equals("docx")) {

            return MediaConstants.Companion.getTypeDocument();

        } else if (extension.equals("ppt") || extension.equals("pptx")) {

            return MediaConstants.Companion.getTypePresentation();

        } else if (extension.equals("txt")) {

            return MediaConstants.Companion.getTypeText();

        } else if (extension.equals("xml")) {

            return MediaConstants.Companion.getTypeXml();

        } else if (extension.equals("csv")) {
            return MediaConstants.Companion.getTypeCsv();
        } else if (extension.equals("zip")) {

            return MediaConstants.Companion.getTypeZip();

        } else if (extension.equals("rar")) {

            return MediaConstants.Companion.getTypeRar();

        } else if (extension.equals("mkv")) {

            return MediaConstants.Companion.getTypeVideo();

        } else {

            return MediaConstants.Companion.getTypeOther();
        }


    }


    /**
     * Returns 0 for plain files and when listFiles returns null, as it does on an I/O error or
     * when the folder cannot be read.
     */
    public static int getItemCount(File file) {
        if (!file.isDirectory()) {
            return 0;
        }
        final File[] children = file.listFiles();
        return children == null ? 0 : children.length;
    }

    /**
     * Sorts folders before files and sorts by name without regard to case within each group. The
     * subclasses defer to it for folders and for ties.
     */
    public static class FileNameComparator implements Comparator<File> {
        public int compare(File lhs, File rhs) {

            if ((!(lhs.isDirectory()) && (!(rhs.isDirectory())))) {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }

            if (lhs.isDirectory() == rhs.isDirectory()) {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }

            return lhs.isDirectory() ? -1 : 1;
        }
    }

    /**
     * Groups files by extension, ignoring case, and breaks ties by name; "b.JPG" and "a.jpg" share
     * a group, so "a.jpg" comes first.
     */
    public static class FileExtensionComparator extends FileNameComparator {
        public int compare(File lhs, File rhs) {

            if ((!(lhs.isDirectory()) && (!(rhs.isDirectory())))) {
                String lhsExt = FileUtils.getFileExtension(lhs);
                String rhsExt = FileUtils.getFileExtension(rhs);
                if (lhsExt.equalsIgnoreCase(rhsExt)) {
                    return super.compare(lhs, rhs);
                } else {
                    return lhsExt.compareToIgnoreCase(rhsExt);
                }
            }

            return super.compare(lhs, rhs);

        }
    }

    /**
     * The only constructor fixes ascending to false, so larger files sort first and equal sizes
     * fall back to name order.
     */
    public static class FileSizeComparator extends FileNameComparator {
        public final boolean ascending;


        public FileSizeComparator() {
            this.ascending = false;
        }


        public int compare(File lhs, File rhs) {
            if ((!(lhs.isDirectory()) && (!(rhs.isDirectory())))) {
                if (lhs.length() > rhs.length()) {
                    return ascending ? 1 : -1;
                }
                if (lhs.length() < rhs.length()) {
                    return ascending ? -1 : 1;
                }

                return super.compare(lhs, rhs);
            } else {
                return super.compare(lhs, rhs);
            }

        }
    }

    // collects up to 6 thumbnails of the newest visible files in the folder
    public static void collectThumbnails(File parent, List<Bitmap> collector) {
        // Hidden entries are excluded before sorting, and a null listing means the folder cannot
        // be read, so nothing is added.
        File[] files = parent.listFiles(visibleFilter);
        if (files == null) {
            return;
        }
        // Newest first by lastModified, so the first thumbnails collected come from the most
        // recently changed files.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File s1, File s2) {
                if (s1.lastModified() > s2.lastModified()) {
                    return -1;
                }
                if (s1.lastModified() < s2.lastModified()) {
                    return 1;
                }

                return 0;
            }
        });
        for (File child : files) {
            // Subfolders are skipped, which keeps getThumbnail from recursing further. Files with
            // no thumbnail do not count toward the limit.
            if (!child.isDirectory()) {
                Bitmap thumb = getThumbnail(child);
                if (thumb != null) {
                    collector.add(thumb);
                    if (collector.size() == 6) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Chooses a decoder from the MIME prefix: the platform video frame for video, a scaled decode
     * for images and embedded artwork for audio. Any other type, or a failed decode, gives null.
     */
    public static Bitmap getThumbnail(File item) {
        if (item.isDirectory()) {
            return createFolderThumbnail(item);
        }

        String mime = getFileMimeType(item);

        if (mime.startsWith("video/")) {
            return ThumbnailUtils.createVideoThumbnail(item.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);

        } else if (mime.startsWith("image/")) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // A bounds-only pass reads the dimensions without allocating pixels; -1 means the file
            // could not be decoded as an image.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(item.getPath(), o);
            if (o.outWidth == -1 || o.outHeight == -1) {
                return null;
            }
            int originalSize = (o.outHeight > o.outWidth) ? o.outHeight
                    : o.outWidth;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Scales by the longer side over 256: 4000 x 3000 gives 15. Images under 256 pixels
            // give 0, which BitmapFactory treats as 1, so they decode at full size.
            opts.inSampleSize = originalSize / 256;

            return BitmapFactory.decodeFile(item.getPath(), opts);

        } else if (mime.startsWith("audio/")) {

            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                // setDataSource and getEmbeddedPicture can throw RuntimeException on unreadable
                // files; that is treated as no artwork, and finally always frees the retriever.
                mediaMetadataRetriever.setDataSource(item.getAbsolutePath());

                final byte[] embadedPic = mediaMetadataRetriever.getEmbeddedPicture();
                if (embadedPic == null) {

                    return null;
                }
                return BitmapFactory.decodeByteArray(embadedPic, 0, embadedPic.length);
            } catch (RuntimeException e) {
                return null;
            } finally {
                try { mediaMetadataRetriever.release(); } catch (java.io.IOException ignored) { }
            }
        }

        return null;
    }

    // draws the folder's thumbnails into a 3 x 2 grid
    public static Bitmap createFolderThumbnail(File item) {
        List<Bitmap> thumbnails = new ArrayList<Bitmap>(6);
        collectThumbnails(item, thumbnails);
        if (thumbnails.isEmpty()) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(256 + 76, 256, Bitmap.Config.ARGB_8888);
        Rect[] rects = BitmapUtils.splitIntoTiles(result, 3, 2);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        Rect rect = new Rect();
        int i = 0;
        for (Bitmap bmp : thumbnails) {
            rect = BitmapUtils.cropRectForRect(bmp, rects[i]);
            canvas.drawBitmap(bmp, rect, rects[i], paint);
            bmp.recycle();
            i++;
        }
        return result;
    }

    /**
     * Compares the canonical path, which resolves symlinks and "..", against the DCIM, Music and
     * Pictures public folders. It matches an exact folder or a prefix ending in the separator, so
     * a sibling such as "Pictures2" does not match. A failure to resolve the path gives false.
     */
    public static boolean isInPublicDirectory(File file) {
        try {
            String path = file.getCanonicalPath();
            for (String type : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_PICTURES}) {
                File dir = Environment.getExternalStoragePublicDirectory(type);
                if (path.equals(dir.getAbsolutePath()) || path.startsWith(dir.getAbsolutePath() + File.separator)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }
}
