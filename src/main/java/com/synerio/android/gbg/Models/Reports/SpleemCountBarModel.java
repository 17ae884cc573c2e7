/*
 * Carries a teacher name, a class name, a label list and four string values named baseline,
 * kernels, full game and practice, all assigned once by the constructor.
 */
package com.synerio.android.gbg.Models.Reports;

import java.util.List;

public class SpleemCountBarModel {
    private String TeacherName;
    private String ClassName;
    private List<String> Labels;
    private String Baseline;
    private String Kernels;
    private String FullGame;
    private String Practice;

    /**
     * The four values arrive as strings, so any number formatting is left to the caller. Lists and
     * strings are kept by reference without checks, so a null argument stays null.
     */
    public SpleemCountBarModel(String teacherName, String className, List<String> labels,
                                 String baseline, String kernels,
                                 String fullGame, String practice) {
        TeacherName = teacherName;
        ClassName = className;
        Labels = labels;
        Baseline = baseline;
        Kernels = kernels;
        FullGame = fullGame;
        Practice = practice;
    }
}
