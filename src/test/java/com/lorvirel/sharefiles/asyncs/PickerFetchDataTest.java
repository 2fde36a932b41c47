/*
 * Drives FetchData against a Robolectric app seeded through PickerStore and checks, for each
 * request code, which media list reaches the progress callback, in what order and with what type
 * codes. setUp makes AsyncTask work run inline and installs the store. run builds a FetchData,
 * starts one code, drains the main looper and reads back what the recorder captured for that code.
 * The two maps are shared by every run in a test, so a later run of the same code replaces the
 * earlier entry. names turns a result into "file/type" strings so whole lists compare as one
 * string.
 */
package com.lorvirel.sharefiles.asyncs;

import static com.lorvirel.sharefiles.ui.activities.PickerStore.media;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import com.lorvirel.sharefiles.R;
import com.evdadex.share.search.SearchResultsProvider;
import com.lorvirel.sharefiles.beans.MediaData;
import com.lorvirel.sharefiles.constants.MediaConstants;
import com.lorvirel.sharefiles.ui.activities.PickerStore;
import com.lorvirel.sharefiles.utils.FileUtils;
import com.lorvirel.sharefiles.utils.Utils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The FetchData codes the picker's tabs rest on: what each delivers, typed and ordered. */
@RunWith(RobolectricTestRunner.class)
public class PickerFetchDataTest {
    private Context context;
    /**
     * Holds, per request code, a copy of the first list the callback received, so later changes
     * FetchData makes to its own list cannot alter what the assertions see.
     */
    private final Map<Integer, List<MediaData>> delivered = new HashMap<>();
    /**
     * Holds the callback's second list per code as passed in, without a copy; only code 7 is
     * checked here.
     */
    private final Map<Integer, List<MediaData>> second = new HashMap<>();

    @Before
    public void setUp() {
        // With the executor replaced by Runnable::run, a task's background step runs on the
        // calling thread, so runTask has done that work before it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
        // Runs before every test, so each test starts from a freshly installed PickerStore before
        // its media(...) calls.
        PickerStore.install();
    }

    private FetchData.IProgressUpdate recorder() {
        return (code, data, size, data2) -> {
            // A null first list is stored as null; get also returns null for a code whose callback
            // never fired, so a null result does not tell these two cases apart.
            delivered.put(code, data == null ? null : new ArrayList<>(data));
            second.put(code, data2);
        };
    }

    /**
     * local and localSourceType go to the FetchData constructor, while code selects the category
     * passed to runTask and is also the key read back.
     */
    private List<MediaData> run(boolean local, int localSourceType, int code) {
        new FetchData(context, local, recorder(), localSourceType).runTask(code);
        // Idling the main looper runs whatever the task posted there, including the progress
        // callback, before the map is read.
        shadowOf(Looper.getMainLooper()).idle();
        return delivered.get(code);
    }

    private static List<String> names(List<MediaData> list) {
        List<String> names = new ArrayList<>();
        // For example, "DCIM/Camera/old.jpg" stored with type 1 becomes "old.jpg/1".
        for (MediaData m : list) names.add(new File(m.getMediaPath()).getName() + "/" + m.getMediaType());
        return names;
    }

    @Test
    public void eachCodeDeliversItsCategoryTypedAndNewestFirst() throws Exception {
        // The two images differ only in the last argument, and code 1 lists new.png (3000) ahead
        // of old.jpg (1000), so that value orders results, higher first.
        media(1, "DCIM/Camera/old.jpg", 10, 1000);
        media(1, "Pictures/new.png", 10, 3000);
        media(0, "Docs/a.pdf", 10, 1000);
        media(0, "Docs/b.doc", 10, 1000);
        media(0, "Docs/c.pptx", 10, 1000);
        media(0, "Docs/d.xls", 10, 1000);
        media(0, "Docs/e.txt", 10, 1000);
        media(0, "Docs/f.csv", 10, 1000);
        media(0, "Docs/g.zip", 10, 1000);
        media(0, "Docs/h.rar", 10, 1000);

        assertEquals("[new.png/1, old.jpg/1]", names(run(false, 2, 1)).toString());
        // PDFs carry the code FileUtils gives pdf, so they get the pdf icon
        List<MediaData> pdfs = run(false, 2, 8);
        assertEquals("[a.pdf/5]", names(pdfs).toString());
        assertEquals(R.drawable.ic_pdf_icon, FileUtils.getIconForCategory(pdfs.get(0).getMediaType()));
        // 7: documents then text files; the text files also come alone as the second list
        assertEquals("[b.doc/11, c.pptx/12, d.xls/13, e.txt/6, f.csv/7]", names(run(false, 2, 7)).toString());
        // The second list for code 7 is only the text files, in the same order they have in the
        // first list.
        assertEquals("[e.txt/6, f.csv/7]", names(second.get(7)).toString());
        assertEquals("[g.zip/9, h.rar/10]", names(run(false, 2, 10)).toString());
        // imageBucket is static, so once set it holds for the rest of this test; with "Camera",
        // code 15 keeps only the image under DCIM/Camera.
        FetchData.imageBucket = "Camera";
        assertEquals("[old.jpg/1]", names(run(false, 2, 15)).toString());

        // 14: the APKs the file scan stored, each read from its archive (here the app's own)
        Properties config = new Properties();
        // Robolectric's test_config.properties names the resource APK it built, which gives code
        // 14 a real archive to read.
        config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        File apk = new File(context.getCacheDir(), "tool.apk");
        Files.copy(Paths.get(config.getProperty("android_resource_apk")), apk.toPath());
        ContentValues row = new ContentValues();
        row.put(SearchResultsProvider.NAME, "tool.apk");
        row.put(SearchResultsProvider.PATH, apk.getAbsolutePath());
        // The row goes into SearchResultsProvider the way a stored file-scan result would, with
        // only a name and a path.
        context.getContentResolver().insert(SearchResultsProvider.CONTENT_URI, row);
        List<MediaData> apps = run(false, 2, 14);
        assertEquals("[tool.apk/" + MediaConstants.Companion.getTypeApps() + "]", names(apps).toString());
        // The thumbnail path carries the package name read from the copied archive.
        assertEquals("com.lorvirel.sharefiles", apps.get(0).getThumbnailPath());
    }

    @Test
    public void receivedFilesAreListedOnce() throws Exception {
        // The folder is emptied first, so the count of two below covers only the two files written
        // here.
        File images = Utils.getOrCreateDir("LocalSharedFiles", "Images");
        for (File f : images.listFiles()) f.delete();
        Files.write(new File(images, "beach.jpg").toPath(), new byte[5]);
        Files.write(new File(images, "city.jpg").toPath(), new byte[5]);
        // Sources 1 to 3 each list the two received images exactly once.
        for (int source = 1; source <= 3; source++) {
            assertEquals("source " + source, 2, run(true, source, 1).size());
        }
        // received apps are listed from the Apps folder for the "local" source only
        assertNull(run(true, 1, 14));
    }
}
