/*
 * Holds one class's settings together with its grade levels, alarms, teams, goals and students,
 * and offers lookup by index or GUID, replace-or-append and removal for the child lists. Most
 * mutators set the static PaxisApplication.dataModelChanged flag to TRUE. The constructors,
 * setSchoolID, setStudents, getGoals' sorting and the getters never set it. The list getters
 * return the live lists, so edits made through them bypass the flag. The copy constructor builds
 * new child lists, so adding to or removing from the copy's lists leaves the source's lists
 * unchanged.
 */
package com.synerio.android.gbg.Models;

import android.content.Context;

import com.synerio.android.gbg.PaxisApplication;
import com.synerio.gbg.teachers.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Data model for a class including a list of students, teams, goals, and alarms.
 */
public class ClassModel {

	private String GUID;
	private String Name;
	private int SchoolID;
	private int MembersNumber;
	private List<GradeModel> Grades;
	private boolean isShared;
	private String sharedBy;
	private boolean isRemoved;
	private List<AlarmModel> Alarms;
	private List<TeamModel> Teams;
	private List<GoalModel> Goals;
	private List<StudentModel> Students;
	
	/**
	 * A new class gets a fresh random GUID, SchoolID -1 and empty lists, so every list field
	 * starts non-null.
	 */
	public ClassModel(){
		GUID= UUID.randomUUID().toString();
		Name = "";
		SchoolID=-1;
		MembersNumber=0;
		isShared = false;
		sharedBy = "";
		isRemoved = false;
		Grades=new ArrayList<>();
		Alarms=new ArrayList<>();
		Teams=new ArrayList<>();
		Goals=new ArrayList<>();
		Students=new ArrayList<>();
	}
	
	/**
	 * The GUID is kept, so the copy still matches the source by GUID. Grades becomes a new list
	 * holding the same entries. Each alarm, team, goal and student is passed through its type's
	 * copy constructor rather than shared.
	 */
	public ClassModel(ClassModel classModel){
		GUID=classModel.GUID;
		Name = classModel.Name;
		SchoolID=classModel.SchoolID;
		MembersNumber=classModel.MembersNumber;
		isShared = classModel.isShared;
		sharedBy = classModel.sharedBy;
		isRemoved = classModel.isRemoved;
		Grades=new ArrayList<>();
		Grades.addAll(classModel.Grades);
		Alarms=new ArrayList<>();
		for (AlarmModel alarmModel : classModel.Alarms) {
			Alarms.add(new AlarmModel(alarmModel));
		}
		Teams=new ArrayList<>();
		for (TeamModel teamModel : classModel.Teams) {
			Teams.add(new TeamModel(teamModel));
		}
		Goals=new ArrayList<>();
		for (GoalModel goalModel : classModel.Goals) {
			Goals.add(new GoalModel(goalModel));
		}
		Students=new ArrayList<>();
		for (StudentModel studentModel : classModel.Students) {
			Students.add(new StudentModel(studentModel));
		}
	}
	
	public void addAlarm(AlarmModel alarmModel){
		Alarms.add(alarmModel);
		PaxisApplication.dataModelChanged = Boolean.TRUE;
	}
	public void addGoal(GoalModel goalModel){
		Goals.add(goalModel);
		PaxisApplication.dataModelChanged = Boolean.TRUE;
	}
	public void addTeam(TeamModel teamModel){
		Teams.add(teamModel);
		PaxisApplication.dataModelChanged = Boolean.TRUE;
	}
	
	public AlarmModel getAlarm(int index){
		return Alarms.get(index);
	}
	/**
	 * Linear search by GUID that returns the first match, or null when no alarm has that GUID.
	 */
	public AlarmModel getAlarm(String guid){
		for (AlarmModel alarmModel : Alarms) {
			if(alarmModel.getGUID().equals(guid))
				return alarmModel;
		}
		return null;
	}
	public List<AlarmModel> getAlarms() {
		return Alarms;
	}
	public String getGUID() {
		return GUID;
	}
	public GoalModel getGoal(int index) {
		return Goals.get(index);
	}
	public GoalModel getGoal(String guid){
		for (GoalModel goalModel : Goals) {
			if(goalModel.getGUID().equals(guid))
				return goalModel;
		}
		return null;
	}
	public List<GoalModel> getGoals() {
		// Sorts the stored list in place by goal start date, earliest first, on every call. Goals
		// with equal start dates keep their current order because Collections.sort is stable.
		Collections.sort(Goals, (goalModel, goalModel2) -> {
            if(goalModel.getDateFrom().before(goalModel2.getDateFrom()))
                return -1;
            else if (goalModel.getDateFrom().after(goalModel2.getDateFrom()))
                return 1;
            else
                return 0;
        });
		return Goals;
	}
	public List<GradeModel> getGrades() {
		return Grades;
	}
	public String getGradesText(Context context){
		StringBuilder builder = new StringBuilder();
		// Walks GradeModel.values() rather than Grades, so the text follows the enum's declaration
		// order and a grade listed twice appears once. Each entry, the last included, ends with a
		// space. With no matching grade the builder stays empty and the gradeLevels_Empty string
		// is returned instead.
		for(GradeModel item : GradeModel.values()){
			if(Grades.contains(item)){
				builder.append(item.getString(context)).append(" ");
			}
		}
		return builder.length()==0?context.getString(R.string.gradeLevels_Empty):builder.toString();
	}
	public int getMembersNumber() {
		return MembersNumber;
	}
	public String getName() {
		return Name;
	}
	public int getSchoolID() {
		return SchoolID;
	}

