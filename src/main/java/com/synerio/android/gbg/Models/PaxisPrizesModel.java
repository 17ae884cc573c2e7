package com.synerio.android.gbg.Models;

import java.util.ArrayList;
import java.util.List;

public class PaxisPrizesModel {
    private List<PrizeModel> prizesFrmomSite = new ArrayList<>();
    private List<TagModel> tags = new ArrayList<>();

    /**
     * Blacklisted prizes are dropped only when exclusivity is true. Every tag filter must match,
     * so an empty tagsFilter keeps every remaining prize.
     */
    public List<PrizeModel> getPrizesFiltered(List<String> tagsFilter, List<String> blackList, List<String> favoriteList, boolean exclusivity)
    {
        List<PrizeModel> prizes = new ArrayList<>();
        prize:
        for(PrizeModel prize : prizesFrmomSite)
            if(!blackList.contains(prize.getPrizeID()) || !exclusivity)
            {
                for(String tagFilter: tagsFilter)
                {
                    // "TAG_FAVORITES" tests the favorites list instead of the prize's tag string.
                    if(!tagFilter.equals("TAG_FAVORITES"))
                    {
                        // Tags is one string, so this is a substring test: a tag ID that is part
                        // of a longer ID also matches.
                        if(!prize.getTags().contains(tagFilter))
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
     * Replace works on substrings, so overlapping IDs can be replaced within each other.
     */
    public String getTagsString(PrizeModel prize) {
        String prizeTags = prize.getTags();

        for(TagModel tag : tags)
            prizeTags = prizeTags.replace(tag.getTagID(), tag.getTagName());

        return prizeTags.replaceAll(",", ", ");
    }
    /**
     * With incDefaults, the two fixed labels take indexes 0 and 1, which moves every tag name up
     * by two.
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
