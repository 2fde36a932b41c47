/*
 * A FullscreenVideoView whose init() also inflates a controls layout. The controls span the full
 * width and are pinned to the bottom edge. The inflated view is kept in videoControlsView so
 * callers can reach the controls.
 */
package com.lorvirel.sharefiles.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.github.rtoshiro.view.video.FullscreenVideoView
import com.lorvirel.sharefiles.R

class CustomFullScreenVideoLayout : FullscreenVideoView {

    var videoControlsView:RelativeLayout ?=null;

    constructor(context: Context?)
            : super(context)

    override fun init() {
        super.init()
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The layout is inflated with a null parent, so it gets no layout params of its own. They
        // are built below and set before addView.
        videoControlsView = inflater.inflate(R.layout.activity_custom_full_screen_video_layout,null) as RelativeLayout
        val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        videoControlsView!!.layoutParams = lp
        addView(videoControlsView)
    }

    constructor(context: Context?, attrs: AttributeSet?)
            : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

}
