/*
 * Answers whether this app holds given Android permissions by asking the PackageManager of a
 * weakly held Context. Each public check goes through isPermissionGranted. The two mask methods
 * add one bit for each of two checks, so a caller gets both answers in one number. If the Context
 * has been cleared or anything throws, a check reports not granted.
 */
package com.evrerio.internal.utility

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import java.lang.ref.WeakReference

class PermissionHelper(context: Context?) {
    /**
     * Weak so the helper does not keep an Activity or other Context alive; once the reference is
     * cleared, every check returns false.
     */
    private val contextRef = WeakReference<Context?>(context)

    // 1: read granted, 2: write granted
    fun getStoragePermissionMask(): Int {
        // Read and write each add their own bit, so both granted gives 3 and neither gives 0.
        var mask = 0
        if (isPermissionGranted(true, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            mask += 1
        }
        if (isPermissionGranted(true, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            mask += 2
        }
        return mask
    }

    // 1: coarse location granted, 2: fine location granted
    fun getLocationPermissionMask(): Int {
        // Coarse alone gives 1, fine alone gives 2 and both give 3.
        var mask = 0
        if (isPermissionGranted(true, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            mask += 1
        }
        if (isPermissionGranted(true, Manifest.permission.ACCESS_FINE_LOCATION)) {
            mask += 2
        }
        return mask
    }

    fun canChangeWifiState(): Boolean {
        return isPermissionGranted(true, Manifest.permission.CHANGE_WIFI_STATE)
    }

    fun hasWifiStatePermission(): Boolean {
        return isPermissionGranted(true, Manifest.permission.ACCESS_WIFI_STATE)
    }

    fun hasNetworkStatePermission(): Boolean {
        return isPermissionGranted(
            true,
            Manifest.permission.ACCESS_NETWORK_STATE
        )
    }

    fun hasBasicPhoneStatePermission(): Boolean {
        return isPermissionGranted(
            true,
            Manifest.permission.READ_BASIC_PHONE_STATE
        )
    }

    fun hasPhoneStatePermission(): Boolean {
        return isPermissionGranted(true, Manifest.permission.READ_PHONE_STATE)
    }

    /**
     * Counts how many of the names PackageManager reports as granted for this app's package. With
     * needAll false one grant is enough; with needAll true every name must be granted. For
     * example, 1 of 2 granted returns true when needAll is false and false when it is true. An
     * empty list returns true either way, because a count of 0 equals a length of 0. A cleared
     * Context, a missing package manager or name, or any exception returns false.
     */
    fun isPermissionGranted(needAll: Boolean, vararg permissionNames: String): Boolean {
        try {
            val context = contextRef.get()
            if (context != null) {
                val packageManager = context.packageManager
                // Reads the reference a second time; if the Context was cleared after the first
                // read, this is null and the check returns false.
                val packageName = contextRef.get()?.packageName
                if (packageManager != null && packageName != null) {

                    var grantedCounts = 0
                    val permissionLength = permissionNames.size
                    for (permissionName in permissionNames) {
                        // checkPermission runs twice for each name, once for this log line and
                        // once for the count below.
                        LogUtil.log(
                            "PermissionHelper", "packageManager.checkPermission(" + permissionName + ", " + packageName + ") : " +
                                    packageManager.checkPermission(permissionName, packageName)
                        )
                        if (packageManager.checkPermission(permissionName, packageName) == PackageManager.PERMISSION_GRANTED) {
                            grantedCounts++
                        }
                    }

                    LogUtil.log("PermissionHelper", "grantedCounts : $grantedCounts")
                    LogUtil.log("PermissionHelper", "permissionLength : $permissionLength")

                    if(grantedCounts > 0 && !needAll) {
                        return true;
                    } else if(grantedCounts == permissionLength) {
                        return true;
                    }
                }
            }
        } catch (exception: Exception) {
            LogUtil.log("PermissionHelper", "isPermissionGranted exception, return false")
            return false
        }
        return false
    }

    companion object
}
