// Stand-in for Firebase's FirebaseMessagingService (not served here): a plain Service whose
// onMessageReceived the app overrides. No push server delivers to it; the host hands messages in.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
