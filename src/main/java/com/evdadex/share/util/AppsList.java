/*
 * A process-wide singleton holding one mutable list of MediaData; getList returns that live list,
 * so changes are visible everywhere.
 */
package com.evdadex.share.util;

import java.util.ArrayList;
import java.util.List;

public class AppsList {

    public List<MediaData> list = new ArrayList<MediaData>();

    public static final AppsList INSTANCE = new AppsList();

    public static AppsList getInstance() {
        return INSTANCE;
    }


    public List<MediaData> getList() {
        return list;
    }

}
