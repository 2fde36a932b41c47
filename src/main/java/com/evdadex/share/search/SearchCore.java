package com.evdadex.share.search;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Walks a folder tree and stores every file whose name ends with the query (ignoring case, e.g.
 * ".apk") as a NAME, PATH row at the results Uri (SearchResultsProvider).
 */
public class SearchCore {

    public final Context context;
    public Uri resultsUri;
    public String query = "";
    public File rootDir;
    /**
     * Canonical paths of the folders already walked, so a link back up the tree is not followed.
     */
    private final Set<String> visited = new HashSet<>();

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
     * Starts a new scan below rootDir; folders walked by an earlier scan are walked again.
     */
    public void setRootDir(File rootDir) {
        this.rootDir = rootDir;
        visited.clear();
    }

    public void search(File folder) {
        if (folder == null || !folder.isDirectory() || !visited.add(canonicalPath(folder))) {
            return;
        }
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                search(child);
            } else if (child.getName().toLowerCase(Locale.ROOT).endsWith(query)) {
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
