/*
 * Sends events and user data to Facebook app events. identifyUser sets the user id from the
 * Firebase uid and uploads every SSApp debug-info entry as a user property; the callback ignores
 * the response. Each FacebookEventBuilder keeps the event name unchanged, unlike FirebaseTracker.
 * send logs the name and its Bundle through the logger held by the provider.
 */
package com.rallevia.smartsiddur.util.analytics;

import android.os.Bundle;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.auth.FirebaseUser;
import com.rallevia.smartsiddur.util.SSApp;

import java.util.Map;

public class FacebookAnalytics extends AnalyticsProvider {

    /**
     * Read once, when AnalyticsManager's static block builds this provider.
     */
    private AppEventsLogger logger = SSApp.getInstance().getAppEvents();

    @Override
    public void identifyUser(FirebaseUser user) {
        // Uses the user's getUid() value converted with String.valueOf as the id.
        AppEventsLogger.setUserID(String.valueOf(user.getUid()));
        // getUid is called on user above, so user must not be null.
        Bundle parameters = new Bundle();
        for(Map.Entry<String, String> entry: SSApp.getInstance().getDebugInfo().entrySet()) {
            parameters.putString(entry.getKey(), entry.getValue());
        }

        AppEventsLogger.updateUserProperties(parameters, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {

            }
        });
    }

    @Override
    public EventBuilder createEvent(String eventName) {
        return new FacebookEventBuilder(eventName);
    }

    class FacebookEventBuilder extends EventBuilder {
        String eventName;
        Bundle bundle;

        FacebookEventBuilder(String eventName) {
            this.eventName = eventName;
            bundle = new Bundle();
        }

        @Override
        public void send() {
            logger.logEvent(eventName, bundle);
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
