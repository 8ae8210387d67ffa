/*
 * Serves a ViewPager a fixed list of prepared views: the page at a position is the list's view at
 * that index, added to the container when created and removed when destroyed.
 */
package com.solnero.imageocrword.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * The guide's pages: one prepared view per page.
 */
class SplashViewPageAdapter(private val viewList: MutableList<View>?) : PagerAdapter() {

    /**
     * A null list gives zero pages.
     */
    override fun getCount(): Int = viewList?.size ?: 0

    /**
     * instantiateItem returns the view itself as the page key, so identity is the match.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = viewList!![position]
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
