// Stand-in for Firebase Authentication (not served here): a sign-in service that nobody can sign in to.
package com.google.firebase.auth;

/**
 * The app's sign-in state; with no sign-in service behind it, no user is signed in.
 */
public final class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return null;
    }

    /** Signs the current user out; there is none. */
    public void signOut() {
    }
}
