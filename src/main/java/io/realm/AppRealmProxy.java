/*
 * Binds an App model to one row of a Realm table, reading and writing each field through column
 * indexes that AppColumnInfo resolves by name from the "App" object schema. copyOrUpdate is the
 * entry point for putting an App into a Realm. It returns the object itself when it already lives
 * in this Realm on this thread. Otherwise, when asked to update, it looks the id up as primary key
 * and then picks update or copy. Both share a map from source objects to managed results, so each
 * App or linked Device is written once even when links form cycles. A proxy gets its realm, row
 * and column info from the thread-local object context in realm$injectObjectContext, and its
 * setters act differently while the object is still under construction.
 */
package io.realm;

import com.rallevia.smartsiddur.model.user.App;
import com.rallevia.smartsiddur.model.user.Device;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppRealmProxy extends App implements AppRealmProxyInterface, RealmObjectProxy {

    /**
     * Holds the column index of each of the nine App fields, looked up by field name in the
     * schema, so every accessor can address its column without a name lookup.
     */
    static final class AppColumnInfo extends ColumnInfo {
        long idIndex;
        long appNameIndex;
        long paidUserIndex;
        long billingSourceIndex;
        long purchasedAtIndex;
        long accessTokenIndex;
        long userIdIndex;
        long devicesIndex;
        long urlIndex;

        AppColumnInfo(OsSchemaInfo schemaInfo) {
            // The 9 matches the nine addColumnDetails calls below; a new field needs both a new
            // call and a higher count.
            super(9);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("App");
            this.idIndex = addColumnDetails("id", objectSchemaInfo);
            this.appNameIndex = addColumnDetails("appName", objectSchemaInfo);
            this.paidUserIndex = addColumnDetails("paidUser", objectSchemaInfo);
            this.billingSourceIndex = addColumnDetails("billingSource", objectSchemaInfo);
            this.purchasedAtIndex = addColumnDetails("purchasedAt", objectSchemaInfo);
            this.accessTokenIndex = addColumnDetails("accessToken", objectSchemaInfo);
            this.userIdIndex = addColumnDetails("userId", objectSchemaInfo);
            this.devicesIndex = addColumnDetails("devices", objectSchemaInfo);
            this.urlIndex = addColumnDetails("url", objectSchemaInfo);
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            AppColumnInfo src = (AppColumnInfo) rawSrc;
            AppColumnInfo dst = (AppColumnInfo) rawDst;
            dst.idIndex = src.idIndex;
            dst.appNameIndex = src.appNameIndex;
            dst.paidUserIndex = src.paidUserIndex;
            dst.billingSourceIndex = src.billingSourceIndex;
            dst.purchasedAtIndex = src.purchasedAtIndex;
            dst.accessTokenIndex = src.accessTokenIndex;
            dst.userIdIndex = src.userIdIndex;
            dst.devicesIndex = src.devicesIndex;
            dst.urlIndex = src.urlIndex;
        }
    }

    /**
     * Names of the nine persisted fields, in the same order as the schema built in
     * createExpectedObjectSchemaInfo.
     */
    private static final List<String> FIELD_NAMES;
    /**
     * Built once when the class loads and shared by all callers of getExpectedObjectSchemaInfo.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();
    private AppColumnInfo columnInfo;
    private RealmList<Device> devicesRealmList;
    private ProxyState<App> proxyState;

    static {
        ArrayList arrayList = new ArrayList();
        arrayList.add("id");
        arrayList.add("appName");
        arrayList.add("paidUser");
        arrayList.add("billingSource");
        arrayList.add("purchasedAt");
        arrayList.add("accessToken");
        arrayList.add("userId");
        arrayList.add("devices");
        arrayList.add("url");
        // Wrapped as unmodifiable, so callers of the shared list cannot add, remove or reorder
        // names.
        FIELD_NAMES = Collections.unmodifiableList(arrayList);
    }

    AppRealmProxy() {
        // proxyState is dereferenced here, so realm$injectObjectContext must already have set it
        // from the object context before this body runs; otherwise this line throws
        // NullPointerException.
        this.proxyState.setConstructionFinished();
    }

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("App");
        // By the builder's parameter order the three flags are primary key, indexed and required,
        // so id is the required, indexed primary key.
        builder.addPersistedProperty("id", RealmFieldType.INTEGER, true, true, true);
        builder.addPersistedProperty("appName", RealmFieldType.STRING, false, false, false);
        // paidUser and userId are required, matching their primitive setters, which have no null
        // branch; the string columns are nullable, so their setters write null explicitly.
        builder.addPersistedProperty("paidUser", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("billingSource", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("purchasedAt", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("accessToken", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("userId", RealmFieldType.INTEGER, false, false, true);
        // A list of links to rows of the Device table.
        builder.addPersistedLinkProperty("devices", RealmFieldType.LIST, "Device");
        builder.addPersistedProperty("url", RealmFieldType.STRING, false, false, false);
        return builder.build();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    public static AppColumnInfo createColumnInfo(OsSchemaInfo osSchemaInfo) {
        return new AppColumnInfo(osSchemaInfo);
    }

    /**
     * Returns a managed App for the given object. Objects from a Realm on another thread are
     * rejected, objects already in a Realm with the same path are returned as they are, and a
     * source already in map returns its earlier result.
     */
    public static App copyOrUpdate(Realm realm, App app, boolean update, Map<RealmModel, RealmObjectProxy> map) {
        if ((app instanceof RealmObjectProxy) && ((RealmObjectProxy) app).realmGet$proxyState().getRealm$realm() != null) {
            BaseRealm otherRealm = ((RealmObjectProxy) app).realmGet$proxyState().getRealm$realm();
            // Thread is checked before path, so an object from this same file but another thread
            // still throws.
            if (otherRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            } else if (otherRealm.getPath().equals(realm.getPath())) {
                return app;
            }
        }
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The map is keyed by source object; a hit means this App was already copied or updated
        // during this call tree.
        RealmObjectProxy cachedRealmObject = map.get(app);
        if (cachedRealmObject != null) {
            return (App) cachedRealmObject;
        }
        AppRealmProxy appRealmProxy = null;
        boolean canUpdate = false;
        if (update) {
            // Look up an existing row by primary key; update it if found, otherwise copy
            Table table = realm.getTable(App.class);
            // findFirstLong searches the primary key column for the source id; NO_MATCH sends
            // control to copy below.
            long rowIndex = table.findFirstLong(table.getPrimaryKey(), ((AppRealmProxyInterface) app).realmGet$id());
            if (rowIndex != Table.NO_MATCH) {
                try {
                    // The context must be set before the proxy is constructed, since the new proxy
                    // reads its realm and row from it; the finally clears it even if construction
                    // throws, so no later proxy picks up this row.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(App.class), false, Collections.emptyList());
                    appRealmProxy = new AppRealmProxy();
                    map.put(app, appRealmProxy);
                } finally {
                    objectContext.clear();
                }
                // Only reached when update is true and a row exists, so this is in effect true.
                canUpdate = update;
            }
        }
        // Example: update=true with id 7 already stored updates that row in place; update=false,
        // or no row with id 7, creates a new row through copy.
        return canUpdate ? update(realm, appRealmProxy, app, map) : copy(realm, app, update, map);
    }

    /**
     * Creates a new row keyed by the source id and copies every field into it. If the id already
     * exists as a primary key the create call is left to fail, which copyOrUpdate avoids by
     * routing that case to update.
     */
    public static App copy(Realm realm, App app, boolean update, Map<RealmModel, RealmObjectProxy> map) {
        Object obj = map.get(app);
        if (obj != null) {
            return (App) obj;
        }
        App realmObject = realm.createObjectInternal(App.class, Integer.valueOf(((AppRealmProxyInterface) app).realmGet$id()), false, Collections.emptyList());
        // Registered before the devices are copied, so a Device linking back to this App finds
        // this result instead of copying it again.
        map.put(app, (RealmObjectProxy) realmObject);
        AppRealmProxyInterface realmObjectSource = (AppRealmProxyInterface) app;
        AppRealmProxyInterface realmObjectCopy = (AppRealmProxyInterface) realmObject;
        realmObjectCopy.realmSet$appName(realmObjectSource.realmGet$appName());
        realmObjectCopy.realmSet$paidUser(realmObjectSource.realmGet$paidUser());
        realmObjectCopy.realmSet$billingSource(realmObjectSource.realmGet$billingSource());
        realmObjectCopy.realmSet$purchasedAt(realmObjectSource.realmGet$purchasedAt());
        realmObjectCopy.realmSet$accessToken(realmObjectSource.realmGet$accessToken());
        realmObjectCopy.realmSet$userId(realmObjectSource.realmGet$userId());
        RealmList realmGet$devices = realmObjectSource.realmGet$devices();
        // A null source list leaves the new row's list untouched; otherwise it is cleared and
        // rebuilt in source order.
        if (realmGet$devices != null) {
            RealmList realmGet$devices2 = realmObjectCopy.realmGet$devices();
            realmGet$devices2.clear();
            for (int i = 0; i < realmGet$devices.size(); i++) {
                Device device = (Device) realmGet$devices.get(i);
                // Example: source devices [d1, d2] where d1 was copied earlier in this call tree:
                // d1's managed result is reused from the map, and d2 goes through
                // DeviceRealmProxy.copyOrUpdate with the caller's update flag.
                Device device2 = (Device) map.get(device);
                if (device2 != null) {
                    realmGet$devices2.add(device2);
                } else {
                    realmGet$devices2.add(DeviceRealmProxy.copyOrUpdate(realm, device, update, map));
                }
            }
        }
        realmObjectCopy.realmSet$url(realmObjectSource.realmGet$url());
        return realmObject;
    }

    /**
     * Overwrites every field except the primary key on the managed row realmObject with values
     * from newObject and returns realmObject.
     */
    static App update(Realm realm, App realmObject, App newObject, Map<RealmModel, RealmObjectProxy> map) {
        AppRealmProxyInterface realmObjectTarget = (AppRealmProxyInterface) realmObject;
        AppRealmProxyInterface realmObjectSource = (AppRealmProxyInterface) newObject;
        realmObjectTarget.realmSet$appName(realmObjectSource.realmGet$appName());
        realmObjectTarget.realmSet$paidUser(realmObjectSource.realmGet$paidUser());
        realmObjectTarget.realmSet$billingSource(realmObjectSource.realmGet$billingSource());
        realmObjectTarget.realmSet$purchasedAt(realmObjectSource.realmGet$purchasedAt());
        realmObjectTarget.realmSet$accessToken(realmObjectSource.realmGet$accessToken());
        realmObjectTarget.realmSet$userId(realmObjectSource.realmGet$userId());
        RealmList realmGet$devices = realmObjectSource.realmGet$devices();
        RealmList realmGet$devices2 = realmObjectTarget.realmGet$devices();
        // The target list is cleared before the null check, so unlike copy a null source list
        // leaves the stored row with no devices.
        realmGet$devices2.clear();
        if (realmGet$devices != null) {
            for (int i = 0; i < realmGet$devices.size(); i++) {
                Device device = (Device) realmGet$devices.get(i);
                Device cachedDevice = (Device) map.get(device);
                if (cachedDevice != null) {
                    realmGet$devices2.add(cachedDevice);
                } else {
                    // Passes true rather than a caller flag, since update is only reached from
                    // copyOrUpdate when updating, so linked devices are updated by primary key
                    // too.
                    realmGet$devices2.add(DeviceRealmProxy.copyOrUpdate(realm, device, true, map));
                }
            }
        }
        realmObjectTarget.realmSet$url(realmObjectSource.realmGet$url());
        return realmObject;
    }

    @Override
    public void realm$injectObjectContext() {
        // Only the first call fills the state; later calls keep the realm and row already bound.
        if (this.proxyState == null) {
            BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
            // The cast assumes the context was set up with App column info, as copyOrUpdate does
            // with getColumnInfo(App.class).
            this.columnInfo = (AppColumnInfo) objectContext.getColumnInfo();
            this.proxyState = new ProxyState<>(this);
            this.proxyState.setRealm$realm(objectContext.getRealm());
            this.proxyState.setRow$realm(objectContext.getRow());
            this.proxyState.setAcceptDefaultValue$realm(objectContext.getAcceptDefaultValue());
            this.proxyState.setExcludeFields$realm(objectContext.getExcludeFields());
        }
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return this.proxyState;
    }

    @Override
    public int realmGet$id() {
        // Every getter and setter calls checkIfValid() on the realm first, before touching the row.
        this.proxyState.getRealm$realm().checkIfValid();
        // The column holds a long; the cast keeps its low 32 bits to match the int field.
        return (int) this.proxyState.getRow$realm().getLong(this.columnInfo.idIndex);
    }

    @Override
    public void realmSet$id(int i) {
        // While under construction the call is ignored, since the id comes in when the row is
        // created, as in copy; afterwards it always throws, after the validity check.
        if (this.proxyState.isUnderConstruction()) {
            return;
        }
        this.proxyState.getRealm$realm().checkIfValid();
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    @Override
    public String realmGet$appName() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getString(this.columnInfo.appNameIndex);
    }

    @Override
    public void realmSet$appName(String str) {
        // While under construction, nothing is written unless default values are accepted. Writes
        // then go through the table with a trailing true argument and skip checkIfValid. After
        // construction a null clears the column through setNull instead of being passed to
        // setString.
        if (this.proxyState.isUnderConstruction()) {
            if (this.proxyState.getAcceptDefaultValue$realm()) {
                Row row$realm = this.proxyState.getRow$realm();
                if (str == null) {
                    row$realm.getTable().setNull(this.columnInfo.appNameIndex, row$realm.getIndex(), true);
                } else {
                    row$realm.getTable().setString(this.columnInfo.appNameIndex, row$realm.getIndex(), str, true);
                }
            }
            return;
        }
        this.proxyState.getRealm$realm().checkIfValid();
        if (str == null) {
            this.proxyState.getRow$realm().setNull(this.columnInfo.appNameIndex);
        } else {
            this.proxyState.getRow$realm().setString(this.columnInfo.appNameIndex, str);
        }
    }

    @Override
    public boolean realmGet$paidUser() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getBoolean(this.columnInfo.paidUserIndex);
    }

    @Override
    public void realmSet$paidUser(boolean value) {
        // Same construction rule as realmSet$appName, without a null branch because the value is a
        // primitive.
        if (this.proxyState.isUnderConstruction()) {
            if (this.proxyState.getAcceptDefaultValue$realm()) {
                Row row$realm = this.proxyState.getRow$realm();
                row$realm.getTable().setBoolean(this.columnInfo.paidUserIndex, row$realm.getIndex(), value, true);
            }
            return;
        }
        this.proxyState.getRealm$realm().checkIfValid();
        this.proxyState.getRow$realm().setBoolean(this.columnInfo.paidUserIndex, value);
    }

    @Override
    public String realmGet$billingSource() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getString(this.columnInfo.billingSourceIndex);
    }

    @Override
    public void realmSet$billingSource(String str) {
        // Same construction and null handling as realmSet$appName, for the billingSource column.
        if (this.proxyState.isUnderConstruction()) {
            if (this.proxyState.getAcceptDefaultValue$realm()) {
                Row row$realm = this.proxyState.getRow$realm();
                if (str == null) {
                    row$realm.getTable().setNull(this.columnInfo.billingSourceIndex, row$realm.getIndex(), true);
                } else {
                    row$realm.getTable().setString(this.columnInfo.billingSourceIndex, row$realm.getIndex(), str, true);
                }
            }
            return;
        }
        this.proxyState.getRealm$realm().checkIfValid();
        if (str == null) {
            this.proxyState.getRow$realm().setNull(this.columnInfo.billingSourceIndex);
        } else {
            this.proxyState.getRow$realm().setString(this.columnInfo.billingSourceIndex, str);
        }
    }

    @Override
    public String realmGet$purchasedAt() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getString(this.columnInfo.purchasedAtIndex);
    }

    @Override
    public void realmSet$purchasedAt(String str) {
        // Same construction and null handling as realmSet$appName, for the purchasedAt column.
        if (this.proxyState.isUnderConstruction()) {
            if (this.proxyState.getAcceptDefaultValue$realm()) {
                Row row$realm = this.proxyState.getRow$realm();
                if (str == null) {
                    row$realm.getTable().setNull(this.columnInfo.purchasedAtIndex, row$realm.getIndex(), true);
                } else {
                    row$realm.getTable().setString(this.columnInfo.purchasedAtIndex, row$realm.getIndex(), str, true);
                }
            }
            return;
        }
        this.proxyState.getRealm$realm().checkIfValid();
        if (str == null) {
            this.proxyState.getRow$realm().setNull(this.columnInfo.purchasedAtIndex);
        } else {
            this.proxyState.getRow$realm().setString(this.columnInfo.purchasedAtIndex, str);
        }
    }

    @Override
    public String realmGet$accessToken() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getString(this.columnInfo.accessTokenIndex);
    }

    @Override
    public void realmSet$accessToken(String str) {
        // Same construction and null handling as realmSet$appName, for the accessToken column.
        if (this.proxyState.isUnderConstruction()) {
            if (this.proxyState.getAcceptDefaultValue$realm()) {
                Row row$realm = this.proxyState.getRow$realm();
                if (str == null) {
                    row$realm.getTable().setNull(this.columnInfo.accessTokenIndex, row$realm.getIndex(), true);
                } else {
                    row$realm.getTable().setString(this.columnInfo.accessTokenIndex, row$realm.getIndex(), str, true);
                }
            }
            return;
        }
        this.proxyState.getRealm$realm().checkIfValid();
        if (str == null) {
            this.proxyState.getRow$realm().setNull(this.columnInfo.accessTokenIndex);
        } else {
            this.proxyState.getRow$realm().setString(this.columnInfo.accessTokenIndex, str);
        }
    }

    @Override
    public int realmGet$userId() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (int) this.proxyState.getRow$realm().getLong(this.columnInfo.userIdIndex);
    }

    @Override
    public void realmSet$userId(int i) {
        if (this.proxyState.isUnderConstruction()) {
            if (this.proxyState.getAcceptDefaultValue$realm()) {
                Row row$realm = this.proxyState.getRow$realm();
                // The int is widened to long for the integer column; realmGet$userId narrows it
                // back.
                row$realm.getTable().setLong(this.columnInfo.userIdIndex, row$realm.getIndex(), i, true);
            }
            return;
        }
        this.proxyState.getRealm$realm().checkIfValid();
        this.proxyState.getRow$realm().setLong(this.columnInfo.userIdIndex, i);
    }

    @Override
    public RealmList<Device> realmGet$devices() {
        this.proxyState.getRealm$realm().checkIfValid();
        // The list is built once per proxy and then reused; it wraps the row's link list, so later
        // reads through it see changes made to the stored links.
        if (this.devicesRealmList != null) {
            return this.devicesRealmList;
        }
        this.devicesRealmList = new RealmList<>(Device.class, this.proxyState.getRow$realm().getModelList(this.columnInfo.devicesIndex), this.proxyState.getRealm$realm());
        return this.devicesRealmList;
    }

    @Override
    public void realmSet$devices(RealmList<Device> value) {
        RealmModel object;
        if (this.proxyState.isUnderConstruction()) {
            // Under construction the list is skipped entirely when defaults are not accepted or
            // when "devices" is in the excluded fields set in the object context.
            if (!this.proxyState.getAcceptDefaultValue$realm() || this.proxyState.getExcludeFields$realm().contains("devices")) {
                return;
            }
            // Unmanaged devices are copied into the realm before being linked
            if (value != null && !value.isManaged()) {
                Realm realm = (Realm) this.proxyState.getRealm$realm();
                RealmList managedList = new RealmList();
                Iterator it = value.iterator();
                while (it.hasNext()) {
                    Device device = (Device) it.next();
                    // Null entries and already managed devices are kept as they are; only
                    // unmanaged devices are copied with copyToRealm.
                    if (device == null || RealmObject.isManaged(device)) {
                        managedList.add(device);
                    } else {
                        managedList.add(realm.copyToRealm(device));
                    }
                }
                value = managedList;
            }
        }
        // Reached both after construction and for construction-time writes that passed the checks
        // above.
        this.proxyState.getRealm$realm().checkIfValid();
        OsList osList = this.proxyState.getRow$realm().getModelList(this.columnInfo.devicesIndex);
        // The stored list is emptied first, so the call replaces the whole list. Elements are
        // checked one by one while being added: given [a, b] with b unmanaged, a is linked and
        // then b throws, leaving the list holding only a.
        osList.removeAll();
        if (value != null) {
            Iterator it2 = value.iterator();
            while (it2.hasNext()) {
                object = (RealmModel) it2.next();
                if (!RealmObject.isManaged(object) || !RealmObject.isValid(object)) {
                    throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
                } else if (((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != this.proxyState.getRealm$realm()) {
                    throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
                } else {
                    // Links are stored by the Device's row index, not by copying the object.
                    osList.addRow(((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                }
            }
        }
    }

    @Override
    public String realmGet$url() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getString(this.columnInfo.urlIndex);
    }

    @Override
    public void realmSet$url(String str) {
        if (this.proxyState.isUnderConstruction()) {
            if (this.proxyState.getAcceptDefaultValue$realm()) {
                Row row$realm = this.proxyState.getRow$realm();
                if (str == null) {
                    row$realm.getTable().setNull(this.columnInfo.urlIndex, row$realm.getIndex(), true);
                } else {
                    row$realm.getTable().setString(this.columnInfo.urlIndex, row$realm.getIndex(), str, true);
                }
            }
            return;
        }
        this.proxyState.getRealm$realm().checkIfValid();
        if (str == null) {
            this.proxyState.getRow$realm().setNull(this.columnInfo.urlIndex);
        } else {
            this.proxyState.getRow$realm().setString(this.columnInfo.urlIndex, str);
        }
    }

    /**
     * The stored table name is the model name "App" with a "class_" prefix.
     */
    public static String getTableName() {
        return "class_App";
    }

    @Override
    public String toString() {
        // An invalid object prints a placeholder without touching any column, since each getter
        // first checks validity.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Null strings print as the word null, and the devices list shows only its size.
        return "App = proxy[{id:" + realmGet$id() + "}" + "," + "{appName:" + (realmGet$appName() != null ? realmGet$appName() : "null") + "}" + "," + "{paidUser:" + realmGet$paidUser() + "}" + "," + "{billingSource:" + (realmGet$billingSource() != null ? realmGet$billingSource() : "null") + "}" + "," + "{purchasedAt:" + (realmGet$purchasedAt() != null ? realmGet$purchasedAt() : "null") + "}" + "," + "{accessToken:" + (realmGet$accessToken() != null ? realmGet$accessToken() : "null") + "}" + "," + "{userId:" + realmGet$userId() + "}" + "," + "{devices:" + "RealmList<Device>[" + realmGet$devices().size() + "]" + "}" + "," + "{url:" + (realmGet$url() != null ? realmGet$url() : "null") + "}" + "]";
    }

    @Override
    public int hashCode() {
        // Hashes the row's identity (realm path, table name, row index) rather than field values,
        // in step with equals.
        int i = 0;
        String path = this.proxyState.getRealm$realm().getPath();
        String tableName = this.proxyState.getRow$realm().getTable().getName();
        long rowIndex = this.proxyState.getRow$realm().getIndex();
        int hashCode = path != null ? path.hashCode() : 0;
        if (tableName != null) {
            i = tableName.hashCode();
        }
        // 527 is 17 times 31. Example: path hash P, table hash T and row index 5 give ((P + 527) *
        // 31 + T) * 31 + 5, since (5 >>> 32) ^ 5 is 5.
        return ((((hashCode + 527) * 31) + i) * 31) + ((int) ((rowIndex >>> 32) ^ rowIndex));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The getClass check makes only another AppRealmProxy equal, never an unmanaged App or a
        // subclass.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AppRealmProxy appRealmProxy = (AppRealmProxy) obj;
        String path = this.proxyState.getRealm$realm().getPath();
        String path2 = appRealmProxy.proxyState.getRealm$realm().getPath();
        if (path == null ? path2 != null : !path.equals(path2)) {
            return false;
        }
        String tableName = this.proxyState.getRow$realm().getTable().getName();
        String otherTableName = appRealmProxy.proxyState.getRow$realm().getTable().getName();
        // Two proxies are equal when they point at the same row index of a table with the same
        // name in a realm with the same path, whatever their field values.
        return (tableName == null ? otherTableName != null : !tableName.equals(otherTableName)) ? false : this.proxyState.getRow$realm().getIndex() == appRealmProxy.proxyState.getRow$realm().getIndex();
    }
}
