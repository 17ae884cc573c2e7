/*
 * Holds credentials, an int conversation id, message text, an int message id and a list of URL
 * strings. All are set once by the constructor without checks, so zero or null values are stored
 * as given.
 */
package com.synerio.android.gbg.Requests.Models;

import java.util.List;

public class SendMessageRequestModel {
    private String email;
    private String password;
    private int conversation_id;
    private String text;
    private int message_id;
    private List<String> urls;

    public SendMessageRequestModel(String email, String password, int conversation_id, String text, int message_id, List<String> urls) {
        this.email = email;
        this.password = password;
        this.conversation_id = conversation_id;
        this.text = text;
        this.message_id = message_id;
        this.urls = urls;
    }
}
