/*
 * Supplies tutorial pages for a pager whose size is fixed by count. The constructor's from label
 * picks which tutorial index each page shows.
 */
package com.lorvirel.sharefiles.ui.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.lorvirel.sharefiles.ui.fragments.TutorialsFragment

class SectionsPagerAdapter(private val from: String, private val count: Int, fm: FragmentManager?) :
    FragmentStatePagerAdapter(fm!!) {
    var pos = 0

    override fun getCount(): Int {
        return count
    }

    override fun getItem(position: Int): Fragment {
        // Most labels pin every page to one index. "receive" offsets by three, so page 1 shows
        // index 4. Unknown labels use the position unchanged.
        pos = when (from) {
            "local_share" -> 0
            "global_share" -> 1
            "web_share" -> 2
            "local_receive" -> 3
            "global_receive" -> 4
            "receive" -> position + 3
            "transfer" -> 6
            "receivedFiles" -> 6
            else -> position
        }
        return TutorialsFragment.getInstance(pos)
    }
}
