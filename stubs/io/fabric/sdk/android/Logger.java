// Stand-in for Fabric (io.fabric.sdk.android:fabric): its logger interface.
package io.fabric.sdk.android;

public interface Logger {
  void i(String tag, String text);
}
