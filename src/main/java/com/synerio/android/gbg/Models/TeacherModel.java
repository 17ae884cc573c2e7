/*
 * Holds a teacher's profile: names, email, password, organization, role, grade levels, years of
 * teaching experience, training data, schools and two status flags. Schools are nested SchoolModel
 * objects, each with an entity and a country; several getters read through them by index or take
 * the first one. The training date is kept as a "yyyy-MM-dd" string, and its getter and setter
 * convert it to and from Date.
 */
package com.synerio.android.gbg.Models;

import com.synerio.android.gbg.PaxisApplication;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Most setters raise PaxisApplication.dataModelChanged after changing a field. setTOUAccepted does not.
 */
public class TeacherModel {
    private String FirstName;
    private String LastName;

    @SerializedName("email")
    private String eMail;
    private String Name;
    private String Organization;
    @SerializedName("schools")
    private List<SchoolModel> Schools;
    private String UserRole;
    private String GradeLevels;
    private int YofTeachExp;
    private String PAXDateTrain;
    private int PAXConfidence;
    private String PAXConfDesc;
    private String password;
    /**
     * isObserver returns true only when this equals 7; any other value, including the default 0,
     * gives false.
     */
    private int isPartner;
    /**
     * 0 means not accepted. setTOUAccepted stores 1, and isTOUAccepted treats any non-zero value
     * as accepted.
     */
    private int tou_accepted;

    /**
     * Only the names, email and password get empty defaults; Schools stays null here, so the
     * school getters require Schools to be set before use.
     */
    public TeacherModel() {
        FirstName = "";
        LastName = "";
        Name = "";
        eMail = "";
        password = "";
    }
    /**
     * Sets every field except isPartner and tou_accepted, which stay 0. Unlike the setters, it
     * does not set dataModelChanged.
     */
    public TeacherModel(String name,
                        String firstName,
                        String lastName,
                        String eMail,
                        String password,
                        String organization,
                        String userRole,
                        String gradeLevels,
                        int yofTeachExp,
                        String PAXDateTrain,
                        int PAXConfidence,
                        String PAXConfDesc,
                        List<SchoolModel> schools)
    {
        Name = name;
        FirstName = firstName;
        LastName = lastName;
        this.eMail = eMail;
        this.password = password;
        this.Organization = organization;
        this.UserRole = userRole;
        this.GradeLevels = gradeLevels;
        this.YofTeachExp = yofTeachExp;
        this.PAXDateTrain = PAXDateTrain;
        this.PAXConfidence = PAXConfidence;
        this.PAXConfDesc = PAXConfDesc;
        this.Schools = schools;
    }

    /**
     * Returns the stored Name field, which can differ from getName, the trimmed join of first and
     * last name.
     */
    public String getActualName() { return Name; }
    public String getFirstName() { return FirstName; }
    public String getGradeLevels() {
        return GradeLevels;
    }
    public String getHemisphere() {
        // Uses only the first school's country, so at least one school is required.
        return Schools.get(0).Country.Hemisphere;
    }
    public String getLastName() { return LastName; }
    public String getName() { return (FirstName + " " + LastName).trim(); }
    public String getOrganization() {
        return Organization;
    }
    public String getPAXConfDesc() {
        return PAXConfDesc;
    }
    public int getPAXConfidence() {
        return PAXConfidence;
    }
    /**
     * Stored as "yyyy-MM-dd". A value that fails to parse, or none, gives the current date instead
     * of an error.
     */
    public Date getPAXDateTrain() {
        // A fixed English locale keeps the digit format the same whatever the device locale.
        SimpleDateFormat inp = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        try {
            return inp.parse(PAXDateTrain);
        } catch (ParseException | NullPointerException e) {
            return new Date();
        }
    }
    public String getPassword() {
        return password;
    }
    /**
     * Returns the list position of the first school with the given ID, or -1 when no school has
     * it. The position is also the index of that school's name in getSchoolsStrings.
     */
    public int getSchoolIndex(int schoolID) {
        for(int i = 0; i < Schools.size(); i++)
            if(Schools.get(i).getSchoolID() == schoolID)
                return i;
        return -1;
    }
    public List<SchoolModel> getSchools() {
        return Schools;
    }
    /**
     * Names are in Schools order, so entry i belongs to Schools.get(i).
     */
    public String[] getSchoolsStrings() {
        List<String> schoolsStrings = new ArrayList<String>();

        for(SchoolModel school : Schools)
            schoolsStrings.add(school.SchoolName);

        return schoolsStrings.toArray(new String[schoolsStrings.size()]);
    }
    public String getUserRole() {
        return UserRole;
    }
    public int getYofTeachExp() {
        return YofTeachExp;
    }
    public String geteMail() {
        return eMail;
    }

    public boolean isObserver() {
        return isPartner == 7;
    }
    public boolean isTOUAccepted() {
        return tou_accepted != 0;
    }

    public void setGradeLevels(String gradeLevels) {
        GradeLevels = gradeLevels;
        PaxisApplication.dataModelChanged = true;
    }
    public void setOrganization(String organization) {
        Organization = organization;
        PaxisApplication.dataModelChanged = true;
    }
    public void setPAXConfDesc(String PAXConfDesc) {
        this.PAXConfDesc = PAXConfDesc;
        PaxisApplication.dataModelChanged = true;
    }
    public void setPAXConfidence(int PAXConfidence) {
        this.PAXConfidence = PAXConfidence;
        PaxisApplication.dataModelChanged = true;
    }
    public void setPAXDateTrain(Date PAXDateTrain) {
        // Writes the same pattern and locale that the getter parses, so a date set here reads back
        // as the same day; the time of day is lost.
        SimpleDateFormat outp = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        this.PAXDateTrain = outp.format(PAXDateTrain);
        PaxisApplication.dataModelChanged = true;
    }
    public void setPassword(String password) {
        this.password = password;
        PaxisApplication.dataModelChanged = true;
    }
    public void setTOUAccepted() {
        tou_accepted = 1;
    }
    public void setUserRole(String userRole) {
        UserRole = userRole;
        PaxisApplication.dataModelChanged = true;
    }
    public void setYofTeachExp(int yofTeachExp) {
        YofTeachExp = yofTeachExp;
        PaxisApplication.dataModelChanged = true;
    }
    public void seteMail(String eMail) {
        this.eMail = eMail;
        PaxisApplication.dataModelChanged = true;
    }

    /**
     * An inner, non-static class, so each instance belongs to a TeacherModel. Only SchoolID and
     * SchoolName have getters; the outer class reads Country directly, as getHemisphere does.
     */
    public class SchoolModel {
        private String PostalCode;
        private int SchoolID;
        private String SchoolName;
        private String SchoolAddress;
        @SerializedName("entities")
        private EntityModel Entity;
        @SerializedName("countries")
        private CountryModel Country;

        public SchoolModel() {
        }

        public int getSchoolID() {
            return SchoolID;
        }
        public String getSchoolName() {
            return SchoolName;
        }
    }
    /**
     * Holds the ID and name found under a school's entities key.
     */
    private class EntityModel {
        private int EntityID;
        private String EntityName;

        public EntityModel() {
        }
    }
    /**
     * Holds a school's country code, name and hemisphere found under its countries key;
     * getHemisphere reads Hemisphere.
     */
    private class CountryModel {
        private String CountryCode;
        private String CountryName;
        private String Hemisphere;

        public CountryModel() {
        }
    }
}
