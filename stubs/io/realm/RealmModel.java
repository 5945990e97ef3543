// Stand-in for Realm Java (io.realm:realm-android-library): what a Realm can store.
package io.realm;

public interface RealmModel {
}
