// Stand-in for Matisse's media item: the picked Uri and its MIME type.
package com.zhihu.matisse.internal.entity

import android.net.Uri

class Item(val mimeType: String?, private val uri: Uri) {
    fun getContentUri(): Uri = uri
}
