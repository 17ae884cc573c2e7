/*
 * Describes a teacher in a partner's granted or not-granted list, holding names, email, school and
 * password, all exposed through getters only.
 */
package com.synerio.android.gbg.Models;

import com.google.gson.annotations.SerializedName;

public class TeacherGrantModel {
    @SerializedName("email")
    private String eMail;
    private String Name;
    private String FirstName;
    private String LastName;
    private String SchoolName;
    private String password;

    /**
     * Every field starts as an empty string, so the filters in PaxisPartnerModel can lowercase
     * name, school and email without meeting a null default.
     */
    public TeacherGrantModel() {
        Name = "";
        FirstName = "";
        LastName = "";
        eMail = "";
        password = "";
        SchoolName = "";
    }

    public String getActualName() { return Name; }
    public String getFirstName() { return FirstName; }
    public String getLastName() { return LastName; }
    /**
     * Built from first and last name and then trimmed, so an empty last name gives just the first
     * name; getActualName returns the separate Name field instead.
     */
    public String getName() { return (FirstName + " " + LastName).trim(); }
    public String getPassword() {
        return password;
    }
    public String getSchoolName() {
        return SchoolName;
    }
    public String geteMail() {
        return eMail;
    }
}
