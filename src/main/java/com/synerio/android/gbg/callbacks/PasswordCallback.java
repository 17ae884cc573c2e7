/*
 * Listener for a password change, passing back one result string.
 */
package com.synerio.android.gbg.callbacks;

public interface PasswordCallback extends BaseCallback {
    void onPasswordChanged(String result);
}
