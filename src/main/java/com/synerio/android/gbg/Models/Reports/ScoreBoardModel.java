/*
 * Groups a teacher name, a class name, an integer point total and the ScoreBoardRowModel rows into
 * one scoreboard payload. TotalPaxPoints is taken as passed and is not computed from the rows.
 */
package com.synerio.android.gbg.Models.Reports;

import java.util.List;

public class ScoreBoardModel {
    private String TeacherName;
    private String ClassName;
    private int TotalPaxPoints;
    private List<ScoreBoardRowModel> Rows;

    public ScoreBoardModel(String teacherName, String className, int totalPaxPoints, List<ScoreBoardRowModel> rows) {
        TeacherName = teacherName;
        ClassName = className;
        TotalPaxPoints = totalPaxPoints;
        Rows = rows;
    }
}
