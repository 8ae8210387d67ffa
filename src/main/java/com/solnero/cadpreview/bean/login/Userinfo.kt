/*
 * Holds one user's account fields as an immutable value; every field except vip defaults to zero
 * or an empty string.
 */
package com.solnero.cadpreview.bean.login

data class Userinfo(
    val createtime: Int=0,
    val bindmobile: String="",
    val lastloginip: String="",
    val nickname: String="",
    val nowtime: Long=0,
    val usertoken: String="",
    val vip: List<VipItem>?,
    val bindemail: String="",
    val lastlogintime: Int=0,
    val ispwd: Int=0,
    val head_portrait: String="",
    val username: String="",
    val uid: String="",
)
