// Stand-in for Realm Java (io.realm:realm-android-library): a query over all objects of a class.
package io.realm;

import io.realm.internal.Table;

public class RealmQuery<E extends RealmModel> {
  private final Realm realm;
  private final Class<E> clazz;

  RealmQuery(Realm realm, Class<E> clazz) {
    this.realm = realm;
    this.clazz = clazz;
  }

  // the first object stored, or null
  public E findFirst() {
    realm.checkIfValid();
    Table table = realm.getTable(clazz);
    return table.size() == 0 ? null : clazz.cast(table.getObject(0));
  }

  // every object stored, as a live list
  public RealmResults<E> findAll() {
    realm.checkIfValid();
    return new RealmResults<>(realm, realm.getTable(clazz), clazz);
  }
}
