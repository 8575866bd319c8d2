/*
 * Builds and posts system notifications that open a given Intent when tapped. One variant
 * downloads an image and shows it as a big picture; the other shows expanded text. Both pick a new
 * pseudo-random id, store it in NOTIFICATION_ID, and use it both as the PendingIntent request code
 * and as the notification id, so a call usually posts a separate notification rather than
 * replacing an earlier one. Both post on the liveKirtanServiceChannel channel with the app's
 * launcher icon as the large icon.
 */
package dalrovia.singh.livekirtan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyNotificationManager {
    /**
     * Id of the most recently posted notification; each show call overwrites it.
     */
    public int NOTIFICATION_ID;
    private final Context mCtx;

    public MyNotificationManager(Context mCtx) {
        this.mCtx = mCtx;
    }

    //the method will fetch item image from URL
    private Bitmap getBitmapFromURL(String imageUrl) {
        // This blocks on the network, so it cannot run on the main thread. Any IOException is
        // logged and turns into a null bitmap, and decodeStream itself returns null for data it
        // cannot decode.
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // The try-with-resources closes the stream, and the finally block disconnects, whether
            // decoding succeeds or throws.
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.d(this.getClass().getName(), "Error occured", e);
            return null;
        }
    }

    //To show notification having image use this method
    public void showBigNotification(String title, String message, String imageUrl, Intent intent) {
        // Math.random() is in [0, 1), so the id falls between 1000 and 10999; for example, 0.25
        // gives 2500 + 1000 = 3500.
        NOTIFICATION_ID = (int) ((Math.random() * 10000) + 1000);
        // setFlags replaces any flags the intent already carried with FLAG_ACTIVITY_NEW_TASK.
        // showSmallNotification leaves the intent's own flags as they are.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using the id as the request code keeps the PendingIntents of different notifications
        // apart, so an earlier notification still opens with its own extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mCtx, NOTIFICATION_ID, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.setBigContentTitle(title);
        // The expanded summary shows the message with its HTML parsed to plain text, while the
        // collapsed content text uses the raw message.
        style.setSummaryText(Html.fromHtml(message).toString());
        // The image is downloaded here, before the notification is built, so this call waits for
        // the download. A failed download passes null on to the style.
        style.bigPicture(getBitmapFromURL(imageUrl));
        Notification notification = new NotificationCompat.Builder(mCtx)
                .setSmallIcon(R.drawable.ic_notif_b)
                .setTicker(title)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent)
                .setColor(mCtx.getResources().getColor(R.color.colorPrimary))
                .setContentInfo("Waheguru")
                .setContentTitle(title)
                .setStyle(style)
                .setChannelId("liveKirtanServiceChannel")
                .setSmallIcon(R.drawable.ic_notif_b)
                .setLargeIcon(GlobalAppNew.drawableToBitmap(mCtx, R.mipmap.ic_launcher))
                .setContentText(message).build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    //if the push notification is simple we will show it with this method
    public void showSmallNotification(String title, String message, Intent intent) {
        NOTIFICATION_ID = (int) ((Math.random() * 10000) + 1000);
        // Unlike the big variant, the intent's flags are not changed here.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mCtx, NOTIFICATION_ID, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(message);
        bigText.setSummaryText("Live Kirtan");
        bigText.setBigContentTitle(title);
        Notification notification =
                new NotificationCompat.Builder(mCtx)
                        .setSmallIcon(R.drawable.ic_notif_b)
                        .setTicker(title)
                        .setWhen(0)
                        .setContentIntent(resultPendingIntent)
                        .setContentTitle(title)
                        .setAutoCancel(true)
                        .setColor(mCtx.getResources().getColor(R.color.colorPrimary))
                        .setContentInfo("Waheguru")
                        .setSmallIcon(R.drawable.ic_notif_b)
                        .setLargeIcon(GlobalAppNew.drawableToBitmap(mCtx, R.mipmap.ic_launcher))
                        .setContentText(message)
                        .setChannelId("liveKirtanServiceChannel")
                        .setStyle(bigText).build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
