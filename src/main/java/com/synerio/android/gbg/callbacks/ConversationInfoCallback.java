/*
 * Listener that receives one parsed ConversationInfoModel, besides the base no-connection and
 * failure events.
 */
package com.synerio.android.gbg.callbacks;

import com.synerio.android.gbg.Models.ConversationInfoModel;

public interface ConversationInfoCallback extends BaseCallback {
    void onConversationInfo(ConversationInfoModel conversationInfo);
}
