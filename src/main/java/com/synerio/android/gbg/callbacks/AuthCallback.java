/*
 * Authentication listener with a success message or error feedback string.
 */
package com.synerio.android.gbg.callbacks;

public interface AuthCallback extends BaseCallback {
    void onAuthSuccess(String message);
    void onAuthError(String feedback);
}
