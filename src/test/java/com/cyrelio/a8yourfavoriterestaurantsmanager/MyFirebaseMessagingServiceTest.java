/*
 * Builds FCM RemoteMessages from key/value data pairs and hands each one straight to
 * MyFirebaseMessagingService.onMessageReceived. It then reads the notifications recorded by the
 * notification manager's shadow. Firing a notification's content intent shows which activity it
 * starts.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

/** A push handed to the service as FCM would: a notification whose tap opens the app. */
public class MyFirebaseMessagingServiceTest extends AppTest {

    /**
     * Arguments alternate key and value, so an odd count fails at datos[i + 1]. The returned list
     * holds every notification the shadow has, including those from earlier calls in the same
     * test.
     */
    private static List<Notification> avisar(String... datos) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("manager@fcm.googleapis.com");
        for (int i = 0; i < datos.length; i += 2) {
            builder.addData(datos[i], datos[i + 1]);
        }
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(builder.build());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    private static Intent tocar(Notification notification) throws Exception {
        // Sending the PendingIntent makes Robolectric record the started activity on the
        // application's shadow.
        notification.contentIntent.send();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void dataMessagePostsANotificationThatOpensTheApp() throws Exception {
        List<Notification> posted = avisar("category", "push", "title", "Nuevo pedido", "message", "Mesa 4");
        assertEquals(1, posted.size());
        assertEquals("Mesa 4", shadowOf(posted.get(0)).getContentText().toString());
        assertEquals("Nuevo pedido", shadowOf(posted.get(0)).getContentTitle().toString());
        // Tapping the notification starts intro0.
        assertEquals(intro0.class.getName(), tocar(posted.get(0)).getComponent().getClassName());
    }

    @Test
    public void everyShownNotificationOpensTheApp() throws Exception {
        avisar("message", "uno");
        List<Notification> posted = avisar("message", "dos");
        // Both calls' notifications are in the list, and each one must open intro0 when tapped.
        assertEquals(2, posted.size());
        assertEquals(intro0.class.getName(), tocar(posted.get(0)).getComponent().getClassName());
        assertEquals(intro0.class.getName(), tocar(posted.get(1)).getComponent().getClassName());
    }

    @Test
    public void systemAndUnknownCategoriesPostNothing() {
        avisar("category", "system", "method", "recargar");
        // The count covers both calls, so neither the system category nor the unknown one posts
        // anything.
        assertEquals(0, avisar("category", "otra", "message", "x").size());
    }
}
