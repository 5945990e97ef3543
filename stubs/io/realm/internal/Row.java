// Stand-in for Realm Java (io.realm:realm-android-library): one row of a table.
package io.realm.internal;

/**
 * Row is a class in this stub, unlike Realm, which declares Row as an interface that its row
 * classes implement.
 */
public class Row {
  private final Table table;
  private final long index;

  Row(Table table, long index) {
    this.table = table;
    this.index = index;
  }

  public Table getTable() {
    return table;
  }

  public long getIndex() {
    return index;
  }

  public long getLong(long columnIndex) {
    return (Long) table.get(columnIndex, index);
  }

  public String getString(long columnIndex) {
    return (String) table.get(columnIndex, index);
  }

  public boolean getBoolean(long columnIndex) {
    return (Boolean) table.get(columnIndex, index);
  }

  // the rows linked from a list column
  public OsList getModelList(long columnIndex) {
    Object list = table.get(columnIndex, index);
    if (list == null) {
      list = new OsList(table.linkTarget(columnIndex));
      table.set(columnIndex, index, list);
    }
    return (OsList) list;
  }

  public void setNull(long columnIndex) {
    table.set(columnIndex, index, null);
  }

  public void setString(long columnIndex, String value) {
    table.set(columnIndex, index, value);
  }

  public void setBoolean(long columnIndex, boolean value) {
    table.set(columnIndex, index, value);
  }

  public void setLong(long columnIndex, long value) {
    table.set(columnIndex, index, value);
  }
}
