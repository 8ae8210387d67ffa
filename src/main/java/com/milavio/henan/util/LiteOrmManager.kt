package com.milavio.henan.util

import android.content.Context
import com.litesuits.orm.LiteOrm
import com.litesuits.orm.db.DataBaseConfig

class LiteOrmManager {
    companion object {
        /**
         * Volatile so a thread reading outside the lock sees the instance fully published by
         * another thread.
         */
        @Volatile
        private var instance: LiteOrm? = null
        /**
         * Only the first caller's context builds the database; later calls return that same
         * instance.
         */
        fun getLiteOrm(context: Context):LiteOrm?{
            if (instance == null){
                synchronized(LiteOrmManager::class.java){
                    // Checked again under the lock because another thread may have created it
                    // while this one waited.
                    if (instance == null){
                       var config = DataBaseConfig(context, "ImageToText.db")
                        config.debugged = true
                        config.dbVersion = 1
                        config.onUpdateListener = null
                        instance = LiteOrm.newCascadeInstance(config)
                    }
                }
            }
            return instance
        }
    }
}
