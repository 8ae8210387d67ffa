// Stand-in for Matisse's photo helpers: reads an image's size without decoding its pixels.
package com.zhihu.matisse.internal.utils

import android.content.ContentResolver
import android.graphics.BitmapFactory
import android.graphics.Point
import android.net.Uri

object PhotoMetadataUtils {
    fun getBitmapBound(resolver: ContentResolver, uri: Uri): Point {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, options) }
        return Point(options.outWidth, options.outHeight)
    }
}
