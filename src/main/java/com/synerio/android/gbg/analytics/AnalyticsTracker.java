/*
 * Wraps one Google Analytics tracker, built from an XML config resource, in a process-wide
 * singleton that sends event and screen-view hits. init must run before getInstance, which
 * otherwise returns null, and any later init call is ignored.
 */
package com.synerio.android.gbg.analytics;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;

import com.google.android.gms.analytics.Tracker;
import com.synerio.gbg.teachers.R;

public class AnalyticsTracker {

    private static AnalyticsTracker instance = null;

    private Tracker tracker;

    private AnalyticsTracker(GoogleAnalytics analytics) {
        this.tracker = analytics.newTracker(R.xml.global_tracker);
    }

    /**
     * Only the first call creates the tracker; an analytics object passed afterwards is ignored.
     */
    public static void init(GoogleAnalytics analytics) {
        if (instance == null) {
            instance = new AnalyticsTracker(analytics);
        }
    }

    public static AnalyticsTracker getInstance(){
        return instance;
    }

    public void sendEvent(String category, String action) {
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.setCategory(category);
        eventBuilder.setAction(action);
        this.tracker.send(eventBuilder.build());
    }

    public void sendEventWithLabel(String category, String action, String label) {
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.setCategory(category);
        eventBuilder.setAction(action);
        eventBuilder.setLabel(label);
        this.tracker.send(eventBuilder.build());
    }

    public void sendScreen(String screenName){
        // The screen name is set on the tracker itself, so it stays in place for hits sent after
        // this one too.
        this.tracker.setScreenName(screenName);
        this.tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

}
