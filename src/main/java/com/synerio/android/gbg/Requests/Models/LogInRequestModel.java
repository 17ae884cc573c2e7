/*
 * Holds login credentials and a partner flag, set by the constructor.
 */
package com.synerio.android.gbg.Requests.Models;

public class LogInRequestModel {
    private String email;
    private String password;
    private int isPartner;

    public LogInRequestModel(String email, String password, boolean partner) {
        this.email = email;
        this.password = password;
        // The boolean is stored as an int: true gives 1 and false gives 0.
        this.isPartner = partner ? 1 : 0;
    }
}
