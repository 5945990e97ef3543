// Stand-in for the accessor interface Realm's annotation processor generates for
// com.rallevia.smartsiddur.model.Location, which Location implements: realmGet$/realmSet$ of each
// field.
package io.realm;

public interface LocationRealmProxyInterface {
  void realmSet$gmtOffset(int gmtOffset);

  void realmSet$name(String name);

  void realmSet$latitude(double latitude);

  void realmSet$zoneName(String zoneName);

  void realmSet$automatic(boolean automatic);

  void realmSet$longitude(double longitude);

  void realmSet$visible(boolean visible);

  void realmSet$elevation(double elevation);

  void realmSet$selected(boolean selected);

  String realmGet$name();

  double realmGet$latitude();

  double realmGet$longitude();

  double realmGet$elevation();

  String realmGet$zoneName();

  int realmGet$gmtOffset();

  boolean realmGet$automatic();

  boolean realmGet$visible();

  boolean realmGet$selected();
}
