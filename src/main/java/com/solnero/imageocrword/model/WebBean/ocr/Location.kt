/*
 * Stores a box as left, top, width and height floats; LiteOrm fills id by auto-increment.
 */
package com.solnero.imageocrword.model.WebBean.ocr

import com.litesuits.orm.db.annotation.PrimaryKey
import com.litesuits.orm.db.annotation.Table
import com.litesuits.orm.db.enums.AssignType

@Table("Location")
data class Location(
@PrimaryKey(AssignType.AUTO_INCREMENT)
var id: Int=0,
val height: Float,
val left: Float,
val top: Float,
val width: Float
)
