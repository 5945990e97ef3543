// Stand-in for Fabric Answers (com.crashlytics.sdk.android:answers): events are written to the
// log instead of being sent.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
  private static final String TAG = "Answers";
  private static final Answers INSTANCE = new Answers();

  private Answers() {
  }

  public static Answers getInstance() {
    return INSTANCE;
  }

  public void logContentView(ContentViewEvent event) {
    Log.d(TAG, "Logged content view event: " + event);
  }

  public void logShare(ShareEvent event) {
    Log.d(TAG, "Logged share event: " + event);
  }
}
