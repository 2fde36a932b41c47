/*
 * Loads lists of media and files on a background thread and hands them to a listener on the UI
 * thread. The sources are the media provider, a search-results provider, the Downloads folder and
 * a received-files directory. The integer given to execute picks a loader in doInBackground. Each
 * loader fills one or more list fields and returns an integer code, which publishProgress forwards
 * to onProgressUpdate, whose switch maps the same code to a listener call with the matching list
 * and a count or storage string. Loaders share one cursor field and the list fields. In search
 * mode the image, video, music, document, pdf, archive and provider-app queries add a LIKE filter
 * built from the query.
 */
package com.evdadex.share.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.evdadex.R;
import com.evdadex.share.search.SearchCore;
import com.evdadex.share.search.SearchResultsProvider;

import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An AsyncTask whose background result is always null and whose every progress value is a loader
 * code. An AsyncTask instance can be executed only once, so each load needs a new FetchData.
 */
public class FetchData extends AsyncTask<Integer, Integer, Void> {
    /**
     * Unit names indexed by the power of 1024 that formatSize picks: index 0 is plain bytes, index
     * 1 is 1024 bytes, and so on up to index 6.
     */
    public static final String[] sizeUnits = { "Bytes", "Kb", "MB", "GB", "T", "P", "E" };
    public  Context mContext;
    public  List<MediaData> images;
    public  List<MediaData> videos;
    public  List<MediaData> music;
    public  List<MediaData> apps;
    /**
     * Created once per task and never replaced by a loader; only onProgressUpdate's code 7 case
     * adds to it.
     */
    public  List<MediaData> documents = new ArrayList<>();
    public  List<MediaData> officeFiles;
    public  List<MediaData> textFiles;
    public  List<MediaData> archives;
    public  List<MediaData> pdfFiles;
    public  List<MediaData> downloads;
    /**
     * Holds used/total#percent after loadInternalStorageInfo; externalStorageInfo has the same
     * text with the volume path and @ in front, and either stays null until its loader sets it.
     */
    public  String internalStorageInfo;
    public  String externalStorageInfo;
    /**
     * Each extension array is mapped to MIME types through MimeTypeMap and queried entry by entry,
     * so the index of an entry decides which query, and which type tag, it belongs to.
     */
    public String[] pdfExtensions = {"pdf"};
    public String[] textExtensions = {"txt", "csv", "xml"};
    public String[] archiveExtensions = {"zip", "rar"};
    /**
     * Indices 0 and 1 are tagged DOC, 2 and 3 PPT, and 4 EXL by loadOfficeDocs, so reordering this
     * array changes the tags.
     */
    public String[] officeExtensions = {"doc", "docx", "ppt", "pptx", "xls"};
    /**
     * Shared by every loader and by readMediaRow, which reads whatever row this field is
     * positioned on. Each loader assigns its own query here and closes it when done; onPostExecute
     * also calls close on the last value it holds.
     */
    public  Cursor cursor;
    /**
     * Set by countWhatsAppImages and sent as the info string of code 9; stays 0 when the folder
     * can't be listed.
     */
    public int whatsAppImageCount;
    /**
     * Static, so one value is shared by every instance; code 15 matches BUCKET_DISPLAY_NAME
     * exactly against imageBucketName and code 16 against videoBucketName, so they must be set
     * before those codes run.
     */
    public static String imageBucketName="";
    public static String videoBucketName="";
    public IProgressUpdate progressListener;
    /**
     * isSearch and query are fixed by the constructor; receivedDir and mediaType are read only by
     * the code 1003 path.
     */
    public final boolean isSearch;
    public final String query;
    public final String receivedDir;
    public final int mediaType;
    /**
     * Parallel lists: title i describes group i. Only loadAllFiles and groupReceivedByDate assign
     * them, so in other runs they stay null when code 16 passes them on.
     */
    public List<String> groupTitles;
    public List<List<MediaData>> groupedData;
    /**
     * loadMusic takes the song count modulo this value, so it must stay positive.
     */
    public int batchSize = 50;
    /**
     * Computed once when the class loads; loadInternalStorageInfo measures it and searchApks
     * starts its scan from it.
     */
    public static String root = Environment.getExternalStorageDirectory().getPath();
    /**
     * Keeps the last mount point loadExternalStorageInfo picked, or the SECONDARY_STORAGE value it
     * fell back to.
     */
    public String externalStoragePath;

    /**
     * type is the code from onProgressUpdate; info is a count for list codes and a storage string
     * for codes 12 and 13; the last argument is non-null only for code 7, where it is the
     * text-file part of fileList.
     */
    public interface IProgressUpdate{
        void onDataUpdate(int type, List<MediaData> fileList, String info, List<MediaData> textFiles);
    }

    /**
     * onProgressUpdate checks for this type with instanceof, so a plain IProgressUpdate listener
     * simply gets no grouped calls.
     */
    public interface IProgressUpdateSearchNew extends IProgressUpdate{
        void onSearchUpdate(int type, List<String> groupTitles, List<List<MediaData>> groupedData);
    }

