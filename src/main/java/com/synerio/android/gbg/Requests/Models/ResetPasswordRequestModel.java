/*
 * Holds only an email and a partner flag. True is stored as isPartner 1 and false as 0, as in
 * LogInRequestModel.
 */
package com.synerio.android.gbg.Requests.Models;

public class ResetPasswordRequestModel {
    private String email;
    private int isPartner;

    public ResetPasswordRequestModel(String email, boolean partner) {
        this.email = email;
        this.isPartner = partner ? 1 : 0;
    }
}
