// Stand-in for LiteOrm's enums: how a key is assigned and the kinds of relation.
package com.litesuits.orm.db.enums

enum class AssignType { AUTO_INCREMENT }

enum class Relation { OneToMany, ManyToOne }
