/*
 * Pairs a PrizeModel with an integer animation number in package-private fields set by the
 * constructor.
 */
package com.synerio.android.gbg.Models.Socket;

import com.synerio.android.gbg.Models.PrizeModel;

public class GrannyState {
    PrizeModel prize;
    int animNumber;

    public GrannyState(PrizeModel prize, int animNumber){
        this.prize = prize;
        this.animNumber = animNumber;
    }
}
