/*
 * Bundles a code and message with a Userinfo, which has no default and so must always be supplied.
 */
package com.solnero.cadpreview.bean.login

data class LoginData(
    val code: Int=0,
    val message: String="",
    val userinfo: Userinfo
)
