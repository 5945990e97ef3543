// Stand-in for Fabric (io.fabric.sdk.android:fabric): its logger, writing to the Android log.
package io.fabric.sdk.android;

public class Fabric {
  private static final Logger LOGGER = new Logger() {
    @Override public void i(String tag, String text) {
      android.util.Log.i(tag, text);
    }
  };

  private Fabric() {
  }

  public static Logger getLogger() {
    return LOGGER;
  }
}
