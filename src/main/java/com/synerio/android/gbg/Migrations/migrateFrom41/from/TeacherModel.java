package com.synerio.android.gbg.Migrations.migrateFrom41.from;

import com.google.gson.annotations.SerializedName;
import com.synerio.android.gbg.PaxisApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Model for teacher data.
 *
 */
public class TeacherModel {
    private String Name;
    @SerializedName("email")
    private String eMail;
    private String password;
    private String FirstName;
    private String LastName;
    private String Organization;
    /**
     * Gson maps missing numeric fields to 0.
     */
    private int YofTeachExp;
    @SerializedName("schools")
    private com.synerio.android.gbg.Models.TeacherModel.SchoolModel Schools;
    private String GradeLevels;
    private int PAXConfidence;
    private String PAXDateTrain;
    private String PAXConfDesc;
    private String UserRole;

    //region Constructor

    public TeacherModel() {
        // Only these string fields have defaults; the rest stay null, and Gson may overwrite these
        // with null too.
        FirstName = "";
        LastName = "";
        Name = "";
        eMail = "";
        password = "";
    }

    //endregion

    //region Getters

    /**
     * @return The Name
     */
    public String getActualName() {
        // Returns the stored field, while getName builds the value from first and last name.
        return Name;
    }

    /**
     * @return The FirstName
     */
    public String getFirstName() {
        return FirstName;
    }

    /**
     * @return The GradeLevels
     */
    public String getGradeLevels() {
        return GradeLevels;
    }

    /**
     * @return The LastName
     */
    public String getLastName() {
        return LastName;
    }

    /**
     * @return The Name
     */
    public String getName() {
        // Trimmed so a missing first or last name leaves no stray space; for example "Ann" and ""
        // give "Ann".
        return (FirstName + ' ' + LastName).trim();
    }

    /**
     * @return The Organization
     */
    public String getOrganization() {
        return Organization;
    }

    /**
     * @return The PAXConfDesc
     */
    public String getPAXConfDesc() {
        return PAXConfDesc;
    }

    /**
     * @return The PAXConfidence
     */
    public int getPAXConfidence() {
        return PAXConfidence;
    }

    /**
     * @return The PAXDateTrain
     */
    public Date getPAXDateTrain() {
        // Parsing uses a fixed English locale and yyyy-MM-dd, for example "2020-03-05", to match
        // what the setter writes.
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date result = new Date();
        try {
            result = dayFormat.parse(PAXDateTrain);
        } catch (ParseException | NullPointerException pe) {
            // An unparseable or missing value falls back to the current time.
            result = new Date();
        }
        return result;
    }

    /**
     * @return The Password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @return The Schools
     */
    public com.synerio.android.gbg.Models.TeacherModel.SchoolModel getSchools() {
        return Schools;
    }

    /**
     * @return The UserRole
     */
    public String getUserRole() {
        return UserRole;
    }

    /**
     * @return The YofTeachExp
     */
    public int getYofTeachExp() {
        return YofTeachExp;
    }

    /**
     * @return The eMail
     */
    public String geteMail() {
        return eMail;
    }

    //endregion

    //region Setters

    /**
     * @param GradeLevels The GradeLevels
     */
    public void setGradeLevels(String GradeLevels) {
        this.GradeLevels = GradeLevels;
        // Each setter raises the app-wide changed flag so the change is noticed elsewhere.
        PaxisApplication.dataChanged = Boolean.TRUE;
    }

    /**
     * @param Organization The Organization
     */
    public void setOrganization(String Organization) {
        this.Organization = Organization;
        PaxisApplication.dataChanged = Boolean.TRUE;
    }

    /**
     * @param PAXConfDesc The PAXConfDesc
     */
    public void setPAXConfDesc(String PAXConfDesc) {
        this.PAXConfDesc = PAXConfDesc;
        PaxisApplication.dataChanged = Boolean.TRUE;
    }

    /**
     * @param PAXConfidence The PAXConfidence
     */
    public void setPAXConfidence(int PAXConfidence) {
        this.PAXConfidence = PAXConfidence;
        PaxisApplication.dataChanged = Boolean.TRUE;
    }

    /**
     * @param PAXDateTrain The PAXDateTrain
     */
    public void setPAXDateTrain(Date PAXDateTrain) {
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // Stored as a date-only string, so the time of day is lost.
        this.PAXDateTrain = dayFormat.format(PAXDateTrain);
        PaxisApplication.dataChanged = Boolean.TRUE;
    }

    /**
     * @param Password The Password
     */
    public void setPassword(String Password) {
        this.password = Password;
        PaxisApplication.dataChanged = Boolean.TRUE;
    }

    /**
     * @param UserRole The UserRole
     */
    public void setUserRole(String UserRole) {
        this.UserRole = UserRole;
        PaxisApplication.dataChanged = Boolean.TRUE;
    }

    /**
     * @param YofTeachExp The YofTeachExp
     */
    public void setYofTeachExp(int YofTeachExp) {
        this.YofTeachExp = YofTeachExp;
        PaxisApplication.dataChanged = Boolean.TRUE;
    }

    /**
     * @param eMail The eMail
     */
    public void seteMail(String eMail) {
        this.eMail = eMail;
        PaxisApplication.dataChanged = Boolean.TRUE;
    }

    //endregion

    private class CountryModel{
        private String CountryCode;
        private String CountryName;
        private String Hemisphere;
    }

    private class EntityModel{
        private int EntityID;
        private String EntityName;
    }
}
