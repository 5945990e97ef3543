// Stand-in for Realm Java (io.realm:realm-android-library): a list of models; unmanaged it is a
// plain list, managed it reads and writes a list column.
package io.realm;

import io.realm.internal.OsList;
import io.realm.internal.Row;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmList<E> extends AbstractList<E> {
  private final List<E> unmanaged;
  private final Class<E> clazz;
  private final OsList osList;
  private final BaseRealm realm;

  public RealmList() {
    unmanaged = new ArrayList<>();
    clazz = null;
    osList = null;
    realm = null;
  }

  RealmList(Class<E> clazz, OsList osList, BaseRealm realm) {
    unmanaged = null;
    this.clazz = clazz;
    this.osList = osList;
    this.realm = realm;
  }

  public boolean isManaged() {
    return realm != null;
  }

  public E first() {
    if (isEmpty()) {
      throw new IndexOutOfBoundsException("The list is empty.");
    }
    return get(0);
  }

  @Override public E get(int location) {
    if (unmanaged != null) {
      return unmanaged.get(location);
    }
    realm.checkIfValid();
    Row row = osList.getUncheckedRow(location);
    return clazz.cast(row.getTable().getObject(row.getIndex()));
  }

  /**
   * A managed list here reads its size without checking its Realm, unlike Realm's list, which
   * throws IllegalStateException once its Realm is closed.
   */
  @Override public int size() {
    return unmanaged != null ? unmanaged.size() : (int) osList.size();
  }

  @Override public void add(int location, E object) {
    if (unmanaged != null) {
      unmanaged.add(location, object);
    } else {
      ((Realm) realm).checkIfInTransaction();
      osList.insertRow(location, managedRow(object));
    }
    modCount++;
  }

  @Override public E set(int location, E object) {
    if (unmanaged != null) {
      return unmanaged.set(location, object);
    }
    ((Realm) realm).checkIfInTransaction();
    E old = get(location);
    osList.setRow(location, managedRow(object));
    return old;
  }

  @Override public E remove(int location) {
    if (unmanaged != null) {
      modCount++;
      return unmanaged.remove(location);
    }
    ((Realm) realm).checkIfInTransaction();
    E old = get(location);
    osList.remove(location);
    modCount++;
    return old;
  }

  // the row of an object stored in this Realm; an unmanaged object is stored first
  private long managedRow(E object) {
    RealmModel model = (RealmModel) object;
    Row row = BaseRealm.rowOf(model);
    if (row == null) {
      ((Realm) realm).copyToRealm(model);
      row = BaseRealm.rowOf(model);
    }
    return row.getIndex();
  }
}
