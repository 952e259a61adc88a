/*
 * Feeds messages to the push service and checks what it posts: nothing for a message without title
 * and body, and otherwise a notification that opens the store.
 */
package gps.devineuf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import gps.devineuf.notifications.NotificationsService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificationsTest extends AppTestCase {

  @Test
  public void pushedMessageIsPostedAsANotificationThatOpensTheStore() throws Exception {
    NotificationsService service = Robolectric.setupService(NotificationsService.class);
    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    ShadowNotificationManager notifications = shadowOf(manager);
    // a data message, with no notification, posts nothing
    service.onMessageReceived(new RemoteMessage(null, null));
    assertEquals(0, notifications.size());

    // Two messages leave one notification under the same tag and id, carrying the later text, so
    // each post replaces the one before.
    service.onMessageReceived(new RemoteMessage("Devineuf", "Old questions"));
    service.onMessageReceived(new RemoteMessage("Devineuf", "Twenty new questions"));
    assertEquals(1, notifications.size());
    Notification notification = notifications.getNotification("FIREBASEOC", 7);
    assertEquals("Twenty new questions", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    // Posting also leaves the notification's channel registered with the manager.
    assertNotNull(manager.getNotificationChannel(notification.getChannelId()));

    Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(StoreActivity.class.getName(), opened.getComponent().getClassName());
    // Starting the saved content intent checks that the store opens from it.
    start(opened);
  }
}
