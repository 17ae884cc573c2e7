/*
 * Lists the selectable grade levels, each tied to a string resource for its label. getAllStrings
 * and getSelected both follow declaration order, so a label array and a checked-state array built
 * from them line up index by index.
 */
package com.synerio.android.gbg.Models;

import android.content.Context;

import com.synerio.gbg.teachers.R;

import java.util.ArrayList;
import java.util.List;

public enum GradeModel {
    Preschool(R.string.gradeLevels_Preschool),
    Kindergarten(R.string.gradeLevels_Kindergarten),
    Grade1(R.string.gradeLevels_Grade1),
    Grade2(R.string.gradeLevels_Grade2),
    Grade3(R.string.gradeLevels_Grade3),
    Grade4(R.string.gradeLevels_Grade4),
    Grade5(R.string.gradeLevels_Grade5),
    Grade6(R.string.gradeLevels_Grade6),
    Grade7(R.string.gradeLevels_Grade7),
    Grade8(R.string.gradeLevels_Grade8),
    Grade9(R.string.gradeLevels_Grade9),
    Grade10(R.string.gradeLevels_Grade10),
    Grade11(R.string.gradeLevels_Grade11),
    Grade12(R.string.gradeLevels_Grade12);

    private final int mResId;

    GradeModel(int resId) {
        mResId = resId;
    }

    public static String[] getAllStrings(Context context) {
        List<String> result = new ArrayList<>();
        for (GradeModel grade : values()) {
            result.add(context.getString(grade.mResId));
        }

        return result.toArray(new String[result.size()]);
    }

    /**
     * Sets index i to true when models contains values()[i]; duplicates in models change nothing,
     * and models must not be null. For a list holding Grade1 and Grade3, indexes 2 and 4 are true.
     */
    public static boolean[] getSelected(List<GradeModel> models) {
        boolean[] result = new boolean[values().length];
        for (int i = 0; i < result.length; i++) {
            result[i] = models.contains(values()[i]);
        }

        return result;
    }

    public String getString(Context context) {
        return context.getString(mResId);
    }
}
