// Stand-in for LiteOrm's database settings: the SQLite file name and version.
package com.litesuits.orm.db

import android.content.Context

class DataBaseConfig(val context: Context, val dbName: String) {
    var debugged = false
    var dbVersion = 1
    var onUpdateListener: Any? = null
}
