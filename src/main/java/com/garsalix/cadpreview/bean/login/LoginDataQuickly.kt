/*
 * Response body of a quick login: status code, message and user info.
 */
package com.garsalix.cadpreview.bean.login

data class LoginDataQuickly(
    val code: Int = 0,
    val message: String = "",
    val userinfo: UserinfoQuickly
)
