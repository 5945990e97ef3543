// Stand-in for Fabric Answers (com.crashlytics.sdk.android:answers): a content view event.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class ContentViewEvent {
  private final Map<String, String> attributes = new LinkedHashMap<>();

  public ContentViewEvent putContentName(String contentName) {
    attributes.put("contentName", contentName);
    return this;
  }

  public ContentViewEvent putContentType(String contentType) {
    attributes.put("contentType", contentType);
    return this;
  }

  @Override public String toString() {
    return "contentView " + attributes;
  }
}
