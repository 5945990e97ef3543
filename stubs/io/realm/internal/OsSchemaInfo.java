// Stand-in for Realm Java (io.realm:realm-android-library): the schemas of a Realm's classes.
package io.realm.internal;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class OsSchemaInfo {
  private final Map<String, OsObjectSchemaInfo> schemas = new HashMap<>();

  public OsSchemaInfo(Collection<OsObjectSchemaInfo> objectSchemaInfoList) {
    for (OsObjectSchemaInfo info : objectSchemaInfoList) {
      schemas.put(info.className, info);
    }
  }

  public OsObjectSchemaInfo getObjectSchemaInfo(String className) {
    OsObjectSchemaInfo info = schemas.get(className);
    if (info == null) {
      throw new IllegalArgumentException("Class '" + className + "' is not part of the schema.");
    }
    return info;
  }
}
