/*
 * Feeds a pager with a fixed list of fragments and tab titles paired by index, so the page count
 * comes from the fragments and page n shows the n-th title.
 */
package com.norretix.seato.ui.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.norretix.seato.ui.fragment.base.BaseFragment

class TabAdapter(fm:FragmentManager,private val fragments:MutableList<BaseFragment>,vararg titles:String) : FragmentPagerAdapter(fm) {

    private val titles:Array<out String> = titles

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence {
        // titles must have at least as many entries as fragments, or this index is out of range.
        return titles[position]
    }
}
