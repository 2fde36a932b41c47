/*
 * Callback receiving an updated file count. VideosFragment implements it to show its total label.
 */
package com.evdadex.share.interfaces;

public interface FileSizeCallBack {

    void onFileCountChanged(int count);

}
