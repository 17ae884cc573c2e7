/*
 * Holds one labelled list of string values, set once by the constructor with no accessors.
 */
package com.synerio.android.gbg.Models.Reports;

import java.util.List;

public class SpleemCountDataSetModel {
    private String Label;
    private List<String> Data;

    public SpleemCountDataSetModel(String label, List<String> data) {
        Label = label;
        Data = data;
    }
}
