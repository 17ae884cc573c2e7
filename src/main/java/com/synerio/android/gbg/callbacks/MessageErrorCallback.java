package com.synerio.android.gbg.callbacks;

/**
 * Reports a message error.
 */
public interface MessageErrorCallback extends BaseCallback {
    void onMessageError(String message);
}
