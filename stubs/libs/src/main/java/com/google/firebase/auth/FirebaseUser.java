// Stand-in for Firebase Authentication (not served here): the signed-in user's type.
package com.google.firebase.auth;

/**
 * A signed-in user.
 */
public abstract class FirebaseUser {
}
