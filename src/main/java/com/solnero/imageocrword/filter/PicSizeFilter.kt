/*
 * Rejects picker items whose pixel bounds are not larger than a minimum width and height, with a
 * dialog message. constraintTypes lists JPEG, PNG and BMP for the base Filter's needFiltering
 * check, and items it skips return null and pass.
 */
package com.solnero.imageocrword.filter

import android.content.Context
import com.solnero.imageocrword.R
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.filter.Filter
import com.zhihu.matisse.internal.entity.IncapableCause
import com.zhihu.matisse.internal.entity.Item
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils

class PicSizeFilter constructor(private val mMinWidth: Int, private val mMinHeight: Int) : Filter() {

    public override fun constraintTypes(): MutableSet<MimeType> {
        return object : HashSet<MimeType>() {
            init {
                add(MimeType.JPEG)
                add(MimeType.PNG)
                add(MimeType.BMP)
            }
        }
    }

    override fun filter(context: Context, item: Item): IncapableCause? {
        if (!needFiltering(context, item)) {
            return null
        }
        val size = PhotoMetadataUtils.getBitmapBound(context.contentResolver, item.getContentUri())
        // Both sides must be strictly larger: with a 100x100 minimum, a 100x300 image is rejected,
        // while a null result means accepted.
        return if (size.x > mMinWidth && size.y > mMinHeight) {
            null
        } else IncapableCause(IncapableCause.DIALOG, context.getString(R.string.string_error_pic))

    }

}
