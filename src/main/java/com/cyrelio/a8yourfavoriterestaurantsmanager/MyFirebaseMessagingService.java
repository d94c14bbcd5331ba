/*
 * Handles incoming Firebase Cloud Messaging messages by the "category" data value. A missing
 * category or "push" posts a local notification, "system" passes the "method" value to
 * sendMessage, and any other category is only logged. A push registers the default channel and
 * then posts a notification whose tap opens intro0. Each notification gets a random ID and a
 * random request code, so earlier notifications stay in place.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

public class MyFirebaseMessagingService extends FirebaseMessagingService{

    private final static String TAG = "FcmListenerService";
    /**
     * The same ID is used to register the channel and to build each notification, so both places
     * must use this constant.
     */
    private static final String CHANNEL_ID = "canal_por_defecto";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        // A message with no "category" key gets null here and takes the push path.
        String category = remoteMessage.getData().get("category");
        Log.d(TAG, "notification received");

        if (category == null)
        {
            handlePushNotification(remoteMessage);
            return;
        }

        // The null check above must come first, because a switch on a null String throws
        // NullPointerException.
        switch (category)
        {
            case "push":
                handlePushNotification(remoteMessage);
                break;

            case "system":
                handleSystemNotification(remoteMessage);
                break;

            default:
                Log.w(TAG, "Unknown notification category: " + category);
                break;
        }
    }

    private void handleSystemNotification(RemoteMessage remoteMessage)
    {
        // the notification is in the data field
        String method = remoteMessage.getData().get("method");

        sendMessage(method);
    }

    private void handlePushNotification(RemoteMessage remoteMessage) {

        String message, title, Accion, TokenAccion;

        Map<String, String> data = remoteMessage.getData();

        message = data.get("message");
        title = data.get("title");
        Accion = data.get("Accio");
        TokenAccion = data.get("TokenAccio");


        // A notification posted to a channel that does not exist is dropped on Android 8 and
        // later. Creating a channel that already exists again is allowed, and its importance is
        // not changed.
        createNotificationChannel();
        createNotification(message, title);

    }


        private void createNotificationChannel() {

        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "canal por defecto", NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setDescription("descripción del canal por defecto");

// Register the channel with the system. You can't change the importance
// or other notification behaviors after this.
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(notificationChannel);
    }


    /**
     * A null body is shown as "mensaje"; the title is used as is, even when it is null.
     */
    private void createNotification(String body, String title) {

        Intent intent;
        String notifyMetod;

        if (body == null){
            notifyMetod = "mensaje";
        }else {
            notifyMetod = body;
        }


        intent = new Intent(getApplicationContext(), intro0.class);
        // When intro0 is already in the task, the activities above it are closed and it is brought
        // to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        // The PendingIntent can be fired once and cannot be modified by the receiver. Its own request
        // code keeps each notification's PendingIntent apart, so tapping one leaves the others working.
        int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;

        PendingIntent pendingIntent = PendingIntent.getActivity(this, ThreadLocalRandom.current().nextInt(), intent, flags);
        // use system default sound
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(notifyMetod)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.logo_notify);

                notificationBuilder.setSound(defaultSoundUri);
                notificationBuilder.setColor(-16631690);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // nextInt(1111111, 9999999) picks an ID from 1111111 to 9999998, because the upper bound
        // is exclusive. Each notification gets its own slot and is added next to earlier ones
        // instead of replacing them.
        notificationManager.notify(ThreadLocalRandom.current().nextInt(1111111,9999999) /* ID of notification */, notificationBuilder.build());
    }

    private void sendMessage(String method) {
    }


}
