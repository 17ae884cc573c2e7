/*
 * Holds an email and a password, set once by the constructor.
 */
package com.synerio.android.gbg.Requests.Models;

public class GetConversationRequestModel {
    private String email;
    private String password;

    public GetConversationRequestModel(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
