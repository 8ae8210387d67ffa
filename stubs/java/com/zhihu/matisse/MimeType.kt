// Stand-in for Matisse's MIME types: each name with its file extensions.
package com.zhihu.matisse

import java.util.EnumSet

enum class MimeType(val mimeTypeName: String, internal vararg val extensions: String) {
    JPEG("image/jpeg", "jpg", "jpeg"),
    PNG("image/png", "png"),
    BMP("image/bmp", "bmp");

    companion object {
        fun of(type: MimeType, vararg rest: MimeType): Set<MimeType> = EnumSet.of(type, *rest)
    }
}
