/*
 * Connection-request listener reporting success or error, each with feedback text.
 */
package com.synerio.android.gbg.callbacks;

public interface ConnectCallback extends BaseCallback {
    void onConnectSuccess(String feedback);
    void onConnectError(String feedback);
}
