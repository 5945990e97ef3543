// Stand-in for Realm Java (io.realm:realm-android-library): the column indices of each class
// that has a generated proxy.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RealmSchema {
  private final Map<Class<? extends RealmModel>, ColumnInfo> columnInfos = new HashMap<>();

  RealmSchema() {
  }

  public ColumnInfo getColumnInfo(Class<? extends RealmModel> clazz) {
    ColumnInfo info = columnInfos.get(clazz);
    if (info == null) {
      try {
        Class<?> proxy = BaseRealm.proxyClass(clazz.getSimpleName());
        OsObjectSchemaInfo schema =
            (OsObjectSchemaInfo) proxy.getMethod("getExpectedObjectSchemaInfo").invoke(null);
        info = (ColumnInfo) proxy.getMethod("createColumnInfo", OsSchemaInfo.class)
            .invoke(null, new OsSchemaInfo(Collections.singletonList(schema)));
      } catch (ReflectiveOperationException e) {
        throw new IllegalArgumentException(clazz.getSimpleName() + " has no generated proxy.", e);
      }
      columnInfos.put(clazz, info);
    }
    return info;
  }
}
