/*
 * Holds a guardian's first and last name, role, email and token, all defaulting to empty strings,
 * with no setters.
 */
package com.synerio.android.gbg.Models;

public class GuardianModel {
    private String FirstName;
    private String LastName;
    private String Role;
    private String email = "";
    private String token = "";

    public GuardianModel() {
        FirstName = "";
        LastName = "";
        Role = "";
    }

    public String getEmail() { return email; }

    public String getFirstName() { return FirstName; }

    public String getLastName() { return LastName; }

    /**
     * With the empty defaults this returns a single space.
     */
    public String getName() { return getFirstName() + " " + getLastName(); }

    public String getRole() { return Role; }

    public String getToken() { return token; }
}
