package com.renrinex.parent.base

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class FragmentAdapter(fm: FragmentManager, fragments: MutableList<out Fragment>?) : FragmentPagerAdapter(fm) {

    private var fragments: MutableList<out Fragment>? = fragments
    // Raised by setDatas. The first list keeps the ids by position that a recreated activity
    // finds its restored fragments by; each later list gets ids of its own.
    private var mGeneration = 0L

    override fun getItem(position: Int): Fragment {
        // The pager asks only for positions below getCount, which is 0 while the list is null.
        return fragments!![position]
    }

    override fun getCount(): Int {
        return if (fragments == null) 0 else fragments!!.size
    }

    override fun getItemId(position: Int): Long {
        return (mGeneration shl 32) + position
    }

    override fun getItemPosition(obj: Any): Int {
        val index = fragments?.indexOfFirst { it === obj } ?: -1
        return if (index >= 0) index else POSITION_NONE
    }

    fun setDatas(fragments: MutableList<out Fragment>) {
        this.fragments = fragments
        mGeneration++
        // Swaps the list reference, then tells the pager that the count and the fragments may
        // have changed.
        notifyDataSetChanged()
    }
}
