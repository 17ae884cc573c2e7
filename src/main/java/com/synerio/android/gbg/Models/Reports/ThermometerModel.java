/*
 * Turns thermometer values into display text. Numeric inputs become strings, a goal at or above
 * 99999 becomes empty text, and the percentage is capped at 100 while staying an int.
 */
package com.synerio.android.gbg.Models.Reports;

public class ThermometerModel {
    private String TeacherName;
    private String ClassName;
    private String GUID;
    private String Name;
    private String Goal;
    private String PaxMinutes;
    private int Perc;
    private String DaysElapsed;
    private String DaysRemaining;

    /**
     * Empty texts and zero numbers.
     */
    public ThermometerModel() {
        // With goal 0 the Goal text becomes "0", not empty, because 0 is below 99999.
        this("", "",
                "", "", 0,
                0, 0, 0, 0);
    }

    public ThermometerModel(String teacherName, String className,
                            String GUID, String name, int goal,
                            int PaxMinutes, int Perc, int DaysElapsed, int DaysRemaining) {
        TeacherName = teacherName;
        ClassName = className;
        this.GUID = GUID;
        Name = name;
        // The int goal is widened to float for the comparison. For example, 120 gives "120", while
        // 99999 or 150000 gives "".
        Goal = goal >= 99999.0f ? "" : String.valueOf(goal);
        this.PaxMinutes = String.valueOf(PaxMinutes);
        // Only an upper cap applies: 150 becomes 100, and negative values pass through unchanged.
        this.Perc = Math.min(Perc, 100);
        this.DaysElapsed = String.valueOf(DaysElapsed);
        this.DaysRemaining = String.valueOf(DaysRemaining);
    }
}
