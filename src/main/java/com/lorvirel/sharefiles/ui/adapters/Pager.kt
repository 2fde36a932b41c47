/*
 * Holds page fragments and their tab titles in two parallel lists for a ViewPager; they are filled
 * in order by addFragment before the pager shows them. imagesPosition and videosPosition scan for
 * the first ImagesFragment or VideosFragment, and return 0 when none has been added.
 */
package com.lorvirel.sharefiles.ui.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.lorvirel.sharefiles.ui.fragments.ImagesFragment
import com.lorvirel.sharefiles.ui.fragments.VideosFragment

class Pager(private val fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {
       private val fragments = ArrayList<Fragment>()
       private val titles = java.util.ArrayList<String>()

    override fun getPageTitle(position: Int): CharSequence? {
           // Titles and fragments share indexes because addFragment appends to both lists
           // together.
           return titles[position];
       }
    val imagesPosition:Int
    get(){
        for (fragment in fragments){
            if(fragment is ImagesFragment){
                return fragments.indexOf(fragment)
            }
        }
        // 0 is also the first page's index, so a missing fragment looks the same as one added
        // first.
        return 0
    }

    val videosPosition:Int
        get(){
            for (fragment in fragments){
                if(fragment is VideosFragment){
                    return fragments.indexOf(fragment)
                }
            }
            return 0
        }
       fun addFragment(fragment: Fragment, title: String) {
           fragments.add(fragment)
           titles.add(title)
       }
   
       override fun getCount(): Int {
           return fragments.size
       }
   
       override fun getItem(position: Int): Fragment {
           return fragments[position]
       }
   }
