package com.synerio.android.gbg.callbacks;

/**
 * Does not extend BaseCallback, so it has no no-connection or failure events.
 */
public interface IndexCallback {
    void onIndexSelected(int index);
}
