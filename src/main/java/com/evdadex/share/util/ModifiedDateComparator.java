/*
 * Orders files by last-modified time, newest first; equal times compare as 0.
 */
package com.evdadex.share.util;

import java.io.File;
import java.util.Comparator;

public final class ModifiedDateComparator implements  Comparator<File> {
    public ModifiedDateComparator() {
    }

    @Override
    public int compare(File lhs, File rhs) {
        if (lhs.lastModified() > rhs.lastModified()) {
            return -1;
        } else {
            return lhs.lastModified() < rhs.lastModified() ? 1 : 0;
        }
    }
}
