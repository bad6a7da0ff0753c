// Stand-in for firebase-messaging's RemoteMessage (messaging is not served): a message built from
// the extras it arrived with.
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }
}
