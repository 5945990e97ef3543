// Stand-in for Realm Java (io.realm:realm-android-library): what all Realms share: the tables of
// a Realm file, held in memory per path, and the thread that opened the instance.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseRealm {
  /**
   * Data lives only in this map, per path, and ends with the process, unlike Realm, which keeps it
   * in a file.
   */
  private static final Map<String, Map<String, Table>> FILES = new HashMap<>();

  // what a proxy being constructed on this thread reads in realm$injectObjectContext()
  static final ThreadLocal<RealmObjectContext> objectContext = new ThreadLocal<RealmObjectContext>() {
    @Override protected RealmObjectContext initialValue() {
      return new RealmObjectContext();
    }
  };

  final long threadId = Thread.currentThread().getId();
  private final String path;
  private final Map<String, Table> tables;

  BaseRealm(String path) {
    this.path = path;
    synchronized (FILES) {
      Map<String, Table> file = FILES.get(path);
      if (file == null) {
        file = new HashMap<>();
        FILES.put(path, file);
      }
      tables = file;
    }
  }

  public String getPath() {
    return path;
  }

  /**
   * Only the thread is checked; real Realm also throws after the instance is closed.
   */
  protected void checkIfValid() {
    if (threadId != Thread.currentThread().getId()) {
      throw new IllegalStateException("Realm access from incorrect thread. Realm objects can only"
          + " be accessed on the thread they were created.");
    }
  }

  Table table(String className) {
    synchronized (tables) {
      Table table = tables.get(className);
      if (table == null) {
        table = new Table(schema(className), this::table);
        tables.put(className, table);
      }
      return table;
    }
  }

  // the schema a generated proxy declares, or one without columns for a class without a proxy
  private static OsObjectSchemaInfo schema(String className) {
    try {
      return (OsObjectSchemaInfo) proxyClass(className)
          .getMethod("getExpectedObjectSchemaInfo").invoke(null);
    } catch (ClassNotFoundException | NoSuchMethodException e) {
      // A class without a proxy gets a table with no columns, where real Realm rejects a class
      // outside its schema.
      return new OsObjectSchemaInfo.Builder(className).build();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  static Class<?> proxyClass(String className) throws ClassNotFoundException {
    return Class.forName("io.realm." + className + "RealmProxy");
  }

  static Row rowOf(RealmModel object) {
    if (object instanceof RealmObjectProxy) {
      ProxyState<?> state = ((RealmObjectProxy) object).realmGet$proxyState();
      return state == null ? null : state.getRow$realm();
    }
    return object instanceof RealmObject ? ((RealmObject) object).row : null;
  }

  public static final class RealmObjectContext {
    private BaseRealm realm;
    private Row row;
    private ColumnInfo columnInfo;
    private boolean acceptDefaultValue;
    private List<String> excludedFields;

    public void set(BaseRealm realm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue,
        List<String> excludedFields) {
      this.realm = realm;
      this.row = row;
      this.columnInfo = columnInfo;
      this.acceptDefaultValue = acceptDefaultValue;
      this.excludedFields = excludedFields;
    }

    BaseRealm getRealm() {
      return realm;
    }

    public Row getRow() {
      return row;
    }

    public ColumnInfo getColumnInfo() {
      return columnInfo;
    }

    public boolean getAcceptDefaultValue() {
      return acceptDefaultValue;
    }

    public List<String> getExcludeFields() {
      return excludedFields;
    }

    public void clear() {
      set(null, null, null, false, null);
    }
  }
}
