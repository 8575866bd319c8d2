package dalrovia.singh.livekirtan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import livekirtan.stubs.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** The host's part for the tests: content stand-in, providers, the main looper and app state. */
final class AppHost {
    static ContentServer server;

    private AppHost() {
    }

    /** Starts the content stand-in (once) at the address the app's config names, and resets state. */
    static ContentServer start() throws Exception {
        if (server == null) {
            int port = URI.create(GlobalApp.configEntry0).getPort();
            server = new ContentServer(port, Paths.get("stubs/server/data"));
        }
        server.requests.clear();
        Robolectric.setupContentProvider(PicassoProvider.class, "dalrovia.singh.livekirtan.com.squareup.picasso");
        GlobalApp.channelList.clear();
        GlobalApp.stationList.clear();
        GlobalApp.globalIsPlaying = false;
        return server;
    }

    /** Runs the main looper until condition holds, while worker threads do their part. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; channels: " + ChannelsListTest.names());
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** Waits until the channel list is loaded, the two fixed rows included. */
    static void waitForChannels() throws InterruptedException {
        waitFor(() -> GlobalApp.channelList.size() > 2 && GlobalApp.channelList.get(0).id == -100);
        waitFor(() -> true);
    }

    /** Presses a dialog button; AlertDialog hands the click on through the main looper. */
    static void press(androidx.appcompat.app.AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String title(android.app.Dialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** Starts the activity that activity asked for last, as the host would. */
    static <T extends Activity> T follow(Activity activity, Class<T> type) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + next);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, next);
        return controller.setup().get();
    }
}
