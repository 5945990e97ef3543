// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): a location that
// can be listened to.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Query {
  final Repo repo;
  final List<String> path;

  Query(Repo repo, List<String> path) {
    this.repo = repo;
    this.path = Collections.unmodifiableList(path);
  }

  static List<String> parse(String path) {
    List<String> keys = new ArrayList<>();
    for (String key : path.split("/")) {
      if (!key.isEmpty()) {
        keys.add(key);
      }
    }
    return keys;
  }

  // called with the current value now and again after every change, until it is removed
  public ValueEventListener addValueEventListener(ValueEventListener listener) {
    repo.listen(path, listener, false);
    return listener;
  }

  public void removeEventListener(ValueEventListener listener) {
    repo.unlisten(path, listener);
  }

  public void addListenerForSingleValueEvent(ValueEventListener listener) {
    repo.listen(path, listener, true);
  }
}
