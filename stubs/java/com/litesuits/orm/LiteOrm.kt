// Stand-in for LiteOrm: one SQLite table per @Table class (fields with @Mapping are not stored);
// rows are read back into objects through Gson.
package com.litesuits.orm

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.litesuits.orm.db.DataBaseConfig
import com.litesuits.orm.db.annotation.Mapping
import com.litesuits.orm.db.annotation.PrimaryKey
import com.litesuits.orm.db.annotation.Table
import com.litesuits.orm.db.assit.QueryBuilder
import com.litesuits.orm.db.enums.AssignType
import java.lang.reflect.Field
import java.lang.reflect.Modifier

class LiteOrm private constructor(private val config: DataBaseConfig) {
    private val db: SQLiteDatabase =
        object : SQLiteOpenHelper(config.context, config.dbName, null, config.dbVersion) {
            override fun onCreate(db: SQLiteDatabase) {}
            // A higher dbVersion reaches this empty onUpgrade, so config.onUpdateListener is never
            // called; LiteOrm passes the upgrade to that listener.
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }.writableDatabase
    private val created = HashSet<Class<*>>()
    private val gson = Gson()

    private fun columns(cls: Class<*>) = cls.declaredFields.filter {
        !Modifier.isStatic(it.modifiers) && !it.isSynthetic && !it.isAnnotationPresent(Mapping::class.java)
    }.onEach { it.isAccessible = true }

    private fun isAuto(f: Field) = f.getAnnotation(PrimaryKey::class.java)?.value == AssignType.AUTO_INCREMENT

    private fun isReal(f: Field) = f.type in listOf(Float::class.java, Double::class.java, Float::class.javaObjectType, Double::class.javaObjectType)

    @Synchronized
    private fun table(cls: Class<*>): String {
        val name = cls.getAnnotation(Table::class.java)?.value ?: cls.simpleName
        if (created.add(cls)) {
            val cols = columns(cls).joinToString {
                "${it.name} " + when {
                    isAuto(it) -> "INTEGER PRIMARY KEY AUTOINCREMENT"
                    it.type == String::class.java -> "TEXT"
                    isReal(it) -> "REAL"
                    else -> "INTEGER"
                }
            }
            val sql = "CREATE TABLE IF NOT EXISTS $name ($cols)"
            if (config.debugged) Log.d("LiteOrm", sql)
            db.execSQL(sql)
        }
        return name
    }

    /** Inserts (or replaces, when the key is already set) and writes the new id back. */
    fun save(entity: Any?): Long {
        if (entity == null) return -1
        val values = ContentValues()
        var key: Field? = null
        for (f in columns(entity.javaClass)) {
            val v = f.get(entity)
            if (isAuto(f) && (v as Number).toLong() == 0L) {
                key = f
                continue
            }
            when (v) {
                null -> values.putNull(f.name)
                is Float, is Double -> values.put(f.name, (v as Number).toDouble())
                is Number -> values.put(f.name, v.toLong())
                is Boolean -> values.put(f.name, v)
                else -> values.put(f.name, v.toString())
            }
        }
        val id = db.insertWithOnConflict(table(entity.javaClass), null, values, SQLiteDatabase.CONFLICT_REPLACE)
        if (key != null && id != -1L) key.set(entity, if (key.type == Long::class.java) id else id.toInt())
        return id
    }

    fun <T> query(qb: QueryBuilder<T>): ArrayList<T> {
        val cls = qb.queryClass
        val fields = columns(cls)
        val list = ArrayList<T>()
        db.query(table(cls), null, null, null, null, null, qb.orderBy).use { c ->
            while (c.moveToNext()) {
                val obj = JsonObject()
                for (f in fields) {
                    val i = c.getColumnIndex(f.name)
                    if (i < 0 || c.isNull(i)) continue
                    when {
                        f.type == String::class.java -> obj.addProperty(f.name, c.getString(i))
                        isReal(f) -> obj.addProperty(f.name, c.getDouble(i))
                        f.type == Boolean::class.java || f.type == Boolean::class.javaObjectType -> obj.addProperty(f.name, c.getInt(i) != 0)
                        else -> obj.addProperty(f.name, c.getLong(i))
                    }
                }
                list.add(gson.fromJson(obj, cls))
            }
        }
        return list
    }

    fun delete(entity: Any?): Int {
        if (entity == null) return 0
        val key = columns(entity.javaClass).first { it.isAnnotationPresent(PrimaryKey::class.java) }
        return db.delete(table(entity.javaClass), "${key.name} = ?", arrayOf(key.get(entity).toString()))
    }

    fun delete(collection: Collection<*>?): Int = collection?.sumOf { delete(it) } ?: 0

    companion object {
        fun newCascadeInstance(config: DataBaseConfig) = LiteOrm(config)
    }
}
