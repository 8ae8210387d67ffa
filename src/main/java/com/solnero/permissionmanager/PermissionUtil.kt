/*
 * Filters out the permissions already granted; if none are left it reports a grant at once and
 * adds no fragment. Otherwise it reports the ones wanting an explanation, attaches a headless
 * PermissionFragment synchronously and asks through it, and the fragment removes itself and
 * reports granted or denied when the answer arrives.
 */
package com.solnero.permissionmanager

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Asks Android for permissions through a headless fragment, so the activity needs no
 * onRequestPermissionsResult of its own, and reports the answer to the listener.
 */
class PermissionUtil(private val activity: FragmentActivity) {

    fun requestMultiPermissions(permissions: Array<String>, listener: PermissionListener) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            listener.onGranted()
            return
        }
        // Only permissions still missing are checked for the explanation hint.
        val rationale = missing.filter { activity.shouldShowRequestPermissionRationale(it) }
        if (rationale.isNotEmpty()) {
            // There is no return here, so the request still goes ahead and the listener later gets
            // onGranted or onDenied as well.
            listener.onShouldShowRationale(rationale)
        }
        val fragment = PermissionFragment()
        fragment.listener = listener
        // commitNow attaches the fragment before the next line, since requestPermissions throws on
        // a fragment that is not yet attached.
        activity.supportFragmentManager.beginTransaction().add(fragment, PermissionFragment.TAG).commitNow()
        fragment.requestPermissions(missing.toTypedArray(), PermissionFragment.REQUEST_CODE)
    }

    class PermissionFragment : Fragment() {
        companion object {
            const val TAG = "PermissionFragment"
            const val REQUEST_CODE = 1
        }

        /**
         * Set as a field after construction, so a fragment that the system re-creates on its own
         * has a null listener and the safe calls report nothing.
         */
        var listener: PermissionListener? = null

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CODE) {
                return
            }
            // Each permission is paired with its result by index, and a missing result counts as
            // denied, as with an empty array: [CAMERA, STORAGE] with [GRANTED, DENIED] gives
            // [STORAGE].
            val denied = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
            // The fragment removes itself before reporting; commitAllowingStateLoss keeps the
            // removal from throwing once the activity's state has been saved.
            fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
            if (denied.isEmpty()) {
                listener?.onGranted()
            } else {
                listener?.onDenied(denied)
            }
        }
    }
}
