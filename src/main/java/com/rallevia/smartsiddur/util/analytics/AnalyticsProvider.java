/*
 * Base for analytics back ends: each subclass identifies a user and hands out one EventBuilder per
 * event, and that builder collects parameters and sends the event. EventBuilder is an inner class,
 * so each builder is bound to the provider that made it.
 */
package com.rallevia.smartsiddur.util.analytics;

import com.google.firebase.auth.FirebaseUser;

import java.util.HashMap;
import java.util.Map;

public abstract class AnalyticsProvider {
    public abstract void identifyUser(FirebaseUser user);

    public abstract EventBuilder createEvent(String eventName);

    public abstract class EventBuilder{

        protected Map<String, String> parameters = new HashMap<String, String>();

        protected EventBuilder() {
        }

        public abstract AnalyticsProvider.EventBuilder putObject(String key, Object value, boolean canBeEmpty);

        public abstract AnalyticsProvider.EventBuilder putString(String key, String value);

        public abstract void send();

        public abstract AnalyticsProvider.EventBuilder clear();
    }

    protected String toPascalCase(String input) {
        // Splits on single spaces and joins the words with none. Words longer than one character
        // get an upper-case first letter and a lower-case rest, so "app OPENED x" becomes
        // "AppOpenedx".
        String[] words = input.split(" ");
        StringBuilder result = new StringBuilder();
        for (String word : words) {
            if(word.length() > 1) {
                result.append(word.substring(0, 1).toUpperCase() + word.substring(1, word.length()).toLowerCase());
            }
            else {
                result.append(word);
            }
        }
        return result.toString();
    }
}
