/*
 * Save listener; AppDataService treats only onSaveSuccess as a completed save.
 */
package com.synerio.android.gbg.callbacks;

public interface AppDataSaveCallback extends BaseCallback {
    void onSaveSuccess(String message);
    void onSaveError(String message);
}
