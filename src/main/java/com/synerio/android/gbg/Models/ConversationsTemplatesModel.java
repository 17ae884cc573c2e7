/*
 * A list of conversation templates whose lookup returns the first template with the given id, or
 * null.
 */
package com.synerio.android.gbg.Models;

import java.util.ArrayList;

public class ConversationsTemplatesModel extends ArrayList<ConversationTemplateModel> {

    public ConversationTemplateModel getConversationTemplate(int id) {
        for (ConversationTemplateModel template : this) {
            if (template.getId() == id) {
                return template;
            }
        }
        return null;
    }
}
