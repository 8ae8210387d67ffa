/*
 * Holds an integer code and a message string, defaulting to zero and empty.
 */
package com.solnero.cadpreview.bean

import java.io.Serializable

data class ImageCodeData(
    val code: Int=0,
    val message: String=""
) : Serializable
