// Stand-in for Realm Java (io.realm:realm-android-library): the objects a query found, read live
// from their table, so they follow later writes as Realm's results do.
package io.realm;

import io.realm.internal.Table;

import java.util.AbstractList;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {
  private final Realm realm;
  private final Table table;
  private final Class<E> clazz;

  RealmResults(Realm realm, Table table, Class<E> clazz) {
    this.realm = realm;
    this.table = table;
    this.clazz = clazz;
  }

  @Override public E get(int location) {
    realm.checkIfValid();
    return clazz.cast(table.getObject(location));
  }

  @Override public int size() {
    realm.checkIfValid();
    return (int) table.size();
  }
}
