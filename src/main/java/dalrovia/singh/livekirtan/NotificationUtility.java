/*
 * Turns an incoming Firebase message into either a shown notification or stored preference values.
 * generateNotification first tries to read the data payload as JSON holding a nested "message"
 * object; if that throws, or the payload is empty, it reads the RemoteMessage's notification part
 * and data map directly. Both paths pick a target screen through createIntent from a numeric
 * section code. They then pass title, text and image to sendPushNotification, which chooses a
 * small or big notification from MyNotificationManager.
 */
package dalrovia.singh.livekirtan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtility {

    /**
     * Writes under the fixed keys "title" and "description", so each call overwrites the previous
     * pair.
     */
    static void storeTitleAndDescription(Context context, String title, String description) {
        SharedPreferencesMangerUtility sharedPreferencesMangerUtility = SharedPreferencesMangerUtility.getInstance(context);
        sharedPreferencesMangerUtility.setString("title", title);
        sharedPreferencesMangerUtility.setString("description", description);
    }

    /**
     * Maps a section code to a launch intent: 3 opens the store page, 9 opens daily updates, 10
     * starts the player on a fixed stream, and 17 or any other value opens the channel list. For
     * section 9 a single entry opens only when both id and category are given; with id 42 and a
     * category, ReadDailyUpdatesActivity receives both as extras.
     */
    public static Intent createIntent(Context context, int section, int id, String category) {
        Intent intent;
        if (section == 3) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.example.livekirtan"));
        } else if (section == 9) {
            if (id == -1 || category == null) {
                intent = new Intent(context, DailyUpdatesNewActivity.class);
            } else {
                intent = new Intent(context, ReadDailyUpdatesActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("category", category);
            }
        } else if (section == 10) {
            intent = new Intent(context, PlayerActivity.class);
            intent.putExtra("from", "rozana_ek_shabad");
            intent.putExtra("url", "http://stream.zenolive.com/fcm06zunwueuv");
            intent.putExtra("title", "Rozana Ek Shabad");
            intent.putExtra("desc", "Amber Works Radio");
            intent.putExtra("logo", "rozanaekshabadradio.png");
        } else if (section == 17) {
            intent = new Intent(context, ChannelsListActivity.class);
        } else {
            intent = new Intent(context, ChannelsListActivity.class);
        }
        // setFlags replaces any earlier flags, so it has to come before the addFlags calls;
        // CLEAR_TOP together with SINGLE_TOP reuses an existing instance of the target activity
        // instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Any missing key throws JSONException, which sends generateNotification down the
     * RemoteMessage path. No id or category is read here, so section 9 always opens the daily
     * updates list.
     */
    private static void extractNotificationData(Context context, JSONObject data) throws JSONException {
        JSONObject jsonObject = data.getJSONObject("message");

        // title
        String title = jsonObject.getString("title");

        // message
        String message = jsonObject.getString("message");

        // Image url
        String imageUrl = jsonObject.getString("image");

        int section = jsonObject.getInt("section");
        Intent intent = createIntent(context, section, -1, null);

        // On this path only the channel list screen receives the title and message as extras.
        if (section == 17) {
            intent.putExtra("title", title);
            intent.putExtra("description", message);
        }

        sendPushNotification(context, intent, title, message, imageUrl);
    }

    public static void generateNotification(Context context, RemoteMessage remoteMessage) {
        if (!remoteMessage.getData().isEmpty()) {
            try {
                // Any exception here, including a JSONException thrown from the extraction below,
                // falls back to reading the RemoteMessage itself.
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                extractNotificationData(context, json);
            } catch (Exception e) {
                extractNotificationData(context, remoteMessage);
            }
        } else {
            extractNotificationData(context, remoteMessage);
        }
    }

    private static void sendPushNotification(Context context, Intent intent, String title, String message, String imageUrl) {
        MyNotificationManager mNotificationManager = new MyNotificationManager(context);

        // Without an image URL the small notification is used; any non-null URL goes to the big
        // style.
        if (imageUrl == null) {
            mNotificationManager.showSmallNotification(title, message, intent);
        } else {
            mNotificationManager.showBigNotification(title, message, imageUrl, intent);
        }
    }

    private static void extractNotificationData(Context context, RemoteMessage remoteMessage) {
        // A data-only message, such as a section 17 update, has no notification part.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String title = notification != null ? notification.getTitle() : null;
        String message = notification != null ? notification.getBody() : null;
        Uri uri = notification != null ? notification.getImageUrl() : null;
        String imageUrl = (uri != null) ? uri.toString() : null;

        Map<String, String> data = remoteMessage.getData();

        // Absent keys default to -1 or null, which createIntent turns into the channel list or the
        // daily updates list. A key that is present but not numeric makes Integer.parseInt throw.
        int section = data.containsKey("section") ? Integer.parseInt(Objects.requireNonNull(data.get("section"))) : -1;
        Intent intent;
        int id = data.containsKey("id") ? Integer.parseInt(Objects.requireNonNull(data.get("id"))) : -1;
        String category = data.containsKey("category") ? Objects.requireNonNull(data.get("category")) : null;
        intent = createIntent(context, section, id, category);

        // Section 17 messages show nothing; they only update stored values, and only when the
        // title is one of the three keywords, so any other title is dropped.
        if (section == 17) {
            String mainMessage = data.getOrDefault("title", null);
            String description = data.getOrDefault("description", null);
            if (mainMessage != null && (mainMessage.equals("NEW_VERSION") || mainMessage.equals("NEW_MESSAGE") || mainMessage.equals("REFRESH_LIST"))) {
                storeTitleAndDescription(context, mainMessage, description);
            }
        } else {
            sendPushNotification(context, intent, title, message, imageUrl);
        }
    }
}
