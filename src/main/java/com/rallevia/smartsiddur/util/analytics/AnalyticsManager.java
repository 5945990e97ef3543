/*
 * Fans one analytics event out to every registered back end. A static list, filled once with a
 * FirebaseTracker and then a FacebookAnalytics, serves all instances. Each instance asks every
 * provider for its own builder when it is created; setParam, clearParams and send then forward to
 * those builders in list order. Every call rechecks SSApp's tracking flag, so nothing reaches a
 * provider while tracking is off.
 */
package com.rallevia.smartsiddur.util.analytics;

import com.google.firebase.auth.FirebaseUser;
import com.rallevia.smartsiddur.util.SSApp;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsManager {

    /**
     * Filled during class initialization, where both providers read SSApp in their field
     * initializers, so SSApp.getInstance() must be usable before this class is first touched.
     */
    private static List<AnalyticsProvider> providers = new ArrayList<AnalyticsProvider>();

    static {
        providers.add(new FirebaseTracker());
        providers.add(new FacebookAnalytics());
    }

    protected String eventName;
    private List<AnalyticsProvider.EventBuilder> builders = new ArrayList<AnalyticsProvider.EventBuilder>();

    public AnalyticsManager(String eventName){
        // builders stays empty if tracking was off at construction, so turning tracking on later
        // sends nothing from this manager.
        if(SSApp.getInstance().isTrack()) {
            // eventName stays null when tracking is off.
            this.eventName = eventName;
            builders = new ArrayList<AnalyticsProvider.EventBuilder>();
            for(AnalyticsProvider provider: providers) {
                builders.add(provider.createEvent(eventName));
            }
        }
    }

    public static void identifyUser(FirebaseUser user){
        if(SSApp.getInstance().isTrack()) {
            for(AnalyticsProvider provider: providers) {
                provider.identifyUser(user);
            }
        }
    }

    public AnalyticsManager setParam(String key, Object value) {
        return setParam(key, value, true);
    }

    public AnalyticsManager setParam(String key, Object value, boolean canBeEmpty) {
        if(SSApp.getInstance().isTrack()) {
            for(AnalyticsProvider.EventBuilder builder: builders) {
                builder.putObject(key, value, canBeEmpty);
            }
        }

        // Chaining returns the manager itself; builder return values are ignored.
        return this;
    }

    public AnalyticsManager clearParams(){
        if(SSApp.getInstance().isTrack()) {
            for(AnalyticsProvider.EventBuilder builder: builders) {
                builder.clear();
            }
        }
        return this;
    }

    /**
     * Java picks this overload for String values and the Object one for other types. setParam(k,
     * "x") goes to putString, while setParam(k, 5) goes to putObject with canBeEmpty true.
     */
    public AnalyticsManager setParam(String key, String value){
        if(SSApp.getInstance().isTrack()) {
            for(AnalyticsProvider.EventBuilder builder: builders) {
                builder.putString(key, value);
            }
        }
        return this;
    }

    public void send() {
        if(SSApp.getInstance().isTrack()) {
            for(AnalyticsProvider.EventBuilder builder: builders) {
                builder.send();
            }
        }
    }
}
