// Stand-in for Matisse's filter: decides whether a picked item may be returned.
package com.zhihu.matisse.filter

import android.content.Context
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.IncapableCause
import com.zhihu.matisse.internal.entity.Item

abstract class Filter {
    protected abstract fun constraintTypes(): Set<MimeType>

    abstract fun filter(context: Context, item: Item): IncapableCause?

    fun needFiltering(context: Context, item: Item) = constraintTypes().any { it.mimeTypeName == item.mimeType }
}
