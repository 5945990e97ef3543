// Stand-in for RxFirebase (com.kelvinapps:rxfirebase): maps a snapshot to the app's classes.
package com.kelvinapps.rxfirebase;

import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

public abstract class DataSnapshotMapper<T, U> implements Func1<T, U> {
  private DataSnapshotMapper() {
  }

  // every child of the snapshot as a U; a child that cannot be read as one is an error
  public static <U> DataSnapshotMapper<DataSnapshot, List<U>> listOf(final Class<U> clazz) {
    return new DataSnapshotMapper<DataSnapshot, List<U>>() {
      @Override public List<U> call(DataSnapshot snapshot) {
        List<U> items = new ArrayList<>();
        for (DataSnapshot child : snapshot.getChildren()) {
          U value = child.getValue(clazz);
          if (value == null) {
            throw new IllegalStateException(
                "unable to cast firebase data response to " + clazz.getSimpleName());
          }
          items.add(value);
        }
        return items;
      }
    };
  }
}
