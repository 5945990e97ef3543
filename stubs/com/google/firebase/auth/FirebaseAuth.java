// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth): signs in with a Google
// credential by reading the claims of its ID token; nobody is signed in until then.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
  private static final String UID_CHARS =
      "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
  private static FirebaseAuth instance;

  private final SecureRandom random = new SecureRandom();
  // Firebase user ids by Google account id, so an account keeps its uid across sign-ins
  private final Map<String, String> uids = new HashMap<>();
  private FirebaseUser currentUser;

  private FirebaseAuth() {
  }

  public static synchronized FirebaseAuth getInstance() {
    if (instance == null) {
      instance = new FirebaseAuth();
    }
    return instance;
  }

  public synchronized FirebaseUser getCurrentUser() {
    return currentUser;
  }

  public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
    JsonObject claims;
    try {
      // The claims are read without checking the token's signature or expiry, which the real
      // service verifies.
      String payload = credential.idToken.split("\\.")[1];
      claims = JsonParser.parseString(
          new String(Base64.getUrlDecoder().decode(payload), StandardCharsets.UTF_8)).getAsJsonObject();
    } catch (RuntimeException e) {
      // no ID token (an access token alone cannot be checked offline) or not a JWT
      claims = null;
    }
    if (claims == null || !claims.has("sub")) {
      return Tasks.forException(
          new IllegalArgumentException("The supplied auth credential is malformed or has expired."));
    }
    String googleId = claims.get("sub").getAsString();
    String uid = uids.get(googleId);
    if (uid == null) {
      StringBuilder id = new StringBuilder();
      for (int i = 0; i < 28; i++) {
        id.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
      }
      uid = id.toString();
      uids.put(googleId, uid);
    }
    currentUser = new FirebaseUser(uid, claim(claims, "email"), claim(claims, "name"));
    // This task is already complete; a real sign-in completes later.
    return Tasks.<AuthResult>forResult(new AuthResult() {
    });
  }

  public synchronized void signOut() {
    currentUser = null;
  }

  private static String claim(JsonObject claims, String name) {
    return claims.has(name) ? claims.get(name).getAsString() : null;
  }
}
