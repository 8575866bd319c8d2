/*
 * Feeds messaging intents straight into MyFirebaseMessagingService and checks what each message
 * leaves behind: a posted notification and where tapping it leads, a stored preference, or nothing
 * at all. deliver cancels every notification first, so latest sees only what the newest message
 * posted. It adds notification keys only when a title is given. The section data value picks the
 * target: 10 opens the player for Rozana Ek Shabad, 9 opens the daily updates screens, 3 opens a
 * web link, no section opens the channel list, and 17 saves a message shown on the next start. The
 * notification_on_off preference gates posting, and a new token is stored under tagtoken.
 */
package dalrovia.singh.livekirtan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import livekirtan.stubs.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {
    ContentServer server;
    NotificationManager notifications;
    /**
     * The app's preference helper, used both to switch notifications off and to read what section
     * 17 and new tokens store.
     */
    SharedPreferencesMangerUtility preferences;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        AppHost.grant(Manifest.permission.POST_NOTIFICATIONS);
        notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        preferences = SharedPreferencesMangerUtility.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Delivers an FCM message the way the FCM host does: an intent to the messaging service. A null
     * title sends a data-only message.
     */
    void deliver(String title, String body, String image, String... data) throws Exception {
        // Clearing first means an empty list afterwards proves that this message posted nothing.
        notifications.cancelAll();
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // A fresh id for each call keeps every delivery distinct from the earlier ones.
        message.putExtra("google.message_id", "m" + System.nanoTime());
        if (title != null) {
            // These keys make the extras a notification message. An empty title is still non-null,
            // so it takes this path too.
            message.putExtra("gcm.n.e", "1");
            message.putExtra("gcm.n.title", title);
            message.putExtra("gcm.n.body", body);
        }
        if (image != null) {
            message.putExtra("gcm.n.image", image);
        }
        // The data arrives as key, value pairs; an odd count would read past the end of the array.
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        ServiceController<MyFirebaseMessagingService> service = Robolectric.buildService(MyFirebaseMessagingService.class, message).create();
        // handleIntent is called directly, the entry point the messaging library uses for an
        // incoming intent.
        service.get().handleIntent(message);
    }

    /** The notification the last message posted, if any. */
    Notification latest() {
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        // After the cancelAll in deliver, the first notification is the one the last message
        // posted.
        return all.isEmpty() ? null : all.get(0);
    }

    Intent opens(Notification notification) {
        // Returns the intent saved in the notification's content PendingIntent, the one a tap
        // would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void messagesPostSmallOrPictureNotificationsThatOpenTheirSection() throws Exception {
        deliver("Hukamnama", "Today's hukamnama is ready.", null, "section", "10");
        Notification small = latest();
        assertEquals("Hukamnama", small.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Today's hukamnama is ready.", small.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // Section 10 opens the player titled Rozana Ek Shabad, and the body is shown as big text.
        assertEquals(PlayerActivity.class.getName(), opens(small).getComponent().getClassName());
        assertEquals("Rozana Ek Shabad", opens(small).getStringExtra("title"));

        // An image URL turns the notification into a big picture. With section 9 and an id, the
        // tap opens that update, with the id parsed to the integer 102.
        deliver("Gurpurab", "Greetings", server.base() + "/images/gurpurab.png", "section", "9", "id", "102", "category", "Gurbani Wallpaper");
        Notification big = latest();
        assertTrue(big.extras.containsKey(Notification.EXTRA_PICTURE));
        assertEquals(ReadDailyUpdatesActivity.class.getName(), opens(big).getComponent().getClassName());
        assertEquals(102, opens(big).getIntExtra("id", -1));

        deliver("Updates", "New posts", null, "section", "9");
        // Section 9 without an id opens the updates list instead.
        assertEquals(DailyUpdatesNewActivity.class.getName(), opens(latest()).getComponent().getClassName());
        deliver("Rate us", "Please rate", null, "section", "3");
        assertTrue(opens(latest()).getDataString().startsWith("https://play.google.com/store/apps/details"));
        deliver("Hello", "News", null);
        // A message with no section data opens the channel list.
        assertEquals(ChannelsListActivity.class.getName(), opens(latest()).getComponent().getClassName());
    }

    @Test
    public void section17StoresTheServerMessageForTheNextStart() throws Exception {
        deliver("", "", null, "section", "17", "title", "NEW_VERSION", "description", "Version 2 is out.");
        // Section 17 posts nothing even with a notification payload; it stores the title and
        // description for later.
        assertNull(latest());
        assertEquals("NEW_VERSION", preferences.getString("title", null));
        // The data-only form of section 17 takes the same path.
        deliver(null, null, null, "section", "17", "title", "NEW_VERSION", "description", "Version 2 is out.");
        assertNull(latest());
        assertEquals("Version 2 is out.", preferences.getString("description", null));

        ChannelsListActivity main = AppHost.launch().get();
        // The next start shows the stored description with an update prompt appended, then removes
        // the stored title, so the message shows only once.
        assertEquals("Version 2 is out. Press YES to update now.",
                MainScreenTest.message(org.robolectric.shadows.ShadowDialog.getLatestDialog()));
        assertNull(preferences.getString("title", null));
    }

    @Test
    public void optOutDropsMessagesAndNewTokenIsStored() throws Exception {
        preferences.setBoolean("notification_on_off", false);
        deliver("Hello", "News", null);
        // With notifications switched off, the message posts nothing.
        assertNull(latest());

        Intent token = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "stand-in-token");
        preferences.setBoolean("notification_on_off", true);
        // A NEW_TOKEN intent sent through the same entry point stores the token under tagtoken.
        Robolectric.buildService(MyFirebaseMessagingService.class, token).create().get().handleIntent(token);
        assertEquals("stand-in-token", preferences.getString("tagtoken", null));
    }
}
