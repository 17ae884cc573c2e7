/*
 * Holds an email, a password and a conversation id, all set only through the constructor, for a
 * set-conversation-read request.
 */
package com.synerio.android.gbg.Requests.Models;

public class SetConversationReadRequestModel {
    private String email, password;
    private final int conversation_id;

    public SetConversationReadRequestModel(String email, String password, int conversation_id) {
        this.email = email;
        this.password = password;
        this.conversation_id = conversation_id;
    }
}
