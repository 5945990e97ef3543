// Stand-in for Realm Java (io.realm:realm-android-library): a proxy's column indices, looked up
// by name in the class's schema (under the member names generated proxies call).
package io.realm.internal;

public abstract class ColumnInfo {

  // mapSize: how many columns the subclass looks up
  protected ColumnInfo(int mapSize) {
  }

  // addColumnDetails: the index of the named column
  protected final long a(String columnName, OsObjectSchemaInfo objectSchemaInfo) {
    return objectSchemaInfo.columnIndex(columnName);
  }

  // copy: the subclass copies its indices from src to dst
  protected abstract void a(ColumnInfo src, ColumnInfo dst);
}
