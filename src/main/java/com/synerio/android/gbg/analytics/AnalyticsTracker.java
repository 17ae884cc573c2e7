package com.synerio.android.gbg.analytics;

import com.google.android.gms.analytics.d_2;
import com.google.android.gms.analytics.e_2;
import com.google.android.gms.analytics.h_2;
import com.google.android.gms.analytics.k_2;
import com.synerio.gbg.teachers.R;

/**
 * Wraps the analytics tracker set up from the global_tracker resource; getInstance returns null
 * before init.
 */
public class AnalyticsTracker {

    private static AnalyticsTracker instance = null;

    private k_2 tracker;

    private AnalyticsTracker(d_2 analytics) {
        this.tracker = analytics.n(R.xml.global_tracker);
    }

    public static void init(d_2 analytics) {
        if (instance == null) {
            instance = new AnalyticsTracker(analytics);
        }
    }

    public static AnalyticsTracker getInstance(){
        return instance;
    }

    public void sendEvent(String category, String action) {
        e_2 eventBuilder = new e_2();
        eventBuilder.d(category);
        eventBuilder.c(action);
        this.tracker.K0(eventBuilder.a());
    }

    public void sendEventWithLabel(String category, String action, String label) {
        e_2 eventBuilder = new e_2();
        eventBuilder.d(category);
        eventBuilder.c(action);
        eventBuilder.e(label);
        this.tracker.K0(eventBuilder.a());
    }

    public void sendScreen(String screenName){
        // The screen name is set on the tracker first so that the hit sent next, and later hits,
        // carry it.
        this.tracker.N0(screenName);
        this.tracker.K0(new h_2().a());
    }

}
