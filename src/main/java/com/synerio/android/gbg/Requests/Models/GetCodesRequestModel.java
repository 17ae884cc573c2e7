/*
 * Holds credentials, a class name and a list of code strings. The list is kept by reference, so
 * changes the caller makes to it are seen here.
 */
package com.synerio.android.gbg.Requests.Models;

import java.util.List;

public class GetCodesRequestModel {
    private String email;
    private String password;
    private String classname;
    private List<String> codes;

    public GetCodesRequestModel(String email, String password, String classname, List<String> codes) {
        this.email = email;
        this.password = password;
        this.classname = classname;
        this.codes = codes;
    }
}
