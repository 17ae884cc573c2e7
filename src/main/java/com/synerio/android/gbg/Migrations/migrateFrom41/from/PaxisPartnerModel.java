/*
 * Old-format partner data: the partner teacher, lists of granted and not-granted teachers, and a
 * teacher being impersonated. AllTeachers is the union of both lists sorted by last name, then
 * first name, and each list setter rebuilds it. The list getters take a filter and return new
 * lists of entries whose name, school name or email contains it, ignoring case.
 */
package com.synerio.android.gbg.Migrations.migrateFrom41.from;

import com.synerio.android.gbg.Models.TeacherGrantModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PaxisPartnerModel {
    private TeacherModel Partner;

    private List<TeacherGrantModel> Granted;
    private List<TeacherGrantModel> NotGranted;
    /**
     * Filled by joinToAllTeachers; Gson sets fields directly without the setters, so after
     * deserializing it holds only what the JSON stored.
     */
    private List<TeacherGrantModel> AllTeachers;

    private TeacherGrantModel TeacherImpersonating;

    public PaxisPartnerModel(){
        Partner = new TeacherModel();

        Granted = new ArrayList<>();
        NotGranted = new ArrayList<>();
        AllTeachers = new ArrayList<>();

        TeacherImpersonating = new TeacherGrantModel();
    }

    public TeacherModel getPartner(){ return Partner;}

    public void setPartner(TeacherModel partner){ Partner = partner; }

    /**
     * The filter must not be null, and an empty filter matches all entries. For example "SMI"
     * matches a teacher named "Ann Smith" through getName.
     */
    public List<TeacherGrantModel> getGranted(String filter){
        String filterLower = filter.toLowerCase();
        List<TeacherGrantModel> result = new ArrayList<>();
        for(TeacherGrantModel teacher: Granted){
            if (teacher.getName().toLowerCase().contains(filterLower) ||
                    teacher.getSchoolName().toLowerCase().contains(filterLower) ||
                    teacher.geteMail().toLowerCase().contains(filterLower)){
                result.add(teacher);
            }
        }
        return result;
    }

    /**
     * Both Granted and NotGranted must be non-null here, since the rebuild adds both to
     * AllTeachers.
     */
    public void setGranted(List<TeacherGrantModel> granted){
        Granted = granted;
        joinToAllTeachers();
    }

    public List<TeacherGrantModel> getNotGranted(String filter){
        String filterLower = filter.toLowerCase();
        List<TeacherGrantModel> result = new ArrayList<>();
        for(TeacherGrantModel teacher: NotGranted){
            if (teacher.getName().toLowerCase().contains(filterLower) ||
                    teacher.getSchoolName().toLowerCase().contains(filterLower) ||
                    teacher.geteMail().toLowerCase().contains(filterLower)){
                result.add(teacher);
            }
        }
        return result;
    }

    public void setNotGranted(List<TeacherGrantModel> notgranted){
        NotGranted = notgranted;
        joinToAllTeachers();
    }

    public List<TeacherGrantModel> getAllTeachers(String filter){
        String filterLower = filter.toLowerCase();
        List<TeacherGrantModel> result = new ArrayList<>();
        for(TeacherGrantModel teacher: AllTeachers){
            if (teacher.getName().toLowerCase().contains(filterLower) ||
                    teacher.getSchoolName().toLowerCase().contains(filterLower) ||
                    teacher.geteMail().toLowerCase().contains(filterLower)){
                result.add(teacher);
            }
        }
        return result;
    }

    /**
     * Emails come in AllTeachers order, so they are sorted by last name, then first name.
     */
    public List<String> getAllEmails(String filter){
        List<String> result = new ArrayList<>();
        for(TeacherGrantModel teacher: getAllTeachers(filter))
            result.add(teacher.geteMail());
        return result;
    }

    /**
     * Unfiltered and in Granted order.
     */
    public List<String> getGrantedEmails(){
        List<String> result = new ArrayList<>();
        for(TeacherGrantModel teacher: Granted)
            result.add(teacher.geteMail());
        return result;
    }

    public TeacherGrantModel getTeacherImpersonating(){ return TeacherImpersonating; }

    public void setTeacherImpersonating(TeacherGrantModel teacher) {
        this.TeacherImpersonating = teacher;
    }

    /**
     * Reuses the same list object, and a teacher present in both lists appears twice. Names
     * compare with String.compareTo, so case counts: "Lee" sorts before "le".
     */
    private void joinToAllTeachers(){
        AllTeachers.clear();
        AllTeachers.addAll(Granted); AllTeachers.addAll(NotGranted);
        Collections.sort(AllTeachers, (t1, t2) -> {
            if (t1.getLastName().compareTo(t2.getLastName()) < 0)
                return -1;
            if (t1.getLastName().compareTo(t2.getLastName()) > 0)
                return 1;
            else
                return Integer.compare(t1.getFirstName().compareTo(t2.getFirstName()), 0);
        });
    }

}
