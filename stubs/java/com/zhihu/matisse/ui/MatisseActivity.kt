// Stand-in for Matisse's picker screen: asks Android's picker for one image, runs the filters on
// it and returns it, or shows the refusal in a dialog and returns nothing.
package com.zhihu.matisse.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.Item
import com.zhihu.matisse.internal.entity.SelectionSpec

class MatisseActivity : Activity() {
    private val spec = SelectionSpec.current

    /**
     * Orientation, countable, maxSelectable and showSingleMediaType are ignored here, while
     * Matisse's own screen applies them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(spec.themeId)
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_MIME_TYPES, spec.mimeTypes.map { it.mimeTypeName }.toTypedArray())
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
            startActivityForResult(intent, 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uri = data?.data
        if (resultCode != RESULT_OK || uri == null) return finishWith(RESULT_CANCELED, null)
        val ext = uri.lastPathSegment.orEmpty().substringAfterLast('.').lowercase()
        val type = contentResolver.getType(uri) ?: MimeType.values().firstOrNull { ext in it.extensions }?.mimeTypeName
        val item = Item(type, uri)
        val cause = spec.filters.filter { it.needFiltering(this, item) }.firstNotNullOfOrNull { it.filter(this, item) }
            ?: return finishWith(RESULT_OK, Intent().putParcelableArrayListExtra(Matisse.EXTRA_RESULT, arrayListOf(uri)))
        val image = ImageView(this).apply { adjustViewBounds = true }
        spec.imageEngine?.loadImage(this, image, uri)
        // Always a dialog whatever cause.form is, and it ends the screen, whereas Matisse honours
        // the form and keeps its picker open.
        AlertDialog.Builder(this).setMessage(cause.message).setView(image)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { finishWith(RESULT_CANCELED, null) }
            .show()
    }

    private fun finishWith(resultCode: Int, data: Intent?) {
        setResult(resultCode, data)
        finish()
    }
}
