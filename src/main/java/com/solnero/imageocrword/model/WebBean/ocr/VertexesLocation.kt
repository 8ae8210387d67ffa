/*
 * Stores one polygon point as x and y floats, keyed by an auto-increment id.
 */
package com.solnero.imageocrword.model.WebBean.ocr

import com.litesuits.orm.db.annotation.PrimaryKey
import com.litesuits.orm.db.annotation.Table
import com.litesuits.orm.db.enums.AssignType

@Table("VertexesLocation")
data class VertexesLocation(
@PrimaryKey(AssignType.AUTO_INCREMENT)
var id: Int=0,
val x: Float,
val y: Float
)
