// Stand-in for the accessor interface Realm's annotation processor generates for
// com.rallevia.smartsiddur.model.user.App, which AppRealmProxy implements: realmGet$/realmSet$
// of each field.
package io.realm;

import com.rallevia.smartsiddur.model.user.Device;

/**
 * Each field of App has a pair named realmGet$ and realmSet$ plus the field name. A field added to
 * or renamed in App needs its pair here.
 */
public interface AppRealmProxyInterface {
  int realmGet$id();

  void realmSet$id(int value);

  String realmGet$appName();

  void realmSet$appName(String value);

  boolean realmGet$paidUser();

  void realmSet$paidUser(boolean value);

  String realmGet$billingSource();

  void realmSet$billingSource(String value);

  String realmGet$purchasedAt();

  void realmSet$purchasedAt(String value);

  String realmGet$accessToken();

  void realmSet$accessToken(String value);

  int realmGet$userId();

  void realmSet$userId(int value);

  RealmList<Device> realmGet$devices();

  void realmSet$devices(RealmList<Device> value);

  String realmGet$url();

  void realmSet$url(String value);
}
