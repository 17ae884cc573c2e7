/*
 * Listener that receives the parsed ConversationsModel on success.
 */
package com.synerio.android.gbg.callbacks;

import com.synerio.android.gbg.Models.ConversationsModel;

public interface ConversationsCallback extends BaseCallback {
    void onConversations(ConversationsModel conversationsModel);
}
