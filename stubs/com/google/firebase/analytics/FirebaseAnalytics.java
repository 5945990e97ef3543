// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): nothing is uploaded;
// logged events are kept in memory, in order, and can be read back with getLoggedEvents().
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
  private static final String TAG = "FirebaseAnalytics";
  private static FirebaseAnalytics instance;

  private final List<Pair<String, Bundle>> events = new ArrayList<>();

  public static class Param {
    public static final String CAMPAIGN = "campaign";
  }

  private FirebaseAnalytics() {
  }

  public static synchronized FirebaseAnalytics getInstance(Context context) {
    if (instance == null) {
      instance = new FirebaseAnalytics();
    }
    return instance;
  }

  public synchronized void logEvent(String name, Bundle params) {
    events.add(new Pair<>(name, params == null ? new Bundle() : new Bundle(params)));
    Log.d(TAG, "Logging event: " + name + ", " + params);
  }

  /**
   * Only logs here; the real client keeps the property and attaches it to later events.
   */
  public void setUserProperty(String name, String value) {
    Log.d(TAG, "Setting user property: " + name + ", " + value);
  }

  public void setUserId(String id) {
    Log.d(TAG, "Setting user id: " + id);
  }

  // each logged event: its name and a copy of its parameters
  public synchronized List<Pair<String, Bundle>> getLoggedEvents() {
    return Collections.unmodifiableList(new ArrayList<>(events));
  }
}
