package com.synerio.android.gbg;

/**
 * Host of the notes screens (MainActivity): opens a new conversation for a class, a conversation,
 * or a conversation's info.
 */
public interface ViewCallbacks {
    void onTitleChanged(String classGuid);

    void onCountChanged(int conversationId);

    void onPositionChanged(int conversationId);
}
