package com.lorvirel.sharefiles;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Scans a folder tree for files whose name contains the query (ignoring case) and stores each
 * hit as a NAME, PATH row at the results Uri (SearchResultsProvider). Call prepareSearch(root)
 * before search(root).
 */
public class SearchCore {

    public final Context context;
    public Uri resultsUri;
    public String query = "";
    /**
     * Canonical paths of the folders already scanned, so a link back up the tree is not followed
     * again.
     */
    private final Set<String> visitedFolders = new HashSet<>();

    public SearchCore(Context context) {
        this.context = context;
    }

    public void setResultsUri(Uri resultsUri) {
        this.resultsUri = resultsUri;
    }

    public void setQuery(String query) {
        this.query = query == null ? "" : query.toLowerCase(Locale.ROOT);
    }

    public void clearResults() {
        context.getContentResolver().delete(resultsUri, null, null);
    }

    /**
     * Starts a new scan from root: forgets the folders of any earlier scan.
     */
    public void prepareSearch(File root) {
        visitedFolders.clear();
    }

    public void search(File folder) {
        if (folder == null || !folder.isDirectory() || !visitedFolders.add(canonicalPath(folder))) {
            return;
        }
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                search(child);
            } else if (child.getName().toLowerCase(Locale.ROOT).contains(query)) {
                ContentValues values = new ContentValues();
                values.put(SearchResultsProvider.NAME, child.getName());
                values.put(SearchResultsProvider.PATH, child.getAbsolutePath());
                context.getContentResolver().insert(resultsUri, values);
            }
        }
    }

    private static String canonicalPath(File folder) {
        try {
            return folder.getCanonicalPath();
        } catch (IOException e) {
            return folder.getAbsolutePath();
        }
    }
}
