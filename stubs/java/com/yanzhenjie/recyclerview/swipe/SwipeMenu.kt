// Stand-in for SwipeRecyclerView (yanzhenjie): menu model: items, their buttons and the click callbacks.
package com.yanzhenjie.recyclerview.swipe

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

fun interface SwipeMenuCreator {
    fun onCreateMenu(leftMenu: SwipeMenu, rightMenu: SwipeMenu, viewType: Int)
}

fun interface SwipeMenuItemClickListener {
    fun onItemClick(menuBridge: SwipeMenuBridge, adapterPosition: Int)
}

class SwipeMenu {
    internal val items = ArrayList<SwipeMenuItem>()

    fun addMenuItem(item: SwipeMenuItem) {
        items.add(item)
    }
}

class SwipeMenuBridge internal constructor(private val direction: Int, private val position: Int, private val close: () -> Unit) {
    /**
     * In this stub, closeMenu snaps the row shut at once; the library's bridge closes the menu
     * with a smooth scroll.
     */
    fun closeMenu() = close()

    fun getDirection() = direction

    /** The item's index within its menu. */
    fun getPosition() = position
}

class SwipeMenuItem(private val context: Context) {
    private var backgroundRes = 0
    private var title: String? = null
    private var imageRes = 0
    private var titleColor = Color.BLACK
    private var titleSize = 16
    private var itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT
    private var itemHeight = ViewGroup.LayoutParams.MATCH_PARENT

    fun setBackground(resId: Int) = apply { backgroundRes = resId }
    fun setText(text: String) = apply { title = text }
    fun setImage(resId: Int) = apply { imageRes = resId }
    fun setTextColor(color: Int) = apply { titleColor = color }
    fun setTextSize(sp: Int) = apply { titleSize = sp }
    fun setWidth(width: Int) = apply { itemWidth = width }
    fun setHeight(height: Int) = apply { itemHeight = height }

    /** The button: the icon above the text, on the item's background. */
    internal fun createView(): View {
        val button = LinearLayout(context)
        button.orientation = LinearLayout.VERTICAL
        button.gravity = Gravity.CENTER
        button.layoutParams = LinearLayout.LayoutParams(itemWidth, itemHeight)
        if (backgroundRes != 0) button.setBackgroundResource(backgroundRes)
        if (imageRes != 0) button.addView(ImageView(context).apply { setImageResource(imageRes) })
        if (title != null) button.addView(TextView(context).apply {
            text = title
            setTextColor(titleColor)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize.toFloat())
        })
        return button
    }
}
