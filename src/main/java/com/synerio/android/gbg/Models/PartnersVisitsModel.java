/*
 * Holds one visit record for a class, with its date as a long, a duration, a purpose and notes,
 * all set through the single constructor or the plain setters.
 */
package com.synerio.android.gbg.Models;

/**
 * One partner visit for a class. None of the setters raise dataModelChanged.
 */
public class PartnersVisitsModel {
    private String ClassGUID;
    private String Notes;
    private String Purpose;
    private int Duration;
    /**
     * Kept as a raw long and returned unchanged by getDate, with no conversion to a Date object.
     */
    private long Date;

    /**
     * Arguments are stored as given, with no null or range checks.
     */
    public PartnersVisitsModel(String classGUID, long date, int duration, String purpose, String notes) {
        ClassGUID = classGUID;
        Date = date;
        Duration = duration;
        Purpose = purpose;
        Notes = notes;
    }

    public String getClassGUID() {
        return ClassGUID;
    }

    public long getDate() {
        return Date;
    }

    public int getDuration() {
        return Duration;
    }

    public String getNotes() {
        return Notes;
    }

    public String getPurpose() {
        return Purpose;
    }

    public void setClassGUID(String classGUID) {
        ClassGUID = classGUID;
    }

    public void setDate(long date) {
        Date = date;
    }

    public void setDuration(int duration) {
        Duration = duration;
    }

    public void setNotes(String notes) {
        Notes = notes;
    }

    public void setPurpose(String purpose) {
        Purpose = purpose;
    }
}
