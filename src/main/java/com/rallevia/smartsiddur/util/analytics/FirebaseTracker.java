/*
 * Sends events and user data to Firebase Analytics through one FirebaseAnalytics instance, taken
 * when the provider is created. identifyUser sets the uid as the user id and copies every
 * debug-info entry as a user property with a PascalCased key. Event names are PascalCased once in
 * the builder's constructor, and send logs that name with the builder's Bundle.
 */
package com.rallevia.smartsiddur.util.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseUser;
import com.rallevia.smartsiddur.util.SSApp;

import java.util.Map;

public class FirebaseTracker extends AnalyticsProvider {

    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(SSApp.getInstance());

    @Override
    public void identifyUser(FirebaseUser user) {
        // Set user id
        analytics.setUserId(String.valueOf(user.getUid()));

        // Set user properties
        for(Map.Entry<String, String> entry: SSApp.getInstance().getDebugInfo().entrySet()) {
            // Values pass through unchanged and only keys are converted, so "app version" becomes
            // "AppVersion".
            analytics.setUserProperty(toPascalCase(entry.getKey()), entry.getValue());
        }
    }

    @Override
    public EventBuilder createEvent(String eventName) {
        return new FirebaseEventBuilder(eventName);
    }

    class FirebaseEventBuilder extends EventBuilder{

        String eventName;
        Bundle bundle;

        FirebaseEventBuilder(String eventName) {
            // "prayer screen opened" is sent as "PrayerScreenOpened".
            this.eventName = toPascalCase(eventName);
            bundle = new Bundle();
        }

        @Override
        public void send() {
            analytics.logEvent(eventName, bundle);
        }

        @Override
        public EventBuilder clear() {
            return null;
        }

        @Override
        public EventBuilder putObject(String key, Object value, boolean canBeEmpty) {
            return null;
        }

        @Override
        public EventBuilder putString(String key, String value) {
            return null;
        }
    }
}
