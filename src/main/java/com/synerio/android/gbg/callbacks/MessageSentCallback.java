/*
 * Listener that receives the result of sending a message as one string.
 */
package com.synerio.android.gbg.callbacks;

public interface MessageSentCallback extends BaseCallback {
    void onMessageResult(String message);
}
