/*
 * Gathers lists of files and media on the device (images, videos, audio, documents, text files,
 * PDFs, archives, downloads, APK files and installed apps), along with storage usage and a count
 * of WhatsApp image entries, on a background thread. It then hands them to a listener on the UI
 * thread. A caller starts the task with an integer operation code; doInBackground runs the
 * matching fetch method, which fills its own list field and returns that same code, and
 * publishProgress forwards the code to onProgressUpdate, which picks the list and the listener
 * call. Data comes from MediaStore and other content providers, or, when useLocalFiles is set,
 * from folders under LocalSharedFiles filtered in memory. Every fetch method shares one cursor
 * field and the result lists with onProgressUpdate, so queries must run one after another. Grouped
 * results, kept as index-aligned groupTitles and groupItems, go to IProgressUpdateSearchNew
 * listeners by day (code 1003) or by category (code 1001).
 */
package com.lorvirel.sharefiles.asyncs;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;

import com.evdadex.share.search.SearchCore;
import com.evdadex.share.search.SearchResultsProvider;
import com.lorvirel.sharefiles.AppCacheDBHelper;
import com.lorvirel.sharefiles.AppsList;
import com.lorvirel.sharefiles.R;
import com.lorvirel.sharefiles.beans.AppInfo;
import com.lorvirel.sharefiles.beans.Contacts;
import com.lorvirel.sharefiles.beans.MediaData;
import com.lorvirel.sharefiles.constants.DataManager;
import com.lorvirel.sharefiles.constants.MediaConstants;
import com.lorvirel.sharefiles.utils.FileUtils;
import com.lorvirel.sharefiles.utils.Utils;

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

import lombok.SneakyThrows;

/**
 * AsyncTask whose first parameter is the operation code, with a second value needed only for code
 * 1003; progress values are those same codes, and the Void result carries nothing.
 */
public class FetchData extends AsyncTask<Integer, Integer, Void> {

    /**
     * When true, lists are narrowed to entries whose path, or for installed apps whose name,
     * contains query. MediaStore queries add a LIKE filter on the data column, while local folder
     * lists are filtered in memory ignoring case.
     */
    public final boolean searchMode;
    public final String query;
    /**
     * Read by groupFilesByDate to decide how each local file is typed and which extra metadata
     * (album cover, duration, package info) is loaded for it; both constructors set it to -1.
     */
    public final int mediaType;
    /**
     * Chooses between content provider queries (false) and folders under LocalSharedFiles (true);
     * in local mode the archive, text file and PDF lists stay empty.
     */
    public boolean useLocalFiles;
    /**
     * Values 1, 2 and 3 each read the local folders for images, videos, audio and documents; any
     * other value leaves those lists empty, and apps are read locally only for 2.
     */
    public int localSourceType;
    /**
     * Passed to getLocalFiles by groupByDate as the directory name under LocalSharedFiles.
     */
    public final String extraQuery;
    /**
     * Bucket display name matched by fetchImagesByBucket (code 15). Because it is static, every
     * instance shares it, and it must be set before that code runs.
     */
    public static String imageBucket = "";
    /**
     * Bucket display name matched by fetchVideosByBucket (code 16); static and shared like
     * imageBucket.
     */
    public static String videoBucket = "";
    /**
     * Index-aligned with groupItems: the title at position n describes the list at position n.
     * groupByDate and loadAll replace both lists together.
     */
    public List<String> groupTitles;
    public List<List<MediaData>> groupItems;
    /**
     * Primary external storage path; fetchInternalStorage measures its usage and searchApks scans
     * below it.
     */
    public static String root = Environment.getExternalStorageDirectory().getPath();
    public Context mContext;
    /**
     * One cursor shared by every fetch method and read by cursorToMediaData, so a method must
     * finish iterating and close one query before it opens the next; onPostExecute closes whatever
     * is left assigned.
     */
    public Cursor cursor;
    /**
     * Indexed by the power of 1024 in formatSize: index 0 is plain bytes, index 1 is 1024 bytes,
     * index 3 is 1024^3 bytes.
     */
    public static final String[] UNITS = {"Bytes", "Kb", "MB", "GB", "T", "P", "E"};
    /**
     * Receives every result on the UI thread; grouped results reach it only when it also
     * implements IProgressUpdateSearchNew.
     */
    public IProgressUpdate listener;

    /**
     * Each result list is replaced with a new list when its fetch method starts, and
     * onProgressUpdate reads it after the matching code is published.
     */
    public List<MediaData> apps;
    public List<MediaData> images;
    public List<Contacts> contacts;
    public List<MediaData> videos;
    public List<MediaData> audios;
    public List<MediaData> downloads;
    public List<MediaData> pdfs;
    public List<MediaData> documents;
    public List<MediaData> textFiles;
    public List<MediaData> archives;
    /**
     * Set by fetchExternalStorage to the last mounted volume found, or to the SECONDARY_STORAGE
     * environment value when that volume does not exist.
     */
    public String externalStoragePath;
    /**
     * "path@used/total#percent" for the external volume; it stays null when no usable volume is
     * found.
     */
    public String externalStorageInfo;
    /**
     * "used/total#percent" for the primary storage, built by fetchInternalStorage.
     */
    public String internalStorageInfo;
    /**
     * Number of entries in the WhatsApp Images folder, not counting its Sent subfolder.
     */
    public int whatsAppCount;
    /**
     * Combined list sent to the listener for code 7; it is filled in onProgressUpdate, not by a
     * fetch method.
     */
    public List<MediaData> documentsAndText = new ArrayList<>();


    /**
     * The fetch methods look up the MIME type of fixed indexes in these tables and give each
     * query's rows a fixed media type, so reordering an array changes which type those rows get.
     */
    public String[] pdfExtensions = {"pdf"};
    public String[] textExtensions = {"txt", "csv", "xml"};
    public String[] archiveExtensions = {"zip", "rar"};
    public String[] documentExtensions = {"doc","docx", "ppt", "pptx", "xls"};
    /**
     * fetchAudios publishes code 2 each time the audio list size reaches a multiple of this value,
     * so long scans show partial results.
     */
    public int batchSize = 50;


    /**
     * Non-search constructor: searchMode is false and query is null, so every fetch returns
     * unfiltered lists.
     */
    public FetchData(Context context, boolean useLocalFiles, IProgressUpdate listener, int localSourceType) {
        this.mContext = context;
        this.listener = listener;
        this.searchMode = false;
        this.query = null;
        this.extraQuery = null;
        this.mediaType = -1;
        this.useLocalFiles = useLocalFiles;
        this.localSourceType = localSourceType;
    }

    /**
     * Search constructor: takes a listener that can also receive grouped results, plus the text
     * that the fetch methods match against paths or app names when searchMode is true.
     */
    public FetchData(Context context, boolean useLocalFiles, IProgressUpdateSearchNew listener, String query, boolean searchMode, int localSourceType) {
        this.mContext = context;
        this.listener = listener;
        this.searchMode = searchMode;
        this.query = query;
        this.extraQuery = null;
        this.mediaType = -1;
        this.useLocalFiles = useLocalFiles;
        this.localSourceType = localSourceType;
    }

    /**
     * Callback for one finished category. The first argument is the operation code, then the list
     * (null for storage and count codes), then a text value that is either the list size or a
     * storage or count string, and finally an extra list that only code 7 fills, with the text
     * files.
     */
    public interface IProgressUpdate {
        void update(int mediaType, List<MediaData> data, String dataSize, List<MediaData> data2);
    }

