// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): a location in
// the in-memory tree; writes apply at once, callbacks come on the main thread.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {
  private static final String PUSH_CHARS =
      "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
  private static final SecureRandom RANDOM = new SecureRandom();
  private static long lastPushTime;
  private static final int[] lastRandom = new int[12];

  public interface CompletionListener {
    void onComplete(DatabaseError error, DatabaseReference ref);
  }

  DatabaseReference(Repo repo, List<String> path) {
    super(repo, path);
  }

  /**
   * Keys are not checked for '.', '#', '$', '[' or ']', which the real client rejects.
   */
  public DatabaseReference child(String pathString) {
    List<String> childPath = new ArrayList<>(path);
    childPath.addAll(parse(pathString));
    return new DatabaseReference(repo, childPath);
  }

  // a child under a new key: 8 characters of time, then 12 random ones, so keys sort by creation
  public DatabaseReference push() {
    return child(nextPushId());
  }

  public Task<Void> setValue(Object value) {
    repo.set(path, Repo.toTree(value));
    final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
    repo.post(new Runnable() {
      @Override public void run() {
        source.setResult(null);
      }
    });
    return source.getTask();
  }

  public void removeValue(final CompletionListener listener) {
    repo.set(path, null);
    repo.post(new Runnable() {
      @Override public void run() {
        listener.onComplete(null, DatabaseReference.this);
      }
    });
  }

  private static synchronized String nextPushId() {
    long now = System.currentTimeMillis();
    boolean sameTime = now == lastPushTime;
    lastPushTime = now;
    char[] id = new char[20];
    for (int i = 7; i >= 0; i--) {
      id[i] = PUSH_CHARS.charAt((int) (now % 64));
      now /= 64;
    }
    if (sameTime) {
      // in the same millisecond the random part counts up, keeping the order
      int i = 11;
      while (i >= 0 && lastRandom[i] == 63) {
        lastRandom[i--] = 0;
      }
      if (i >= 0) {
        lastRandom[i]++;
      }
    } else {
      for (int i = 0; i < 12; i++) {
        lastRandom[i] = RANDOM.nextInt(64);
      }
    }
    for (int i = 0; i < 12; i++) {
      id[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
    }
    return new String(id);
  }
}
