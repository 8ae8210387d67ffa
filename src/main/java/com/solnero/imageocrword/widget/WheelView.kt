/*
 * A ScrollView over a vertical LinearLayout of fixed-height TextViews. setItems pads the list and
 * builds the rows, onMeasure fixes the height at five rows so the middle row marks the choice, and
 * onScrollChanged turns each scroll offset into selectedIndex, recolours the rows and tells the
 * listener. Releasing a touch snaps to the selected row, and onLayout repeats the selection's
 * scroll after each layout.
 */
package com.solnero.imageocrword.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/**
 * A vertical picker wheel. Two blank rows sit above and below the items, so the centred row is
 * reported as the item's index plus 2.
 */
class WheelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ScrollView(context, attrs) {

    interface OnWheelViewListener {
        fun onSelected(selectedIndex: Int, item: String)
    }

    /**
     * Number of blank rows on each side, which also puts the first real item at index 2.
     */
    private val offset = 2
    /**
     * Forty density-independent pixels in pixels, truncated: a density of 2.0 gives 80.
     */
    private val itemHeight = (40 * resources.displayMetrics.density).toInt()
    private val views = LinearLayout(context)
    private var items: List<String> = emptyList()
    /**
     * Starts on the first real item.
     */
    private var selectedIndex = offset
    private var onWheelViewListener: OnWheelViewListener? = null

    init {
        isVerticalScrollBarEnabled = false
        views.orientation = LinearLayout.VERTICAL
        addView(views)
    }

    fun setItems(list: Array<String>) {
        // ["a", "b"] becomes ["", "", "a", "b", "", ""], so "a" sits at index 2.
        items = List(offset) { "" } + list + List(offset) { "" }
        views.removeAllViews()
        for (item in items) {
            val textView = TextView(context)
            textView.text = item
            textView.gravity = Gravity.CENTER
            textView.textSize = 18f
            views.addView(textView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight))
        }
        refreshItemView()
    }

    /**
     * position counts from 0 in the caller's array: 3 gives selectedIndex 5 and a scroll of three
     * rows, which shows rows 3 to 7 with row 5 in the middle.
     */
    fun setSeletion(position: Int) {
        selectedIndex = position + offset
        refreshItemView()
        // The scroll lands on the same index, so onScrollChanged does not call the listener for a
        // selection made here.
        scrollTo(0, position * itemHeight)
    }

    fun setOnWheelViewListener(listener: OnWheelViewListener) {
        onWheelViewListener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is forced to exactly five rows whatever the parent asks; the width spec
        // passes through.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // ScrollView clamps scrollTo to the content it has laid out, so a selection set before the
        // first layout would be lost without redoing the scroll here.
        scrollTo(0, (selectedIndex - offset) * itemHeight)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // With an 80 px row, t = 130 gives round(1.625) = 2, so index 4; the clamp to [2, size -
        // 3] keeps the blank rows from ever being chosen.
        val index = (Math.round(t.toFloat() / itemHeight) + offset).coerceIn(offset, items.size - offset - 1)
        if (index != selectedIndex) {
            selectedIndex = index
            refreshItemView()
            // The item is read from the padded list, at the same index that is reported.
            onWheelViewListener?.onSelected(selectedIndex, items[selectedIndex])
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // The ScrollView still handles dragging and flinging first.
        val handled = super.onTouchEvent(ev)
        if (ev.action == MotionEvent.ACTION_UP) {
            // 松手后对齐到选中行
            post { smoothScrollTo(0, (selectedIndex - offset) * itemHeight) }
        }
        return handled
    }

    private fun refreshItemView() {
        // The selected row is black and every other row light grey.
        for (i in 0 until views.childCount) {
            (views.getChildAt(i) as TextView).setTextColor(if (i == selectedIndex) Color.BLACK else Color.LTGRAY)
        }
    }
}