    /**
     * Adds a callback for grouped results, whose titles and item lists are index-aligned.
     */
    public interface IProgressUpdateSearchNew extends IProgressUpdate {
        void updateSearch(int mediaType, List<String> groupTitles, List<List<MediaData>> groupItems);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Runs the task on AsyncTask's shared thread pool, so several FetchData instances can load
     * different categories at the same time instead of waiting in the default serial queue.
     */
    public void runTask(int value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, value);
        } else {
            this.runTask(value);
        }
    }

    @Override
    public Void doInBackground(Integer... params) {
        int operation = params[0];

        switch (operation) {
            // The grouped result for this code is published from collectCategories, possibly after
            // contacts load asynchronously, not from this switch.
            case 1001:
                loadAll();
                break;
            case 1:
                publishProgress(fetchImages());
                break;
            case 3:
                publishProgress(fetchVideos());
                break;
            case 2:
                publishProgress(fetchAudios());
                break;
            case 8:
                publishProgress(fetchPdfs());
                break;
            case 4:
                publishProgress(searchApks(".apk"));
                break;
            case 5:
                publishProgress(fetchDocuments());
                break;
            case 6:
                publishProgress(fetchTextFiles());
                break;
            case 7:
                publishProgress(fetchDocumentsAndText());
                break;
            case 11:
                publishProgress(fetchDownloads());
                break;
            case 10:
                publishProgress(fetchArchives());
                break;
            case 9:
                publishProgress(countWhatsAppImages());
                break;
            case 12:
                publishProgress(fetchInternalStorage());
                break;
            case 13:
                publishProgress(fetchExternalStorage());
                break;
            case 15:
                publishProgress(fetchImagesByBucket());
                break;
            case 16:
                publishProgress(fetchVideosByBucket());
                break;
            case 14:
                publishProgress(fetchApps());
                break;
            // Publishes both storage summaries so the listener gets the internal and external
            // strings as two separate updates.
            case 102:
                publishProgress(fetchInternalStorage());
                publishProgress(fetchExternalStorage());
                break;
            // params[1] must be present, because reading it from a one-element array would throw.
            case 1003:
                publishProgress(groupByDate(params[1]));
                break;

            // Any unlisted code loads every category in turn; each publishProgress reaches the UI
            // as soon as its fetch finishes, so earlier categories appear before later ones are
            // scanned.
            default:
                publishProgress(fetchInternalStorage());
                publishProgress(fetchExternalStorage());

                publishProgress(fetchImages());
                publishProgress(fetchVideos());
                publishProgress(fetchAudios());

                publishProgress(fetchApps());
                publishProgress(fetchDocumentsAndText());
                publishProgress(fetchArchives());

                publishProgress(fetchPdfs());
                publishProgress(countWhatsAppImages());
                publishProgress(fetchDownloads());
                publishProgress(searchApks(".apk"));
                break;
        }
        return null;
    }

    /**
     * Builds day groups from a local folder for code 1003. getLocalFiles returns files keyed by
     * their last-modified day; the keys are sorted newest first and each becomes a title plus its
     * list. When the map is null or empty, both group lists stay empty but the code is still
     * returned, so the listener receives empty groups.
     */
    public final int groupByDate(int i) {
        groupItems = new ArrayList<>();
        groupTitles = new ArrayList<>();

        Map<Date, List<MediaData>> map = getLocalFiles(mediaType, extraQuery, 0);

        if (map != null && map.size() > 0) {
            List<Date> keys = new ArrayList<>(map.keySet());

            // Orders the days newest first: an earlier day sorts after a later one.
            Collections.sort(keys, new Comparator<Date>() {
                public int compare(Date o1, Date o2) {
                    if (o1.after(o2)) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            });

            // Titles read as the full day name, two spaces, the month abbreviation, the day and
            // year, then two spaces and the file count in parentheses, for example a day with
            // three files ends in "  (3)".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE  MMM dd, yyyy");
            for (Date date : keys) {

                groupTitles.add(simpleDateFormat.format(date) + "  (" + map.get(date).size() + ")");
                groupItems.add(map.get(date));
            }
        }

        return 1003;
    }

    /**
     * Turns the category lists into index-aligned groups. It adds one title and one list per
     * non-empty category in a fixed order: photos, videos, music, apps, a merged "other" group,
     * then contacts. It needs every list field to be non-null, which loadAll ensures by running
     * all fetches and creating contacts first. Publishing 1001 makes onProgressUpdate send the
     * groups to a search listener.
     */
    public final void collectCategories() {
        if (images.size() > 0) {
            groupTitles.add("" + mContext.getString(R.string.file_count, mContext.getString(R.string.file_type_photo), images.size()));
            groupItems.add(images);
        }
        if (videos.size() > 0) {
            groupTitles.add("" + mContext.getString(R.string.file_count, mContext.getString(R.string.file_type_video), videos.size()));

            groupItems.add(videos);
        }
        if (audios.size() > 0) {
            groupTitles.add("" + mContext.getString(R.string.file_count, mContext.getString(R.string.file_type_music), audios.size()));

            groupItems.add(audios);
        }
        if (apps.size() > 0) {
            groupTitles.add("" + mContext.getString(R.string.file_count, mContext.getString(R.string.file_type_app), apps.size()));

            groupItems.add(apps);
        }
        // Documents, text files, PDFs and archives share one group. Its title count is the sum of
        // the four sizes, for example 2 + 1 + 3 + 0 = 6, and its list holds them in that order.
        if (documents.size() > 0 || textFiles.size() > 0 || pdfs.size() > 0 || archives.size() > 0) {
            groupTitles.add("" + mContext.getString(R.string.file_count, mContext.getString(R.string.file_type_other), (documents.size() + textFiles.size() + pdfs.size() + archives.size())));

            List<MediaData> mediaData = new ArrayList<MediaData>();
            mediaData.addAll(documents);
            mediaData.addAll(textFiles);
            mediaData.addAll(pdfs);
            mediaData.addAll(archives);
            groupItems.add(mediaData);
        }


        if (contacts.size() > 0) {
            groupTitles.add("" + mContext.getString(R.string.file_count, mContext.getString(R.string.frag_contacts), contacts.size()));

            // Contacts are wrapped in MediaData items typed as contacts, so every group list has
            // the same element type.
            List<MediaData> mediaData = new ArrayList<MediaData>();
            for (int i = 0; i < contacts.size(); i++) {
                MediaData mediaData1 = new MediaData();
                mediaData1.setMediaType(MediaConstants.Companion.getTypeContact());
                mediaData1.setContacts(contacts.get(i));
                mediaData.add(mediaData1);
            }
            groupItems.add(mediaData);
        }
        publishProgress(1001);

    }

    /**
     * Fills every category for code 1001 in sequence on the background thread, then builds the
     * grouped view. Contacts need the READ_CONTACTS permission: with it, grouping waits for
     * FetchContactsAsync to return its results, and without it, grouping runs at once with no
     * contacts.
     */
    public final void loadAll() {
        groupItems = new ArrayList<>();
        groupTitles = new ArrayList<>();
        fetchImages();
        fetchVideos();
        fetchAudios();
        fetchApps();
        fetchDocuments();
        fetchTextFiles();
        fetchPdfs();
        fetchArchives();

        // Created before the permission check so collectCategories can read a list, empty if
        // nothing is added, on either path.
        contacts = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            // The callback adds the loaded contacts and only then groups, so the contacts group
            // reflects the finished load.
            new FetchContactsAsync(mContext, useLocalFiles, localSourceType, true, query, contacts -> {
                this.contacts.addAll(contacts);
                collectCategories();
            }).execute();
        } else {
            collectCategories();
        }
    }

    /**
     * Loads archives from the MediaStore files table with two queries, the MIME type for zip and
     * then for rar, typing their rows as zip and rar. In search mode each query also requires the
     * data path to contain query. Rows are newest first within each query, and the zip rows come
     * before the rar rows. In local mode the list stays empty.
     */
    public final int fetchArchives() {
        archives = new ArrayList<>();
        if (!useLocalFiles) {
            if (mContext != null) {
                ContentResolver cr = mContext.getContentResolver();
                Uri external = MediaStore.Files.getContentUri("external");
                String[] projection = DataManager.fileColumns;
                if (searchMode) {
                    String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?"
                            + " AND " + MediaStore.Files.FileColumns.DATA + " like ?";

                    String[] selectionArgs = new String[]{
                            MimeTypeMap.getSingleton()
                                    .getMimeTypeFromExtension(archiveExtensions[0]), "%" + query + "%"
                    };

                    cursor = mContext.getContentResolver().query(external,
                            projection,
                            selection,
                            selectionArgs,
                            MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
                } else {
                    String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?";
                    String[] selectionArgs = new String[]{
                            MimeTypeMap.getSingleton()
                                    .getMimeTypeFromExtension(archiveExtensions[0])
                    };
                    cursor = cr.query(external, projection, selection, selectionArgs, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
                }
                // cursorToMediaData reads the shared cursor field, so this loop must run before
                // the field is reassigned by the rar query below.
                if (cursor != null) {
                    cursor.getCount();
                    while (cursor.moveToNext()) {
                        MediaData data = cursorToMediaData(MediaConstants.Companion.getTypeZip());
                        archives.add(data);
                    }
                    cursor.close();
                }
                if (searchMode) {
                    String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?"
                            + " AND " + MediaStore.Files.FileColumns.DATA + " like ?";

                    String[] selectionArgs = new String[]{
                            MimeTypeMap.getSingleton()
                                    .getMimeTypeFromExtension(archiveExtensions[1]), "%" + query + "%"
                    };

                    cursor = mContext.getContentResolver().query(external,
                            projection,
                            selection,
                            selectionArgs,
                            MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
                } else {
                    String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?";
                    String[] selectionArgs = new String[]{
                            MimeTypeMap.getSingleton()
                                    .getMimeTypeFromExtension(archiveExtensions[1])
                    };
                    cursor = cr.query(external, projection, selection, selectionArgs, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
                }
                if (cursor != null) {
                    cursor.getCount();
                    while (cursor.moveToNext()) {
                        MediaData data = cursorToMediaData(MediaConstants.Companion.getTypeRar());
                        archives.add(data);
                    }
                    cursor.close();
                }
            }
        }
        return 10;
    }

    /**
     * Loads music into audios. In local mode it lists the Audios folder under LocalSharedFiles and
     * filters names in memory. Otherwise it queries MediaStore audio rows flagged as music, newest
     * first, and looks up each row's album cover. Rows are added under a lock and partial results
     * are published every batchSize items, because onProgressUpdate copies the list on the UI
     * thread while this loop may still be adding.
     */
    public final int fetchAudios() {
        audios = new ArrayList<>();

        if (useLocalFiles) {


            // Source types 1, 2 and 3 read the same folder; any other value leaves the list empty.
            if (localSourceType == 1) {
                audios = listLocalFiles("LocalSharedFiles", "Audios", MediaConstants.Companion.getTypeAudio());
            } else if (localSourceType == 2) {
                audios = listLocalFiles("LocalSharedFiles", "Audios", MediaConstants.Companion.getTypeAudio());
            } else if (localSourceType == 3) {
                audios = listLocalFiles("LocalSharedFiles", "Audios", MediaConstants.Companion.getTypeAudio());
            }
            // Keeps only files whose full path contains the query ignoring case, for example
            // "/…/Audios/Song.mp3" matches "song".
            if (searchMode) {
                List<MediaData> searchMediaData = new ArrayList<>();
                for (int i = 0; i < audios.size(); i++) {
                    // Both the path and the query are lowercased before comparing.
                    if (audios.get(i).getMediaPath().toLowerCase().contains(query.toLowerCase())) {
                        searchMediaData.add(audios.get(i));
                    }
                }
                audios.clear();
                audios.addAll(searchMediaData);
            }
        } else {
            if (searchMode) {
                // IS_MUSIC != 0 leaves out audio that MediaStore does not mark as music; the LIKE
                // argument wraps query in % so it matches anywhere in the path.
                String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0"
                        + " AND "
                        + MediaStore.MediaColumns.DATA
                        + " like ?";
                String[] selectionArguments = {"%" + query + "%"};
                cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        DataManager.audioColumns,
                        selection,
                        selectionArguments,
                        MediaStore.MediaColumns.DATE_ADDED + " DESC");
            } else {
                String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
                cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        DataManager.audioColumns,
                        selection,
                        null,
                        MediaStore.MediaColumns.DATE_ADDED + " DESC");
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MediaData data = new MediaData();
                    data.setMediaType(MediaConstants.Companion.getTypeAudio());
                    data.setMediaId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
                    data.setMediaMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
                    data.setMediaTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
                    data.setMediaPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
                    data.setMediaSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)));
                    // MediaStore stores DATE_ADDED in seconds; multiplying by 1000 gives
                    // milliseconds like File.lastModified, for example 5 becomes 5000.
                    // DATE_MODIFIED on the next line is stored unconverted.
                    data.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED)) * 1000);
                    data.setDateModified(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)));
                    data.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
                    data.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
                    data.setArtistName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
                    data.setMediaMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));

                    // getAlbumArt runs its own query with a local cursor, so it does not disturb
                    // the shared cursor being iterated here; it is one extra query per track.
                    int albumColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
                    data.setMediaCoverPath(getAlbumArt(cursor.getLong(albumColumn)));
                    synchronized (this) {
                        audios.add(data);
                    }
                    // With 120 tracks this publishes at 50 and at 100. When the method runs for
                    // code 2 or the default code, doInBackground publishes once more with all 120
                    // after it returns.
                    if (audios.size() % batchSize == 0) {
                        this.publishProgress(2);
                    }

                }
                cursor.close();
            }
        }
        return 2;
    }

    /**
     * Loads the images whose bucket display name equals the static imageBucket, newest first by
     * date taken. There is no search or local mode: it always queries MediaStore, and an empty
     * bucket name matches only rows whose bucket name is empty.
     */
    public final int fetchImagesByBucket() {
        images = new ArrayList<>();
        String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";
        cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                DataManager.imageColumns,
                selection,
                new String[]{imageBucket},
                MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MediaData data = new MediaData();
                data.setMediaType(MediaConstants.Companion.getTypeImage());
                data.setMediaId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
                data.setMediaTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)));
                data.setMediaPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
                data.setMediaMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
                data.setMediaSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)));
                // Unlike the other columns this uses getColumnIndex, so the column is looked up
                // without the throwing check; the value is seconds multiplied into milliseconds.
                data.setDateAdded(cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED)) * 1000);
                images.add(data);
            }
            cursor.close();
        }
        return 15;
    }

    /**
     * Loads the videos whose bucket display name equals the static videoBucket, newest first by
     * date taken. Date added and date modified are not set on these items.
     */
    public final int fetchVideosByBucket() {
        videos = new ArrayList<>();
        String selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
        cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                DataManager.videoColumns,
                selection,
                new String[]{videoBucket},
                MediaStore.Video.Media.DATE_TAKEN + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MediaData data = new MediaData();
                data.setMediaType(MediaConstants.Companion.getTypeVideo());
                data.setMediaId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
                data.setMediaTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
                data.setMediaPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
                data.setMediaMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
                data.setMediaSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)));

                videos.add(data);
            }
            cursor.close();
        }
        return 16;
    }

    /**
     * Loads office documents. Local mode lists the Documents folder and filters by path. Otherwise
     * it runs one MediaStore files query per entry of documentExtensions, each matching that
     * extension's MIME type and, in search mode, the path. No sort order is given, so rows keep
     * the provider's order, grouped by query.
     */
    public final int fetchDocuments() {
        documents = new ArrayList<>();
        if (useLocalFiles) {


            if (localSourceType == 1) {
                documents = listLocalFiles("LocalSharedFiles", "Documents", MediaConstants.Companion.getTypeDocument());
            } else if (localSourceType == 2) {
                documents = listLocalFiles("LocalSharedFiles", "Documents", MediaConstants.Companion.getTypeDocument());
            } else if (localSourceType == 3) {
                documents = listLocalFiles("LocalSharedFiles", "Documents", MediaConstants.Companion.getTypeDocument());
            }
            if (searchMode) {
                List<MediaData> searchMediaData = new ArrayList<>();
                for (int i = 0; i < documents.size(); i++) {
                    if (documents.get(i).getMediaPath().toLowerCase().contains(query.toLowerCase())) {
                        searchMediaData.add(documents.get(i));
                    }
                }
                documents.clear();
                documents.addAll(searchMediaData);
            }
        } else {
            ContentResolver cr = mContext.getContentResolver();
            Uri external = MediaStore.Files.getContentUri("external");
            String[] projection = DataManager.fileColumns;
            if (searchMode) {
                String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?"
                        + " AND " + MediaStore.Files.FileColumns.DATA + " like ?";

                String[] selectionArgs = new String[]{
                        MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension(documentExtensions[0]), "%" + query + "%"
                };

                cursor = mContext.getContentResolver().query(external,
                        projection,
                        selection,
                        selectionArgs,
                        null);
            } else {
                String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?";
                String[] selectionArgs = new String[]{
                        MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension(documentExtensions[0])
                };
                // The query result is assigned to the shared cursor field, which the loop below
                // reads through cursorToMediaData.
                cursor = cr.query(external, projection, selection, selectionArgs, null);
            }
            if (cursor != null) {
                cursor.getCount();
                while (cursor.moveToNext()) {
                    // doc and docx rows are typed as documents, ppt and pptx as presentations, and
                    // xls as spreadsheets.
                    MediaData data = cursorToMediaData(MediaConstants.Companion.getTypeDocument());
                    documents.add(data);
                }
                cursor.close();
            }

            if (searchMode) {
                String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?"
                        + " AND " + MediaStore.Files.FileColumns.DATA + " like ?";

                String[] selectionArgs = new String[]{
                        MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension(documentExtensions[1]), "%" + query + "%"
                };

                cursor = mContext.getContentResolver().query(external,
                        projection,
                        selection,
                        selectionArgs,
                        null);
            } else {
                String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?";
                String[] selectionArgs = new String[]{
                        MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension(documentExtensions[1])
                };
                cursor = cr.query(external, projection, selection, selectionArgs, null);
            }
            if (cursor != null) {
                cursor.getCount();
                while (cursor.moveToNext()) {
                    MediaData data = cursorToMediaData(MediaConstants.Companion.getTypeDocument());
                    documents.add(data);
                }
                cursor.close();
            }

            if (searchMode) {
                String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?"
                        + " AND " + MediaStore.Files.FileColumns.DATA + " like ?";

                String[] selectionArgs = new String[]{
                        MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension(documentExtensions[2]), "%" + query + "%"
                };

                cursor = mContext.getContentResolver().query(external,
                        projection,
                        selection,
                        selectionArgs,
                        null);
            } else {
                String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?";
                String[] selectionArgs = new String[]{
                        MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension(documentExtensions[2])
                };
                cursor = cr.query(external, projection, selection, selectionArgs, null);
            }
            if (cursor != null) {
                cursor.getCount();
                while (cursor.moveToNext()) {
                    // ppt rows get the presentation type instead of the document type used above.
                    MediaData data = cursorToMediaData(MediaConstants.Companion.getTypePresentation());
                    documents.add(data);
                }
                cursor.close();
            }

            if (searchMode) {
                String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?"
                        + " AND " + MediaStore.Files.FileColumns.DATA + " like ?";

                String[] selectionArgs = new String[]{
                        MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension(documentExtensions[3]), "%" + query + "%"
                };

                cursor = mContext.getContentResolver().query(external,
                        projection,
                        selection,
                        selectionArgs,
                        null);
            } else {
                String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?";
                String[] selectionArgs = new String[]{
                        MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension(documentExtensions[3])
                };
                cursor = cr.query(external, projection, selection, selectionArgs, null);
            }
            if (cursor != null) {
                cursor.getCount();
                while (cursor.moveToNext()) {
                    MediaData data = cursorToMediaData(MediaConstants.Companion.getTypePresentation());
                    documents.add(data);
                }
                cursor.close();
            }

            if (searchMode) {
                String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?"
                        + " AND " + MediaStore.Files.FileColumns.DATA + " like ?";

                String[] selectionArgs = new String[]{
                        MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension(documentExtensions[4]), "%" + query + "%"
                };

                cursor = mContext.getContentResolver().query(external,
                        projection,
                        selection,
                        selectionArgs,
                        null);
            } else {
                String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?";
                String[] selectionArgs = new String[]{
                        MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension(documentExtensions[4])
                };
                cursor = cr.query(external, projection, selection, selectionArgs, null);
            }
            if (cursor != null) {
                cursor.getCount();
                while (cursor.moveToNext()) {
                    // xls rows get the spreadsheet type.
                    MediaData data = cursorToMediaData(MediaConstants.Companion.getTypeSpreadsheet());
                    documents.add(data);
                }
                cursor.close();
            }
        }

        return 5;
    }

    /**
     * Loads both lists for code 7; onProgressUpdate then appends documents and text files into
     * documentsAndText and passes textFiles as the extra list.
     */
    public final int fetchDocumentsAndText() {
        fetchDocuments();
        fetchTextFiles();

        return 7;
    }

    /**
     * Loads txt, csv and xml files from the MediaStore files table, one query per extension, typed
     * as text, csv and xml respectively. In local mode the list stays empty.
     */
    public final int fetchTextFiles() {
        textFiles = new ArrayList<>();
        if (!useLocalFiles) {

            ContentResolver cr = mContext.getContentResolver();
            Uri external = MediaStore.Files.getContentUri("external");
            String[] projection = DataManager.fileColumns;
            if (searchMode) {
                String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?"
                        + " AND " + MediaStore.Files.FileColumns.DATA + " like ?";

                String[] selectionArgs = new String[]{
                        MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension(textExtensions[0]), "%" + query + "%"
                };

                cursor = mContext.getContentResolver().query(external,
                        projection,
                        selection,
                        selectionArgs,
                        null);
            } else {
                String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?";
                String[] selectionArgs = new String[]{
                        MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension(textExtensions[0])
                };
                cursor = cr.query(external, projection, selection, selectionArgs, null);
            }
            if (cursor != null) {
                cursor.getCount();
                while (cursor.moveToNext()) {
                    // txt rows get the text type.
                    MediaData data = cursorToMediaData(MediaConstants.Companion.getTypeText());
                    textFiles.add(data);
                }
                cursor.close();
            }

            if (searchMode) {
                String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?"
                        + " AND " + MediaStore.Files.FileColumns.DATA + " like ?";

                String[] selectionArgs = new String[]{
                        MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension(textExtensions[1]), "%" + query + "%"
                };

                cursor = mContext.getContentResolver().query(external,
                        projection,
                        selection,
                        selectionArgs,
                        null);
            } else {
                String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?";
                String[] selectionArgs = new String[]{
                        MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension(textExtensions[1])
                };
                cursor = cr.query(external, projection, selection, selectionArgs, null);
            }
            if (cursor != null) {
                cursor.getCount();
                while (cursor.moveToNext()) {
                    // csv rows get the csv type.
                    MediaData data = cursorToMediaData(MediaConstants.Companion.getTypeCsv());
                    textFiles.add(data);
                }
                cursor.close();
            }

            if (searchMode) {
                String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?"
                        + " AND " + MediaStore.Files.FileColumns.DATA + " like ?";

                String[] selectionArgs = new String[]{
                        MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension(textExtensions[2]), "%" + query + "%"
                };

                cursor = mContext.getContentResolver().query(external,
                        projection,
                        selection,
                        selectionArgs,
                        null);
            } else {
                String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?";
                String[] selectionArgs = new String[]{
                        MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension(textExtensions[2])
                };
                cursor = cr.query(external, projection, selection, selectionArgs, null);
            }
            if (cursor != null) {
                cursor.getCount();
                while (cursor.moveToNext()) {
                    // xml rows get the xml type.
                    MediaData data = cursorToMediaData(MediaConstants.Companion.getTypeXml());
                    textFiles.add(data);
                }
                cursor.close();
            }
        }

        return 6;
    }

    /**
     * Copies the current row of the shared cursor field into a MediaData with the given type, so
     * the caller must have positioned that cursor on a row. The projection must include title,
     * data, size, date added, date modified and MIME type, or getColumnIndexOrThrow throws
     * IllegalArgumentException.
     */
    public final MediaData cursorToMediaData(final int typeDocument) {
        MediaData data = new MediaData();

        data.setMediaType(typeDocument);
        data.setMediaTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
        data.setMediaPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
        data.setMediaSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)));
        // Seconds to milliseconds, for example 7 becomes 7000; date modified below is stored as
        // read.
        data.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED)) * 1000);
        data.setDateModified(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)));
        data.setMediaMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
        return data;
    }

    /**
     * Lists the top level of the public Downloads directory without descending into subfolders.
     * The type and MIME type come from FileUtils, and size and date from the file. Any exception
     * is printed and the list keeps the entries added before it, so a failure can leave a partial
     * list.
     */
    public final int fetchDownloads() {
        downloads = new ArrayList<>();
        try {
            String downloadDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

            File downloadDir = new File(downloadDirPath);
            File[] files = downloadDir.listFiles();
            // listFiles returns null when the directory is missing or unreadable, which leaves
            // downloads empty.
            if (files != null) {
                for (File file : files) {
                    MediaData data = new MediaData();

                    final int typeColumnIndex = FileUtils.getMediaType(file);
                    data.setMediaType(typeColumnIndex);
                    data.setMediaPath(file.getAbsolutePath());
                    data.setMediaTitle(file.getName());
                    data.setMediaMimeType(FileUtils.getFileMimeType(new File(data.getMediaPath())));
                    data.setMediaSize(new File(data.getMediaPath()).length());
                    data.setDateAdded(new File(data.getMediaPath()).lastModified());
                    // Downloaded APK files are parsed for package info; when parsing fails the
                    // item is still added, only without the package name and application info.
                    if (typeColumnIndex == MediaConstants.Companion.getTypeApps()) {
                        PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo(data.getMediaPath(), 0);
                        if (info != null) {
                            data.setThumbnailPath(info.packageName);
                            // Pointing both source paths at the archive lets the ApplicationInfo
                            // load its label and icon from the file, because the package is not
                            // installed.
                            info.applicationInfo.sourceDir = data.getMediaPath();
                            info.applicationInfo.publicSourceDir = data.getMediaPath();
                            data.setApplicationInfo(info.applicationInfo);
                        }
                    }

                    downloads.add(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 11;
    }

    /**
     * Finds a removable volume and builds "path@used/total#percent" for it. It takes the volumes
     * from getMountedVolumes, falls back to the SECONDARY_STORAGE environment variable when the
     * chosen path does not exist, and measures with File space methods. Any exception is
     * swallowed, which leaves the earlier values of the path and info fields in place.
     */
    public final int fetchExternalStorage() {
        try {
            File file = null;
            HashSet<String> mSdExtPaths = getMountedVolumes();
            String[] arr = new String[mSdExtPaths.size()];
            int size = mSdExtPaths.size();

            arr = mSdExtPaths.toArray(arr);
            // The loop keeps only the last element, and HashSet iteration order is unspecified, so
            // with two volumes either one may be chosen.
            for (int i = 0; i < size; i++) {

                externalStoragePath = arr[i];
            }

            // With no mounted volume found the path stays null and no info is built; the listener
            // then gets null for code 13.
            if (externalStoragePath != null) {
                file = new File(externalStoragePath);
                if (!file.exists()) {
                    externalStoragePath = System.getenv("SECONDARY_STORAGE");
                    if (externalStoragePath != null) {
                        file = new File(externalStoragePath);
                    }
                }
                if (file.exists()) {
                    long totalSize = file.getTotalSpace();
                    long difference = totalSize - file.getFreeSpace();
                    externalStorageInfo = formatSize(difference) + "/" + formatSize(file.getTotalSpace());

                    // Percent used, truncated to an integer: 30 GB used of 64 GB gives 46.875,
                    // sent as 46.
                    float usagePercentage = ((float) difference / (float) file.getTotalSpace()) * 100;
                    externalStorageInfo = externalStorageInfo + "#" + (int) usagePercentage;
                    externalStorageInfo = externalStoragePath + "@" + externalStorageInfo;
                }
            }

        } catch (Exception e) {

        }
        return 13;
    }

    /**
     * Finds mount points of writable external volumes by running the mount command and reading its
     * whole output. A failure to run or read is printed and leaves the output empty, which yields
     * an empty set.
     */
    public static HashSet<String> getMountedVolumes() {
        HashSet<String> mSdExtPaths = new HashSet<String>();

        String mountDirPath = "";
        try {
            ProcessBuilder pb = new ProcessBuilder();
            pb.command("mount");
            pb.redirectErrorStream(true);
            Process process = pb.start();
            // waitFor returns before the output is read, so the loop below reads output the
            // process has already written.
            process.waitFor();
            InputStream in = process.getInputStream();
            byte[] re = new byte[1024];

            int readCount;
            while ((readCount = in.read(re)) != -1) {
                mountDirPath = mountDirPath + new String(re, 0, readCount);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String[] lines = mountDirPath.split("\n");
        for (String line : lines) {
            // Lines mentioning asec are skipped regardless of case.
            if (!line.toLowerCase(Locale.US).contains("asec")) {
                // Keeps lines that mention vold, a common removable filesystem type and rw, in
                // that order and ignoring case.
                if (line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
                    String[] pars = line.split(" ");
                    for (String par : pars) {
                        // From a kept line such as "/dev/block/vold/179:1 /storage/card vfat rw",
                        // the device field contains vold and is skipped, so only "/storage/card"
                        // is added.
                        if (par.startsWith("/") && !par.toLowerCase(Locale.US).contains("vold")) {
                            mSdExtPaths.add(par);
                        }
                    }
                }
            }
        }
        return mSdExtPaths;
    }

    /**
     * Loads apps. Local mode lists the Apps folder, only for source type 2. Otherwise, in search
     * mode, it walks the installed packages that have a launcher entry and keeps those whose
     * cached app name contains query. Without search it reads the NAME and PATH rows that
     * searchApks stored in SearchResultsProvider. Exceptions around the whole non-local branch are
     * printed, leaving whatever was added.
     */
    public final int fetchApps() {
        apps = new ArrayList<>();
        if (useLocalFiles) {

            if (localSourceType == 2) {
                apps = listLocalFiles("LocalSharedFiles", "Apps", MediaConstants.Companion.getTypeApps());
            }
            if (searchMode) {
                List<MediaData> searchMediaData = new ArrayList<>();
                for (int i = 0; i < apps.size(); i++) {
                    if (apps.get(i).getMediaPath().toLowerCase().contains(query.toLowerCase())) {
                        searchMediaData.add(apps.get(i));
                    }
                }
                apps.clear();
                apps.addAll(searchMediaData);
            }
        } else {
            try {
                // Columns are read by position below: index 0 is the name and index 1 is the file
                // path.
                String[] columns = new String[]{"NAME", "PATH"};
                if (searchMode) {
                    List<AppInfo> appInfos = new ArrayList<>();
                    List<PackageInfo> packages = mContext.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
                    for (int i = 0; i < packages.size(); i++) {
                        try {
                            // Packages without a launch intent, such as many system components,
                            // are skipped; the try around each package lets one failing package be
                            // skipped without stopping the loop.
                            if (mContext.getPackageManager().getLaunchIntentForPackage(packages.get(i).packageName) != null) {
                                // AppCacheDBHelper supplies the name and path for a package; the
                                // name is compared ignoring case.
                                AppInfo appInfo = AppCacheDBHelper.getInstance(mContext).getAppInfo(packages.get(i), mContext.getPackageManager());
                                if (appInfo.getAppName().toLowerCase().contains(query.toLowerCase())) {

                                    apps.add(appToMediaData(appInfo));

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (searchMode) {
                        String selection = "NAME" + " like ?";
                        String[] selectionArguments = {"%" + query + "%"};
                        cursor = mContext.getContentResolver().query(SearchResultsProvider.CONTENT_URI,
                                columns,
                                selection,
                                selectionArguments,
                                "_id" + " DESC");
                    } else {
                        // Reads the APK rows that searchApks saved, newest insert first by _id, so
                        // the results reflect the last scan.
                        cursor = mContext.getContentResolver().query(SearchResultsProvider.CONTENT_URI, columns, null, null, "_id" + " DESC");
                    }
                    Log.d("FetchData", "Hello searchPrevAPK " + query);

                    if (searchMode) {
                        filterSearchApps();
                    }
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            MediaData data = new MediaData();
                            data.setMediaType(MediaConstants.Companion.getTypeApps());
                            data.setMediaTitle(cursor.getString(0));
                            data.setMediaPath(cursor.getString(1));
                            data.setMediaMimeType("application/vnd.android.package-archive");
                            data.setMediaSize(new File(data.getMediaPath()).length());
                            data.setDateAdded(new File(data.getMediaPath()).lastModified());

                            // Only rows whose archive can still be parsed are added here;
                            // searchApks keeps rows even when parsing fails.
                            PackageInfo packageInfo = mContext.getPackageManager().getPackageArchiveInfo(cursor.getString(1), 0);
                            if (packageInfo != null) {
                                data.setThumbnailPath(packageInfo.packageName);
                                packageInfo.applicationInfo.sourceDir = data.getMediaPath();
                                packageInfo.applicationInfo.publicSourceDir = data.getMediaPath();
                                data.setApplicationInfo(packageInfo.applicationInfo);
                                apps.add(data);
                            }
                            Log.d("FetchData", "Hello searchPrevAPK " + query + " " + data.getMediaTitle());
                        }
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 14;
    }

    /**
     * Wraps an installed app as an APK item. The path from AppInfo gives size, date and package
     * info; the source paths are set so the icon and label resolve from that file. When the
     * archive can't be parsed, the item has no package name or application info.
     */
    public final MediaData appToMediaData(final AppInfo appInfo) {

        MediaData data = new MediaData();
        data.setMediaType(MediaConstants.Companion.getTypeApps());

        data.setMediaTitle(appInfo.getAppName());

        data.setMediaPath(appInfo.getPath());
        data.setMediaMimeType("application/vnd.android.package-archive");
        data.setMediaSize(new File(data.getMediaPath()).length());
        data.setDateAdded(new File(data.getMediaPath()).lastModified());

        PackageInfo packageInfo = mContext.getPackageManager().getPackageArchiveInfo(data.getMediaPath(), 0);
        if (packageInfo != null) {
            data.setThumbnailPath(packageInfo.packageName);
            packageInfo.applicationInfo.sourceDir = data.getMediaPath();
            packageInfo.applicationInfo.publicSourceDir = data.getMediaPath();
            data.setApplicationInfo(packageInfo.applicationInfo);

        }
        return data;
    }

    /**
     * Appends to apps every entry in the AppsList singleton whose title contains query, ignoring
     * case; with a null query nothing is added.
     */
    public final void filterSearchApps() {
        List<MediaData> appsTemp = AppsList.Companion.getInstance().getApplicationInfoList();
        if (query != null) {
            for (MediaData app : appsTemp) {
                if (app.getMediaTitle().toLowerCase().contains(query.toLowerCase())) {
                    apps.add(app);
                }
            }
        }
    }

    /**
     * Builds "used/total#percent" for root, where used is total minus free space. If total space
     * is 0, the float division yields NaN and the cast turns it into 0 percent.
     */
    public final int fetchInternalStorage() {
        File file = new File(root);
        long totalSize = file.getTotalSpace();
        long difference = totalSize - file.getFreeSpace();
        internalStorageInfo = formatSize(difference) + "/" + formatSize(file.getTotalSpace());

        float usagePercentage = ((float) difference / (float) file.getTotalSpace()) * 100;
        internalStorageInfo = internalStorageInfo + "#" + (int) usagePercentage;
        return 12;
    }

    /**
     * Loads images. Local mode lists the Images folder and filters by path. Otherwise it queries
     * MediaStore images newest first by date taken, adding a LIKE filter on the path in search
     * mode.
     */
    public final int fetchImages() {
        images = new ArrayList<>();

        if (useLocalFiles) {


            if (localSourceType == 1) {
                images = listLocalFiles("LocalSharedFiles", "Images", MediaConstants.Companion.getTypeImage());
            } else if (localSourceType == 2) {
                images = listLocalFiles("LocalSharedFiles", "Images", MediaConstants.Companion.getTypeImage());
            } else if (localSourceType == 3) {
                images = listLocalFiles("LocalSharedFiles", "Images", MediaConstants.Companion.getTypeImage());
            }
            if (searchMode) {
                List<MediaData> searchMediaData = new ArrayList<>();
                for (int i = 0; i < images.size(); i++) {
                    if (images.get(i).getMediaPath().toLowerCase().contains(query.toLowerCase())) {
                        searchMediaData.add(images.get(i));
                    }
                }
                images.clear();
                images.addAll(searchMediaData);
            }
        } else {
            if (searchMode) {
                String[] selectionArgs = new String[]{"%" + query + "%"};
                cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        DataManager.imageColumns,
                        MediaStore.Images.Media.DATA + " like ?",
                        selectionArgs,
                        MediaStore.Images.Media.DATE_TAKEN + " DESC");
            } else {
                cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        DataManager.imageColumns,

                        null,
                        null,
                        MediaStore.Images.Media.DATE_TAKEN + " DESC");
            }
            if (cursor != null) {

                while (cursor.moveToNext()) {
                    MediaData data = new MediaData();
                    data.setMediaType(MediaConstants.Companion.getTypeImage());
                    // The MediaStore id is kept so later code can build a content URI for the
                    // item.
                    data.setMediaId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
                    data.setMediaTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)));
                    data.setMediaPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
                    data.setMediaMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
                    data.setMediaSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)));
                    data.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED)) * 1000);
                    data.setDateModified(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)));

                    images.add(data);
                }
                cursor.close();
            }
        }

        return 1;
    }

    /**
     * Returns the album art path stored for an album id, or null when the album has no row or no
     * art.
     */
    public final String getAlbumArt(long albumId) {
        String path = null;
        // Uses a local cursor that shadows the field, so calling this while fetchAudios iterates
        // the shared cursor leaves that iteration intact.
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Albums.ALBUM_ART}, MediaStore.Audio.Albums._ID + "=?",
                new String[]{Long.toString(albumId)}, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // To return the path of Album Art.
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Counts the entries in the WhatsApp Images folder. The Sent folder sits inside it and is one
     * of those entries, so it is subtracted: 12 entries including Sent gives 11. When the folder
     * is missing, whatsAppCount keeps its previous value, 0 for a new task.
     */
    public final int countWhatsAppImages() {

        String imagesPath = FileUtils.getWhatsAppDirectory() + "/Media/WhatsApp Images/";
        String sentPath = imagesPath + "Sent";
        File file = new File(imagesPath);
        File[] entries = file.listFiles();
        if (file.exists() && entries != null) {
            whatsAppCount = entries.length;

            file = new File(sentPath);
            if (file.exists()) {
                whatsAppCount = whatsAppCount - 1;
            }
        }
        return 9;
    }

    /**
     * Scans for files matching the given text, ".apk" from every caller here, starting at root, or
     * at "/" when root is null. SearchCore writes its matches to SearchResultsProvider, after
     * which this method reads them back into apps, newest insert first. clearResults runs first,
     * so the provider holds only this scan's results.
     */
    public final int searchApks(String query) {
        SearchCore core = new SearchCore(mContext);
        core.setResultsUri(SearchResultsProvider.CONTENT_URI);
        core.setQuery(query);
        File dir = null;
        if (root != null) {
            dir = new File(root);
        } else {
            dir = new File("/");
        }

        core.clearResults();

        core.setRootDir(dir);

        // The scan runs in this thread and finishes before the provider is queried below.
        core.search(dir);
        String[] Columns = new String[]{"NAME", "PATH"};
        // A local cursor, so the shared field keeps whatever it held.
        Cursor cursor = mContext.getContentResolver().query(SearchResultsProvider.CONTENT_URI, Columns, null, null, "_id" + " DESC");
        apps = new ArrayList<>();
        System.out.println("FetchData.searchAPK " + cursor);
        if (cursor != null) {
            while (cursor.moveToNext()) {


                System.out.println("FetchData.searchAPK " + cursor.getCount());
                MediaData data = new MediaData();
                data.setMediaType(MediaConstants.Companion.getTypeApps());
                data.setMediaTitle(cursor.getString(0));
                data.setMediaPath(cursor.getString(1));
                data.setMediaMimeType("application/vnd.android.package-archive");
                data.setMediaSize(new File(data.getMediaPath()).length());
                data.setDateAdded(new File(data.getMediaPath()).lastModified());

                PackageInfo packageInfo = mContext.getPackageManager().getPackageArchiveInfo(cursor.getString(1), 0);

                if (packageInfo != null) {
                    data.setThumbnailPath(packageInfo.packageName);
                    packageInfo.applicationInfo.sourceDir = data.getMediaPath();
                    packageInfo.applicationInfo.publicSourceDir = data.getMediaPath();
                    data.setApplicationInfo(packageInfo.applicationInfo);

                }
                // Every stored row is added, even when the archive can't be parsed; such items
                // have no package name or application info.
                apps.add(data);
            }
            cursor.close();
        }
        return 4;
    }

    /**
     * Loads files whose MIME type is the one for pdf from the MediaStore files table, newest
     * first, with a path filter in search mode. In local mode the list stays empty.
     */
    public final int fetchPdfs() {
        pdfs = new ArrayList<>();
        if (!useLocalFiles) {

            String mime = "";
            String[] projection = DataManager.fileColumns;


            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(pdfExtensions[0]);
            String selection = null;
            String[] selectionArgs = null;
            selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?";
            selectionArgs = new String[]{mime};

            if (searchMode) {
                selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?"
                        + " AND " + MediaStore.Files.FileColumns.DATA + " like ? ";
                selectionArgs = new String[]{mime, "%" + query + "%"};

                // The search branch does not check mContext for null, unlike the branch below.
                cursor = mContext.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, selection, selectionArgs, MediaStore.MediaColumns.DATE_ADDED + " DESC");
            } else if (mContext != null && MediaStore.Files.getContentUri("external") != null) {
                cursor = mContext.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, selection, selectionArgs, MediaStore.MediaColumns.DATE_ADDED + " DESC");
            }

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MediaData data = cursorToMediaData(MediaConstants.Companion.getTypeArchive());
                    pdfs.add(data);
                }
                cursor.close();
            }
        }

        return 8;
    }

    /**
     * Loads videos. Local mode lists the Videos folder and filters by path. Otherwise it queries
     * MediaStore videos newest first by date taken, with a LIKE filter on the path in search mode.
     */
    public final int fetchVideos() {
        videos = new ArrayList<>();

        if (useLocalFiles) {

            if (localSourceType == 1) {
                videos = listLocalFiles("LocalSharedFiles", "Videos", MediaConstants.Companion.getTypeVideo());
            } else if (localSourceType == 2) {
                videos = listLocalFiles("LocalSharedFiles", "Videos", MediaConstants.Companion.getTypeVideo());
            } else if (localSourceType == 3) {
                videos = listLocalFiles("LocalSharedFiles", "Videos", MediaConstants.Companion.getTypeVideo());
            }
            if (searchMode) {
                List<MediaData> searchMediaData = new ArrayList<>();
                for (int i = 0; i < videos.size(); i++) {
                    if (videos.get(i).getMediaPath().toLowerCase().contains(query.toLowerCase())) {
                        searchMediaData.add(videos.get(i));
                    }
                }
                videos.clear();
                videos.addAll(searchMediaData);
            }
        } else {
            if (searchMode) {
                String[] selectionArgs = new String[]{"%" + query + "%"};
                cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, DataManager.videoColumns, MediaStore.Video.Media.DATA + " like ?",
                        selectionArgs,
                        MediaStore.Video.Media.DATE_TAKEN + " DESC");
            } else {
                cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, DataManager.videoColumns, null,
                        null,
                        MediaStore.Video.Media.DATE_TAKEN + " DESC");
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MediaData data = new MediaData();
                    data.setMediaType(MediaConstants.Companion.getTypeVideo());
                    data.setMediaId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
                    data.setMediaTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
                    data.setMediaPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
                    data.setMediaMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
                    data.setMediaSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)));
                    data.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED)) * 1000);
                    data.setDateModified(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)));

                    videos.add(data);
                }
                cursor.close();
            }
        }

        return 3;
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        switch (values[0]) {
            case 1:
                listener.update(values[0], images, "" + images.size(), null);
                break;
            case 3:
                listener.update(values[0], videos, "" + videos.size(), null);
                break;
            case 2:
                List<MediaData> audioList;
                // Copies the audio list under the same lock that fetchAudios adds under, so the
                // listener gets a snapshot that does not change while it reads, even while
                // background adds continue.
                synchronized (this) {
                    audioList = new ArrayList<>(audios);
                }
                listener.update(values[0], audioList, "" + audioList.size(), null);
                break;
            case 8:
                listener.update(values[0], pdfs, "" + pdfs.size(), null);
                break;
            case 5:
                listener.update(values[0], documents, "" + documents.size(), null);
                break;
            case 6:
                listener.update(values[0], textFiles, "" + textFiles.size(), null);
                break;
            case 4:
                listener.update(values[0], apps, "" + apps.size(), null);
                break;
            case 7:
                // The combined list is built here, on the UI thread, after both fetches in
                // fetchDocumentsAndText have run.
                documentsAndText.addAll(documents);
                documentsAndText.addAll(textFiles);
                listener.update(values[0], documentsAndText, "" + documentsAndText.size(), textFiles);
                break;
            case 11:
                listener.update(values[0], downloads, "" + downloads.size(), null);
                break;
            case 10:
                // Guards against a null list, so a 10 published before fetchArchives has run
                // reports "0".
                listener.update(values[0], archives, "" + (archives != null ? archives.size() : 0), null);
                break;
            case 9:
                // Codes 9, 12 and 13 send no list; the text value carries the count or the storage
                // string.
                listener.update(values[0], null, whatsAppCount + "", null);
                break;
            case 12:
                listener.update(values[0], null, internalStorageInfo, null);
                break;
            case 13:
                listener.update(values[0], null, externalStorageInfo, null);
                break;
            case 15:
                listener.update(values[0], images, "" + images.size(), null);
                break;
            case 16:
                listener.update(values[0], videos, "" + videos.size(), null);
                // the grouped listener is notified as well
                if (listener instanceof IProgressUpdateSearchNew) {
                    ((IProgressUpdateSearchNew) listener).updateSearch(values[0], groupTitles, groupItems);
                }
                break;
            case 14:
                // An empty app list sends no update, so the listener keeps what it last showed.
                if (apps.size() > 0) {
                    listener.update(values[0], apps, "" + apps.size(), null);
                }

                break;
            case 1003:
                if (listener instanceof IProgressUpdateSearchNew) {
                    ((IProgressUpdateSearchNew) listener).updateSearch(values[0], groupTitles, groupItems);
                }
                break;
            case 1001:
                if (listener instanceof IProgressUpdateSearchNew) {
                    ((IProgressUpdateSearchNew) listener).updateSearch(values[0], groupTitles, groupItems);
                }
                break;
        }
    }

    /**
     * Formats a byte count with the largest unit it strictly exceeds, using two decimals and the
     * default locale. For example, 1536 exceeds 1024^1, giving "1.50 Kb". Exactly 1024 does not
     * exceed 1024, so it gives "1024.00 Bytes". Values of 0 or 1 exceed no power and return the
     * plain number.
     */
    public String formatSize(long size) {
        long unit = 1024;
        for (int i = 6; i >= 0; i--) {
            double exp = Math.pow(unit, i);
            if (size > exp) {
                return String.format(Locale.getDefault(), "%3.2f %s", size / exp, UNITS[i]);
            }
        }
        return Long.toString(size);
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (cursor != null) {
            cursor.close();
        }

    }

    /**
     * Lists the folder under LocalSharedFiles named by the query argument and groups its files by
     * last-modified day through groupFilesByDate. Source types 1, 2 and 3 produce a map; any other
     * type returns null, which groupByDate treats as no groups.
     */
    public final Map<Date, List<MediaData>> getLocalFiles(int type, String query, int lastId) {
        Map<Date, List<MediaData>> map = new HashMap<>();

        if (localSourceType == 1) {

            File[] fileList = Utils.getOrCreateDir("LocalSharedFiles", query).listFiles();

            File[] directoryList2 = Utils.getOrCreateDir("LocalSharedFiles", query).listFiles();

            Map<Date, List<MediaData>> map2 = groupFilesByDate(fileList, lastId);

            Map<Date, List<MediaData>> map3 = groupFilesByDate(directoryList2, lastId);

            return map3;
        } else if (localSourceType == 2) {
            File[] directoryList = Utils.getOrCreateDir("LocalSharedFiles", query).listFiles();
            Map<Date, List<MediaData>> map2 = groupFilesByDate(directoryList, lastId);
            return map2;
        } else if (localSourceType == 3) {
            File[] directoryList = Utils.getOrCreateDir("LocalSharedFiles", query).listFiles();
            Map<Date, List<MediaData>> map2 = groupFilesByDate(directoryList, lastId);
            return map2;
        }
        return null;
    }

    /**
     * Turns each file into a MediaData and groups them under the day they were last modified. The
     * item type comes from mediaType, refined by MIME type for documents and other files. Audio
     * gets an album cover, audio and video get a duration, and APK files get package info. A null
     * array yields an empty map.
     */
    public final Map<Date, List<MediaData>> groupFilesByDate(File[] directoryList, int lastId) {
        Map<Date, List<MediaData>> map = new HashMap<>();
        if (directoryList != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE MMM dd, yyyy");
            for (File file : directoryList) {
                String type = FileUtils.getFileMimeType(file);
                System.out.println("FetchData.getReceivedData " + type);
                MediaData data = new MediaData();
                int typeColumnIndex = this.mediaType;
                // When loading documents, a MIME type containing pdf gets the type used for PDFs
                // elsewhere in this code, one containing text gets the text type, and anything
                // else stays a document.
                if (this.mediaType == MediaConstants.Companion.getTypeDocument()) {
                    if (type.contains("pdf")) {
                        typeColumnIndex = MediaConstants.Companion.getTypeArchive();
                    } else if (type.contains("text")) {
                        typeColumnIndex = MediaConstants.Companion.getTypeText();
                    } else {
                        typeColumnIndex = MediaConstants.Companion.getTypeDocument();
                    }
                } else if (this.mediaType == MediaConstants.Companion.getTypeOther()) {
                    if (type.contains("zip")) {
                        typeColumnIndex = MediaConstants.Companion.getTypeZip();
                    } else if (type.contains("rar")) {
                        typeColumnIndex = MediaConstants.Companion.getTypeRar();
                    } else if (type.contains("document")) {
                        typeColumnIndex = MediaConstants.Companion.getTypeDocument();
                    } else {
                        typeColumnIndex = MediaConstants.Companion.getTypeOther();
                    }
                }

                data.setMediaType(typeColumnIndex);
                // Ids count up from lastId + 1, because lastId is incremented after each file is
                // grouped: with lastId 0, the first file gets 1 and the second gets 2.
                data.setMediaId(lastId + 1);
                data.setMediaMimeType(type);
                data.setMediaTitle(file.getName());
                data.setMediaPath(file.toString());
                data.setMediaSize(file.length());
                if (this.mediaType == MediaConstants.Companion.getTypeAudio()) {
                    // Looks the file up in MediaStore by its exact path; a file MediaStore doesn't
                    // know gets an empty cover path.
                    data.setMediaCoverPath(getAudioAlbumArt(mContext, file));
                }
                if (this.mediaType == MediaConstants.Companion.getTypeAudio() || this.mediaType == MediaConstants.Companion.getTypeVideo()) {
                    // Opens each audio or video file to read its duration, which costs one
                    // metadata read per file.
                    data.setDuration(getVideoDuration(mContext, file));
                }
                data.setDateAdded(new File(data.getMediaPath()).lastModified());
                if (this.mediaType == MediaConstants.Companion.getTypeApps()) {
                    data.setMediaMimeType("application/vnd.android.package-archive");
                    PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo(file.toString(), 0);
                    if (info != null) {
                        data.setThumbnailPath(info.packageName);
                        info.applicationInfo.sourceDir = data.getMediaPath();
                        info.applicationInfo.publicSourceDir = data.getMediaPath();
                        data.setApplicationInfo(info.applicationInfo);
                    }
                }

                Date date = null;
                try {
                    // Formatting to a date-only pattern and parsing it back drops the time of day,
                    // so files modified at any time on the same calendar day share one key.
                    date = simpleDateFormat.parse(simpleDateFormat.format(new Date(file.lastModified())));

                    List<MediaData> list = map.get(date);
                    if (list == null) {
                        list = new ArrayList<>();
                        map.put(date, list);
                    }

                    list.add(data);
                    lastId++;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        return map;
    }

    /**
     * Lists the direct entries of folderName/Directory, creating the directory through Utils when
     * needed, as items of the given type with name, path, size and last-modified time for both
     * date fields. A null result or a non-directory gives an empty list, and no MIME type is set.
     */
    public final List<MediaData> listLocalFiles(String folderName, String Directory, int TYPE) {
        List<MediaData> list = new ArrayList<>();
        File output = Utils.getOrCreateDir(folderName, Directory);
        if (output != null) {
            if (output.isDirectory()) {
                if (output.list() != null) {

                    for (int i = 0; i < output.list().length; i++) {
                        File file = new File(output.getAbsolutePath() + File.separator + output.list()[i]);
                        MediaData data = new MediaData();

                        data.setMediaType(TYPE);

                        data.setMediaTitle(file.getName());
                        data.setMediaPath(file.getAbsolutePath());
                        data.setMediaSize(file.length());
                        data.setDateAdded(file.lastModified());
                        data.setDateModified(file.lastModified());

                        list.add(data);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Finds the album art for a local audio file by matching its absolute path against MediaStore
     * music rows, then looking up that row's album id with getAlbumArt. It returns "" when no row
     * matches, but can return null when the album has no art.
     */
    public final String getAudioAlbumArt(Context context, File audio) {
        Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] audioColumns = {MediaStore.Audio.Media.ALBUM_ID};

        String whereClause = MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.DATA + " = ?";

        Cursor cursor = context.getContentResolver().query(audioUri, audioColumns, whereClause, new String[]{audio.getAbsolutePath()}, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
            cursor.close();
            String albumArtPath = getAlbumArt(albumId);
            return albumArtPath;
        }
        if (cursor != null) {
            cursor.close();
        }

        return "";
    }

    /**
     * Duration in milliseconds from the file's metadata, 0 for a missing, empty or unreadable
     * file, or one without a duration; SneakyThrows lets checked exceptions pass unchecked.
     */
    @SneakyThrows
    public final long getVideoDuration(Context context, File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        long duration = 0;
        if (file.exists() && file.length() > 0) {
            try {
                retriever.setDataSource(context, Uri.fromFile(file));
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                duration = Long.parseLong(time);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // The retriever is released after each probe, so per-file calls from groupFilesByDate
            // don't keep native resources open.
            retriever.release();
        }
        return duration;
    }
}
