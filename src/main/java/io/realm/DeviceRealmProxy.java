// Stand-in for the proxy Realm's annotation processor generates for
// com.rallevia.smartsiddur.model.user.Device; only copyOrUpdate, which AppRealmProxy calls.
package io.realm;

import com.rallevia.smartsiddur.model.user.Device;

import io.realm.internal.RealmObjectProxy;

import java.util.Map;

public class DeviceRealmProxy {
  /**
   * Static only; never instantiated.
   */
  private DeviceRealmProxy() {
  }

  // Device has no primary key, so there is nothing to update: a device not yet in the Realm is
  // stored, one already there is returned as it is
  public static Device copyOrUpdate(Realm realm, Device object, boolean update,
      Map<RealmModel, RealmObjectProxy> cache) {
    // update and cache are unused, and copyToRealm needs the caller's open write transaction.
    return realm.copyToRealm(object);
  }
}
