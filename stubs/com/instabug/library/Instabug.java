// Stand-in for Instabug (com.instabug.library:instabug): no bug reports are sent; the user's
// email is written to the log.
package com.instabug.library;

import android.util.Log;

public class Instabug {
  private Instabug() {
  }

  public static void setUserEmail(String email) {
    Log.d("Instabug", "User email: " + email);
  }
}
