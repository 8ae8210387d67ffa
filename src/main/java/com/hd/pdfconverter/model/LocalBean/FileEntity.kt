/*
 * Plain serializable record of one local file's name, size, path, time and type.
 */
package com.hd.pdfconverter.model.LocalBean

import java.io.Serializable

data class FileEntity(
    var id: String, var name: String,
    var size: Long, var path: String,
    var time: Long,var type: String
) : Serializable
