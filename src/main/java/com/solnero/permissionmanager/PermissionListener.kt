/*
 * Receives the answers of PermissionUtil: all granted, the ones denied, or the ones needing an
 * explanation.
 */
package com.solnero.permissionmanager

interface PermissionListener {
    // 全部权限已授予
    fun onGranted()

    // 用户拒绝的权限
    fun onDenied(deniedPermission: List<String>?)

    // 之前被拒绝过、系统建议先说明用途的权限（随后仍会请求）
    fun onShouldShowRationale(deniedPermission: List<String>?)
}
