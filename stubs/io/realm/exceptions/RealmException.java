// Stand-in for Realm Java (io.realm:realm-android-library).
package io.realm.exceptions;

public class RealmException extends RuntimeException {
  public RealmException(String detailMessage) {
    super(detailMessage);
  }
}
