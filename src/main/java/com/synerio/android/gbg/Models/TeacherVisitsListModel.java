/*
 * A list of teachers, each with a list of classes, plus lookups that turn an email or a class GUID
 * into list positions. Those positions index the arrays from getTeachersStrings and
 * getClassesStrings, which keep list order. Every lookup compares without regard to case and
 * returns 0 when nothing matches, the same result as a match at the first position.
 */
package com.synerio.android.gbg.Models;

import java.util.ArrayList;
import java.util.List;

public class TeacherVisitsListModel extends ArrayList<TeacherVisitsListModel.TeacherVisitsModel> {
    public int getClassIdxByClassGUID(int teacherIdx, String classGUID) {
        // Checks only that teacherIdx is below the size. The result is the position within that
        // teacher's Classes: for classes A and B, the GUID of B in any case gives 1, and an
        // unknown GUID gives 0.
        if(teacherIdx < this.size())
            for(int classIdx = 0; classIdx < this.get(teacherIdx).getClasses().size(); classIdx++)
                if(this.get(teacherIdx).getClasses().get(classIdx).getClassGUID().equalsIgnoreCase(classGUID))
                    return classIdx;

        return 0;
    }
    public int getTeacherIdxByClassGUID(String classGUID) {
        // Returns the first teacher whose classes include the GUID, so a GUID listed under two
        // teachers resolves to the earlier one.
        for(int teacherIdx = 0; teacherIdx < this.size(); teacherIdx++)
            for(TeacherVisitsModel.ClassVisits classVisits : this.get(teacherIdx).getClasses())
                if(classVisits.getClassGUID().equalsIgnoreCase(classGUID))
                    return teacherIdx;

        return 0;
    }
    public int getTeacherIdxByEmail(String email) {
        for(int i = 0; i < this.size(); i++)
            if(this.get(i).email.equalsIgnoreCase(email))
                return i;

        return 0;
    }
    public List<TeacherVisitsModel> getTeachers() {
        // Returns this list itself, so changes made through the result change the model.
        return this;
    }
    public String[] getTeachersStrings() {
        List<String> teachersStrings = new ArrayList<String>();

        for(TeacherVisitsModel teacher : this)
            teachersStrings.add(teacher.getName());

        return teachersStrings.toArray(new String[teachersStrings.size()]);
    }

    public class TeacherVisitsModel {
        private String Name;
        private String email;
        private List<ClassVisits> Classes;

        public TeacherVisitsModel() {
        }

        public List<ClassVisits> getClasses()
        {
            return Classes;
        }
        /**
         * Entry i is the name of getClasses().get(i), the same index that getClassIdxByClassGUID
         * returns.
         */
        public String[] getClassesStrings() {
            List<String> classesStrings = new ArrayList<String>();

            for(ClassVisits theClass : Classes)
                classesStrings.add(theClass.Name);

            return classesStrings.toArray(new String[classesStrings.size()]);
        }

        public String getName() {
            return Name;
        }

        public class ClassVisits
        {
            private String Name;
            private String ClassGUID;

            public ClassVisits() {
            }

            public String getClassGUID() {
                return ClassGUID;
            }
        }
    }
}
