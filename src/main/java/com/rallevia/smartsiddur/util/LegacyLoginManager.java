package com.rallevia.smartsiddur.util;

import com.rallevia.smartsiddur.model.user.User;

import io.realm.Realm;

/**
 * The account of the old REST login, kept in Realm; LoginManager moves its purchase to Firebase.
 */
public final class LegacyLoginManager {
  public static final LegacyLoginManager INSTANCE = new LegacyLoginManager();

  /**
   * Reports how a login or purchase ended.
   */
  public interface StatusListener {
    /**
     * Success. The failure path is onSendResult, whose message MainActivity shows.
     */
    void onFinished();

    // message may be null
    void onSendResult(String message, int code);
  }

  private LegacyLoginManager() {
  }

  // the stored legacy user, or null when there is none
  public User getUser() {
    // With several stored users, the first in Realm's order is returned.
    return Realm.getDefaultInstance().where(User.class).findFirst();
  }
}
