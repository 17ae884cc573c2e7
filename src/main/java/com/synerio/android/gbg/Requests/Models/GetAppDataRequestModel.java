/*
 * Holds private credentials and a public AppGUID, all set by the constructor. Only AppGUID can be
 * changed afterward.
 */
package com.synerio.android.gbg.Requests.Models;

public class GetAppDataRequestModel {
    private String email;
    private String password;
    public String AppGUID;

    public GetAppDataRequestModel(String email, String password, String AppGUID) {
        this.email = email;
        this.password = password;
        this.AppGUID = AppGUID;
    }
}
