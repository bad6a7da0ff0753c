// Stand-in for the Firebase Realtime Database SDK (firebase-database is not served); run by
// DatabaseReference.runTransaction.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Transaction {

    public interface Handler {

        @NonNull
        Result doTransaction(@NonNull MutableData currentData);

        void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData);
    }

    public static class Result {

        final MutableData data;

        private Result(MutableData data) {
            this.data = data;
        }
    }

    public static Result success(@NonNull MutableData resultData) {
        return new Result(resultData);
    }
}
