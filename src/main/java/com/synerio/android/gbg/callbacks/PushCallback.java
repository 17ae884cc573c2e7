/*
 * Listener that gets the loaded list of PushModel items or an error string.
 */
package com.synerio.android.gbg.callbacks;

import com.synerio.android.gbg.Models.PushModel;

import java.util.List;

public interface PushCallback extends BaseCallback {
    void onPushesLoaded(List<PushModel> data);

    void onPushError(String error);
}
