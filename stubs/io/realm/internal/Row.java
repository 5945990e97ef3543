// Stand-in for Realm Java (io.realm:realm-android-library): one row of a table (under the member
// names generated proxies call).
package io.realm.internal;

public class Row {
  private final Table table;
  private final long index;

  Row(Table table, long index) {
    this.table = table;
    this.index = index;
  }

  // getTable
  public Table b() {
    return table;
  }

  // getIndex
  public long c() {
    return index;
  }

  // getLong
  public long f(long columnIndex) {
    return (Long) table.get(columnIndex, index);
  }

  // getString
  public String k(long columnIndex) {
    return (String) table.get(columnIndex, index);
  }

  // getBoolean
  public boolean g(long columnIndex) {
    return (Boolean) table.get(columnIndex, index);
  }

  // getModelList: the rows linked from a list column
  public OsList m(long columnIndex) {
    Object list = table.get(columnIndex, index);
    if (list == null) {
      list = new OsList(table.linkTarget(columnIndex));
      table.set(columnIndex, index, list);
    }
    return (OsList) list;
  }

  // setNull
  public void c(long columnIndex) {
    table.set(columnIndex, index, null);
  }

  // setString
  public void a(long columnIndex, String value) {
    table.set(columnIndex, index, value);
  }

  // setBoolean
  public void a(long columnIndex, boolean value) {
    table.set(columnIndex, index, value);
  }

  // setLong
  public void a(long columnIndex, long value) {
    table.set(columnIndex, index, value);
  }
}
