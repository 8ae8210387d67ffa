/*
 * Describes one entry of Userinfo.vip: an id with an auth type and auth value.
 */
package com.solnero.cadpreview.bean.login

data class VipItem(
    val auth_type: Int=0,
    val auth_value: Long=0,
    val id: Int=0
)
