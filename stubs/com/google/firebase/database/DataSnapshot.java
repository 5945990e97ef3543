// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): the value at a
// location when an event was raised.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
  private final String key;
  private final Object value;

  DataSnapshot(String key, Object value) {
    this.key = key;
    this.value = value;
  }

  public String getKey() {
    return key;
  }

  // children in key order, which for pushed keys is the order they were added
  public Iterable<DataSnapshot> getChildren() {
    List<DataSnapshot> children = new ArrayList<>();
    if (value instanceof Map) {
      for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
        children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
      }
    }
    return children;
  }

  public <T> T getValue(Class<T> valueType) {
    return Repo.toObject(value, valueType);
  }
}
