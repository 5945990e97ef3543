// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): one database
// per process, kept in memory.
package com.google.firebase.database;

public class FirebaseDatabase {
  private static FirebaseDatabase instance;

  private final Repo repo = new Repo();

  private FirebaseDatabase() {
  }

  public static synchronized FirebaseDatabase getInstance() {
    if (instance == null) {
      instance = new FirebaseDatabase();
    }
    return instance;
  }

  public DatabaseReference getReference(String path) {
    return new DatabaseReference(repo, Query.parse(path));
  }
}
