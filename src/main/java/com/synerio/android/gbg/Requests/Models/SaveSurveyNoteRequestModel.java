/*
 * Holds private credentials plus public SurveyID and Notes strings, all set by the constructor.
 * Only SurveyID and Notes can be changed afterward.
 */
package com.synerio.android.gbg.Requests.Models;

public class SaveSurveyNoteRequestModel {
    private String email;
    private String password;
    public String SurveyID;
    public String Notes;

    public SaveSurveyNoteRequestModel(String email, String password, String SurveyID, String Notes) {
        this.email = email;
        this.password = password;
        this.SurveyID = SurveyID;
        this.Notes = Notes;
    }
}
