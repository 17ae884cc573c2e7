/*
 * Request body that pairs a partner email and password with a list of teacher strings; the
 * constructor stores the list reference as given.
 */
package com.synerio.android.gbg.Requests.Models;

import java.util.List;

public class SetPermissionGrantedRequestModel {
    private String partneremail, partnerpassword;
    private List<String> teachers;

    public SetPermissionGrantedRequestModel(String email, String password, List<String> teachers) {
        this.partneremail = email;
        this.partnerpassword = password;
        this.teachers = teachers;
    }
}
