/*
 * Holds an email and a password, set once by the constructor.
 */
package com.synerio.android.gbg.Requests.Models;

public class GetCodeRequestModel {
    private String email;
    private String password;

    public GetCodeRequestModel(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
