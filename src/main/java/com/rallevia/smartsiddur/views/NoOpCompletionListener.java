/*
 * Shared listener for database writes whose outcome is dropped, whether it succeeded or failed.
 */
package com.rallevia.smartsiddur.views;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

// Completion listener that ignores the result.
final class NoOpCompletionListener implements DatabaseReference.CompletionListener {
    /**
     * The class keeps no state, so one instance can serve every caller.
     */
    public static final NoOpCompletionListener instance = new NoOpCompletionListener();

    @Override
    public final void onComplete(DatabaseError error, DatabaseReference ref) {
    }
}
