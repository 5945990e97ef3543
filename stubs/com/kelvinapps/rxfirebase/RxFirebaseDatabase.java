// Stand-in for RxFirebase (com.kelvinapps:rxfirebase): Firebase Realtime Database reads as
// RxJava 1 observables, over the database stand-in.
package com.kelvinapps.rxfirebase;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class RxFirebaseDatabase {
  private RxFirebaseDatabase() {
  }

  // the value at query once, mapped; then the observable completes
  public static <T> Observable<T> observeSingleValueEvent(final Query query,
      Func1<? super DataSnapshot, ? extends T> mapper) {
    return Observable.unsafeCreate(new Observable.OnSubscribe<DataSnapshot>() {
      @Override public void call(final Subscriber<? super DataSnapshot> subscriber) {
        query.addListenerForSingleValueEvent(new ValueEventListener() {
          @Override public void onDataChange(DataSnapshot snapshot) {
            if (!subscriber.isUnsubscribed()) {
              subscriber.onNext(snapshot);
              subscriber.onCompleted();
            }
          }

          @Override public void onCancelled(DatabaseError error) {
            if (!subscriber.isUnsubscribed()) {
              // The real library passes an RxFirebaseDataException carrying the DatabaseError;
              // this stub gives an IllegalStateException without it.
              subscriber.onError(new IllegalStateException("Database read cancelled"));
            }
          }
        });
      }
    }).map(mapper);
  }
}
