/*
 * Covers the recordings screen and the scheduled autoplay and autostop settings. Recordings are
 * real files, copied from the server's sample audio into Downloads/Live Kirtan with chosen
 * modification times. Long-press actions are sent straight to onContextItemSelected as fake menu
 * items that carry the row position. The settings screens keep their state in the autoplay and
 * autostop shared preferences and schedule through AlarmManager. Tests read the shadow alarm, send
 * its PendingIntent by hand and use AppHost.runServices to run the services it starts. tearDown
 * stops any player a test left running.
 */
package dalrovia.singh.livekirtan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import livekirtan.stubs.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RecordingsAutoplayAutostopTest {
    ContentServer server;
    File folder;
    AlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        AppHost.grant(Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.READ_MEDIA_AUDIO);
        // The same folder the player writes recordings to and the recordings screen lists.
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Live Kirtan");
        alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    @After
    public void tearDown() {
        AppHost.stopPlayer();
    }

    /** A long-press menu choice on a row, as the framework hands it to the activity. */
    static RoboMenuItem rowChoice(String title, int position) {
        // Only getMenuInfo is overridden, giving the activity the row position and id that a real
        // long-press would supply.
        RoboMenuItem item = new RoboMenuItem() {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
        item.setTitle(title);
        return item;
    }

    File recording(String name, long modified) throws Exception {
        File file = new File(folder, name);
        // mkdirs also creates a subfolder when the name has one, as old/Elsewhere.mp3 does.
        file.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/data/audio/japji_sahib.mp3").toPath(), file.toPath());
        // The modification time sets the list order; these values are milliseconds since the
        // epoch.
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void recordingsAreListedRenamedDeletedSharedAndPlayed() throws Exception {
        recording("Sri Harmandir Sahib 1_Dec_2026_abc.mp3", 1_000_000_000_000L);
        recording("Bangla Sahib 2_Dec_2026_xyz.mp3", 1_100_000_000_000L);
        // A file in a subfolder is not listed, so the count below is two.
        recording("old/Elsewhere.mp3", 1_200_000_000_000L);

        ChannelsListActivity main = AppHost.launchAndLoad().get();
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.navigation_recordings, 0);
        RecordingsListActivity activity = AppHost.follow(main, RecordingsListActivity.class);
        ListView list = activity.findViewById(R.id.listViewRecordings);
        assertEquals(2, list.getAdapter().getCount());
        // The newest file comes first: Bangla Sahib at 1.1e12 ms sorts above Sri Harmandir Sahib
        // at 1.0e12 ms.
        assertEquals("Bangla Sahib 2_Dec_2026_xyz.mp3",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_file_name)).getText().toString());

        activity.onContextItemSelected(rowChoice("Rename", 0));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_rename)).setText("Evening Diwan");
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_rename).performClick();
        // The typed name gets .mp3 appended, and the renamed file keeps its place at row 0.
        assertTrue(new File(folder, "Evening Diwan.mp3").exists());
        assertEquals("Evening Diwan.mp3",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_file_name)).getText().toString());

        activity.onContextItemSelected(rowChoice("Share", 0));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        android.net.Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file goes out through the app's FileProvider authority rather than as a raw
        // file path.
        assertEquals("dalrovia.singh.livekirtan.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/Live Kirtan/Evening Diwan.mp3"));

        // Row 1 is now the Sri Harmandir Sahib file; deleting it needs the positive button of the
        // confirmation dialog.
        activity.onContextItemSelected(rowChoice("Delete", 1));
        AppHost.press(ShadowDialog.getLatestDialog(), android.app.AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(folder, "Sri Harmandir Sahib 1_Dec_2026_abc.mp3").exists());
        assertEquals(1, list.getAdapter().getCount());

        shadowOf(list).performItemClick(0);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // Tapping a recording plays the local file path as a non-live stream.
        assertEquals(new File(folder, "Evening Diwan.mp3").getPath(), player.getStringExtra("url"));
        assertFalse(player.getBooleanExtra("is_live", true));
        Robolectric.buildActivity(PlayerActivity.class, player).setup();
        AppHost.waitFor(() -> GlobalApp.globalIsPlaying);
    }

    @Test
    public void autoplayAlarmOpensTheChannelThatPlaysAndRecords() throws Exception {
        // Granted because this alarm also records to the Downloads folder.
        AppHost.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost.launchAndLoad().get();
        ActivityController<AutoplaySettingsActivity> controller = Robolectric.buildActivity(AutoplaySettingsActivity.class).setup();
        AutoplaySettingsActivity settings = controller.get();
        ListView channels = settings.findViewById(R.id.lv1);
        // Row 3 of the channel list is Gurdwara Bangla Sahib.
        shadowOf(channels).performItemClick(3);
        assertEquals("Gurdwara Bangla Sahib", ((TextView) settings.findViewById(R.id.tvSelectedChannel)).getText().toString());
        settings.findViewById(R.id.cb4).performClick();
        ((Switch) settings.findViewById(R.id.sw)).setChecked(true);
        // getNextScheduledAlarm removes the alarm from the shadow's list, and its operation is
        // kept here to be fired by hand.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AutoplayReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        AppHost.runServices();
        Notification notice = shadowOf(AppHost.services.get(AutoPlayRecordService.class.getName()).get()).getLastForegroundNotification();
        // Switching on starts AutoPlayRecordService in the foreground with a notice naming the
        // active schedule.
        assertTrue(notice.extras.getString(Notification.EXTRA_TEXT).startsWith("Auto play/record is activated for - "));
        // Destroyed so that the reopened screen must restore the switch and channel from saved
        // state.
        controller.pause().stop().destroy();

        AutoplaySettingsActivity reopened = Robolectric.buildActivity(AutoplaySettingsActivity.class).setup().get();
        assertTrue(((Switch) reopened.findViewById(R.id.sw)).isChecked());
        assertEquals("Gurdwara Bangla Sahib", ((TextView) reopened.findViewById(R.id.tvSelectedChannel)).getText().toString());

        // Firing the alarm ends the service and starts the main screen with the channel title and
        // play_and_record. The main screen passes them on to the player, which records.
        alarm.operation.send();
        AppHost.waitFor(() -> !AppHost.services.containsKey(AutoPlayRecordService.class.getName()));
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Gurdwara Bangla Sahib", open.getStringExtra("title"));
        assertTrue(open.getBooleanExtra("play_and_record", false));
        ChannelsListActivity main = Robolectric.buildActivity(ChannelsListActivity.class, open).setup().get();
        PlayerActivity player = AppHost.follow(main, PlayerActivity.class);
        AppHost.waitFor(() -> folder.listFiles() != null && folder.listFiles().length == 1 && folder.listFiles()[0].length() > 10000);
        assertTrue(folder.listFiles()[0].getName().startsWith("Gurdwara Bangla Sahib "));
        assertTrue(player.getIntent().getBooleanExtra("fromautoplay", false));
        // After firing, this alarm clears the sw flag, unlike the daily alarm in the next test.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("autoplay", 0).getBoolean("sw", true));
    }

    @Test
    public void autoplayWhileOfflineIsMissedAndSwitchOffCancels() throws Exception {
        AppHost.launchAndLoad().get();
        AutoplaySettingsActivity settings = Robolectric.buildActivity(AutoplaySettingsActivity.class).setup().get();
        Switch alarmSwitch = settings.findViewById(R.id.sw);
        // Ticking cb1 makes the alarm repeat at one-day intervals.
        settings.findViewById(R.id.cb1).performClick();
        alarmSwitch.setChecked(true);
        AppHost.runServices();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        ConnectivityManager connectivity = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Fired with no active network, the alarm posts a missed notice instead of opening the
        // channel.
        alarm.operation.send();
        AppHost.waitFor(() -> !AppHost.services.containsKey(AutoPlayRecordService.class.getName()));
        NotificationManager notifications = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification missed = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Missed Scheduled Autoplay", missed.extras.getString(Notification.EXTRA_TITLE));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A daily alarm stays switched on for the next day.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("autoplay", 0).getBoolean("sw", false));

        // The same operation stays scheduled after firing, until the switch is turned off.
        assertEquals(alarm.operation, shadowOf(alarms).peekNextScheduledAlarm().operation);
        alarmSwitch.setChecked(false);
        AppHost.runServices();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        // Switching off cancels the alarm and leaves no AutoPlayRecordService running.
        assertFalse(AppHost.services.containsKey(AutoPlayRecordService.class.getName()));
    }

    /** Picks a time an hour from now on a settings screen, and returns it. */
    static Calendar pickInAnHour(android.app.Activity settings) {
        Calendar inAnHour = Calendar.getInstance();
        inAnHour.add(Calendar.HOUR_OF_DAY, 1);
        settings.findViewById(R.id.tvTime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Only the hour and minute reach the picker; the returned Calendar keeps the full date for
        // comparing trigger times.
        picker.updateTime(inAnHour.get(Calendar.HOUR_OF_DAY), inAnHour.get(Calendar.MINUTE));
        AppHost.press(picker, TimePickerDialog.BUTTON_POSITIVE);
        return inAnHour;
    }

    @Test
    public void reopenedSettingsScheduleTheShownTime() throws Exception {
        AppHost.launchAndLoad().get();
        ActivityController<AutoplaySettingsActivity> autoplay = Robolectric.buildActivity(AutoplaySettingsActivity.class).setup();
        Calendar picked = pickInAnHour(autoplay.get());
        ((Switch) autoplay.get().findViewById(R.id.sw)).setChecked(true);
        autoplay.pause().stop().destroy();
        // Another option changed on the reopened screen keeps the time it shows.
        AutoplaySettingsActivity reopened = Robolectric.buildActivity(AutoplaySettingsActivity.class).setup().get();
        // Changing another option on the reopened screen reschedules the alarm with the saved time
        // it shows, within a minute, and keeps the hour preference.
        reopened.findViewById(R.id.cb1).performClick();
        assertTrue(Math.abs(shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs() - picked.getTimeInMillis()) < 60_000);
        assertEquals(picked.get(Calendar.HOUR_OF_DAY), RuntimeEnvironment.getApplication().getSharedPreferences("autoplay", 0).getInt("hour", -1));
        ((Switch) reopened.findViewById(R.id.sw)).setChecked(false);
        // Turned off and the services run, so no autoplay alarm remains before the autostop screen
        // schedules its own.
        AppHost.runServices();

        ActivityController<AutostopSettingsActivity> autostop = Robolectric.buildActivity(AutostopSettingsActivity.class).setup();
        picked = pickInAnHour(autostop.get());
        Switch autostopSwitch = autostop.get().findViewById(R.id.sw);
        autostopSwitch.setChecked(true);
        // Switched on and then off, leaving the picked time saved but nothing scheduled.
        autostopSwitch.setChecked(false);
        autostop.pause().stop().destroy();
        // Switched on again without picking a time: the saved time shown is scheduled.
        AutostopSettingsActivity again = Robolectric.buildActivity(AutostopSettingsActivity.class).setup().get();
        ((Switch) again.findViewById(R.id.sw)).setChecked(true);
        // Switching on again without picking a time schedules the saved time.
        assertTrue(Math.abs(shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs() - picked.getTimeInMillis()) < 60_000);
    }

    @Test
    public void autostopAlarmAtThePickedTimeStopsThePlayerAndSwitchOffCancels() throws Exception {
        Intent play = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("title", "Sri Harmandir Sahib")
                .putExtra("is_live", true).putExtra("url", server.base() + "/live/harmandir_sahib");
        // A live stream is started first, so that firing the autostop alarm has a player to stop.
        Robolectric.buildActivity(PlayerActivity.class, play).setup();
        AppHost.waitFor(() -> GlobalApp.globalIsPlaying);

        AutostopSettingsActivity settings = Robolectric.buildActivity(AutostopSettingsActivity.class).setup().get();
        Calendar inAnHour = pickInAnHour(settings);
        Switch autostop = settings.findViewById(R.id.sw);
        autostop.setChecked(true);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertTrue(Math.abs(alarm.getTriggerAtMs() - inAnHour.getTimeInMillis()) < 60_000);
        // Switching on saves sw as true in the autostop preferences.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("autostop", 0).getBoolean("sw", false));

        alarm.operation.send();
        // The fired alarm releases the service's player and clears the playing flag.
        AppHost.waitFor(() -> PlayerService.mPlayer == null);
        assertFalse(GlobalApp.globalIsPlaying);

        assertEquals(alarm.operation, shadowOf(alarms).peekNextScheduledAlarm().operation);
        autostop.setChecked(false);
        // Unlike autoplay, switching autostop off cancels the alarm at once, with no service run
        // needed.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }
}
