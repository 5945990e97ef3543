// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): the in-memory
// database has no access rules and no network, so no operation fails with one.
package com.google.firebase.database;

public class DatabaseError {
  private DatabaseError() {
  }
}
