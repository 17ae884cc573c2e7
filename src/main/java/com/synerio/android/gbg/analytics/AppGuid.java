/*
 * Keeps one random identifier per installation: the first init reads it from preferences, or makes
 * and stores a UUID, and getInstance serves it afterwards (null before init).
 */
package com.synerio.android.gbg.analytics;

import android.content.Context;

import com.synerio.android.gbg.PreferenceStore;

import java.util.UUID;

public class AppGuid {

    private static AppGuid instance = null;

    private String guid;

    private AppGuid(Context context) {
        guid = PreferenceStore.getString(context, "APP_GUID", "");
        // A missing or empty stored value means none exists yet, so a new one is made and saved.
        if (guid.equals("")){
            guid = UUID.randomUUID().toString();
            PreferenceStore.putString(context, "APP_GUID", guid);
        }
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new AppGuid(context);
        }
    }

    public static AppGuid getInstance(){
        return instance;
    }

    public String getGuid() {
        return guid;
    }


}
