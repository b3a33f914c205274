package com.sylarex.utils.permission;

import android.support.annotation.NonNull;

/**
 * Callback listener used to report the results of the permission request.
 */
public interface PermissionListener {
    /**
     * Called when the permission was granted.
     * @param permissions List of permissions that were granted.
     */
    void permissionGranted(@NonNull String[] permissions);

    /**
     * Called when the permission was denied.
     * @param permissions List of permissions that were denied.
     */
    void permissionDenied(@NonNull String[] permissions);
}
