// Stand-in for Matisse's image engine: loads the picked image into a view.
package com.zhihu.matisse.engine

import android.content.Context
import android.net.Uri
import android.widget.ImageView

interface ImageEngine {
    fun loadImage(context: Context, imageView: ImageView, uri: Uri)
}
