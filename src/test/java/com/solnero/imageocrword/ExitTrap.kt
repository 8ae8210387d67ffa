package com.solnero.imageocrword

import java.security.Permission

/** Turns System.exit into an exception while installed, so a test can see the app end. */
@Suppress("DEPRECATION", "removal")
class ExitTrap {
    class Exit : SecurityException()

    private val previous = System.getSecurityManager()
    var called = false

    init {
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) {
                called = true
                throw Exit()
            }
        })
    }

    fun release() = System.setSecurityManager(previous)
}
