/*
 * Combines a teacher name, a class name, labels, SpleemCountDataSetModel series and one
 * SpleemCountBarModel into a single payload. GetReportRequestModel takes it along with a
 * SpleemCountFragment.ReportType.
 */
package com.synerio.android.gbg.Models.Reports;

import java.util.List;

public class SpleemCountModel {
    private String TeacherName;
    private String ClassName;
    private List<String> Labels;
    private List<SpleemCountDataSetModel> Datasets;
    private SpleemCountBarModel BarModel;

    public SpleemCountModel(String teacherName, String className, List<String> labels, List<SpleemCountDataSetModel> datasets, SpleemCountBarModel barModel) {
        TeacherName = teacherName;
        ClassName = className;
        Labels = labels;
        Datasets = datasets;
        BarModel = barModel;
    }
}
