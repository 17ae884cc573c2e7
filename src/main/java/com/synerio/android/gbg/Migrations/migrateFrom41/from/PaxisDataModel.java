package com.synerio.android.gbg.Migrations.migrateFrom41.from;

import com.synerio.android.gbg.Models.ClassModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Shape of the stored data JSON before version 114, kept only so the migration can read it; field
 * names match the JSON keys.
 */
public class PaxisDataModel {
    private TeacherModel Teacher;
    private List<ClassModel> Classes;
    private List<String> PrizesBlackList;

    //region Constructor

    public PaxisDataModel() {
        // Gson bypasses this constructor when fields are absent, so lists read from JSON can still
        // be null.
        Teacher = new TeacherModel();
        Classes = new ArrayList<>();
        PrizesBlackList = new ArrayList<>();
    }

    //endregion

    //region Getters

    public TeacherModel getTeacher() {
        return Teacher;
    }

    /**
     * Adds new class to the class list
     */
    public void addClass(ClassModel cl) {
        Classes.add(cl);
    }

    /**
     * Get class by index
     */
    public ClassModel getClass(int index) {
        // Out-of-range indexes, including negative ones, return null instead of throwing.
        if( (-1<index) && (index <Classes.size()) ) {
            return Classes.get(index);
        } else {
            return null;
        }
    }

    /**
     * Get class by guid
     */
    public ClassModel getClass(String GUID) {
        for (ClassModel cl : Classes) {
            // Throws if a stored class has a null GUID.
            if (cl.getGUID().equals(GUID)) {
                return cl;
            }
        }
        return null;
    }

    /**
     * Get classes list
     * @return List of class models
     */
    public List<ClassModel> getClasses() {
        return Classes;
    }

    /**
     * Get class names list
     * @return List of strings
     */
    public List<String> getClassesNames() {
        List<String> classesNames = new ArrayList<>();
        if (Classes!=null) {
            for (ClassModel cl : Classes) {
                classesNames.add(cl.getName());
            }
        }
        return classesNames;
    }

    /**
     * @return The PrizesBlackList
     */
    public List<String> getPrizesBlackList() {
        // Returns a fresh empty list when none is stored; additions to it are not kept in this
        // model.
        if (PrizesBlackList == null) {
            return new ArrayList<>();
        }
        return PrizesBlackList;
    }

    //endregion

    //region Setters

    /**
     * Removes class by index
     */
    public void removeClass(int index) {
        // Unlike the index lookup, this throws on an out-of-range index.
        Classes.remove(index);
    }

    /**
     * Removes class by guid
     */
    public void removeClass(String GUID) {
        for (ClassModel cl : Classes) {
            if (cl.getGUID().equals(GUID)) {
                // Removing inside the for-each is only valid because the loop breaks right after.
                Classes.remove(cl);
                break;
            }
        }
    }

    public void setClasses(List<ClassModel> classes) {
        this.Classes = classes;
    }

    public void setPrizesBlackList(List<String> prizesBlackList) {
        this.PrizesBlackList = prizesBlackList;
    }

    public void setTeacher(TeacherModel teacher) {
        this.Teacher = teacher;
    }

    /**
     * Finds class with the same GUID as in a given one model
     * and replaces it. If it is not such class in the list,
     * them new class will be added.
     */
    public void updateOrAddClass(ClassModel newClass) {
        // Replaces the first class with the same GUID in place, keeping its position; otherwise
        // appends.
        boolean finded = false;
        for(int i=0; i<Classes.size(); ++i) {
            ClassModel c = Classes.get(i);
            if( c.getGUID().equals(newClass.getGUID()) ) {
                finded = true;
                Classes.set(i, newClass);
                break;
            }
        }

        if(!finded) {
            Classes.add(newClass);
        }
    }
    //endregion
}
