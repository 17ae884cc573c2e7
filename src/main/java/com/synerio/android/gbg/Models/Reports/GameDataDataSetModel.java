/*
 * Holds one labelled series of string values, set once by the constructor and exposed through no
 * accessor.
 */
package com.synerio.android.gbg.Models.Reports;

import java.util.List;

public class GameDataDataSetModel {
    private String Label;
    private List<String> Data;

    public GameDataDataSetModel(String label, List<String> data) {
        Label = label;
        Data = data;
    }
}
