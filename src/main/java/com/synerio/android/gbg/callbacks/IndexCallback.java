package com.synerio.android.gbg.callbacks;

/**
 * Does not extend BaseCallback, so it has no finished or cancelled events.
 */
public interface IndexCallback {
    void onIndexSelected(int index);
}
