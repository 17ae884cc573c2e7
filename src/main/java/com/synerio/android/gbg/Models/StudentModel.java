/*
 * Describes a student by code, first and last name, guardians, and a GUID that identifies the
 * student across copies. The SerializedName annotations read the names from the keys StudentName
 * and StudentLastName. The copy constructor keeps the GUID, so an edited copy can still be matched
 * back to the original.
 */
package com.synerio.android.gbg.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class StudentModel {
    private String Code;
    @SerializedName("StudentName")
    private String FirstName;
    @SerializedName("StudentLastName")
    private String LastName;
    private String GUID;
    private List<GuardianModel> Guardians;

    public StudentModel() {
        GUID = UUID.randomUUID().toString();
        Code = "";
        FirstName = "";
        LastName = "";
        Guardians = new ArrayList<GuardianModel>();
    }
    public StudentModel(StudentModel toCopy) {
        GUID = toCopy.GUID;
        Code = toCopy.Code;
        FirstName = toCopy.FirstName;
        LastName = toCopy.LastName;
        // The guardian list is shared, not copied, so a guardian added through either object shows
        // in both.
        Guardians = toCopy.Guardians;
    }

    public String getCode() {
        return Code;
    }
    public String getFirstName() {
        return FirstName;
    }
    public String getGUID() {
        return GUID;
    }
    public List<GuardianModel> getGuardians() {
        return Guardians;
    }
    public String getLastName() {
        return LastName;
    }
    public String getName() {
        // Joined with one space and not trimmed, so an empty last name leaves a trailing space.
        return FirstName + " " + LastName;
    }

    public void setCode(String code) {
        Code = code;
    }
    public void setFirstName(String firstName) {
        FirstName = firstName;
    }
    public void setLastName(String lastName) {
        LastName = lastName;
    }

}
