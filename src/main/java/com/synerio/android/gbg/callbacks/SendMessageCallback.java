/*
 * Listener that receives the sent-message reply, parsed as a MessagesModel subtype.
 */
package com.synerio.android.gbg.callbacks;

import com.synerio.android.gbg.Requests.Models.SendMessageResponseModel;

public interface SendMessageCallback extends BaseCallback {
    void onMessageSent(SendMessageResponseModel response);
}
