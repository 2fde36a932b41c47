/*
 * Callback that receives the position of a clicked item.
 */
package com.evdadex.share.interfaces;

public interface DetailsItemClickListner {
    public void onItemClick(int position);
}
