package com.synerio.android.gbg.Models;

import com.synerio.android.gbg.PaxisApplication;

import java.util.UUID;

/**
 * Model for one alarm: a GUID, the weekdays it repeats on, a time of day and an on/off state.
 * Setters raise PaxisApplication.dataModelChanged; the constructors do not.
 */
public class AlarmModel {
	private String GUID;
	private int[] Weekdays;
	private int Hour;
	private int Minutes;
	private boolean Enabled;
	
	public AlarmModel()
	{
		GUID=UUID.randomUUID().toString();
		// An empty array rather than null, so the copy constructor's clone() and callers iterating
		// the days never hit null.
		Weekdays=new int[0];
		Hour=0;
		Minutes=0;
	}
	public AlarmModel(AlarmModel alarmModel)
	{
		// The copy keeps the same GUID, so ClassModel.updateOrAddAlarm can match it back to the
		// alarm it came from.
		GUID=alarmModel.GUID;
		// Cloned so editing the copy's days leaves the source alarm unchanged.
		Weekdays=alarmModel.Weekdays.clone();
		Hour = alarmModel.Hour;
		Minutes = alarmModel.Minutes;
		Enabled = alarmModel.Enabled;
	}
	
	public boolean getEnabled() {
		return Enabled;
	}

	public String getGUID() {
		return GUID;
	}

	public int getHour() {
		return Hour;
	}

	public int getMinutes() {
		return Minutes;
	}

	/**
	 * Returns the live array; writing into it changes this alarm without raising dataModelChanged.
	 */
	public int[] getWeekdays() {
		return Weekdays;
	}
	

	public void setEnabled(boolean enabled) {
		Enabled = enabled;
		PaxisApplication.dataModelChanged = Boolean.TRUE;
	}

	public void setHour(int hour) {
		Hour = hour;
		PaxisApplication.dataModelChanged = Boolean.TRUE;
	}

	public void setMinutes(int minutes) {
		Minutes = minutes;
		PaxisApplication.dataModelChanged = Boolean.TRUE;
	}

	public void setWeekdays(int[] weekdays) {
		// Stores the caller's array itself, not a copy.
		Weekdays = weekdays;
		PaxisApplication.dataModelChanged = Boolean.TRUE;
	}
	
}
