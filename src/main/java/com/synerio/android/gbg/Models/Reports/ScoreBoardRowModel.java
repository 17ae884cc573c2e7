package com.synerio.android.gbg.Models.Reports;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;
import java.util.Locale;

/**
 * One scoreboard row, keeping display strings next to the raw numbers used for sorting.
 */
public class ScoreBoardRowModel {
    private String GUID;
    private String Date;
    private String MinPlayed;
    private String PaxMinutes;
    private String Owner;
    private String Note;
    private final int DateNum;
    private final int MinPlayedNum;

    /**
     * date must be non-null because it is formatted and read below.
     */
    public ScoreBoardRowModel(Context context, String GUID, Date date, int secondsPlayed, int paxMinutes, String owner, String note) {
        this.GUID = GUID;
        // Date and time use the device's locale settings from context, joined by a single space.
        this.Date = android.text.format.DateFormat.getDateFormat(context).format(date) + " " +
                android.text.format.DateFormat.getTimeFormat(context).format(date);
        // Formats seconds as m:ss with Locale.US for fixed digits, e.g. 125 gives "2:05" and 5
        // gives "0:05".
        MinPlayed = String.format(Locale.US, "%01d:%02d", secondsPlayed / 60, secondsPlayed % 60);
        PaxMinutes = String.valueOf(paxMinutes);
        Owner = owner;
        Note = note;
        // Seconds since the epoch, cast to int, so values past the int range wrap.
        this.DateNum = (int) (date.getTime() / 1000);
        this.MinPlayedNum = secondsPlayed;
    }
}
