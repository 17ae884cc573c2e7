package com.synerio.android.gbg.Helpers;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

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
        return (GlideRequestManager) Glide.with(context);
    }

    public static GlideRequestManager withActivity(FragmentActivity activity) {
        return (GlideRequestManager) Glide.with(activity);
    }
}
