package com.synerio.android.gbg;

/**
 * Host of the notes screens (MainActivity): opens a new conversation for a class, a conversation,
 * or a conversation's info.
 */
public interface ViewCallbacks {
    void onNewConversation(String classGuid);

    void onOpenConversation(int conversationId);

    void onConversationInfo(int conversationId);
}
