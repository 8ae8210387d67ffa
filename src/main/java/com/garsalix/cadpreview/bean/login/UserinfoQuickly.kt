/*
 * User info from a quick login: a Long nowtime and a nullable VIP list.
 */
package com.garsalix.cadpreview.bean.login

import com.solnero.cadpreview.bean.login.VipItem

data class UserinfoQuickly(
        val nowtime: Long = 0,
        val vip: List<VipItem>?
)
