package com.synerio.android.gbg.callbacks;

/**
 * Shared base for the request callbacks; every request can end without a connection or in a failure.
 */
public interface BaseCallback {
    void onNoConnection();

    void onFailure();
}
