/*
 * Represents one student entry in a conversation list: code, IDs, names, role and teacher email,
 * all defaulting to empty strings. An entry whose Code equals NEW_STUDENT counts as a placeholder
 * for a new student instead of an existing one.
 */
package com.synerio.android.gbg.Models;

public class StudentConversationModel {
    public static final String NEW_STUDENT = "NEW_STUDENT";

    private String ClassID;
    private String Code;
    private String Role;
    private String StudentID;
    private String StudentLastName;
    private String StudentName;
    private String TeacherEMail;

    public StudentConversationModel() {
        // Gives an all-empty entry, with both the code and the first name empty.
        this("","");
    }
    public StudentConversationModel(String code, String name) {
        StudentID = "";
        TeacherEMail = "";
        ClassID = "";

        Code = code;
        StudentName = name;
        StudentLastName = "";
        Role = "";
    }

    public String getClassID() {
        return ClassID;
    }
    public String getCode() {
        return Code;
    }
    public String getName() {
        // The result is not trimmed, so with the default empty last name, "Ann" becomes "Ann "
        // with a trailing space.
        return getStudentName() + " " + getStudentLastName();
    }
    public String getRole() {
        return Role;
    }
    public String getStudentID() {
        return StudentID;
    }
    public String getStudentLastName() {
        return StudentLastName;
    }
    public String getStudentName() {
        return StudentName;
    }
    public String getTeacherEMail() {
        return TeacherEMail;
    }

    public boolean isPlaceholderForNewStudent() {
        // Uses an exact, case-sensitive comparison, so a code of "new_student" is not a
        // placeholder.
        return getCode().compareTo(NEW_STUDENT) == 0;
    }
}
