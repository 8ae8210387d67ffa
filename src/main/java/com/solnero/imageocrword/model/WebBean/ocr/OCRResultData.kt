/*
 * Keeps one OCR reply for local storage, along with its image path, date and raw json, and links
 * it to many Wordpostion rows.
 */
package com.solnero.imageocrword.model.WebBean.ocr

import com.litesuits.orm.db.annotation.Mapping
import com.litesuits.orm.db.annotation.PrimaryKey
import com.litesuits.orm.db.annotation.Table
import com.litesuits.orm.db.enums.AssignType
import com.litesuits.orm.db.enums.Relation

@Table("OCRResultData")
data class OCRResultData(
@PrimaryKey(AssignType.AUTO_INCREMENT)
var id: Int=0,
var path: String?,
var date: String?,
var json: String?,

val code: Int,// 返回状态码
val message: String?,// 提示信息
val tasktag: String?,// 任务标识
val txtcontent: String?,// 识别结果

//一对多
@Mapping( Relation.OneToMany)
var wordpostion: List<Wordpostion>?
)
