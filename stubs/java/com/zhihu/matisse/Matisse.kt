// Stand-in for the Matisse image picker: collects the selection spec and starts MatisseActivity,
// which lets Android's own picker choose one image.
package com.zhihu.matisse

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.zhihu.matisse.internal.entity.SelectionSpec

class Matisse private constructor(private val activity: Activity) {
    fun choose(mimeTypes: Set<MimeType>): SelectionCreator {
        SelectionSpec.current = SelectionSpec(mimeTypes)
        return SelectionCreator(activity, SelectionSpec.current)
    }

    companion object {
        internal const val EXTRA_RESULT = "extra_result_selection"

        fun from(activity: Activity) = Matisse(activity)

        fun obtainResult(data: Intent?): List<Uri> = data?.getParcelableArrayListExtra<Uri>(EXTRA_RESULT) ?: emptyList()
    }
}
