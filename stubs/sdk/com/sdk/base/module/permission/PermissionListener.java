/*
 * Stand-in for the China Unicom auth SDK's PermissionListener: the result of the runtime
 * permission request made by the project's PermissionActivity.
 */
package com.sdk.base.module.permission;

public interface PermissionListener {
    void onPermissionResult(String[] permissions, int[] grantResults);
}
