// Stand-in for SwipeRecyclerView (yanzhenjie): list: each row slides left under a drag to show its
// right-hand menu, built by the SwipeMenuCreator; a tap on a menu button calls the listener.
package com.yanzhenjie.recyclerview.swipe

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class SwipeMenuRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {
    private var creator: SwipeMenuCreator? = null
    private var itemClickListener: SwipeMenuItemClickListener? = null

    fun setSwipeMenuCreator(creator: SwipeMenuCreator) {
        this.creator = creator
    }

    fun setSwipeMenuItemClickListener(listener: SwipeMenuItemClickListener) {
        itemClickListener = listener
    }

    @Suppress("UNCHECKED_CAST")
    override fun setAdapter(adapter: Adapter<*>?) {
        super.setAdapter(adapter?.let { MenuAdapter(it as Adapter<ViewHolder>) })
    }

    private class Holder(val row: SwipeRow, val content: ViewHolder) : ViewHolder(row)

    /** Puts each row of the app's adapter into a SwipeRow followed by its menu buttons. */
    private inner class MenuAdapter(private val inner: Adapter<ViewHolder>) : Adapter<Holder>() {
        init {
            inner.registerAdapterDataObserver(object : AdapterDataObserver() {
                override fun onChanged() = notifyDataSetChanged()
                override fun onItemRangeChanged(start: Int, count: Int) = notifyItemRangeChanged(start, count)
                override fun onItemRangeInserted(start: Int, count: Int) = notifyItemRangeInserted(start, count)
                override fun onItemRangeRemoved(start: Int, count: Int) = notifyItemRangeRemoved(start, count)
                override fun onItemRangeMoved(from: Int, to: Int, count: Int) = notifyItemMoved(from, to)
            })
        }

        override fun getItemCount() = inner.itemCount

        override fun getItemViewType(position: Int) = inner.getItemViewType(position)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val content = inner.createViewHolder(parent, viewType)
            val row = SwipeRow(parent.context)
            row.layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            row.addView(content.itemView,
                LinearLayout.LayoutParams(content.itemView.layoutParams as MarginLayoutParams).apply { width = MATCH_PARENT })
            val holder = Holder(row, content)
            val rightMenu = SwipeMenu()
            // The left menu the creator fills is discarded, so rows never open to the right here;
            // the library shows a left menu on a rightward swipe.
            creator?.onCreateMenu(SwipeMenu(), rightMenu, viewType)
            rightMenu.items.forEachIndexed { i, item ->
                row.addView(item.createView().apply {
                    setOnClickListener {
                        val bridge = SwipeMenuBridge(RIGHT_DIRECTION, i) { row.scrollTo(0, 0) }
                        itemClickListener?.onItemClick(bridge, holder.adapterPosition)
                    }
                })
            }
            return holder
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.row.scrollTo(0, 0)
            inner.bindViewHolder(holder.content, position)
        }
    }

    /** A row that scrolls horizontally with a left drag and snaps open or closed on release. */
    private class SwipeRow(context: Context) : LinearLayout(context) {
        private val slop = ViewConfiguration.get(context).scaledTouchSlop
        private var downX = 0f
        private var downY = 0f
        private var startScroll = 0
        private var dragging = false
        private val menuWidth get() = getChildAt(childCount - 1).right - getChildAt(0).right

        init {
            isBaselineAligned = false
        }

        private fun track(e: MotionEvent): Boolean {
            when (e.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = e.x
                    downY = e.y
                    startScroll = scrollX
                    dragging = false
                }
                MotionEvent.ACTION_MOVE -> if (!dragging && abs(e.x - downX) > slop && abs(e.x - downX) > abs(e.y - downY)) {
                    dragging = true
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }
            return dragging
        }

        override fun onInterceptTouchEvent(e: MotionEvent) = track(e)

        override fun onTouchEvent(e: MotionEvent): Boolean {
            if (track(e)) when (e.actionMasked) {
                MotionEvent.ACTION_MOVE -> scrollTo((startScroll + downX - e.x).toInt().coerceIn(0, menuWidth), 0)
                // The row jumps open or shut at once here; the library animates the menu open or
                // closed with a scroll.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> scrollTo(if (scrollX > menuWidth / 2) menuWidth else 0, 0)
            }
            return true
        }
    }

    companion object {
        const val LEFT_DIRECTION = 1
        const val RIGHT_DIRECTION = -1
    }
}
