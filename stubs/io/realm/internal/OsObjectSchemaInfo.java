// Stand-in for Realm Java (io.realm:realm-android-library): the columns of one model class, in
// the order they were added.
package io.realm.internal;

import io.realm.RealmFieldType;

import java.util.ArrayList;
import java.util.List;

public class OsObjectSchemaInfo {
  final String className;
  final List<String> names;
  final List<RealmFieldType> types;
  final List<Boolean> required;
  final List<String> linkedClassNames;
  final long primaryKey;

  private OsObjectSchemaInfo(Builder builder) {
    className = builder.className;
    names = builder.names;
    types = builder.types;
    required = builder.required;
    linkedClassNames = builder.linkedClassNames;
    primaryKey = builder.primaryKey;
  }

  long columnIndex(String name) {
    int index = names.indexOf(name);
    if (index < 0) {
      throw new IllegalArgumentException(
          "Property '" + name + "' cannot be found in class '" + className + "'.");
    }
    return index;
  }

  public static class Builder {
    private final String className;
    private final List<String> names = new ArrayList<>();
    private final List<RealmFieldType> types = new ArrayList<>();
    private final List<Boolean> required = new ArrayList<>();
    private final List<String> linkedClassNames = new ArrayList<>();
    private long primaryKey = Table.NO_PRIMARY_KEY;

    public Builder(String className) {
      this.className = className;
    }

    // values are not indexed here, so isIndexed changes nothing
    public Builder addPersistedProperty(String name, RealmFieldType type, boolean isPrimaryKey,
        boolean isIndexed, boolean isRequired) {
      if (isPrimaryKey) {
        primaryKey = names.size();
      }
      return add(name, type, isRequired, null);
    }

    public Builder addPersistedLinkProperty(String name, RealmFieldType type,
        String linkedClassName) {
      return add(name, type, false, linkedClassName);
    }

    public OsObjectSchemaInfo build() {
      return new OsObjectSchemaInfo(this);
    }

    private Builder add(String name, RealmFieldType type, boolean isRequired, String linked) {
      names.add(name);
      types.add(type);
      required.add(isRequired);
      linkedClassNames.add(linked);
      return this;
    }
  }
}
