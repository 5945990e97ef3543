// Stand-in for Instabug (com.instabug.library:instabug): its log for bug reports, written to the
// Android log.
package com.instabug.library.logging;

import android.util.Log;

public class InstabugLog {
  private static final String TAG = "InstabugLog";

  private InstabugLog() {
  }

  public static void i(String message) {
    Log.i(TAG, message);
  }

  public static void e(String message) {
    Log.e(TAG, message);
  }
}
