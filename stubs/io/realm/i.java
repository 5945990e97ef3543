// Stand-in for the accessor interface Realm's annotation processor generates for
// com.rallevia.smartsiddur.model.Location (LocationRealmProxyInterface), under the name Location
// implements: realmGet$/realmSet$ of each field.
package io.realm;

public interface i {
  void b(int gmtOffset);

  void c(String name);

  void d(double latitude);

  void d(String zoneName);

  void d(boolean automatic);

  void e(double longitude);

  void e(boolean visible);

  void f(double elevation);

  void f(boolean selected);

  String j();

  double k();

  double l();

  double m();

  String n();

  int o();

  boolean p();

  boolean q();

  boolean r();
}
