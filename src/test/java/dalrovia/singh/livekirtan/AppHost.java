/*
 * Static helpers that let Robolectric tests drive the app as a device would. start sets up the
 * local content server, codecs and providers and clears app-wide static state; the other helpers
 * pump the main looper, deliver started services, follow started activities and press dialog
 * buttons. Services run only when a helper such as waitFor or runServices delivers their intents,
 * and the services map keeps one controller per service class during a test.
 */
package dalrovia.singh.livekirtan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaFormat;
import android.os.Looper;
import android.provider.MediaStore;

import com.squareup.picasso.PicassoProvider;

import livekirtan.stubs.ContentServer;
import livekirtan.stubs.MediaStoreStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** The host's part for the tests: content stand-in, providers, the main looper and app state. */
final class AppHost {
    /**
     * Created once and kept across tests, since its port comes from the app's fixed server URL;
     * only its request log is cleared.
     */
    static ContentServer server;
    /**
     * Keyed by class name, so a second startService for the same service reuses its controller, as
     * with a running service.
     */
    static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    private AppHost() {
    }

    /** Starts the content stand-in (once) at the address the app's config names, and resets state. */
    static ContentServer start() throws Exception {
        if (server == null) {
            // The server must listen on the port in GlobalApp.serverUrl, because the app builds
            // every request from that constant.
            int port = URI.create(GlobalApp.serverUrl).getPort();
            server = new ContentServer(port, Paths.get("stubs/server/data"));
        }
        server.requests.clear();
        services.clear();
        // Static player and flags survive between tests in one process, so each test starts with
        // no player and no recording.
        PlayerService.mPlayer = null;
        GlobalAppNew.isRecording = false;
        // The device's MP3 decoder: hands the frames on as they are (Robolectric has no codecs).
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("stand-in.mp3.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat("audio/mpeg", 44100, 1)).build())
                .build());
        ShadowMediaCodec.addDecoder("stand-in.mp3.decoder", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        // Registers the image library's provider and the media store provider under the
        // authorities the app uses.
        Robolectric.setupContentProvider(PicassoProvider.class, "dalrovia.singh.livekirtan.com.squareup.picasso");
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // A new process starts with FileProvider's table of folders empty; this host keeps it
        // between tests, whose folders differ.
        java.lang.reflect.Field folders = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
        // As on a device, the public folders such as Download lie inside external storage.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment
                .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // These static lists and URLs persist across tests; waitForChannels relies on channelList
        // starting empty.
        GlobalApp.channelList.clear();
        GlobalApp.stationList.clear();
        GlobalApp.englishDutiesUrl = GlobalApp.punjabiDutiesUrl = null;
        GlobalApp.globalIsPlaying = false;
        return server;
    }

    /** Grants permissions as the user would, each only if the app's manifest asks for it. */
    static void grant(String... permissions) throws Exception {
        // Reads requestedPermissions from the manifest and fails on any permission the app does
        // not declare, so a grant cannot hide a missing declaration.
        java.util.List<String> requested = java.util.Arrays.asList(RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        for (String permission : permissions) {
            if (!requested.contains(permission)) {
                throw new AssertionError(permission + " is not declared; requested: " + requested);
            }
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Runs the main looper until condition holds, while worker threads do their part. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Limit of 15 seconds; the failure message lists the channel names, the server's requests
        // and the player state, to show where a test got stuck.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; channels: " + ChannelsListTest.names() + "; requests: " + server.requests + "; player: " + PlayerService.mPlayer + (PlayerService.mPlayer == null ? "" : " state " + PlayerService.mPlayer.getPlaybackState() + " error " + PlayerService.mPlayer.getPlayerError()));
            }
            // Each pass advances the main looper by 20 ms, delivers pending service starts and
            // sleeps 10 ms so worker threads can make progress.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            runServices();
            Thread.sleep(10);
        }
    }

    /**
     * Runs action, then waits, without running the main looper, until the worker threads that it
     * started have ended. A test then sees what they changed before the UI thread takes their
     * results.
     */
    static void untilWorkersEnd(Runnable action) throws InterruptedException {
        // Takes a snapshot of live threads first; afterwards every new thread with a default
        // "Thread-" name is joined for up to 15 seconds. Named threads such as "icy-metadata" are
        // not waited for.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        action.run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(15000);
            }
        }
    }

    /**
     * The filtering step of a search alone. The framework runs it on a thread of its own before the
     * UI thread publishes the results; Robolectric runs both steps at once on the caller's thread.
     */
    static void filterStep(android.widget.Filterable adapter, String query) throws Exception {
        // performFiltering is protected, so it is called by reflection on the adapter's Filter;
        // its results are dropped and publishResults never runs.
        java.lang.reflect.Method step = android.widget.Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        step.setAccessible(true);
        step.invoke(adapter.getFilter(), query);
    }

    /** Starts an activity whose first fetch ends before the activity comes to the front. */
    static <T extends Activity> T frontAfterFetch(Class<T> type, Intent intent) throws InterruptedException {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // create runs onCreate, which starts the fetch thread; waiting here lets the fetch finish
        // before start and resume, while its runOnUiThread result stays queued until the idle
        // below.
        untilWorkersEnd(controller::create);
        controller.start();
        shadowOf(Looper.getMainLooper()).idle();
        controller.resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Hands the app's startService calls on to its services, as the system would. */
    static void runServices() {
        Intent intent;
        // Drains every queued start, including starts that a service's own onStartCommand queues
        // during the loop.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                // Any service other than PlayerService is taken to be AutoPlayRecordService.
                Class<? extends Service> type = name.equals(PlayerService.class.getName())
                        ? PlayerService.class : AutoPlayRecordService.class;
                controller = Robolectric.buildService(type, intent).create();
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, 0);
            // A service that called stopSelf is destroyed and dropped from the map, so the next
            // start creates it afresh.
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                controller.destroy();
                services.remove(name);
            }
        }
    }

    /** Stops what a test left playing, through the service's own "stop" command. */
    static void stopPlayer() {
        // Sending "stop" through runServices lets the service release the player itself; with no
        // player there is nothing to stop.
        if (PlayerService.mPlayer != null) {
            RuntimeEnvironment.getApplication().startService(
                    new Intent(RuntimeEnvironment.getApplication(), PlayerService.class).setAction("stop"));
            runServices();
        }
        GlobalAppNew.isRecording = false;
    }

    /** Waits until the channel list is loaded, the two fixed rows included. */
    static void waitForChannels() throws InterruptedException {
        // A size above 2 means at least one fetched channel beyond the two fixed rows, and id -100
        // at position 0 shows that the fixed rows are in place.
        waitFor(() -> GlobalApp.channelList.size() > 2 && GlobalApp.channelList.get(0).id == -100);
        waitFor(() -> true);
    }

    /** Presses a dialog button; AlertDialog hands the click on through the main looper. */
    static void press(android.app.Dialog dialog, int button) {
        // Either AlertDialog class is accepted; button is a DialogInterface.BUTTON_ constant, and
        // each branch casts to the matching class to reach getButton.
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(button).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(button).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String title(android.app.Dialog dialog) {
        // Finds the title by the AppCompat alertTitle id, so it works only for dialogs whose
        // layout contains that view.
        return ((android.widget.TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** Starts the activity that activity asked for last, as the host would. */
    static <T extends Activity> T follow(Activity activity, Class<T> type) {
        return followController(activity, type).get();
    }

    static <T extends Activity> ActivityController<T> followController(Activity activity, Class<T> type) {
        // Takes the next recorded start off the activity's queue; no start, or a start of another
        // class, fails with the intent found.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + next);
        }
        // setup runs create, start, postCreate, resume and visible with the recorded intent.
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Launches the app from FirstScreen, as the launcher does, and follows it to the main screen. */
    static ActivityController<ChannelsListActivity> launch() {
        return launch(null);
    }

    /** Starts FirstScreen with intent (a link, say; null for the launcher's) and follows it to the main screen. */
    static ActivityController<ChannelsListActivity> launch(Intent intent) {
        // FirstScreen starts the main screen and finishes inside onCreate, so following its
        // recorded start reaches ChannelsListActivity.
        return followController(Robolectric.buildActivity(FirstScreen.class, intent).setup().get(), ChannelsListActivity.class);
    }

    /** Lays out a list and returns the row view at position. */
    static android.view.View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        // A RecyclerView creates no view holders until it is measured and laid out; bounds of 1080
        // by 6000 pixels leave room for many rows, and a position outside them has no holder.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Launches the app and waits for the channel list. */
    static ActivityController<ChannelsListActivity> launchAndLoad() throws InterruptedException {
        ActivityController<ChannelsListActivity> main = launch();
        waitForChannels();
        return main;
    }
}
