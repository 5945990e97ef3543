// Stand-in for Realm Java (io.realm:realm-android-library): the rows of one model class, held in
// memory; each row keeps its cells and the model object that stands for it.
package io.realm.internal;

import io.realm.RealmFieldType;
import io.realm.RealmModel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class Table {
  public static final long NO_MATCH = -1;
  public static final long NO_PRIMARY_KEY = -2;

  private final OsObjectSchemaInfo schema;
  // the tables of the same Realm by class name, for the targets of list columns
  private final Function<String, Table> tables;
  private final List<Object[]> rows = new ArrayList<>();
  private final List<RealmModel> objects = new ArrayList<>();

  public Table(OsObjectSchemaInfo schema, Function<String, Table> tables) {
    this.schema = schema;
    this.tables = tables;
  }

  public String getName() {
    return "class_" + schema.className;
  }

  public long size() {
    return rows.size();
  }

  // the primary key's column
  public long getPrimaryKey() {
    return schema.primaryKey;
  }

  public long findFirstLong(long columnIndex, long value) {
    for (int i = 0; i < rows.size(); i++) {
      Object cell = rows.get(i)[(int) columnIndex];
      if (cell instanceof Long && (Long) cell == value) {
        return i;
      }
    }
    return NO_MATCH;
  }

  public Row getUncheckedRow(long rowIndex) {
    // An index out of range throws here; Realm's unchecked lookup makes no such check.
    if (rowIndex < 0 || rowIndex >= rows.size()) {
      throw new IndexOutOfBoundsException("Row " + rowIndex + " of " + getName());
    }
    return new Row(this, rowIndex);
  }

  // a row of default values: 0 or false in required columns, null in the others
  public long addEmptyRow() {
    Object[] cells = new Object[schema.names.size()];
    for (int i = 0; i < cells.length; i++) {
      if (schema.required.get(i)) {
        cells[i] = schema.types.get(i) == RealmFieldType.BOOLEAN ? (Object) false : (Object) 0L;
      }
    }
    rows.add(cells);
    objects.add(null);
    return rows.size() - 1;
  }

  public long addEmptyRowWithPrimaryKey(Object primaryKeyValue) {
    long column = getPrimaryKey();
    // Only numeric primary keys work here; Realm also takes String primary keys, which would fail
    // this cast.
    long value = ((Number) primaryKeyValue).longValue();
    if (findFirstLong(column, value) != NO_MATCH) {
      throw new IllegalArgumentException("Primary key value already exists: " + value);
    }
    long row = addEmptyRow();
    rows.get((int) row)[(int) column] = value;
    return row;
  }

  // removes a row; the rows after it move up by one
  public void remove(long rowIndex) {
    rows.remove((int) rowIndex);
    objects.remove((int) rowIndex);
  }

  public RealmModel getObject(long rowIndex) {
    return objects.get((int) rowIndex);
  }

  public void setObject(long rowIndex, RealmModel object) {
    objects.set((int) rowIndex, object);
  }

  // isDefault marks a value set by a constructor, which is stored the same way
  public void setNull(long columnIndex, long rowIndex, boolean isDefault) {
    set(columnIndex, rowIndex, null);
  }

  public void setString(long columnIndex, long rowIndex, String value, boolean isDefault) {
    set(columnIndex, rowIndex, value);
  }

  public void setBoolean(long columnIndex, long rowIndex, boolean value, boolean isDefault) {
    set(columnIndex, rowIndex, value);
  }

  public void setLong(long columnIndex, long rowIndex, long value, boolean isDefault) {
    set(columnIndex, rowIndex, value);
  }

  Object get(long columnIndex, long rowIndex) {
    return rows.get((int) rowIndex)[(int) columnIndex];
  }

  void set(long columnIndex, long rowIndex, Object value) {
    rows.get((int) rowIndex)[(int) columnIndex] = value;
  }

  Table linkTarget(long columnIndex) {
    return tables.apply(schema.linkedClassNames.get((int) columnIndex));
  }
}
