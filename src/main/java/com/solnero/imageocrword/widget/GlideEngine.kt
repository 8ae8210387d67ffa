/*
 * Loads each picked image by passing its Uri to Glide, which fetches and decodes it off the main
 * thread and then sets it on the given view.
 */
package com.solnero.imageocrword.widget

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.zhihu.matisse.engine.ImageEngine

/**
 * The picker's image engine, done with Glide.
 */
class GlideEngine : ImageEngine {
    override fun loadImage(context: Context, imageView: ImageView, uri: Uri) {
        Glide.with(context).load(uri).into(imageView)
    }
}
