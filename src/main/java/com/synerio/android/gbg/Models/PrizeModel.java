/*
 * Describes a single prize: its name, directions, the teacher's email, a comma-separated list of
 * tag IDs and an approval value. Each new instance gets a random UUID as its ID, which setPrizeID
 * can replace.
 */
package com.synerio.android.gbg.Models;

import java.util.UUID;

public class PrizeModel {
    private int Approved;
    private String Directions;
    private String Name;
    /**
     * Generated at creation, so two prizes built from the same fields still get different IDs. The
     * blacklist and favorites lookups in PaxisPrizesModel match on this value.
     */
    private String PrizeID = UUID.randomUUID().toString();
    /**
     * Tag IDs must have no spaces after the commas, because matching splits on "," alone: "3, 7"
     * yields " 7", which never equals "7".
     */
    private String Tags;
    private String TeacherEMail;

    public PrizeModel(String name, String tags, String directions, String teacherEMail) {
        Name = name;
        Tags = tags;
        Directions = directions;
        TeacherEMail = teacherEMail;
        // A new prize always starts with Approved at 0, and there is no setter for it.
        Approved = 0;
    }

    public int getApproved() {
        return Approved;
    }
    public String getDirections() {
        return Directions;
    }
    public String getName() {
        return Name;
    }
    public String getPrizeID() {
        return PrizeID;
    }
    public String getTags() {
        return Tags;
    }
    public String getTeacherEMail() {
        return TeacherEMail;
    }

    public void setDirections(String directions) {
        Directions = directions;
    }
    public void setName(String name) {
        Name = name;
    }
    public void setPrizeID(String prizeID) {
        PrizeID = prizeID;
    }
    public void setTags(String tags) {
        Tags = tags;
    }
    public void setTeacherEMail(String teacherEMail) {
        TeacherEMail = teacherEMail;
    }
}
