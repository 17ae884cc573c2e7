/*
 * Listener that receives the parsed ShareClassResponseModel, whose only field is Message.
 */
package com.synerio.android.gbg.callbacks;

import com.synerio.android.gbg.Requests.Models.ShareClassResponseModel;

public interface ShareClassCallback extends BaseCallback {
    void onClassShared(ShareClassResponseModel response);
}
