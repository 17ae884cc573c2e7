package com.synerio.android.gbg.callbacks;

import com.synerio.android.gbg.Models.ConversationsTemplatesModel;

/**
 * Delivers both the server's message and the parsed templates.
 */
public interface TemplatesCallback extends BaseCallback {
    void onTemplatesLoaded(String message, ConversationsTemplatesModel templatesModel);
}
