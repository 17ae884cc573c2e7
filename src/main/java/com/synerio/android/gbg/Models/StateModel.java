/*
 * Describes a state by country code and name, plus a wipe date stored as a day and a 1-based month
 * number.
 */
package com.synerio.android.gbg.Models;

import java.text.DateFormatSymbols;

public class StateModel {
    private String CountryCode;
    private String State;
    private int WipeDateDay;
    private int WipeDateMonth;

    public String getCountryCode() {
        return CountryCode;
    }
    public String getState() {
        return State;
    }
    public int getWipeDateDay() {
        return WipeDateDay;
    }
    public String getWipeDateMonthAsString() {
        DateFormatSymbols dfs = new DateFormatSymbols();
        // Month 1 reads index 0, which is the first month name in the default locale's
        // DateFormatSymbols, so WipeDateMonth must lie between 1 and 12.
        return dfs.getMonths()[WipeDateMonth - 1];
    }
    public int getWipeDateMonth() {
        return WipeDateMonth;
    }

}
