package com.synerio.android.gbg.callbacks;

import com.synerio.android.gbg.Models.ConversationsTemplatesModel;

/**
 * Delivers both the raw response text and the parsed templates.
 */
public interface TemplatesCallback extends BaseCallback {
    void onTemplatesLoaded(String res, ConversationsTemplatesModel templatesModel);
}
