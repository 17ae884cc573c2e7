/*
 * Permission listener with separate success and error events, each carrying a message.
 */
package com.synerio.android.gbg.callbacks;

public interface PermissionCallback extends BaseCallback {
    void onPermissionSuccess(String message);
    void onPermissionError(String message);
}
