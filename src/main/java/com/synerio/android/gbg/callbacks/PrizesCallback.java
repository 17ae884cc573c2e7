/*
 * Listener that gets the prize list together with the tag list in one call, or an error string.
 */
package com.synerio.android.gbg.callbacks;

import com.synerio.android.gbg.Models.PrizeModel;
import com.synerio.android.gbg.Models.TagModel;

import java.util.List;

public interface PrizesCallback extends BaseCallback {
    void onPrizesLoaded(List<PrizeModel> data, List<TagModel> tags);

    void onPrizesError(String error);
}
