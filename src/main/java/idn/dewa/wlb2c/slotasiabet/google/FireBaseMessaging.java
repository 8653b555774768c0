/*
 * Receives push messages and saves each one to the notification store of the user most recently
 * subscribed, then broadcasts MESSAGING_ACTION. subscribeUser must run first, because it sets the
 * static user that names both the topic and the per-user store.
 */
package idn.dewa.wlb2c.slotasiabet.google;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import idn.dewa.wlb2c.slotasiabet.storage.SLABDB;

import java.util.Map;

public class FireBaseMessaging extends FirebaseMessagingService {
    /**
     * Holds the lower-cased name from subscribeUser and stays null until then; being static, it is
     * visible to whichever service instance receives a message.
     */
    private static String user;

    // Called as the user signs in: messages for this user's topic are stored for them.
    public static void subscribeUser(String username) {
        user = username.toLowerCase();
        SLABDB.setUser(user);
        FirebaseMessaging.getInstance().subscribeToTopic(user);
    }

    // Called as the user logs out.
    public static void unsubscribeUser(String username) {
        // String.valueOf turns a null name into the topic "null" instead of throwing.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(String.valueOf(username).toLowerCase());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        SLABDB slabdb = new SLABDB(this);
        // Creates the user's table if needed before the insert reads the last id from it.
        slabdb.CreateNotifDb(this, user);
        try {
            // The new id is the last one plus one: with ids 1 and 2 stored, the message gets 3.
            slabdb.InsertNotif(this, user, slabdb.getlastidnotif(this, user) + 1, data.get("title"), data.get("body"),
                    data.get("isLink"), data.get("LinkURI"), remoteMessage.getMessageId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent even when the insert failed and its exception was only printed.
        sendBroadcast(new Intent("MESSAGING_ACTION"));
    }
}
