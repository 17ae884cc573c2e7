/*
 * Holds a named numeric goal that runs between two dates, with a flag for whether it has been
 * notified. Dates are stored as epoch milliseconds and handed out as new Date objects, and every
 * setter raises PaxisApplication.dataModelChanged.
 */
package com.synerio.android.gbg.Models;

import com.synerio.android.gbg.PaxisApplication;

import java.util.Date;
import java.util.UUID;

public class GoalModel {
    private String GUID;
    private String Name;
    private int Goal;
    private long DateFrom;
    private long DateTo;
    private boolean GoalNotified;

    public GoalModel() {
        GUID = UUID.randomUUID().toString();
        Name = "";
        Goal = 0;
        // Zero, so getDateFrom and getDateTo on a new goal return the epoch instant.
        DateFrom = 0;
        DateTo = 0;
        GoalNotified = false;
    }

    /**
     * Copies every field including GUID, so the copy counts as the same goal; unlike the setters
     * it does not raise dataModelChanged.
     */
    public GoalModel(GoalModel g) {
        GUID = g.GUID;
        Name = g.Name;
        Goal = g.Goal;
        DateFrom = g.DateFrom;
        DateTo = g.DateTo;
        GoalNotified = g.GoalNotified;
    }

    public Date getDateFrom() {
        return new Date(DateFrom);
    }

    public Date getDateTo() {
        return new Date(DateTo);
    }

    public String getGUID() {
        return GUID;
    }

    public int getGoal() {
        return Goal;
    }

    public boolean getGoalNotified() { return GoalNotified; }

    public String getName() {
        return Name;
    }

    /**
     * dateFrom must not be null; only its millisecond value is kept, so later changes to the
     * passed Date do not affect the goal.
     */
    public void setDateFrom(Date dateFrom) {
        DateFrom = dateFrom.getTime();
        PaxisApplication.dataModelChanged = true;
    }

    public void setDateTo(Date dateTo) {
        DateTo = dateTo.getTime();
        PaxisApplication.dataModelChanged = true;
    }

    public void setGoal(int goal) {
        Goal = goal;
        PaxisApplication.dataModelChanged = true;
    }

    public void setGoalNotified(boolean goalNotified) {
        GoalNotified = goalNotified;
        PaxisApplication.dataModelChanged = true;
    }

    public void setName(String name) {
        Name = name;
        PaxisApplication.dataModelChanged = true;
    }
}
