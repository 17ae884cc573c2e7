/*
 * Listener for a delete request, passing back one result string.
 */
package com.synerio.android.gbg.callbacks;

public interface DeleteCallback extends BaseCallback {
    void onDeleted(String result);
}
