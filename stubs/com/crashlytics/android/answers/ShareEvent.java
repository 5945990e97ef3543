// Stand-in for Fabric Answers (com.crashlytics.sdk.android:answers): a share event.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class ShareEvent {
  private final Map<String, String> attributes = new LinkedHashMap<>();

  public ShareEvent putContentName(String contentName) {
    attributes.put("contentName", contentName);
    return this;
  }

  @Override public String toString() {
    return "share " + attributes;
  }
}
