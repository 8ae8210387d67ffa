/*
 * Stores one word with its box and vertex points; OCRResultData holds these as child rows.
 */
package com.solnero.imageocrword.model.WebBean.ocr

import com.litesuits.orm.db.annotation.Mapping
import com.litesuits.orm.db.annotation.PrimaryKey
import com.litesuits.orm.db.annotation.Table
import com.litesuits.orm.db.enums.AssignType
import com.litesuits.orm.db.enums.Relation

@Table("Wordpostion")
data class Wordpostion(
@PrimaryKey(AssignType.AUTO_INCREMENT)
var id: Int=0,
//多对一
    @Mapping( Relation.ManyToOne)
    val location: Location?,
//一对多
    @Mapping( Relation.OneToMany)
    val vertexes_location: List<VertexesLocation>?,
    val words: String?,
)
