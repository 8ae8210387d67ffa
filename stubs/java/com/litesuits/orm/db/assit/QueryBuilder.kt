// Stand-in for LiteOrm's query builder: the entity class and the row order.
package com.litesuits.orm.db.assit

class QueryBuilder<T>(val queryClass: Class<T>) {
    var orderBy: String? = null
        private set

    fun appendOrderDescBy(column: String): QueryBuilder<T> {
        orderBy = "$column DESC"
        return this
    }
}
