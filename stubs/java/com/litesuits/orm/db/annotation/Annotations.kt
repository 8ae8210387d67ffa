// Stand-in for LiteOrm's annotations: the table name, the primary key and the unstored relations.
package com.litesuits.orm.db.annotation

import com.litesuits.orm.db.enums.AssignType
import com.litesuits.orm.db.enums.Relation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Table(val value: String)

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryKey(val value: AssignType)

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Mapping(val value: Relation)
