/*
 * Describes a team by GUID, name and a ColorsEnum color, and offers static helpers that pick the
 * colors not yet in use and turn colors into int values through a Context. A new team gets a
 * random GUID, an empty name and Green. The copy constructor keeps the GUID, so a copy identifies
 * the same team.
 */
package com.synerio.android.gbg.Models;

import android.content.Context;

import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.PaxisUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TeamModel {
    private ColorsEnum Color;
    private String GUID;
    private String Name;

    public TeamModel() {
        GUID = UUID.randomUUID().toString();
        Name = "";
        Color = ColorsEnum.Green;
    }
    public TeamModel(TeamModel toCopy) {
        GUID = toCopy.GUID;
        Name = toCopy.Name;
        Color = toCopy.Color;
    }

    public static int[] colorsEnum2Colors(Context activity, ArrayList<ColorsEnum> colorsEnum) {
        ArrayList<Integer> colors = new ArrayList<Integer>();
        // The output keeps the input order, so position i of the array holds the value of
        // colorsEnum.get(i).
        for(ColorsEnum color : colorsEnum)
            colors.add(color.getValue(activity));

        return PaxisUtils.toIntArray(colors);
    }
    public static ArrayList<ColorsEnum> getAvailableColorsEnum(List<TeamModel> existingTeams) {
        ArrayList<ColorsEnum> availableColorsEnum = new ArrayList<ColorsEnum>();

        // Keeps colors in ColorsEnum declaration order, leaving out each color that any existing
        // team uses. For example, if a team uses Green, every other value is returned; with no
        // teams, all values are returned.
        for(ColorsEnum tc : ColorsEnum.values())
        {
            boolean colorAvail = true;
            for(TeamModel team : existingTeams)
                if(tc == team.getColor())
                    colorAvail = false;

            if(colorAvail)
                availableColorsEnum.add(tc);
        }
        return availableColorsEnum;
    }

    public ColorsEnum getColor() {
        return Color;
    }
    public String getGUID() {
        return GUID;
    }
    public String getName() {
        return Name;
    }
    public int getTeamColor(Context activity) {
        return Color.getValue(activity);
    }

    /**
     * Raising dataModelChanged here marks the team as changed.
     */
    public void setColor(ColorsEnum color) {
        Color = color;
        PaxisApplication.dataModelChanged = true;
    }
    public void setName(String name) {
        // Surrounding whitespace is trimmed before storing, so "  Red Team " is stored as "Red
        // Team".
        Name = name.trim();
        PaxisApplication.dataModelChanged = true;
    }

}
