// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth): a credential from an
// identity provider.
package com.google.firebase.auth;

public class AuthCredential {
  final String idToken;
  final String accessToken;

  AuthCredential(String idToken, String accessToken) {
    this.idToken = idToken;
    this.accessToken = accessToken;
  }
}
