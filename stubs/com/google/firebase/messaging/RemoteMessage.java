// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging): a message as
// delivered in an intent's extras: data pairs, and notification fields under "gcm.n." (or the
// older "gcm.notification.").
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
  private final Bundle bundle;

  public RemoteMessage(Bundle bundle) {
    this.bundle = bundle == null ? new Bundle() : new Bundle(bundle);
  }

  // every pair except the reserved keys of the messaging service
  public Map<String, String> getData() {
    Map<String, String> data = new HashMap<>();
    for (String key : bundle.keySet()) {
      Object value = bundle.get(key);
      if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
          && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
        data.put(key, (String) value);
      }
    }
    return data;
  }

  public Notification getNotification() {
    Notification notification = new Notification(bundle);
    return notification.getTitle() == null && notification.getBody() == null ? null : notification;
  }

  public static class Notification {
    private final String title;
    private final String body;

    Notification(Bundle bundle) {
      title = field(bundle, "title");
      body = field(bundle, "body");
    }

    private static String field(Bundle bundle, String name) {
      String value = bundle.getString("gcm.n." + name);
      return value != null ? value : bundle.getString("gcm.notification." + name);
    }

    public String getTitle() {
      return title;
    }

    public String getBody() {
      return body;
    }
  }
}
