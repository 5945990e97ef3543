// Stand-in for Realm Java (io.realm:realm-android-library): a proxy's column indices, looked up
// by name in the class's schema.
package io.realm.internal;

public abstract class ColumnInfo {

  // mapSize: how many columns the subclass looks up
  protected ColumnInfo(int mapSize) {
  }

  // the index of the named column
  protected final long addColumnDetails(String columnName, OsObjectSchemaInfo objectSchemaInfo) {
    return objectSchemaInfo.columnIndex(columnName);
  }

  // the subclass copies its indices from src to dst
  protected abstract void copy(ColumnInfo src, ColumnInfo dst);
}
