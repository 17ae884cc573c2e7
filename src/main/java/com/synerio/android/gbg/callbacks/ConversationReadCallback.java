package com.synerio.android.gbg.callbacks;

import i.h0;

/**
 * Receives the raw response object rather than a parsed model.
 */
public interface ConversationReadCallback extends BaseCallback {
    void onConversationRead(h0 response);
}
