/*
 * Fourteen team colours, each pairing a colour resource with a name string resource. Both are
 * resolved through a Context at call time, so names follow the current locale.
 */
package com.synerio.android.gbg.Models;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.synerio.gbg.teachers.R;

public enum ColorsEnum {
    Green(R.color.teamGreen, R.string.teamGreen),
    Yellow(R.color.teamYellow, R.string.teamYellow),
    Blue(R.color.teamBlue, R.string.teamBlue),
    Red(R.color.teamRed, R.string.teamRed),
    Orange(R.color.teamOrange, R.string.teamOrange),
    Purple(R.color.teamPurple, R.string.teamPurple),
    SeaGreen(R.color.teamSeaGreen, R.string.teamSeaGreen),
    YellowGreen(R.color.teamYellowGreen, R.string.teamYellowGreen),
    Turquoise(R.color.teamTurquoise, R.string.teamTurquoise),
    Salmon(R.color.teamSalmon, R.string.teamSalmon),
    SaddleBrown(R.color.teamSaddleBrown, R.string.teamSaddleBrown),
    Pink(R.color.teamPink, R.string.teamPink),
    IndianRed(R.color.teamIndianRed, R.string.teamIndianRed),
    Aquamarine(R.color.teamAquamarine, R.string.teamAquamarine);

    private final int mColorResId;
    private final int mNameResId;

    ColorsEnum(int colorResId, int nameResId) {
        this.mColorResId = colorResId;
        this.mNameResId = nameResId;
    }

    /**
     * Compares against the localized names, ignoring case, and returns the first constant in
     * declaration order that matches. It returns null when none does, for example when the name is
     * written in a language other than the current one.
     */
    public static ColorsEnum fromName(Context context, String name) {
        for (ColorsEnum ce : values()) {
            if (ce.getName(context).equalsIgnoreCase(name))
                return ce;
        }
        return null;
    }

    public String getName(Context context) {
        return context.getString(mNameResId);
    }

    /**
     * Returns the resolved colour int, not the resource id.
     */
    public int getValue(Context context) {
        return ContextCompat.getColor(context, mColorResId);
    }
}
