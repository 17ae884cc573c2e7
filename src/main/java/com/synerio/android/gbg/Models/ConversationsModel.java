/*
 * A list of conversations with helpers keyed on conversation id and a subject filter. The id-based
 * mutators act on the first match only, do nothing when no id matches, and return this so calls
 * can be chained.
 */
package com.synerio.android.gbg.Models;

import java.util.ArrayList;

public class ConversationsModel extends ArrayList<ConversationModel> {
    /**
     * remove the conversation from the list
     */
    public ConversationsModel deleteConversation(int id) {
        for (int i = 0; i < this.size(); i++) {
            ConversationModel conversationModel = this.get(i);
            if (conversationModel.getId() == id) {
                this.remove(i);
                break;
            }
        }
        return this;
    }

    /**
     * get conversation
     */
    public ConversationModel getConversation(int id) {
        for (int i = 0; i < this.size(); i++) {
            ConversationModel conversationModel = this.get(i);
            if (conversationModel.getId() == id) {
                return conversationModel;
            }
        }
        return null;
    }

    public ConversationsModel getFilterByText(String text) {
        // An empty query returns this list itself, not a copy. Otherwise both the subject and the
        // query are lowercased, and a new list holds the matches in their original order.
        if (text.length() == 0) {
            return this;
        }
        text = text.toLowerCase();
        ConversationsModel newList = new ConversationsModel();
        for (ConversationModel conversationModel : this) {
            if (conversationModel.getSubject().toLowerCase().contains(text)) {
                newList.add(conversationModel);
            }
        }
        return newList;
    }

    /**
     * Copies the first count items; any value above size() is clamped to size().
     */
    public ConversationsModel getLast(int count) {
        ConversationsModel conversationsModel = new ConversationsModel();
        // The new list shares the same conversation objects. A count of 0 gives an empty list, and
        // a negative count makes subList throw IndexOutOfBoundsException. With size 5 and count 3,
        // items 0 to 2 are copied.
        conversationsModel.addAll(this.subList(0, Math.min(count, this.size())));
        return conversationsModel;
    }

    /**
     * mark as read
     */
    public ConversationsModel setRead(int id) {
        for (int i = 0; i < this.size(); i++) {
            ConversationModel conversationModel = this.get(i);
            if (conversationModel.getId() == id) {
                conversationModel.setUnreadCount(0);
                break;
            }
        }
        return this;
    }
}
