// Stand-in for Realm Java (io.realm:realm-android-library): the default Realm, held in memory
// copyToRealm keeps the given object itself as the stored one, where Realm makes a managed copy.
package io.realm;

import io.realm.exceptions.RealmException;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.lang.reflect.Constructor;
import java.util.List;

public class Realm extends BaseRealm {
  private static final String DEFAULT_REALM_NAME = "default.realm";
  // one instance per thread, as Realm caches them
  private static final ThreadLocal<Realm> defaultInstances = new ThreadLocal<>();

  private final RealmSchema schema = new RealmSchema();
  private boolean inTransaction;

  private Realm() {
    super(DEFAULT_REALM_NAME);
  }

  /**
   * This stub needs no Realm.init call first, unlike Realm, which throws IllegalStateException
   * until Realm.init has set a default configuration.
   */
  public static Realm getDefaultInstance() {
    Realm realm = defaultInstances.get();
    if (realm == null) {
      realm = new Realm();
      defaultInstances.set(realm);
    }
    return realm;
  }

  public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
    checkIfValid();
    return new RealmQuery<>(this, clazz);
  }

  public void beginTransaction() {
    checkIfValid();
    if (inTransaction) {
      throw new IllegalStateException("The Realm is already in a write transaction in " + getPath());
    }
    inTransaction = true;
  }

  /**
   * This stub only clears the flag, since its writes take effect as they are made; Realm also
   * commits the writes at this point.
   */
  public void commitTransaction() {
    checkIfInTransaction();
    inTransaction = false;
  }

  public <E extends RealmModel> E copyToRealm(E object) {
    if (object == null) {
      throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
    }
    checkIfInTransaction();
    if (rowOf(object) != null) {
      return object;
    }
    if (!(object instanceof RealmObject)) {
      throw new RealmException(object.getClass().getName() + " is not part of the schema.");
    }
    Table table = table(object.getClass().getSimpleName());
    long row = table.addEmptyRow();
    table.setObject(row, object);
    ((RealmObject) object).row = table.getUncheckedRow(row);
    return object;
  }

  Table getTable(Class<? extends RealmModel> clazz) {
    return table(clazz.getSimpleName());
  }

  RealmSchema getSchema() {
    return schema;
  }

  // a new row and the generated proxy that reads and writes it
  <E extends RealmModel> E createObjectInternal(Class<E> clazz, Object primaryKeyValue, boolean acceptDefaultValue,
      List<String> excludeFields) {
    checkIfInTransaction();
    Table table = getTable(clazz);
    long rowIndex = table.getPrimaryKey() == Table.NO_PRIMARY_KEY
        ? table.addEmptyRow() : table.addEmptyRowWithPrimaryKey(primaryKeyValue);
    Row row = table.getUncheckedRow(rowIndex);
    RealmObjectContext objectContext = BaseRealm.objectContext.get();
    try {
      objectContext.set(this, row, getSchema().getColumnInfo(clazz), acceptDefaultValue, excludeFields);
      Constructor<?> constructor = proxyClass(clazz.getSimpleName()).getDeclaredConstructor();
      constructor.setAccessible(true);
      E object = clazz.cast(constructor.newInstance());
      table.setObject(rowIndex, object);
      return object;
    } catch (ReflectiveOperationException e) {
      throw new RealmException("Could not create a " + clazz.getSimpleName() + ": " + e);
    } finally {
      objectContext.clear();
    }
  }

  void checkIfInTransaction() {
    checkIfValid();
    if (!inTransaction) {
      throw new IllegalStateException(
          "Changing Realm data can only be done from inside a transaction.");
    }
  }
}
