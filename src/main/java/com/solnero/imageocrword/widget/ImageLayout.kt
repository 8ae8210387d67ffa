/*
 * Shows an image with an overlay of the same size that holds one checkbox per rectangle in a list.
 * The caller passes rectangles to setRectFArrayList, sets listener and calls addRects. After the
 * next layout pass, the overlay is resized to the image's measured size and addRectFs rebuilds one
 * checked checkbox per rectangle, placed by its coordinates times scaleSize. Clicking a checkbox
 * reports its position in the list to listener.
 */
package com.solnero.imageocrword.widget

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import com.solnero.imageocrword.R

class ImageLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {

    internal lateinit var layouRectf: FrameLayout
    internal lateinit var imgBg: ImageView
    internal lateinit var mContext: Context
    /**
     * Rebuilt by addRectFs in list order, so index i holds the checkbox for rectFArrayList[i].
     */
    var checkboxArrayList: ArrayList<CheckBox> = ArrayList()

    init {
        initView(context, attrs)
    }

    internal lateinit var rectFArrayList: ArrayList<RectF>
    internal var totalWidth = 0f
    internal var totalHeight = 0f
    /**
     * Multiplier from rectangle coordinates to overlay pixels; at 1 the coordinates are used as
     * pixels directly.
     */
    internal var scaleSize = 1f

    private fun initView(context: Context, attrs: AttributeSet?) {
        mContext = context
        val view = View.inflate(context, R.layout.layout_imgview_rectf, this)
        imgBg = view.findViewById(R.id.imgBg)
        layouRectf = view.findViewById(R.id.layouRectf)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }


    // Once the image is laid out, size the overlay to match it and add the checkboxes
    fun addRects() {
        val vto = imgBg.viewTreeObserver
        // Waiting for a global layout means imgBg.width and height hold their laid-out size
        // instead of zero.
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {

                val layoutParams2 = layouRectf.layoutParams
                Log.e("yang", "width: " + imgBg.width)
                Log.e("yang", "height: " + imgBg.height)
                layoutParams2.width = imgBg.width
                layoutParams2.height = imgBg.height
                layouRectf.layoutParams = layoutParams2


                totalWidth = imgBg.width.toFloat()
                totalHeight = imgBg.height.toFloat()
                addRectFs()
                // Removed after the first call so the overlay is not rebuilt on every later layout
                // pass.
                imgBg.viewTreeObserver.removeGlobalOnLayoutListener(this)
            }

        })
    }

    /**
     * Must be called before the layout pass that addRects waits for, since addRectFs reads this
     * lateinit field.
     */
    fun setRectFArrayList(rectFArrayList: ArrayList<RectF>) {
        this.rectFArrayList = rectFArrayList
    }


    private fun addRectFs() {
        layouRectf.removeAllViews()
        checkboxArrayList.clear()
        var index = 0
        for (rectF in rectFArrayList) {
            val linearLayout =
                LayoutInflater.from(mContext).inflate(R.layout.layout_img_rect, this, false)
            val cb_rectf = linearLayout.findViewById<CheckBox>(R.id.checkBox)
            // onClick reads this tag back as the rectangle's index in the list.
            cb_rectf.tag = index
            val layoutParams = linearLayout.layoutParams as LayoutParams
            // With scaleSize 1.5, a rectangle at left 40, top 10, 100 wide and 30 high becomes
            // margins 60 and 15 and a size of 150 by 45; toInt truncates any fraction.
            layoutParams.leftMargin = (rectF.left * scaleSize).toInt()
            layoutParams.topMargin = (rectF.top * scaleSize).toInt()
            layoutParams.width = (rectF.width() * scaleSize).toInt()
            layoutParams.height = (rectF.height() * scaleSize).toInt()
            layouRectf.addView(linearLayout, index, layoutParams)
            cb_rectf.isChecked = true
            cb_rectf.setOnClickListener(this)
            checkboxArrayList.add(cb_rectf)

            index++
        }

    }

    override fun onClick(view: View) {
        val index = (view.tag as Int)
        listener.onItemClick(index, view)
    }
    /**
     * Must be set before any checkbox is clicked, or onClick throws on this lateinit field.
     */
    lateinit var listener: com.garsalix.pdfchanger.listener.OnClickListener
}
