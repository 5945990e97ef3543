// Stand-in for Realm Java (io.realm:realm-android-library): base class of the stored models.
package io.realm;

import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;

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

  public static <E extends RealmModel> boolean isManaged(E object) {
    return BaseRealm.rowOf(object) != null;
  }

  // an unmanaged object is valid; a managed one while its row is in its table
  public static <E extends RealmModel> boolean isValid(E object) {
    Row row = BaseRealm.rowOf(object);
    return row == null || row.c() < row.b().size();
  }
}
