/*
 * Holds a partner's view of teachers: the granted and not-granted lists, a merged and sorted list
 * of both, the teacher being impersonated, teacher visits and a list of purposes. setGranted and
 * setNotGranted each rebuild the merged list, so the three lists agree only when they are changed
 * through those setters. The methods that take a filter search on full name, school name and email
 * without regard to case, and getAllEmails builds on the merged search. The other getters return
 * the stored objects themselves, so callers who change them change this model.
 */
package com.synerio.android.gbg.Models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PaxisPartnerModel {
    private TeacherModel Partner = new TeacherModel();
    private List<TeacherGrantModel> Granted = new ArrayList<>();
    private List<TeacherGrantModel> NotGranted = new ArrayList<>();
    /**
     * Holds Granted followed by NotGranted, sorted. joinToAllTeachers rebuilds it from scratch on
     * every setGranted or setNotGranted call, and no shown method edits it in place.
     */
    private List<TeacherGrantModel> AllTeachers = new ArrayList<>();
    private TeacherGrantModel TeacherImpersonating = new TeacherGrantModel();
    private TeacherVisitsListModel TeachersVisits = new TeacherVisitsListModel();
    private List<String> Purposes = new ArrayList<String>();

    private void joinToAllTeachers() {
        AllTeachers.clear();
        AllTeachers.addAll(Granted);
        AllTeachers.addAll(NotGranted);

        // sort by last name, then by first name
        Collections.sort(AllTeachers, (lhs, rhs) -> {
            // compareTo results are reduced to -1, 0 or 1. The comparison is case-sensitive, so
            // "adams" sorts after "Zed" because lowercase letters come after uppercase.
            // Collections.sort is stable, so two teachers with identical names keep the Granted
            // one before the NotGranted one.
            int l = (lhs.getLastName().compareTo(rhs.getLastName()) < 0) ? -1 : (lhs.getLastName().compareTo(rhs.getLastName()) > 0) ? 1 : 0;
            l = (l != 0) ? l : Integer.compare(lhs.getFirstName().compareTo(rhs.getFirstName()), 0);
            return l;
        });
    }

    /**
     * Filters first and then collects emails, so the result follows the sorted merged order; a
     * filter of "" gives every email in last-name order.
     */
    public List<String> getAllEmails(String filter) {
        List<String> allEmails = new ArrayList<String>();

        for(TeacherGrantModel teacher : getAllTeachers(filter))
            allEmails.add(teacher.geteMail());

        return allEmails;
    }

    public List<TeacherGrantModel> getAllTeachers(String filter) {
        // The filter is lowercased once and matched as a substring, so "" matches every teacher
        // and "SMITH" finds "Jo Smith". Because getName joins first and last name with a space, a
        // filter such as "jo sm" also matches.
        filter = filter.toLowerCase();
        List<TeacherGrantModel> filteredAllTeachers = new ArrayList<TeacherGrantModel>();

        for(TeacherGrantModel teacher : AllTeachers)
            if(teacher.getName().toLowerCase().contains(filter) ||
                    teacher.getSchoolName().toLowerCase().contains(filter) ||
                    teacher.geteMail().toLowerCase().contains(filter))
                filteredAllTeachers.add(teacher);
            else
                continue;

        return filteredAllTeachers;
    }
    /**
     * Runs the same search as getAllTeachers, but only over Granted, so results keep the order of
     * the list passed to setGranted rather than the sorted order.
     */
    public List<TeacherGrantModel> getGranted(String filter) {
        filter = filter.toLowerCase();
        List<TeacherGrantModel> filteredGrantedTeachers = new ArrayList<TeacherGrantModel>();

        for (TeacherGrantModel teacher : Granted)
            if (teacher.getName().toLowerCase().contains(filter) ||
                    teacher.getSchoolName().toLowerCase().contains(filter) ||
                    teacher.geteMail().toLowerCase().contains(filter))
                filteredGrantedTeachers.add(teacher);
            else
                continue;

        return filteredGrantedTeachers;
    }
    /**
     * Unfiltered and in Granted order, unlike getAllEmails, which follows the filtered and sorted
     * merged list.
     */
    public List<String> getGrantedEmails() {
        List<String> grantedEmails = new ArrayList<String>();

        for(TeacherGrantModel teacher : Granted)
            grantedEmails.add(teacher.geteMail());

        return grantedEmails;
    }
    /**
     * Runs the same search over NotGranted only, keeping the order that list was given in.
     */
    public List<TeacherGrantModel> getNotGranted(String filter) {
        filter = filter.toLowerCase();
        List<TeacherGrantModel> filteredNotGrantedTeachers = new ArrayList<TeacherGrantModel>();

        for(TeacherGrantModel teacher : NotGranted)
            if(teacher.getName().toLowerCase().contains(filter) ||
                    teacher.getSchoolName().toLowerCase().contains(filter) ||
                    teacher.geteMail().toLowerCase().contains(filter))
                filteredNotGrantedTeachers.add(teacher);
            else
                continue;

        return filteredNotGrantedTeachers;
    }

    public TeacherModel getPartner() {
        return Partner;
    }

    public List<String> getPurposes() {
        return Purposes;
    }
    /**
     * Matches the whole string without regard to case. When nothing matches it returns 0, the same
     * result as a match on the first purpose, so callers cannot tell the two cases apart.
     */
    public int getPurposesIdx(String purpose) {
        for(int i = 0;i < Purposes.size(); i++)
            if(Purposes.get(i).equalsIgnoreCase(purpose))
                return i;

        return 0;
    }

    public TeacherGrantModel getTeacherImpersonating() {
        return TeacherImpersonating;
    }

    public TeacherVisitsListModel getTeachersVisits() {
        return TeachersVisits;
    }

    /**
     * Stores the caller's list itself. Later edits to that list show up in getGranted at once, but
     * reach AllTeachers only at the next setGranted or setNotGranted call.
     */
    public void setGranted(List<TeacherGrantModel> granted) {
        Granted = granted;
        joinToAllTeachers();
    }
    public void setNotGranted(List<TeacherGrantModel> notGranted) {
        NotGranted = notGranted;
        joinToAllTeachers();
    }

    public void setPartner(TeacherModel partner) {
        Partner = partner;
    }

    public void setPurposes(List<String> purposes) {
        Purposes = purposes;
    }

    public void setTeacherImpersonating(TeacherGrantModel teacherImpersonating) {
        TeacherImpersonating = teacherImpersonating;
    }

    public void setTeachersVisits(TeacherVisitsListModel teachersVisits) {
        TeachersVisits = teachersVisits;
    }
}
