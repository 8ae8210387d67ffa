/*
 * Pairs an integer code with a Long time, both defaulting to zero.
 */
package com.hd.pdfconverter.model.WebBean

data class UtcTime(val code:Int=0,val utctime:Long=0)
