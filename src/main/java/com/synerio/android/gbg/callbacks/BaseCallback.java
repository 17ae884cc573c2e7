package com.synerio.android.gbg.callbacks;

/**
 * Shared base for the request callbacks; every request can end as finished or cancelled.
 */
public interface BaseCallback {
    void onFinished();

    void onCancelled();
}
