/*
 * Holds a code plus four defaulted strings, and implements Serializable for Java object streams.
 */
package com.hd.pdfconverter.model.WebBean

import java.io.Serializable

data class VerifyData(val code:Int=0,val tasktag:String="",val tasktoken:String="",
                      val message:String="",val timestamp:String="") : Serializable{}