    public String getSharedBy() { return sharedBy; }
	public StudentModel getStudent(int index){
		return Students.get(index);
	}
	/**
	 * Matches on student code, not GUID, and returns the first match or null.
	 */
	public StudentModel getStudentByCode(String code){
		for (StudentModel studentModel : Students) {
			if(studentModel.getCode().equals(code))
				return studentModel;
		}
		return null;
	}
	public List<StudentModel> getStudents() {
		return Students;
	}
	public TeamModel getTeam(int index) {
		return Teams.get(index);
	}
	public TeamModel getTeam(String guid){
		for (TeamModel teamModel : Teams) {
			if(teamModel.getGUID().equals(guid))
				return teamModel;
		}
		return null;
	}
	public List<TeamModel> getTeams() {
		return Teams;
	}
	public boolean isRemoved() {
		return isRemoved;
	}

    public boolean isShared() {
		return isShared;
	}

	public void removeAlarm(int index){
		Alarms.remove(index);
		PaxisApplication.dataModelChanged = Boolean.TRUE;
	}
	/**
	 * The removal inside the for-each is followed at once by break, since stepping the iterator
	 * after a removal would throw ConcurrentModificationException. The flag is set even when no
	 * alarm matched.
	 */
	public void removeAlarm(String guid){
		for (AlarmModel alarmModel : Alarms) {
			if(alarmModel.getGUID().equals(guid)){
				Alarms.remove(alarmModel);
				break;
			}
		}
		PaxisApplication.dataModelChanged = Boolean.TRUE;
	}
	public void removeGoal(int index){
		Goals.remove(index);
		PaxisApplication.dataModelChanged = Boolean.TRUE;
	}
	public void removeGoal(String guid){
		for (GoalModel goalModel : Goals) {
			if(goalModel.getGUID().equals(guid)){
				Goals.remove(goalModel);
				break;
			}
		}
		PaxisApplication.dataModelChanged = Boolean.TRUE;
	}
	public void removeTeam(int index){
		Teams.remove(index);
		PaxisApplication.dataModelChanged = Boolean.TRUE;
	}
	public void removeTeam(String guid){
		for (TeamModel teamModel : Teams) {
			if(teamModel.getGUID().equals(guid)){
				Teams.remove(teamModel);
				break;
			}
		}
		PaxisApplication.dataModelChanged = Boolean.TRUE;
	}
	/**
	 * Keeps the caller's list itself, so later changes the caller makes to that list show up in
	 * this class.
	 */
	public void setAlarmSet(List<AlarmModel> alarms) {
		Alarms=alarms;
		PaxisApplication.dataModelChanged = Boolean.TRUE;
	}
	public void setGrades(List<GradeModel> grades) {
		Grades=grades;
		PaxisApplication.dataModelChanged = Boolean.TRUE;
	}
	public void setMembersNumber(int membersNumber) {
		MembersNumber=membersNumber;
		PaxisApplication.dataModelChanged = Boolean.TRUE;
	}
	public void setName(String name) {
		Name=name;
		PaxisApplication.dataModelChanged = Boolean.TRUE;
	}
	/**
	 * Unlike the other setters, this one and setStudents do not raise dataModelChanged.
	 */
	public void setSchoolID(int schoolID) {
		SchoolID=schoolID;
	}
	public void setStudents(List<StudentModel> students) {
		Students=students;
	}
	public void setTeams(List<TeamModel> teams) {
		Teams=teams;
		PaxisApplication.dataModelChanged = Boolean.TRUE;
	}
	
	/**
	 * Replaces the alarm with the same GUID at its current position and returns true; otherwise
	 * appends it and returns false. The flag is set in both cases. For example, with alarms A and
	 * B, passing a new object carrying B's GUID leaves two alarms and returns true.
	 */
	public boolean updateOrAddAlarm(AlarmModel alarmModel){
		boolean result=false;
		for (int i=0;i<Alarms.size();i++) {
			if(Alarms.get(i).getGUID().equals(alarmModel.getGUID())){
				Alarms.set(i, alarmModel);
				result=true;
				break;
			}
		}
		if(!result)
			Alarms.add(alarmModel);
		PaxisApplication.dataModelChanged = Boolean.TRUE;
		return result;
	}
	public boolean updateOrAddStudent(StudentModel studentModel){
		boolean result=false;
		for (int i=0;i<Students.size();i++) {
			if(Students.get(i).getGUID().equals(studentModel.getGUID())){
				Students.set(i, studentModel);
				result=true;
				break;
			}
		}
		if(!result)
			Students.add(studentModel);
		PaxisApplication.dataModelChanged = Boolean.TRUE;
		return result;
	}
	public boolean updateOrAddTeam(TeamModel teamModel){
		boolean result=false;
		for (int i=0;i<Teams.size();i++) {
			if(Teams.get(i).getGUID().equals(teamModel.getGUID())){
				Teams.set(i, teamModel);
				result=true;
				break;
			}
		}
		if(!result)
			Teams.add(teamModel);
		PaxisApplication.dataModelChanged = Boolean.TRUE;
		return result;
	}
}
