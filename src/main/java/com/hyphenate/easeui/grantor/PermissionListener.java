/*
 * Callback for the outcome of a permission request, given the permission names.
 */
package com.hyphenate.easeui.grantor;

import android.support.annotation.NonNull;

public interface PermissionListener {
    void permissionGranted(@NonNull String[] permissions);
    void permissionDenied(@NonNull String[] permissions);
}
