/*
 * Holds the teacher, the class list, the songs and two prize name lists that together form the
 * stored data model. Classes are looked up by position or by GUID, and updateOrAddClass either
 * replaces a class with the same GUID in place or appends it. getClasses filters out classes
 * marked removed, while getClass(int), getClassesNames and the remove methods work on the full
 * list.
 */
package com.synerio.android.gbg.Models;

import com.synerio.android.gbg.PaxisApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of the teacher's data. Mutators raise dataModelChanged, except the prize-list setters.
 */
public class PaxisDataModel {
    private TeacherModel Teacher;
    private List<ClassModel> Classes;
    private List<SongModel> Songs;
    private List<String> PrizesBlackList;
    private List<String> PrizesFavoriteList;

    public PaxisDataModel() {
        Teacher = new TeacherModel();
        Classes = new ArrayList<>();
        PrizesBlackList = new ArrayList<>();
        PrizesFavoriteList = new ArrayList<>();
        Songs = new ArrayList<>();
    }
    public void addClass(ClassModel classModel) {
        Classes.add(classModel);
        PaxisApplication.dataModelChanged = true;
    }

    /**
     * Indexes the full list, including removed classes, so a position taken from getClasses can
     * refer to a different class once any class is marked removed. Out-of-range positions give
     * null.
     */
    public ClassModel getClass(int position) {
        return -1 < position && position < Classes.size() ? Classes.get(position) : null;
    }

    public ClassModel getClass(String guid) {
        for (ClassModel classModel: Classes) {
            if (classModel.getGUID().equals(guid)) {
                return classModel;
            }
        }
        return null;
    }

    /**
     * Returns a new list, so adding to or removing from it leaves the model unchanged, although
     * the ClassModel objects are shared.
     */
    public List<ClassModel> getClasses() {
        List<ClassModel> result = new ArrayList<>();
        if (Classes != null)
            for (ClassModel c : Classes) {
                if (!c.isRemoved()) result.add(c);
            }
        return result;
    }

    public List<String> getClassesNames() {
        List<String> classesNames = new ArrayList<>();
        if (Classes != null) {
            for (ClassModel classModel : Classes) {
                classesNames.add(classModel.getName());
            }
        }
        return classesNames;
    }

    public List<String> getPrizesBlackList() {
        // When the field is null a new empty list is returned and is not stored.
        return PrizesBlackList == null ? new ArrayList<String>() : PrizesBlackList;
    }

    public List<String> getPrizesFavoriteList() {
        return PrizesFavoriteList == null ? new ArrayList<String>() : PrizesFavoriteList;
    }

    /**
     * Returns a new empty SongModel instead of null when no song has the id.
     */
    public SongModel getSong(int id) {
        for (SongModel song: Songs) {
            if (song.getId() == id) {
                return song;
            }
        }
        return new SongModel();
    }

    public List<SongModel> getSongs() {
        return Songs;
    }

    public TeacherModel getTeacher() {
        return Teacher;
    }

    /**
     * Unlike getClass(int) this has no bounds check, so a bad position throws from the list.
     */
    public void removeClass(int position) {
        Classes.remove(position);
        PaxisApplication.dataModelChanged = true;
    }

    public void removeClass(String guid) {
        for (ClassModel classModel: Classes) {
            if (classModel.getGUID().equals(guid)) {
                // The break is required: continuing the for-each after removing from the ArrayList
                // would throw a ConcurrentModificationException.
                Classes.remove(classModel);
                break;
            }
        }
        // Raised even when no class matched.
        PaxisApplication.dataModelChanged = true;
    }

    public void setClasses(List<ClassModel> classes) {
        Classes = classes;
        PaxisApplication.dataModelChanged = true;
    }

    public void setPrizesBlackList(List<String> prizeBlackList) {
        PrizesBlackList = prizeBlackList;
    }

    public void setPrizesFavoriteList(List<String> prizeFavoriteList) {
        PrizesFavoriteList = prizeFavoriteList;
    }

    public void setSongs(List<SongModel> songs) {
        Songs = songs;
        PaxisApplication.dataModelChanged = true;
    }

    public void setTeacher(TeacherModel teacher) {
        Teacher = teacher;
        PaxisApplication.dataModelChanged = true;
    }


    /**
     * Returns true when a class with the same GUID was replaced at its index, which keeps the
     * order, and false when c was appended at the end.
     */
    public boolean updateOrAddClass(ClassModel c) {
        for (int i = 0; i < Classes.size(); ++i)
            if (Classes.get(i).getGUID().equals(c.getGUID())) {
                Classes.set(i,c);
                PaxisApplication.dataModelChanged = true;
                return true;
            }
        Classes.add(c);
        PaxisApplication.dataModelChanged = true;
        return false;
    }
}
