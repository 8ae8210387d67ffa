// Stand-in for Matisse's selection builder: each setter stores its value in the current spec.
package com.zhihu.matisse

import android.app.Activity
import android.content.Intent
import com.zhihu.matisse.engine.ImageEngine
import com.zhihu.matisse.filter.Filter
import com.zhihu.matisse.internal.entity.SelectionSpec
import com.zhihu.matisse.ui.MatisseActivity

class SelectionCreator internal constructor(private val activity: Activity, private val spec: SelectionSpec) {
    fun countable(countable: Boolean) = apply { spec.countable = countable }

    /**
     * No range check here, while Matisse throws for counts below one; thumbnailScale likewise
     * skips Matisse's (0, 1] check.
     */
    fun maxSelectable(maxSelectable: Int) = apply { spec.maxSelectable = maxSelectable }

    fun showSingleMediaType(showSingleMediaType: Boolean) = apply { spec.showSingleMediaType = showSingleMediaType }

    fun restrictOrientation(orientation: Int) = apply { spec.orientation = orientation }

    fun thumbnailScale(scale: Float) = apply { spec.thumbnailScale = scale }

    fun imageEngine(imageEngine: ImageEngine) = apply { spec.imageEngine = imageEngine }

    fun addFilter(filter: Filter) = apply { spec.filters.add(filter) }

    fun theme(themeId: Int) = apply { spec.themeId = themeId }

    fun forResult(requestCode: Int) {
        activity.startActivityForResult(Intent(activity, MatisseActivity::class.java), requestCode)
    }
}
