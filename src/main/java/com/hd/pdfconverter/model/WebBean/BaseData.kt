/*
 * Pairs an integer code with a message, each with a default value.
 */
package com.hd.pdfconverter.model.WebBean

data class BaseData( val code: Int=0, val message:String="")
