package com.renrinex.parent.base

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class FragmentAdapter(fm: FragmentManager, fragments: MutableList<out Fragment>?) : FragmentPagerAdapter(fm) {

    private var fragments: MutableList<out Fragment>? = fragments

    override fun getItem(position: Int): Fragment {
        // The pager asks only for positions below getCount, which is 0 while the list is null.
        return fragments!![position]
    }

    override fun getCount(): Int {
        return if (fragments == null) 0 else fragments!!.size
    }

    fun setDatas(fragments: MutableList<out Fragment>) {
        this.fragments = fragments
        // Swaps the list reference, then tells the pager that the count may have changed.
        notifyDataSetChanged()
    }
}
