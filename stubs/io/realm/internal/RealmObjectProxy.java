// Stand-in for Realm Java (io.realm:realm-android-library): what a generated proxy adds to a
// model object, its link to a table row.
package io.realm.internal;

import io.realm.ProxyState;
import io.realm.RealmModel;

public interface RealmObjectProxy extends RealmModel {
  void realm$injectObjectContext();

  ProxyState<?> realmGet$proxyState();
}
