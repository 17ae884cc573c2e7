package com.synerio.android.gbg;

/**
 * A screen that holds Back while its content is not saved.
 */
public interface SyncStatus {
    boolean isSynced();
}
