/*
 * Share listener with success and error events, each carrying a message.
 */
package com.synerio.android.gbg.callbacks;

public interface ShareCallback extends BaseCallback {
    void onShareSuccess(String message);

    void onShareError(String message);
}
