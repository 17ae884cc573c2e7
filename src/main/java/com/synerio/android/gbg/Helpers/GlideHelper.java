package com.synerio.android.gbg.Helpers;

import android.content.Context;

import androidx.fragment.app.d_2;

import com.bumptech.glide.Glide;

/**
 * Casts assume the registered RequestManager factory builds GlideRequestManager; otherwise these
 * throw ClassCastException.
 */
public final class GlideHelper {
    /*
     * if we want to use RequestManager in our project we will use
     * GlideRequestManager
     * */
    public static GlideRequestManager withContext(Context context) {
        return (GlideRequestManager) Glide.t(context);
    }

    public static GlideRequestManager withFragment(d_2 fragment) {
        return (GlideRequestManager) Glide.u(fragment);
    }
}
