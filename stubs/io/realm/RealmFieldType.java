// Stand-in for Realm Java (io.realm:realm-android-library): the column types in use.
package io.realm;

public enum RealmFieldType {
  INTEGER, BOOLEAN, STRING, LIST
}
