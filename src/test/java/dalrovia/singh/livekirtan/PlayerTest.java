/*
 * Exercises PlayerActivity and PlayerService end to end: starting a stream, notification actions,
 * the mini panel, transport controls, recording, the auto-stop timer, hukamnama and shabad text,
 * network restarts and the offline dialog. Playback state is static and shared:
 * PlayerService.mPlayer holds the ExoPlayer while something plays and is null after a stop, and
 * GlobalApp.globalIsPlaying turns true once playback begins. Tests poll these with AppHost.waitFor
 * because the service works asynchronously. setUp grants the notification permission for every
 * test, and tearDown stops the player so nothing leaks between tests.
 */
package dalrovia.singh.livekirtan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.ExoPlayer;

import livekirtan.stubs.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        // Granted for every test here, so the permission dialog a list tap can show never stands
        // between a test and playback.
        AppHost.grant(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        AppHost.stopPlayer();
    }

    /** Opens the player on a stream of the content stand-in, as a channel row does. */
    ActivityController<PlayerActivity> open(String title, String path, boolean live) throws Exception {
        // Carries the same extras a channel row puts on the intent: title, desc, is_live and the
        // full stream URL built on the server's base address.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("title", title).putExtra("desc", "stand-in").putExtra("is_live", live)
                .putExtra("url", server.base() + path);
        // Cleared first because a true left by an earlier stream would let the wait below pass
        // before this stream had started.
        GlobalApp.globalIsPlaying = false;
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        AppHost.waitFor(() -> GlobalApp.globalIsPlaying);
        return controller;
    }

    static int imageOf(PlayerActivity player, int id) {
        // Returns the resource id the button's current drawable came from, so tests can tell the
        // play icon from the pause icon, and the recording icon from the idle one.
        return shadowOf(((ImageButton) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappedChannelPlaysWithItsStreamTitleNotificationAndMiniPanel() throws Exception {
        ActivityController<ChannelsListActivity> mainController = AppHost.launchAndLoad();
        ChannelsListActivity main = mainController.get();
        // Row 2 of the loaded channel list is the live harmandir_sahib stream, as the media item
        // URI check below confirms.
        MainScreenTest.rowView(main, 2, R.id.ll1).performClick();
        PlayerActivity player = AppHost.follow(main, PlayerActivity.class);
        AppHost.waitFor(() -> GlobalApp.globalIsPlaying);
        // Reading the URI from the service's player proves the stream reached PlayerService, not
        // only the activity.
        assertTrue(PlayerService.mPlayer.getCurrentMediaItem().localConfiguration.uri.toString().endsWith("/live/harmandir_sahib"));

        TextView meta = player.findViewById(R.id.tv2);
        // tv2 is filled from the stream's title metadata, which can arrive after playback starts,
        // so its prefix is polled.
        AppHost.waitFor(() -> meta.getText().toString().startsWith("Asa Di Vaar"));
        // AppHost.services maps service class names to their controllers. The foreground
        // notification must carry exactly Pause, Stop and Share, in that order.
        Notification notification = shadowOf(AppHost.services.get(PlayerService.class.getName()).get()).getLastForegroundNotification();
        List<String> actions = new ArrayList<>();
        for (Notification.Action action : notification.actions) {
            actions.add(action.title.toString());
        }
        assertEquals(List.of("Pause", "Stop", "Share"), actions);

        // Back on the main screen the mini panel shows the channel and follows the stream title.
        mainController.pause().resume();
        // The panel is checked for a later title prefix than the player showed, so it must follow
        // title updates instead of keeping the first one.
        AppHost.waitFor(() -> ((TextView) main.findViewById(R.id.panel_meta)).getText().toString().startsWith("Sukhmani"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.panel_cardview).getVisibility());
        assertEquals("Sri Harmandir Sahib", ((TextView) main.findViewById(R.id.panel_title)).getText().toString());
        main.findViewById(R.id.panel_cardview).performClick();
        Intent reopen = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), reopen.getComponent().getClassName());
        // Tapping the panel reopens the player with the boolean flag extra set to true.
        assertTrue(reopen.getBooleanExtra("flag", false));
    }

    @Test
    public void controlsReachThePlayerAndStopGoesBackToTheList() throws Exception {
        PlayerActivity player = open("Japji Sahib", "/audio/japji_sahib.mp3", false).get();
        ExoPlayer exo = PlayerService.mPlayer;
        // A duration over 10000 ms means the file is loaded, and the seek check below relies on
        // that length.
        AppHost.waitFor(() -> exo.getDuration() > 10000);

        player.findViewById(R.id.btn_play_pause).performClick();
        // Pause swaps the button to the play drawable, and playWhenReady false confirms that the
        // click reached ExoPlayer.
        AppHost.waitFor(() -> imageOf(player, R.id.btn_play_pause) == R.drawable.ic_baseline_play_circle);
        assertFalse(exo.getPlayWhenReady());
        player.findViewById(R.id.btn_play_pause).performClick();
        AppHost.waitFor(() -> exo.getPlayWhenReady());

        SeekBar bar = player.findViewById(R.id.songProgressBar);
        bar.setProgress(50);
        // setProgress from code does not deliver a touch end, so onStopTrackingTouch is called by
        // hand. With the file just over ten seconds long, progress 50 lands about 5000 ms in,
        // within the 500 ms tolerance.
        player.onStopTrackingTouch(bar);
        AppHost.waitFor(() -> Math.abs(exo.getCurrentPosition() - 5000) < 500);
        player.findViewById(R.id.btn_fast_rewind).performClick();
        // From about 5000 ms, the rewind must end below 500 ms, at the start of the file.
        AppHost.waitFor(() -> exo.getCurrentPosition() < 500);
        shadowOf(player).clickMenuItem(R.id.action_share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        player.findViewById(R.id.btn_stop).performClick();
        AppHost.waitFor(player::isFinishing);
        // Stop releases the service's player, clears the playing flag, finishes the activity and
        // starts the channel list.
        assertNull(PlayerService.mPlayer);
        assertFalse(GlobalApp.globalIsPlaying);
        assertEquals(ChannelsListActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        // Seeking with no player loaded does nothing.
        player.findViewById(R.id.btn_fast_forward).performClick();
        player.findViewById(R.id.btn_fast_rewind).performClick();
        // Pending service work runs here so that any player a late seek might build would show up
        // in the check below.
        AppHost.runServices();
        assertNull(PlayerService.mPlayer);
    }

    @Test
    public void recordWritesTheLiveStreamToDownloadsUntilStopped() throws Exception {
        PlayerActivity player = open("Sri Harmandir Sahib", "/live/harmandir_sahib", true).get();
        // Recordings are written to the Live Kirtan folder under the public Downloads directory,
        // the same folder the recordings screen lists.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Live Kirtan");
        player.findViewById(R.id.btn_rec).performClick();
        AppHost.waitFor(() -> imageOf(player, R.id.btn_rec) == R.drawable.btn_recording_red);
        // The file must grow past 20000 bytes so that the byte comparison below has a full prefix
        // to compare.
        AppHost.waitFor(() -> folder.listFiles() != null && folder.listFiles().length == 1 && folder.listFiles()[0].length() > 20000);
        player.findViewById(R.id.btn_rec).performClick();
        AppHost.waitFor(() -> imageOf(player, R.id.btn_rec) == R.drawable.btn_recording_white);
        // Waits a short time after the idle icon returns, before the file's name and bytes are
        // read.
        Thread.sleep(300);
        File recording = folder.listFiles()[0];
        // The expected name is the channel title, a space, a one- or two-digit day, a capitalised
        // three-letter month and a four-digit year joined by underscores, then three lowercase
        // letters and .mp3.
        assertTrue(recording.getName(), recording.getName().matches("Sri Harmandir Sahib \\d{1,2}_[A-Z][a-z]{2}_\\d{4}_[a-z]{3}\\.mp3"));
        byte[] stream = Files.readAllBytes(new File("stubs/server/data/live/harmandir_sahib.mp3").toPath());
        byte[] recorded = Files.readAllBytes(recording.toPath());
        // The first 20000 bytes equal the server's source file, so the recording is the raw stream
        // bytes from its first byte on.
        assertArrayEquals(Arrays.copyOf(stream, 20000), Arrays.copyOf(recorded, 20000));
        long size = recording.length();
        Thread.sleep(300);
        // The same size 300 ms later shows that writing stopped after the second tap.
        assertEquals(size, recording.length());

        PlayerActivity file = open("Japji Sahib", "/audio/japji_sahib.mp3", false).get();
        file.findViewById(R.id.btn_rec).performClick();
        // A non-live URL refuses recording and shows a toast instead of changing the icon.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Recording feature works with radio streams only"));

        // Forward skips five minutes, past the end of this ten-second file.
        file.findViewById(R.id.btn_fast_forward).performClick();
        // Running off the end stops playback, which clears both the playing flag and the service's
        // player.
        AppHost.waitFor(() -> !GlobalApp.globalIsPlaying);
        assertNull(PlayerService.mPlayer);
    }

    @Test
    public void autoStopTimerSchedulesTheAlarmThatStopsThePlayerAndCancelRemovesIt() throws Exception {
        PlayerActivity player = open("Sri Harmandir Sahib", "/live/harmandir_sahib", true).get();
        AlarmManager alarms = (AlarmManager) player.getSystemService(Context.ALARM_SERVICE);

        shadowOf(player).clickMenuItem(R.id.action_auto_stop_timer);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekar)).setProgress(3);
        // Progress 3 on the dialog's seek bar reads as 30 minutes.
        assertEquals("30 minutes", ((TextView) dialog.findViewById(R.id.tv_auto_stop_timer_value)).getText().toString());
        dialog.findViewById(R.id.btOK).performClick();
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The alarm must trigger about now plus 30 × 60 × 1000 = 1 800 000 ms, within five
        // seconds.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - 30 * 60 * 1000) < 5000);

        shadowOf(player).clickMenuItem(R.id.action_auto_stop_timer);
        ShadowDialog.getLatestDialog().findViewById(R.id.btCancel).performClick();
        // Cancel in a fresh timer dialog removes the scheduled alarm entirely.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        // The operation captured before the cancel is sent by hand to show what the alarm does
        // when it fires: the player is released and the screen finishes.
        alarm.operation.send();
        AppHost.waitFor(() -> PlayerService.mPlayer == null);
        assertFalse(GlobalApp.globalIsPlaying);
        AppHost.waitFor(player::isFinishing);
    }

    @Test
    public void hukamnamaTitlesShowTheHukamnamaText() throws Exception {
        // A title containing Hukamnama makes the player fetch and show the hukamnama text over the
        // live stream.
        PlayerActivity katha = open("Hukamnama Sahib Katha", "/live/harmandir_sahib", true).get();
        TextView gurmukhi = katha.findViewById(R.id.tvGurmukhi);
        AppHost.waitFor(() -> gurmukhi.getText().length() > 0);
        // The Gurmukhi and English lines from the server are joined with newlines in their
        // TextViews.
        assertEquals("<> siqgur pRswid ]\nhukmnwmw pMgqI dUjI ]", gurmukhi.getText().toString());
        assertEquals("One Universal Creator God. By The Grace Of The True Guru:\nSecond line of the stand-in hukamnama.",
                ((TextView) katha.findViewById(R.id.tvEnglish)).getText().toString());
        assertEquals(View.VISIBLE, katha.findViewById(R.id.layout_hukamnama_sahib).getVisibility());
        // tvDateGregorian starts with the date written as month, day, year, a dash and the
        // weekday.
        assertTrue(((TextView) katha.findViewById(R.id.tvDateGregorian)).getText().toString().startsWith("December 15, 2026 - Tuesday"));

        // Stopped first, so no late event of the first stream reaches the next screen.
        AppHost.stopPlayer();
        PlayerActivity plain = open("Hukamnama Sahib", "/live/harmandir_sahib", true).get();
        TextView plainGurmukhi = plain.findViewById(R.id.tvGurmukhi);
        AppHost.waitFor(() -> plainGurmukhi.getText().length() > 0);
        // With the plain Hukamnama title, the Gurmukhi still fills while the English and Punjabi
        // views are hidden.
        assertEquals(View.GONE, plain.findViewById(R.id.tvEnglish).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.tvPunjabi).getVisibility());
    }

    @Test
    public void rozanaEkShabadFetchesTodaysShabadAndTranslationOptionsHideLines() throws Exception {
        PlayerActivity player = open("Rozana Ek Shabad", "/live/harmandir_sahib", true).get();
        ListView lines = player.findViewById(R.id.lvFullShabad);
        AppHost.waitFor(() -> lines.getAdapter().getCount() == 2);
        // With no shabad_id extra, the Rozana Ek Shabad title first asks for today's shabad, then
        // fetches it by the id returned, 1234 in the server's data.
        assertTrue(server.requests.contains("/rozana_ek_shabad/today"));
        assertTrue(server.requests.contains("/shabad?id=1234"));
        View first = lines.getAdapter().getView(0, null, lines);
        assertEquals("Shabad 1234, first line.", ((TextView) first.findViewById(R.id.tvEnglish)).getText().toString());
        // Each row carries its own line; the second row's Punjabi view is gone while the first row
        // shows English.
        assertEquals(View.GONE, lines.getAdapter().getView(1, null, lines).findViewById(R.id.tvPunjabi).getVisibility());

        // The translation options item becomes visible after the lines load, so its visibility is
        // polled before it is clicked.
        AppHost.waitFor(() -> shadowOf(player).getOptionsMenu().findItem(R.id.translation_options).isVisible());
        shadowOf(player).clickMenuItem(R.id.translation_options);
        Dialog options = ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) options.findViewById(R.id.cb_english_translation)).setChecked(false);
        options.findViewById(R.id.btOK).performClick();
        // Rows rebuilt after OK hide English and still show Punjabi.
        first = lines.getAdapter().getView(0, null, lines);
        assertEquals(View.GONE, first.findViewById(R.id.tvEnglish).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.tvPunjabi).getVisibility());

        // Another shabad's lines reach the list only through the UI thread.
        Object shown = lines.getAdapter().getItem(0);
        player.shabadId = "1235";
        // AppHost.untilWorkersEnd starts the job and returns after its thread ends. At that moment
        // the adapter still holds the old item and count, so the worker did not change the adapter
        // from its own thread.
        AppHost.untilWorkersEnd(() -> new Thread(player.new FullShabadJob()).start());
        assertSame(shown, lines.getAdapter().getItem(0));
        assertEquals(2, lines.getAdapter().getCount());
        // The new lines replace the old ones only once the main looper runs the posted update.
        AppHost.waitFor(() -> lines.getAdapter().getCount() == 2 && lines.getAdapter().getItem(0) != shown);
        assertEquals("Shabad 1235, first line.", ((PlayerActivity.FullShabad) lines.getAdapter().getItem(0)).english);
    }

    @Test
    public void networkBackRestartsThePlayingStreamAndNoNetworkDoesNot() throws Exception {
        open("Sri Harmandir Sahib", "/live/harmandir_sahib", true);
        ExoPlayer before = PlayerService.mPlayer;
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo active = connectivity.getActiveNetworkInfo();

        shadowOf(connectivity).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A condition that is already true is used here, giving the broadcast a chance to be
        // handled before the player is compared.
        AppHost.waitFor(() -> true);
        // With no active network, the connectivity broadcast leaves the same ExoPlayer in place.
        assertSame(before, PlayerService.mPlayer);

        shadowOf(connectivity).setActiveNetworkInfo(active);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Restoring the network builds a new ExoPlayer for the playing stream, which then plays.
        AppHost.waitFor(() -> PlayerService.mPlayer != before && PlayerService.mPlayer != null);
        assertNotSame(before, PlayerService.mPlayer);
        assertTrue(PlayerService.mPlayer.getPlayWhenReady());

        // A recording restarts at its place; with audio focus refused, e.g. during a call, no
        // player is built and there is nothing to seek.
        open("Recording - Evening Diwan", "/audio/japji_sahib.mp3", false);
        // The next audio focus request fails, so the restart below cannot build a player.
        shadowOf((android.media.AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setNextFocusRequestResponse(android.media.AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        // The restart action is sent straight to the service, the same action a network change
        // leads to.
        RuntimeEnvironment.getApplication().startService(
                new Intent(RuntimeEnvironment.getApplication(), PlayerService.class).setAction("restart"));
        AppHost.runServices();
        assertNull(PlayerService.mPlayer);
    }

    @Test
    public void failingStreamShowsTheOfflineMessageAndOkLeaves() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("title", "Closed Channel").putExtra("is_live", true).putExtra("url", server.base() + "/live/closed");
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // The error dialog appears after the stream fails asynchronously, so its type is polled.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This channel is offline now. Please try later.", MainScreenTest.message(dialog));
        AppHost.press(dialog, AlertDialog.BUTTON_POSITIVE);
        // OK on the offline message finishes the player screen.
        assertTrue(player.isFinishing());
    }
}
