/*
 * Sync listener reporting success or error, each with feedback text.
 */
package com.synerio.android.gbg.callbacks;

public interface SyncCallback extends BaseCallback {
    void onSyncSuccess(String feedback);
    void onSyncError(String feedback);
}
