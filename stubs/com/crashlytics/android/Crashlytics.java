// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics): no crash reports are sent;
// the user set for them is written to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
  private static final String TAG = "Crashlytics";

  private Crashlytics() {
  }

  public static void setUserIdentifier(String identifier) {
    Log.d(TAG, "User identifier: " + identifier);
  }

  public static void setUserEmail(String email) {
    Log.d(TAG, "User email: " + email);
  }

  public static void setUserName(String name) {
    Log.d(TAG, "User name: " + name);
  }
}
