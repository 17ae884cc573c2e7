/*
 * Holds two email/password pairs, one in email/password and one in teacheremail/teacherpassword.
 * All four are private and set only by the constructor.
 */
package com.synerio.android.gbg.Requests.Models;

public class AskForGrantPermissionRequestModel {
    private String email;
    private String password;
    private String teacheremail;
    private String teacherpassword;

    public AskForGrantPermissionRequestModel(String email, String password, String teacheremail, String teacherpassword) {
        this.email = email;
        this.password = password;
        this.teacheremail = teacheremail;
        this.teacherpassword = teacherpassword;
    }
}
