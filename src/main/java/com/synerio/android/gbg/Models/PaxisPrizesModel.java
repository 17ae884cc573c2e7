/*
 * Holds the prizes loaded from the site and the known tags, and turns them into filtered prize
 * lists and display strings. A prize's tags are comma-separated tag IDs: getPrizesFiltered matches
 * them against filters, and getTagsString maps them to names through the tags list.
 */
package com.synerio.android.gbg.Models;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PaxisPrizesModel {
    private List<PrizeModel> prizesFrmomSite = new ArrayList<>();
    private List<TagModel> tags = new ArrayList<>();

    public List<PrizeModel> getPrizesFiltered(List<String> tagsFilter, List<String> blackList, List<String> favoriteList, boolean exclusivity)
    {
        List<PrizeModel> prizes = new ArrayList<>();
        // A prize must pass every filter: each tag ID must appear among its tags, and
        // "TAG_FAVORITES" requires the prize ID to be in favoriteList. Blacklisted prizes are
        // dropped only when exclusivity is true, and an empty tagsFilter keeps every prize that
        // passes the blacklist test. For example, filters "3" and "TAG_FAVORITES" keep a favorite
        // tagged "3,7" but drop one tagged "13".
        prize:
        for(PrizeModel prize : prizesFrmomSite)
            if(!blackList.contains(prize.getPrizeID()) || !exclusivity)
            {
                for(String tagFilter: tagsFilter)
                {
                    if(!tagFilter.equals("TAG_FAVORITES"))
                    {
                        // Tags is one comma-separated string: a tag matches one of its IDs whole.
                        if(!Arrays.asList(prize.getTags().split(",")).contains(tagFilter))
                            continue prize;
                    }
                    else
                    {
                        if(!favoriteList.contains(prize.getPrizeID()))
                            continue prize;
                    }
                }
                prizes.add(prize);
            }
        return prizes;
    }
    public List<PrizeModel> getPrizesFrmomSite() {
        return prizesFrmomSite;
    }
    public List<TagModel> getTags() {
        return tags;
    }

    /**
     * Replaces each tag ID with its name, then spaces the commas, e.g. "3,7" becomes "Art, Music".
     * Each ID is replaced whole, never inside a longer ID or a name.
     */
    public String getTagsString(PrizeModel prize) {
        // IDs with no matching TagModel stay as raw IDs in the joined result.
        List<String> prizeTags = new ArrayList<>(Arrays.asList(prize.getTags().split(",")));

        for(TagModel tag : tags)
            Collections.replaceAll(prizeTags, tag.getTagID(), tag.getTagName());

        return TextUtils.join(", ", prizeTags);
    }
    /**
     * With incDefaults the two default labels come first, so the tag at getTags() index i appears
     * at index i + 2; without them it appears at index i.
     */
    public String[] getTagsStrings(boolean incDefaults) {
        List<String> tagsStrings = new ArrayList<String>();

        if(incDefaults)
        {
            tagsStrings.add("All Prizes");
            tagsStrings.add("Favorites");
        }

        for(TagModel tag : tags)
            tagsStrings.add(tag.getTagName());

        return tagsStrings.toArray(new String[tagsStrings.size()]);
    }

    public void setPrizesFrmomSite(List<PrizeModel> newPrizes) {
        prizesFrmomSite = newPrizes;
    }
    public void setTags(List<TagModel> teachersTags) {
        tags = teachersTags;
    }
}
