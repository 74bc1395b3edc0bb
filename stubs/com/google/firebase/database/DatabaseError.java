// Stand-in for the Firebase Realtime Database (not served here): why a listener was cancelled.
package com.google.firebase.database;

public class DatabaseError {
    private final String mMessage;

    public DatabaseError(String message) {
        mMessage = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(mMessage);
    }
}