    /**
     * Plain loading: no query, no received-files directory, and mediaType -1.
     */
    public FetchData(Context context, IProgressUpdate progress){
        mContext=context;
        progressListener=progress;
        isSearch = false;
        query = null;
        receivedDir=null;
        mediaType=-1;
    }
    /**
     * With isSearch true, loaders wrap q as %q% in LIKE patterns, so % and _ inside it act as
     * wildcards; with isSearch false the query is stored but no loader filters by it.
     */
    public FetchData(Context context, IProgressUpdateSearchNew progress, String q, boolean isSearch){
        mContext=context;
        progressListener=progress;
        this.isSearch=isSearch;
        query=q;
        receivedDir = null;
        mediaType=-1;
    }
    /**
     * Received-files mode: what becomes mediaType, which getReceivedFiles uses to tag files, and
     * dir is handed to Utils.getLocalSharedDir.
     */
    public FetchData(Context context, IProgressUpdateSearchNew progress, int what, String dir){
        mContext=context;
        progressListener=progress;
        this.isSearch = false;
        query = null;
        receivedDir = dir;
        mediaType=what;
    }
    /**
     * From Honeycomb on, plain execute runs tasks one after another on a serial executor, so the
     * thread pool executor is used to let several FetchData tasks load at the same time.
     */
    public void executeTask(int what){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, what);
        else
            execute(what);
    }
    /**
     * Runs on the UI thread once per publishProgress call; values[0] is the code a loader returned
     * and is passed on as type. Each case reads its field when the update is delivered, not when
     * it was published, so it sees whatever the field holds at that moment.
     */
    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        switch (values[0]){
            case 1:
                progressListener.onDataUpdate(values[0], images, String.valueOf(images.size()), null);
                break;
            case 2:
                // A copy: the background keeps adding to music after a partial report.
                List<MediaData> musicList;
                synchronized (this) {
                    musicList = new ArrayList<>(music);
                }
                progressListener.onDataUpdate(values[0], musicList, String.valueOf(musicList.size()), null);
                break;
            case 3:
                progressListener.onDataUpdate(values[0], videos, String.valueOf(videos.size()), null);
                break;
            case 4:
                progressListener.onDataUpdate(values[0], apps, String.valueOf(apps.size()), null);
                break;
            case 5:
                progressListener.onDataUpdate(values[0], officeFiles, String.valueOf(officeFiles.size()), null);
                break;
            case 6:
                progressListener.onDataUpdate(values[0], textFiles, String.valueOf(textFiles.size()), null);
                break;
            case 7:
                // documents is never cleared, so each code 7 delivery appends the current office
                // files and then the text files on top of earlier ones.
                documents.addAll(officeFiles);
                documents.addAll(textFiles);
                progressListener.onDataUpdate(values[0], documents, String.valueOf(documents.size()), textFiles);
                break;
            case 8:
                progressListener.onDataUpdate(values[0], pdfFiles, String.valueOf(pdfFiles.size()), null);
                break;
            case 9:
                // Code 9 has no list; the folder entry count alone goes out as the info string.
                progressListener.onDataUpdate(values[0], null, String.valueOf(whatsAppImageCount), null);
                break;
            case 10:
                // archives stays null when loadArchives ran without a context, and that case is
                // reported as a count of 0.
                progressListener.onDataUpdate(values[0], archives, String.valueOf((archives!=null)? archives.size():0), null);
                break;
            case 11:
                progressListener.onDataUpdate(values[0], downloads, String.valueOf(downloads.size()), null);
                break;
            case 12:
                // No list for code 12; info is the internal storage text, for example 0/0#0 when
                // total space reads as 0.
                progressListener.onDataUpdate(values[0], null, internalStorageInfo, null);
                break;
            case 13:
                progressListener.onDataUpdate(values[0], null, externalStorageInfo, null);
                break;
            case 14:
                // Unlike code 4, an empty app list read from the provider sends no update at all.
                if(apps.size()>0)
                    progressListener.onDataUpdate(values[0], apps,String.valueOf(apps.size()), null);
                break;
            case 15:
                progressListener.onDataUpdate(values[0], images, String.valueOf(images.size()), null);
                break;
            case 16:
                progressListener.onDataUpdate(values[0], videos, String.valueOf(videos.size()), null);
                // falls through: the grouped-result listener is notified as well
            case 1001:
                if (progressListener instanceof IProgressUpdateSearchNew) {
                    ((IProgressUpdateSearchNew) progressListener).onSearchUpdate(values[0], groupTitles, groupedData);
                }
                break;
            case 1003:
                if (progressListener instanceof IProgressUpdateSearchNew) {
                    ((IProgressUpdateSearchNew) progressListener).onSearchUpdate(values[0], groupTitles, groupedData);
                }
                break;
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Runs after the chosen loaders have all returned; the loaders close each cursor they open,
     * and this closes whatever value the shared field still holds.
     */
    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        if(cursor!=null){
            cursor.close();
        }
    }

    /**
     * Each case publishes the code returned by the loader it runs, so an update goes out only
     * after that loader finishes, except for loadMusic's partial code 2 updates sent while it
     * runs. Code 1003 reads params[1], so it needs two integers.
     */
    @Override
    public Void doInBackground(Integer... params) {
        switch (params[0]){
            case 1:
                publishProgress(loadImages());
                break;
            case 2:
                publishProgress(loadMusic());
                break;
            case 3:
                publishProgress(loadVideos());
                break;
            case 4:
                publishProgress(searchApks(".apk"));
                break;
            case 5:
                publishProgress(loadOfficeDocs());
                break;
            case 6:
                publishProgress(loadTextDocs());
                break;
            case 7:
                publishProgress(loadDocuments());
                break;
            case 8:
                publishProgress(loadPdfFiles());
                break;
            case 9:
                publishProgress(countWhatsAppImages());
                break;
            case 10:
                publishProgress(loadArchives());
                break;
            case 11:
                publishProgress(loadDownloads());
                break;
            case 12:
                publishProgress(loadInternalStorageInfo());
                break;
            case 13:
                publishProgress(loadExternalStorageInfo());
                break;
            case 14:
                publishProgress(searchApkByProvider());
                break;
            case 15:
                publishProgress(loadImagesInBucket());
                break;
            case 16:
                publishProgress(loadVideosInBucket());
                break;
            // Both storage strings, published in turn as codes 12 and 13.
            case 102:
                publishProgress(loadInternalStorageInfo());
                publishProgress(loadExternalStorageInfo());
                break;
            case 1001:
                publishProgress(loadAllFiles());
                break;
            case 1003:
                publishProgress(groupReceivedByDate(params[1]));
                break;
            // Any other code runs the full sequence: storage, images, videos, music, apps already
            // in the results provider, documents, archives, pdf, the image-folder count,
            // downloads, and last the storage-wide .apk scan, which refills the provider before
            // reading it back as code 4.
            default:
                publishProgress(loadInternalStorageInfo());
                publishProgress(loadExternalStorageInfo());
                publishProgress(loadImages());
                publishProgress(loadVideos());
                publishProgress(loadMusic());
                publishProgress(searchApkByProvider());
                publishProgress(loadDocuments());
                publishProgress(loadArchives());
                publishProgress(loadPdfFiles());
                publishProgress(countWhatsAppImages());
                publishProgress(loadDownloads());
                publishProgress(searchApks(".apk"));
                break;
        }
        return null;
    }
    /**
     * groupedData gets up to five lists in this order: images, videos, music, apps, then office,
     * text, pdf and archives together. A group and its title are added only when it is not empty,
     * so titles and groups stay at the same index.
     */
    public final int loadAllFiles() {
        // All loaders run one after another on this thread; in search mode each applies the query,
        // and loadMusic still publishes its partial code 2 updates along the way.
        groupedData = new ArrayList<>();
        groupTitles = new ArrayList<>();
        loadImages();
        loadVideos();
        loadMusic();
        searchApkByProvider();
        loadOfficeDocs();
        loadTextDocs();
        loadPdfFiles();
        loadArchives();
        if(images.size()>0){
            groupTitles.add(mContext.getString(R.string.file_count, mContext.getString(R.string.file_type_photo), images.size()));
            groupedData.add(images);
        }
        if(videos.size()>0){
            groupTitles.add(mContext.getString(R.string.file_count, mContext.getString(R.string.file_type_video), videos.size()));
            groupedData.add(videos);
        }
        if(music.size()>0){
            groupTitles.add(mContext.getString(R.string.file_count, mContext.getString(R.string.file_type_music), music.size()));
            groupedData.add(music);
        }
        if(apps.size()>0){
            groupTitles.add(mContext.getString(R.string.file_count, mContext.getString(R.string.file_type_app), apps.size()));
            groupedData.add(apps);
        }
        // The four document kinds share one group, titled with their sum: 2 office, 1 text, 3 pdf
        // and 0 archive files give a count of 6.
        if(officeFiles.size()>0 || textFiles.size()>0 || pdfFiles.size()>0 || archives.size()>0) {
            groupTitles.add(mContext.getString(R.string.file_count, mContext.getString(R.string.file_type_other), officeFiles.size()+textFiles.size()+pdfFiles.size()+archives.size()));
            // Built as a new list, whereas the groups above hold the field lists themselves.
            List<MediaData> otherFiles = new ArrayList<>();
            otherFiles.addAll(officeFiles);
            otherFiles.addAll(textFiles);
            otherFiles.addAll(pdfFiles);
            otherFiles.addAll(archives);
            groupedData.add(otherFiles);
        }
        // Code 1001 makes onProgressUpdate pass both parallel lists to the search listener.
        return 1001;
    }
    /**
     * Turns getReceivedFiles' day map into parallel titles and groups, newest day first. It reads
     * the mediaType and receivedDir fields set by the constructor, and id 0 makes item ids start
     * at 1. When the directory can't be listed both lists stay empty, yet code 1003 is still
     * returned so the listener gets empty groups.
     */
    public final int groupReceivedByDate(int media_type) {
        groupedData = new ArrayList<>();
        groupTitles = new ArrayList<>();
        Map<Date, List<MediaData>> groupedDatedData = getReceivedFiles(mediaType, receivedDir, 0);
        if(groupedDatedData!=null && groupedDatedData.size()>0){
            List<Date> sortedDates = new ArrayList<>(groupedDatedData.keySet());
            // Map keys are distinct days, so the comparator only ever has to order two different
            // dates, putting the later one first.
            Collections.sort(sortedDates, new Comparator<Date>() {
                @Override
                public int compare(Date lhs, Date rhs) {
                    // newest first
                    return lhs.after(rhs)? -1 :1;
                }
            });
            // Weekday and month names come from the default locale, with two spaces after the
            // weekday; each title ends with the group size in parentheses, so a day with 3 files
            // ends in (3).
            SimpleDateFormat day_sdf = new SimpleDateFormat("EEEE  MMM dd, yyyy");
            for(Date groupDate:sortedDates){
                groupTitles.add(day_sdf.format(groupDate)+"  ("+groupedDatedData.get(groupDate).size()+")");
                groupedData.add(groupedDatedData.get(groupDate));
            }
        }
        return 1003;
    }
    /**
     * Same fields as loadVideos but limited to the bucket named by the static videoBucketName,
     * never filtered by the query, newest taken first; both dates are converted from seconds to
     * milliseconds.
     */
    public final int loadVideosInBucket(){
        videos = new ArrayList<>();
        String selection =MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
        String[] selectionArgs = {String.valueOf(videoBucketName)};
        cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, DataManager.VIDEO_PROJECTION, selection, selectionArgs, MediaStore.Video.Media.DATE_TAKEN+" DESC");
        if(cursor!=null){
            while (cursor.moveToNext()){
                MediaData video = new MediaData();
                video.setMediaType(FileUtils.FileType.VIDEO);
                video.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
                video.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
                video.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                video.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)));
                video.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)));
                video.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED)) * 1000L);
                video.setDateModified(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED)) * 1000L);
                videos.add(video);
            }
            cursor.close();
        }
        return 16;
    }
    /**
     * Like loadImages but for the single bucket in imageBucketName and without the search filter;
     * only the added date is read, converted to milliseconds, and date modified is left unset.
     */
    public final int loadImagesInBucket(){
        images = new ArrayList<>();
        String selection =MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";
        String[] selectionArgs = {String.valueOf(imageBucketName)};
        cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, DataManager.IMAGE_PROJECTION, selection, selectionArgs, MediaStore.Images.Media.DATE_TAKEN+" DESC");
        if(cursor!=null){
            while (cursor.moveToNext()){
                MediaData photo = new MediaData();
                photo.setMediaType(FileUtils.FileType.IMAGE);
                photo.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
                photo.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)));
                photo.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                photo.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)));
                photo.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)));
                photo.setDateAdded(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)) * 1000L);
                images.add(photo);
            }
            cursor.close();
        }
        return 15;
    }
    /**
     * Picks one mount point from getMountPoints, falls back to the SECONDARY_STORAGE environment
     * variable when that path doesn't exist, and writes path@used/total#percent. Any exception is
     * swallowed and leaves externalStorageInfo as it was.
     */
    public final int loadExternalStorageInfo() {
        try {
            HashSet<String> mounts = getMountPoints();
            int count = mounts.size();
            Object[] paths = mounts.toArray();
            File file;
            int i=0;
            // Only the last element of the array survives the loop, and HashSet order is
            // unspecified, so with two mount points either may be chosen. With none, the field
            // keeps its previous value, null on a fresh task.
            for (i=0; i<count; i++) {
                externalStoragePath = (String)paths[i];
            }
            if(externalStoragePath!=null) {
                file = new File(externalStoragePath);
                if(!file.exists()){
                    // When the variable is unset, file still points at the missing path, so the
                    // exists check below fails and nothing is written.
                    externalStoragePath = System.getenv("SECONDARY_STORAGE");
                    if(externalStoragePath!=null)
                        file = new File(externalStoragePath);
                }
                if (file.exists()) {
                    // Example: a 32 GB volume with 22 GB free gives 10 GB used, the text 10.00
                    // GB/32.00 GB, and 10 / 32 * 100 = 31.25, truncated to 31 by the int cast.
                    final long space_used_external = file.getTotalSpace() - file.getFreeSpace();
                    externalStorageInfo = formatSize(space_used_external) + "/" + formatSize(file.getTotalSpace());
                    float external_usedPercentage = (float) space_used_external / file.getTotalSpace() * 100;
                    externalStorageInfo += "#" + String.valueOf((int) external_usedPercentage);
                    externalStorageInfo = externalStoragePath + "@" + externalStorageInfo;
                }
            }
        } catch (Exception ex) {
            //ignore
        }
        return 13;
    }

    /**
     * Same used/total#percent text for root, without a path prefix. If total space reads as 0,
     * both sizes format as 0, and 0f / 0 gives NaN, which the int cast turns into 0, so the text
     * is 0/0#0.
     */
    public final int loadInternalStorageInfo(){
        File file = new File(root);
        final long space_used_internal = file.getTotalSpace() - file.getFreeSpace();
        internalStorageInfo = formatSize(space_used_internal)+"/"+formatSize(file.getTotalSpace());
        float internal_usedPercentage = (float)space_used_internal/file.getTotalSpace() * 100;
        internalStorageInfo+="#"+String.valueOf((int)internal_usedPercentage);
        return 12;
    }
    /**
     * Points a SearchCore at SearchResultsProvider's URI, clears it, runs a search for the given
     * text from root, then reads back the provider's NAME and PATH rows, newest _id first, into a
     * fresh apps list. Every row is kept; one whose file isn't a readable package simply has no
     * bucket name or ApplicationInfo.
     */
    public final int searchApks(String extention) {
        SearchCore sc = new SearchCore(mContext);
        sc.setResultsUri(SearchResultsProvider.CONTENT_URI);
        sc.setQuery(extention);
        File searchRoot;
        // root is set from Environment when the class loads; / is used only if it is null.
        if(root!=null)
            searchRoot = new File(root);
        else
            searchRoot = new File("/");
        sc.clearResults();
        sc.setRootDir(searchRoot);
        sc.search(searchRoot);
        String[] columns = { "NAME","PATH" };
        String selection = null;
        Cursor cur2 = mContext.getContentResolver().query(SearchResultsProvider.CONTENT_URI, columns, selection, null, "_id DESC");
        apps = new ArrayList<>();
        System.out.println("FetchData.searchAPK "+cur2);
        if (cur2 != null) {
                while (cur2.moveToNext()) {
                    System.out.println("FetchData.searchAPK "+cur2.getCount());
                    MediaData mediaData = new MediaData();
                    mediaData.setMediaType(FileUtils.FileType.APK);
                    mediaData.setTitle(cur2.getString(0));
                    mediaData.setPath(cur2.getString(1));
                    mediaData.setMimeType("application/vnd.android.package-archive");
                    mediaData.setSize(new File(mediaData.getPath()).length());
                    mediaData.setDateAdded(new File(mediaData.getPath()).lastModified());
                    // getPackageArchiveInfo returns null for a file it can't parse as a package,
                    // which skips the block below.
                    PackageInfo pi = mContext.getPackageManager().getPackageArchiveInfo(cur2.getString(1), 0);
                    if(pi!=null) {
                        mediaData.setBucketName(pi.packageName);

                        // Pointing sourceDir and publicSourceDir at the archive lets this
                        // ApplicationInfo load its label and icon from that file, since the
                        // package isn't installed.
                        pi.applicationInfo.sourceDir = mediaData.getPath();
                        pi.applicationInfo.publicSourceDir = mediaData.getPath();
                        mediaData.setApplicationInfo(pi.applicationInfo);
                    }
                    apps.add(mediaData);
                }
            cur2.close();
            }
        return 4;
    }
    /**
     * Reads the rows already in SearchResultsProvider without scanning, filtered by NAME LIKE
     * %query% in search mode. In search mode the matching installed apps are added first, so they
     * come before the archive rows. Unlike searchApks, a row whose file can't be parsed as a
     * package is dropped.
     */
    public final int searchApkByProvider() {
        String[] columns = { "NAME","PATH" };
        String selection = null;
        String[] selectionArgs = null;
        if(isSearch){
            selection = "NAME like ?";
            selectionArgs = new String[]{"%"+query+"%"};
            cursor = mContext.getContentResolver().query(SearchResultsProvider.CONTENT_URI, columns, selection, selectionArgs, "_id DESC");
        }else {
            cursor = mContext.getContentResolver().query(SearchResultsProvider.CONTENT_URI, columns, selection, null, "_id DESC");
        }
        Log.d("FetchData","Hello searchPrevAPK "+query);
        // apps has to be a fresh list before searchInstalledApps runs, because that method appends
        // to it.
        apps = new ArrayList<>();
        System.out.println("FetchData.searchPrevAPK "+cursor+" "+(cursor != null ? cursor.getCount() : 0));
        if(isSearch){
            searchInstalledApps();
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MediaData mediaData = new MediaData();
                mediaData.setMediaType(FileUtils.FileType.APK);
                mediaData.setTitle(cursor.getString(0));
                mediaData.setPath(cursor.getString(1));
                mediaData.setMimeType("application/vnd.android.package-archive");
                mediaData.setSize(new File(mediaData.getPath()).length());
                mediaData.setDateAdded(new File(mediaData.getPath()).lastModified());
                PackageInfo pi = mContext.getPackageManager().getPackageArchiveInfo(cursor.getString(1), 0);
                if(pi!=null) {
                    mediaData.setBucketName(pi.packageName);

                    pi.applicationInfo.sourceDir = mediaData.getPath();
                    pi.applicationInfo.publicSourceDir = mediaData.getPath();
                    mediaData.setApplicationInfo(pi.applicationInfo);
                    apps.add(mediaData);
                }
                Log.d("FetchData","Hello searchPrevAPK "+query+" "+mediaData.getTitle());
            }
            cursor.close();
        }
        return 14;
    }
    /**
     * Appends each app from AppsList whose title contains the query, ignoring case; a null query
     * adds nothing. apps must already be a list when this runs.
     */
    public final void searchInstalledApps(){
        List<MediaData> installedApps = AppsList.getInstance().getList();
        if(query!=null) {
            for (MediaData app : installedApps) {
                if (app.getTitle().toLowerCase().contains(query.toLowerCase())){
                    apps.add(app);
                }
                }
            }
    }
    /**
     * Lists only the top level of the public Downloads folder, without the media provider and
     * without the search filter. Each file is typed by FileUtils.getMediaType, and type 4 is read
     * as a package archive. Any exception ends the loop and is printed; files added before it stay
     * in downloads.
     */
    public final int loadDownloads() {
        downloads = new ArrayList<>();
        try{
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            File downloadsFolder = new File(path);
            File[] downloadedFiles = downloadsFolder.listFiles();
            if (downloadedFiles != null) {
                for(File file:downloadedFiles){
                    MediaData mediaData = new MediaData();
                    // This local mediaType hides the field of the same name for the rest of the
                    // loop.
                    int mediaType = FileUtils.getMediaType(file);
                    mediaData.setMediaType(mediaType);
                    mediaData.setPath(file.getAbsolutePath());
                    mediaData.setTitle(file.getName());
                    mediaData.setMimeType(FileUtils.getFileMimeType(new File(mediaData.getPath())));
                    mediaData.setSize(new File(mediaData.getPath()).length());
                    mediaData.setDateAdded(new File(mediaData.getPath()).lastModified());
                    if (mediaType == 4) {
                        PackageInfo pin = mContext.getPackageManager().getPackageArchiveInfo(mediaData.getPath(), 0);
                        mediaData.setBucketName(pin.packageName);
                        pin.applicationInfo.sourceDir = mediaData.getPath();
                        pin.applicationInfo.publicSourceDir = mediaData.getPath();
                        mediaData.setApplicationInfo(pin.applicationInfo);
                    }
                    downloads.add(mediaData);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return 11;
    }
    /**
     * Counts every entry, files and subfolders alike, directly under the images folder below
     * FileUtils.getWhatsAppPath(). Example: 12 images plus the Sent folder list as 13 entries and
     * give a count of 12. When the folder can't be listed the field keeps its previous value, 0 on
     * a fresh task.
     */
    public final int countWhatsAppImages() {
        String imagesPath = FileUtils.getWhatsAppPath()+"/Media/WhatsApp Images/";
        String sent = imagesPath+"Sent";
        File images = new File(imagesPath);
        File[] entries = images.listFiles();
        if(images.exists() && entries != null) {
            whatsAppImageCount = entries.length;
            // the "Sent" folder is not an image
            File sentImages = new File(sent);
            if(sentImages.exists()){
                whatsAppImageCount = whatsAppImageCount-1;
            }
        }
        return 9;
    }
    /**
     * Queries audio flagged as music, newest added first, keeping only file paths containing the
     * query in search mode. Each row costs one more query through getAlbumArt for its cover path.
     * The added date becomes milliseconds; date modified is stored as the provider returns it.
     */
    public final int loadMusic(){
        String sortOrder = MediaStore.Audio.Media.DATE_ADDED+" DESC";
        if(isSearch){
            String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0"+" AND "+MediaStore.Audio.Media.DATA+" like ?";
            String[] selectionArgs = {"%"+query+"%"};
            cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, DataManager.AUDIO_PROJECTION, selection, selectionArgs,  sortOrder);
        }else {
            String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
            cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, DataManager.AUDIO_PROJECTION, selection, null, sortOrder);
        }
        music = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MediaData audioModel = new MediaData();
                audioModel.setMediaType(FileUtils.FileType.MUSIC);
                audioModel.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
                audioModel.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE)));
                audioModel.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
                audioModel.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
                audioModel.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)));
                audioModel.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED)) * 1000L);
                audioModel.setDateModified(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED)));
                audioModel.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));
                audioModel.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
                audioModel.setArtistName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
                audioModel.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE)));
                audioModel.setCoverPath(getAlbumArt(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID))));
                // Adding under the same lock onProgressUpdate takes for its copy keeps that copy
                // from reading the list during an add.
                synchronized (this) {
                    music.add(audioModel);
                }

                // report partial results every batchSize songs
                if(music.size()%batchSize ==0){
                    // With 120 songs and batchSize 50, partial updates go out at 50 and 100, and
                    // doInBackground sends the final one with all 120.
                    publishProgress(2);
                }
            }
            cursor.close();
        }
        return 2;
    }

    /**
     * Looks up the album row by _ID and returns its ALBUM_ART column; null when no row matches,
     * the column is empty, or the query returns no cursor.
     */
    public final String getAlbumArt(long albumId){
        String coverPath = null;
        Cursor cur = mContext.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[] {
                        MediaStore.Audio.Albums.ALBUM_ART
                }, MediaStore.Audio.Albums._ID + "=?",
                new String[] {
                        Long.toString(albumId)
                }, null);

        if (cur != null) {
            if (cur.moveToFirst()) {
                coverPath = cur.getString(0);
            }
            cur.close();
            cur = null;
        }
        return coverPath;
    }
    /**
     * Newest taken first; in search mode only images whose file path contains the query are kept.
     */
    public final int loadImages(){
        images=new ArrayList<>();
        if(isSearch){
            String[] selectionArgs = {"%"+query+"%"};
            String selection = MediaStore.Images.Media.DATA+" like ?";
            cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    DataManager.IMAGE_PROJECTION, selection, selectionArgs,MediaStore.Images.Media.DATE_TAKEN+" DESC");
        }else {
            cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    DataManager.IMAGE_PROJECTION, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        }
        if(cursor!=null){
            while (cursor.moveToNext()){
                MediaData photo = new MediaData();
                photo.setMediaType(FileUtils.FileType.IMAGE);
                photo.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
                photo.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)));
                photo.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                photo.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)));
                photo.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)));
                // MediaStore dates are in seconds, so the added date is multiplied by 1000 for
                // milliseconds; the modified date is stored unconverted.
                photo.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)) * 1000L);
                photo.setDateModified(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED)));
                images.add(photo);
            }
            cursor.close();
        }
        return 1;
    }
    /**
     * Newest taken first, with the same path filter as loadImages in search mode.
     */
    public final int loadVideos(){
        videos = new ArrayList<>();
        if(isSearch){
            String[] selectionArgs = {"%"+query+"%"};
            String selection = MediaStore.Video.Media.DATA+" like ?";
            cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, DataManager.VIDEO_PROJECTION, selection, selectionArgs, MediaStore.Video.Media.DATE_TAKEN+" DESC");
        }else {
            cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, DataManager.VIDEO_PROJECTION, null, null, MediaStore.Video.Media.DATE_TAKEN+" DESC");
        }
        if(cursor!=null){
            while (cursor.moveToNext()){
                MediaData video = new MediaData();
                video.setMediaType(FileUtils.FileType.VIDEO);
                video.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
                video.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
                video.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                video.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)));
                video.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)));
                // Both dates are converted from seconds to milliseconds here.
                video.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED)) * 1000L);
                video.setDateModified(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED)) * 1000L);

                videos.add(video);

            }
            cursor.close();
        }
        return 3;
    }
    /**
     * Fills officeFiles and textFiles but returns code 7, so onProgressUpdate merges them into
     * documents and also passes textFiles on its own.
     */
    public final int loadDocuments(){
        loadOfficeDocs();
        loadTextDocs();
        return 7;
    }
    /**
     * Runs one provider query per textExtensions entry, turning each extension into a MIME type
     * with MimeTypeMap and matching mime_type exactly, so a file appears only if the provider
     * recorded that MIME type. Rows are appended in array order, txt then csv then xml, each
     * tagged with its own type, with no sort order.
     */
    public final int loadTextDocs() {
        ContentResolver contentResolver = mContext.getContentResolver();
        String type = "mime_type";
        Uri filesUri = MediaStore.Files.getContentUri("external");
        textFiles = new ArrayList<>();
        String[] projection = DataManager.FILE_PROJECTION;
        if(isSearch){
            String selection = MediaStore.Files.FileColumns.MIME_TYPE+"=?"+" AND "+MediaStore.Files.FileColumns.DATA+" like ?";
            String[] selectionArgs = {MimeTypeMap.getSingleton().getMimeTypeFromExtension(textExtensions[0]),"%"+query+"%"};
            cursor = mContext.getContentResolver().query(filesUri, projection, selection, selectionArgs, null);
        }else {
            cursor = contentResolver.query(filesUri, projection, type + "=?", new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(textExtensions[0])}, null);
        }
        // readMediaRow reads from the cursor field, so each query has to be assigned there before
        // its loop runs.
        if (cursor != null) {
            int textCount = cursor.getCount();
            while (cursor.moveToNext()) {
                textFiles.add(readMediaRow(FileUtils.FileType.TXT));
            }
            cursor.close();
        }
        if(isSearch){
            String selection = MediaStore.Files.FileColumns.MIME_TYPE+"=?"+" AND "+MediaStore.Files.FileColumns.DATA+" like ?";
            String[] selectionArgs = {MimeTypeMap.getSingleton().getMimeTypeFromExtension(textExtensions[1]),"%"+query+"%"};
            cursor = mContext.getContentResolver().query(filesUri, projection, selection, selectionArgs, null);
        }else {
            cursor = contentResolver.query(filesUri, projection, type + "=?", new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(textExtensions[1])}, null);
        }
        if (cursor != null) {
            int textCount = cursor.getCount();
            while (cursor.moveToNext()) {
                textFiles.add(readMediaRow(FileUtils.FileType.CSV));
            }
            cursor.close();
        }
        if(isSearch){
            String selection = MediaStore.Files.FileColumns.MIME_TYPE+"=?"+" AND "+MediaStore.Files.FileColumns.DATA+" like ?";
            String[] selectionArgs = {MimeTypeMap.getSingleton().getMimeTypeFromExtension(textExtensions[2]),"%"+query+"%"};
            cursor = mContext.getContentResolver().query(filesUri, projection, selection, selectionArgs, null);
        }else {
            cursor = contentResolver.query(filesUri, projection, type + "=?", new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(textExtensions[2])}, null);
        }
        if (cursor != null) {
            int textCount = cursor.getCount();
            while (cursor.moveToNext()) {
                textFiles.add(readMediaRow(FileUtils.FileType.XML));
            }
            cursor.close();
        }
        return 6;
    }

    /**
     * Five queries in officeExtensions order, each matching one MIME type exactly and adding the
     * path filter in search mode. The list keeps that query order, unsorted.
     */
    public final int loadOfficeDocs() {
        Uri filesUri = MediaStore.Files.getContentUri("external");
        officeFiles = new ArrayList<>();
        String[] projection = DataManager.FILE_PROJECTION;
        if(isSearch){
            String selection = MediaStore.Files.FileColumns.MIME_TYPE+"=?"+" AND "+MediaStore.Files.FileColumns.DATA+" like ?";
            String[] selectionArgs = {MimeTypeMap.getSingleton().getMimeTypeFromExtension(officeExtensions[0]),"%"+query+"%"};
            cursor = mContext.getContentResolver().query(filesUri, projection, selection, selectionArgs, null);
        }else {
            cursor = mContext.getContentResolver().query(filesUri, projection, MediaStore.Files.FileColumns.MIME_TYPE + "=?", new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(officeExtensions[0])}, null);
        }
        if (cursor != null) {
            int docCount = cursor.getCount();
            while (cursor.moveToNext()) {
                officeFiles.add(readMediaRow(FileUtils.FileType.DOC));
            }
            cursor.close();
        }
        if(isSearch){
            String selection = MediaStore.Files.FileColumns.MIME_TYPE+"=?"+" AND "+MediaStore.Files.FileColumns.DATA+" like ?";
            String[] selectionArgs = {MimeTypeMap.getSingleton().getMimeTypeFromExtension(officeExtensions[1]),"%"+query+"%"};
            cursor = mContext.getContentResolver().query(filesUri, projection, selection, selectionArgs, null);
        }else {
            cursor = mContext.getContentResolver().query(filesUri, projection, MediaStore.Files.FileColumns.MIME_TYPE + "=?", new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(officeExtensions[1])}, null);
        }
        if (cursor != null) {
            int docCount = cursor.getCount();
            while (cursor.moveToNext()) {
                officeFiles.add(readMediaRow(FileUtils.FileType.DOC));
            }
            cursor.close();
        }
        if(isSearch){
            String selection = MediaStore.Files.FileColumns.MIME_TYPE+"=?"+" AND "+MediaStore.Files.FileColumns.DATA+" like ?";
            String[] selectionArgs = {MimeTypeMap.getSingleton().getMimeTypeFromExtension(officeExtensions[2]),"%"+query+"%"};
            cursor = mContext.getContentResolver().query(filesUri, projection, selection, selectionArgs, null);
        }else {
            cursor = mContext.getContentResolver().query(filesUri, projection, MediaStore.Files.FileColumns.MIME_TYPE + "=?", new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(officeExtensions[2])}, null);
        }
        if (cursor != null) {
            int docCount = cursor.getCount();
            while (cursor.moveToNext()) {
                officeFiles.add(readMediaRow(FileUtils.FileType.PPT));
            }
            cursor.close();
        }
        if(isSearch){
            String selection = MediaStore.Files.FileColumns.MIME_TYPE+"=?"+" AND "+MediaStore.Files.FileColumns.DATA+" like ?";
            String[] selectionArgs = {MimeTypeMap.getSingleton().getMimeTypeFromExtension(officeExtensions[3]),"%"+query+"%"};
            cursor = mContext.getContentResolver().query(filesUri, projection, selection, selectionArgs, null);
        }else {
            cursor = mContext.getContentResolver().query(filesUri, projection, MediaStore.Files.FileColumns.MIME_TYPE + "=?", new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(officeExtensions[3])}, null);
        }
        if (cursor != null) {
            int docCount = cursor.getCount();
            while (cursor.moveToNext()) {
                officeFiles.add(readMediaRow(FileUtils.FileType.PPT));
            }
            cursor.close();
        }

        if(isSearch){
            String selection = MediaStore.Files.FileColumns.MIME_TYPE+"=?"+" AND "+MediaStore.Files.FileColumns.DATA+" like ?";
            String[] selectionArgs = {MimeTypeMap.getSingleton().getMimeTypeFromExtension(officeExtensions[4]),"%"+query+"%"};
            cursor = mContext.getContentResolver().query(filesUri, projection, selection, selectionArgs, null);
        }else {
            cursor = mContext.getContentResolver().query(filesUri, projection, MediaStore.Files.FileColumns.MIME_TYPE + "=?", new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(officeExtensions[4])}, null);
        }
        if (cursor != null) {
            int docCount = cursor.getCount();
            while (cursor.moveToNext()) {
                officeFiles.add(readMediaRow(FileUtils.FileType.EXL));
            }
            cursor.close();
        }

        return 5;
    }

    /**
     * Without a context nothing runs and archives keeps its previous value, null on a fresh task,
     * which onProgressUpdate reports as 0. zip rows are tagged COMPRESS and rar rows RAR, each
     * query newest added first.
     */
    public final int loadArchives(){
        if(mContext!=null) {
            ContentResolver contentResolver = mContext.getContentResolver();
            String type = "mime_type";
            Uri filesUri = MediaStore.Files.getContentUri("external");
            String[] projection = DataManager.FILE_PROJECTION;
            archives = new ArrayList<>();
            if (isSearch) {
                String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?" + " AND " + MediaStore.Files.FileColumns.DATA + " like ?";
                String[] selectionArgs = {MimeTypeMap.getSingleton().getMimeTypeFromExtension(archiveExtensions[0]), "%" + query + "%"};
                // The Images constant names the same date_added column that the files table has,
                // so it sorts these rows by their added date.
                cursor = mContext.getContentResolver().query(filesUri, projection, selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");
            } else {
                cursor = contentResolver.query(filesUri, projection, type + "=?", new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(archiveExtensions[0])}, MediaStore.Images.Media.DATE_ADDED + " DESC");
            }
            if (cursor != null) {
                int imgCount = cursor.getCount();
                while (cursor.moveToNext()) {
                    archives.add(readMediaRow(FileUtils.FileType.COMPRESS));
                }
                cursor.close();
            }
            if (isSearch) {
                String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?" + " AND " + MediaStore.Files.FileColumns.DATA + " like ?";
                String[] selectionArgs = {MimeTypeMap.getSingleton().getMimeTypeFromExtension(archiveExtensions[1]), "%" + query + "%"};
                cursor = mContext.getContentResolver().query(filesUri, projection, selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");
            } else {
                cursor = contentResolver.query(filesUri, projection, type + "=?", new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(archiveExtensions[1])}, MediaStore.Images.Media.DATE_ADDED + " DESC");
            }
            if (cursor != null) {
                int imgCount = cursor.getCount();
                while (cursor.moveToNext()) {
                    archives.add(readMediaRow(FileUtils.FileType.RAR));
                }
                cursor.close();
            }
        }
        return 10;
    }

    /**
     * One query for the pdf MIME type, newest added first, with the path filter in search mode;
     * the context and URI check guards only the non-search query.
     */
    public final int loadPdfFiles() {
        pdfFiles = new ArrayList<>();
        String cursorType = MediaStore.Files.FileColumns.MIME_TYPE;
        String[] projection = DataManager.FILE_PROJECTION;
        // Starts with the MIME type alone; search mode swaps in a two-value array that adds the
        // LIKE pattern.
        String[] selectionArgs = {MimeTypeMap.getSingleton().getMimeTypeFromExtension(pdfExtensions[0])};
        if(isSearch){
            String selection = MediaStore.Files.FileColumns.MIME_TYPE+"=?"+" AND "+MediaStore.Files.FileColumns.DATA+" like ? ";
            String[] args = {selectionArgs[0],"%"+query+"%"};
            selectionArgs = args;
            cursor = mContext.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED+" DESC");
        }else if(mContext!=null && MediaStore.Files.getContentUri("external")!=null) {
            cursor = mContext.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, cursorType+"=?", selectionArgs, MediaStore.Images.Media.DATE_ADDED+" DESC");
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                    pdfFiles.add(readMediaRow(FileUtils.FileType.PDF));
            }
            cursor.close();
        }
        return 8;
    }

    /**
     * Builds one entry from the row the cursor field is on, so callers must have moved it to a
     * valid row first. Each column is found with getColumnIndexOrThrow, so a projection missing
     * one of them throws. The added date is turned into milliseconds and the modified date is kept
     * as read.
     */
    public final MediaData readMediaRow(int mediaType){
        MediaData data = new MediaData();
        data.setMediaType(mediaType);
        data.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)));
        data.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)));
        data.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)));
        data.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)) * 1000L);
        data.setDateModified(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED)));
        data.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)));
        return data;
    }
    /**
     * Tries powers of 1024 from the largest down and uses the first one the size strictly exceeds.
     * 1536 gives 1.50 Kb, but exactly 1024 is not above 1024 and falls through to 1024.00 Bytes;
     * 0, 1 and negative sizes exceed no power and come back as plain digits. The decimal separator
     * follows the default locale.
     */
    public String formatSize(long size) {
        for (int i = 6; i>=0; i--) {
            double step = Math.pow(1024, i);

            if (size > step) {
                return String.format(Locale.getDefault(), "%3.2f %s", size / step, sizeUnits[i]);
            }
        }

        return Long.toString(size);
    }

    /**
     * Runs the mount command and reads its whole output, then keeps lines that mention vold, one
     * of the listed file systems and rw, skipping any line with asec. From those lines, each
     * space-separated token that starts with / and doesn't contain vold is collected. If the
     * command fails the output stays empty and an empty set comes back.
     */
    public static HashSet<String> getMountPoints() {
        HashSet<String> out = new HashSet<String>();
        String reg = "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";
        String s = "";
        try {
            final Process process = new ProcessBuilder().command("mount").redirectErrorStream(true).start();
            // waitFor comes first, so the output is read only after the process has exited.
            process.waitFor();
            final InputStream is = process.getInputStream();
            final byte[] buffer = new byte[1024];
            int readCount;
            while ((readCount = is.read(buffer)) != -1) {
                s = s + new String(buffer, 0, readCount);
            }
            is.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // parse output
        final String[] lines = s.split("\n");
        for (String line : lines) {
            if (!line.toLowerCase(Locale.US).contains("asec") && line.matches(reg)) {
                // Example: a line such as /dev/block/vold/179:65 /mnt/media_rw/sdcard1 vfat rw
                // yields only /mnt/media_rw/sdcard1, because the device token contains vold.
                String[] parts = line.split(" ");
                for (String part : parts) {
                    if (part.startsWith("/"))
                        if (!part.toLowerCase(Locale.US).contains("vold"))
                            out.add(part);
                }
            }
        }
        return out;
    }
    /**
     * Finds the music row whose DATA equals the file's absolute path, then looks up that album's
     * art through getAlbumArt. Returns an empty string when no row matches, but null when the
     * album row is missing or has no art.
     */
    public final String getAlbumArtForFile(Context context, File songFile) {
        String path = "";
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Audio.Media.ALBUM_ID};
        String whereClause = MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.DATA + " = ?";
        String[] whereArgs = {songFile.getAbsolutePath()};

        Cursor musicCursor = context.getContentResolver().query(musicUri, projection, whereClause, whereArgs, null);
        if (musicCursor != null && musicCursor.getCount() > 0) {
            musicCursor.moveToFirst();
            Long albumId = musicCursor.getLong(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
            musicCursor.close();

            path = getAlbumArt(albumId);
        } else if (musicCursor != null) {
            musicCursor.close();
        }

        return path;
    }
    /**
     * Lists the top level of Utils.getLocalSharedDir(dirName) and groups the files by the calendar
     * day of their last-modified time. Returns null when the directory can't be listed and an
     * empty map when it holds no files. Ids run from id + 1 in listing order.
     */
    public final Map<Date, List<MediaData>> getReceivedFiles(int mediaType, String dirName, int id) {
        File receivedDir = Utils.getLocalSharedDir(dirName);
        File[] files = receivedDir.listFiles();
        if (files!=null) {
            Map<Date, List<MediaData>> groupedByDateReceived = new HashMap<>();
            SimpleDateFormat day_sdf = new SimpleDateFormat("EEEE MMM dd, yyyy");
            int itemId = id + 1;
            for (File file : files) {
                String mimeType = FileUtils.getFileMimeType(file);
                System.out.println("FetchData.getReceivedData "+mimeType);
                MediaData shareData = new MediaData();
                // mediaType 11 splits by MIME into 5 for pdf, 6 for text and 11 otherwise,
                // checking pdf first; any other mediaType except 14 is kept as it is; 14 becomes 9
                // for zip, 10 for rar, 11 for document, and stays 14 otherwise. Example: mediaType
                // 14 with application/zip gives 9.
                int mType = 14;
                if(mediaType == 11){
                    if(mimeType.contains("pdf"))
                        mType = 5;
                    else if(mimeType.contains("text"))
                        mType = 6;
                    else
                        mType = 11;
                }else if(mediaType != 14){
                    mType = mediaType;
                }else if(mimeType.contains("zip")){
                    mType=9;
                }else if(mimeType.contains("rar")){
                    mType=10;
                }else if(mimeType.contains("document")){
                    mType=11;
                }
                shareData.setMediaType(mType);
                shareData.setId(itemId);
                shareData.setMimeType(mimeType);
                shareData.setTitle(file.getName());
                shareData.setPath(file.toString());
                shareData.setSize(file.length());
                // Cover art is looked up only for mediaType 3, and duration for 3 and 2; duration
                // reads each file through MediaMetadataRetriever, so these types cost more per
                // file.
                if(mediaType==3) {
                    shareData.setCoverPath(getAlbumArtForFile(mContext, file));
                }
                if(mediaType==3 || mediaType==2)
                    shareData.setDuration(getMediaDuration(mContext,file));

                shareData.setDateAdded(new File(shareData.getPath()).lastModified());
                // the video player shows this date ("timedate")
                shareData.setDateModified(file.lastModified());
                // For mediaType 4 the MIME type is forced to the package-archive type, and when
                // the archive parses, the package name and source paths are filled in as in
                // searchApks.
                if(mediaType==4) {
                    shareData.setMimeType("application/vnd.android.package-archive");
                    PackageInfo pi = mContext.getPackageManager().getPackageArchiveInfo(file.toString(), 0);
                    if(pi!=null) {
                        shareData.setBucketName(pi.packageName);

                        pi.applicationInfo.sourceDir = shareData.getPath();
                        pi.applicationInfo.publicSourceDir = shareData.getPath();
                        shareData.setApplicationInfo(pi.applicationInfo);
                    }
                }

                try {
                    // Formatting to a day string and parsing it back drops the time of day, so
                    // files modified at 09:15 and 18:40 on the same day share one midnight key in
                    // the default time zone.
                    Date day = day_sdf.parse(day_sdf.format(new Date(file.lastModified())));
                    List<MediaData> datewiseMediaData = groupedByDateReceived.get(day);
                    if(datewiseMediaData==null) {
                        datewiseMediaData = new ArrayList<>();
                        groupedByDateReceived.put(day, datewiseMediaData);
                    }
                    datewiseMediaData.add(shareData);
                    // The id advances only for a grouped file, so a file whose day fails to parse
                    // is left out and its id goes to the next file.
                    itemId++;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            return groupedByDateReceived;
        }
        return null;
    }

    /**
     * Returns the duration in milliseconds. A missing, empty or unreadable file gives 0.
     */
    public final long getMediaDuration(Context context, File file) {
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        long duration = 0;
        if(file.exists() && file.length()>0) {
            try {
                m.setDataSource(context, Uri.fromFile(file));
                duration = Long.parseLong(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (RuntimeException e) {
                // A file the retriever cannot read, or one without a duration, counts as 0.
                e.printStackTrace();
            }
            try { m.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }
        return duration;
    }
}
