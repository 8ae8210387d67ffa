/*
 * Keeps one process-wide cached thread pool: executeThread hands each runnable to it, which reuses
 * idle threads and adds new ones with no upper bound.
 */
package com.solnero.imageocrword.util

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ThreadPool private constructor() {
    private val executor: ExecutorService = Executors.newCachedThreadPool()

    companion object {
        private val instance = ThreadPool()

        fun getInstance(): ThreadPool = instance
    }

    fun executeThread(runnable: Runnable) {
        executor.execute(runnable)
    }
}
