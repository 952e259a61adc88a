/*
 * Receives Firebase Cloud Messaging messages and turns each one that carries a notification
 * payload into a local notification. Its body shows as the expanded text, and tapping it opens the
 * store screen. Every post uses the same tag and id, so a new message replaces the one still
 * shown. On Android O and later the channel is created before each post, because notifications
 * there need a channel.
 */
package gps.devineuf.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import gps.devineuf.R;
import gps.devineuf.StoreActivity;

public class NotificationsService extends FirebaseMessagingService {

  private void showNotification(String body) {
    Intent intent= new Intent(this, StoreActivity.class);
    int mFlags = 0;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      // From Android S on, a PendingIntent must state its mutability, and one-shot lets the tap
      // use it only once.
      mFlags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT;
    } else mFlags =  PendingIntent.FLAG_ONE_SHOT;
    // A fixed request code of 0 means every message builds the same store intent.
    PendingIntent pi = PendingIntent.getActivity(this, 0, intent, mFlags);

    final NotificationCompat.BigTextStyle mNotificationStyle = new NotificationCompat.BigTextStyle();
    mNotificationStyle.setBigContentTitle(getString(R.string.notification_default_title));
    mNotificationStyle.bigText(body);

    final String channel = getString(R.string.notification_default_channel_id);
    final BitmapFactory.Options options = new BitmapFactory.Options();
    final Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher, options);

    final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channel);
    notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
    notificationBuilder.setLargeIcon(bmp);
    notificationBuilder.setContentTitle(getString(R.string.app_name));
    // The collapsed view shows only the default title, and the message body appears only through
    // the big text style set below.
    notificationBuilder.setContentText(getString(R.string.notification_default_title));
    notificationBuilder.setAutoCancel(true);
    final Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    notificationBuilder.setSound(sound);
    notificationBuilder.setContentIntent(pi);
    notificationBuilder.setStyle(mNotificationStyle);
    final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      final String mChannel = getString(R.string.notification_default_channel_name);
      // High importance lets the notification appear as a heads-up alert on devices that allow it.
      final NotificationChannel mChannelObj = new NotificationChannel(channel, mChannel, NotificationManager.IMPORTANCE_HIGH);
      notificationManager.createNotificationChannel(mChannelObj);
    }
    // Reusing tag and id 7 replaces any earlier notification from this service rather than adding
    // another one.
    notificationManager.notify("FIREBASEOC", 7, notificationBuilder.build());
  }

  @Override
  public void onMessageReceived(RemoteMessage msg) {
    Log.i("Notifications","##### Start");
    // Messages for which msg.getNotification() returns null post nothing.
    if (msg.getNotification() != null) {
      showNotification(msg.getNotification().getBody());
    }
    Log.i("Notifications","##### End");
  }
}
