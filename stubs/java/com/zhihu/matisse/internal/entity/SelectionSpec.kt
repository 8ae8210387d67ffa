// Stand-in for Matisse's selection spec: the current picker settings, kept in a singleton
// because filters and engines are not parcelable.
package com.zhihu.matisse.internal.entity

import android.content.pm.ActivityInfo
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.ImageEngine
import com.zhihu.matisse.filter.Filter

class SelectionSpec(val mimeTypes: Set<MimeType>) {
    var countable = false
    var maxSelectable = 1
    var showSingleMediaType = false
    var orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    var thumbnailScale = 0.5f
    var imageEngine: ImageEngine? = null
    val filters = ArrayList<Filter>()
    var themeId = 0

    companion object {
        var current = SelectionSpec(emptySet())
    }
}
