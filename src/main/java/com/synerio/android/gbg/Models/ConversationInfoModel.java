/*
 * Bundles a class name with lists of classes, students, guardians and recipients for one
 * conversation. Fields start as an empty string and empty lists, this class has no setters, and
 * each getter returns the live list rather than a copy. The nested types are field holders with
 * getters; only the recipient type combines fields into display strings.
 */
package com.synerio.android.gbg.Models;

import java.util.ArrayList;
import java.util.List;

public class ConversationInfoModel {
    private String className = "";
    private List<ImClassModel> classes = new ArrayList<>();
    private List<ImStudentModel> students = new ArrayList<>();
    private List<ImGuardianModel> guardians = new ArrayList<>();
    private List<ImRecipientModel> recipients = new ArrayList<>();

    public String getClassName() {
        return className;
    }

    public List<ImClassModel> getClasses() {
        return classes;
    }

    public List<ImGuardianModel> getGuardians() {
        return guardians;
    }

    public List<ImRecipientModel> getRecipients() {
        return recipients;
    }

    public List<ImStudentModel> getStudents() {
        return students;
    }

    private class ImGuardianModel {
        private String Code;
        private String FirstName;
        private String LastName;
        private String Role;

        public String getCode() {
            return Code;
        }

        public String getFirstName() {
            return FirstName;
        }

        public String getLastName() {
            return LastName;
        }

        public String getRole() {
            return Role;
        }
    }

    private class ImStudentModel {
        private String Code;
        private String StudentLastName;
        private String StudentName;

        public String getCode() {
            return Code;
        }

        public String getStudentLastName() {
            return StudentLastName;
        }

        public String getStudentName() {
            return StudentName;
        }
    }

    public class ImRecipientModel {
        private String Code;
        private String FirstName;
        private String LastName;
        private String Role;
        private String StudentLastName;
        private String StudentName;

        public String getCode() {
            return Code;
        }

        /**
         * Joins first and last name with one space. Java string concatenation turns a null part
         * into the text "null", so a missing last name yields the first name followed by " null".
         */
        public String getGuardianName() {
            return FirstName + " " + LastName;
        }

        public String getRole() {
            return Role;
        }

        /**
         * Same joining rule, student first name then last name.
         */
        public String getStudentName() {
            return StudentName + " " + StudentLastName;
        }
    }

    public class ImClassModel {
        public String Name;
    }
}
