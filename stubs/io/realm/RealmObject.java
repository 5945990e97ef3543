// Stand-in for Realm Java (io.realm:realm-android-library): base class of the stored models.
package io.realm;

import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

public abstract class RealmObject implements RealmModel {
  // the row of a model stored by Realm.copyToRealm; transient, so Gson leaves it out
  transient Row row;

  // Realm's build step makes each model constructor let a generated proxy read its row; models
  // compiled here are not rewritten, so this is done here for all of them
  protected RealmObject() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  // removes the stored object; the objects stored after it follow their rows, which move up
  public final void deleteFromRealm() {
    if (row == null) {
      throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
    }
    Realm.getDefaultInstance().checkIfInTransaction();
    Table table = row.getTable();
    long index = row.getIndex();
    table.remove(index);
    row = null;
    for (long i = index; i < table.size(); i++) {
      RealmModel moved = table.getObject(i);
      if (moved instanceof RealmObjectProxy) {
        ((RealmObjectProxy) moved).realmGet$proxyState().setRow$realm(table.getUncheckedRow(i));
      } else {
        ((RealmObject) moved).row = table.getUncheckedRow(i);
      }
    }
  }

  public static <E extends RealmModel> boolean isManaged(E object) {
    return BaseRealm.rowOf(object) != null;
  }

  // an unmanaged object is valid; a managed one while its row is in its table
  public static <E extends RealmModel> boolean isValid(E object) {
    Row row = BaseRealm.rowOf(object);
    return row == null || row.getIndex() < row.getTable().size();
  }
}
