/*
 * Mutable entry describing a file or directory by id, name, path and image.
 */
package com.garsalix.pdfchanger.model.LocalBean

data class FileItem(var id: Int, var name: String, var path: String, var isDirectory: Boolean, var image: Int)
