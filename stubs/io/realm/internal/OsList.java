// Stand-in for Realm Java (io.realm:realm-android-library): a list column's links, as row
// indices in the target table.
package io.realm.internal;

import java.util.ArrayList;
import java.util.List;

public class OsList {
  private final Table target;
  private final List<Long> rows = new ArrayList<>();

  OsList(Table target) {
    this.target = target;
  }

  public long size() {
    return rows.size();
  }

  public Row getUncheckedRow(long pos) {
    return target.getUncheckedRow(rows.get((int) pos));
  }

  public void removeAll() {
    rows.clear();
  }

  public void addRow(long targetRowIndex) {
    rows.add(targetRowIndex);
  }

  public void insertRow(long pos, long targetRowIndex) {
    rows.add((int) pos, targetRowIndex);
  }

  public void setRow(long pos, long targetRowIndex) {
    rows.set((int) pos, targetRowIndex);
  }

  public void remove(long pos) {
    rows.remove((int) pos);
  }
}
