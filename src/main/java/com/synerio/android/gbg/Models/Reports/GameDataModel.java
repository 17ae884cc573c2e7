/*
 * Bundles a teacher name, a class name, shared labels and a list of GameDataDataSetModel series
 * into one report payload. Every field is set only through the constructor.
 */
package com.synerio.android.gbg.Models.Reports;

import java.util.List;

public class GameDataModel {
    private String TeacherName;
    private String ClassName;
    private List<String> Labels;
    private List<GameDataDataSetModel> Datasets;

    public GameDataModel(String teacherName, String className, List<String> labels, List<GameDataDataSetModel> datasets) {
        TeacherName = teacherName;
        ClassName = className;
        Labels = labels;
        Datasets = datasets;
    }
}
