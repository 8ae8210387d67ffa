/*
 * Holds a translation reply; txtcontent defaults to empty and stays writable.
 */
package com.solnero.imageocrword.model.WebBean.Translation

data class TranslationData(
val code: Int,// 返回状态码
val tasktag: String,// 任务标识
var txtcontent: String = ""// 识别结果
)
