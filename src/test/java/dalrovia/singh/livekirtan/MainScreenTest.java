/*
 * Robolectric tests of the main channel screen: search, language toggle, favourites, location, the
 * daily refresh cap, stored server messages, drawer routes, deep links and the rating prompt.
 * setUp starts the ContentServer, grants notification and audio permissions, and takes the
 * preferences helper. Tests use that helper to seed state before a launch and to read what the
 * activity saved. Channel data lives in the static GlobalApp lists, and preferences persist across
 * launches within a test, so several tests launch twice to check what carries over. The static
 * helpers find rows, the latest dialog and its message; DailyUpdatesTest reuses rowView.
 */
package dalrovia.singh.livekirtan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import livekirtan.stubs.ContentServer;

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
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    ContentServer server;
    /**
     * Values written here before a launch are read by the activity as stored state; values read
     * afterwards show what it saved.
     */
    SharedPreferencesMangerUtility preferences;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        // Granted before any launch, so no test meets a request for these permissions.
        AppHost.grant(Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.READ_MEDIA_AUDIO);
        preferences = SharedPreferencesMangerUtility.getInstance(RuntimeEnvironment.getApplication());
    }

    static RecyclerView.Adapter<?> rows(ChannelsListActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.rv)).getAdapter();
    }

    /**
     * Finds a child view of the row at position via AppHost.row; the position must lie within the
     * adapter's range.
     */
    static <T extends android.view.View> T rowView(ChannelsListActivity activity, int position, int id) {
        return AppHost.row(activity.findViewById(R.id.rv), position).findViewById(id);
    }

    /**
     * Casts to the androidx AlertDialog; where the app shows a platform dialog, the test reads it
     * through ShadowAlertDialog instead.
     */
    static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the dialog's standard message TextView; the call throws if the dialog has no such
     * view.
     */
    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Counts list fetches from the start of the current test's server.
     */
    long channelFetches() {
        return server.requests.stream().filter(r -> r.equals("/channels")).count();
    }

    @Test
    public void searchFiltersByEnglishOrPunjabiNameAndEmptyQueryRestoresAll() throws Exception {
        ChannelsListActivity activity = AppHost.launchAndLoad().get();
        Toolbar toolbar = activity.findViewById(R.id.app_bar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search_channel).getActionView();

        int all = rows(activity).getItemCount();
        // The filtering step leaves the shown rows alone; they change when the UI thread
        // publishes its results.
        AppHost.filterStep((android.widget.Filterable) rows(activity), "bangla");
        assertEquals(all, rows(activity).getItemCount());
        search.setQuery("bangla", false);
        // An English query matches a single row.
        AppHost.waitFor(() -> rows(activity).getItemCount() == 1);
        assertEquals("Gurdwara Bangla Sahib", ((TextView) rowView(activity, 0, R.id.tvChannelName)).getText().toString());
        // A Gurmukhi query matches the Punjabi name, while the row still shows the English name
        // because the language is still English.
        search.setQuery("ਹਰਿਮੰਦਰ", false);
        AppHost.waitFor(() -> rows(activity).getItemCount() == 1);
        assertEquals("Sri Harmandir Sahib", ((TextView) rowView(activity, 0, R.id.tvChannelName)).getText().toString());
        search.setQuery("", false);
        // An empty query brings back every channel in the static list.
        AppHost.waitFor(() -> rows(activity).getItemCount() == GlobalApp.channelList.size());
    }

    @Test
    public void languageToggleShowsPunjabiLabelsAndIsKeptForTheNextStart() throws Exception {
        ChannelsListActivity activity = AppHost.launchAndLoad().get();
        // The toggle shows Punjabi names and stores language 1; the default read back is 0.
        shadowOf(activity).clickMenuItem(R.id.change_language);
        assertEquals("ਸ੍ਰੀ ਹਰਿਮੰਦਰ ਸਾਹਿਬ", ((TextView) rowView(activity, 2, R.id.tvChannelName)).getText().toString());
        assertEquals(1, preferences.getInt("language", 0));

        // A new launch reads the stored language, so both the row and the action bar title come up
        // in Punjabi.
        ChannelsListActivity again = AppHost.launchAndLoad().get();
        assertEquals("ਸ੍ਰੀ ਹਰਿਮੰਦਰ ਸਾਹਿਬ", ((TextView) rowView(again, 2, R.id.tvChannelName)).getText().toString());
        assertEquals("ਗੁਰਬਾਣੀ ਕੀਰਤਨ", ((TextView) again.getSupportActionBar().getCustomView().findViewById(R.id.tv1)).getText().toString());
    }

    @Test
    public void favouritesAreStarredSavedListedAndPlayed() throws Exception {
        ActivityController<ChannelsListActivity> controller = AppHost.launchAndLoad();
        ChannelsListActivity activity = controller.get();
        // With nothing starred, the favourites menu shows a toast instead of a dialog.
        shadowOf(activity).clickMenuItem(R.id.favChannels);
        assertEquals("Favourite list is empty !", ShadowToast.getTextOfLatestToast());

        android.widget.ImageView star = rowView(activity, 3, R.id.ibt_fav);
        // Starring row 3 swaps its icon to the filled star.
        star.performClick();
        assertEquals(R.drawable.ic_star_filled, shadowOf(star.getDrawable()).getCreatedFromResId());
        // fav.txt is read after pause, so the check relies on favourites being written by then.
        controller.pause();
        File fav = activity.getFileStreamPath("fav.txt");
        // Ids are stored wrapped in commas; one favourite gives ",1002,".
        assertEquals(",1002,", Files.readAllLines(fav.toPath()).get(0));

        // The next fetch marks the saved favourites again.
        GlobalApp.channelList.clear();
        // Emptying both static lists and removing preference key "a" makes the next launch start
        // from no loaded data.
        GlobalApp.stationList.clear();
        preferences.removeKey("a");
        ChannelsListActivity again = AppHost.launchAndLoad().get();
        // stationList comes back with one entry, matching the single saved id.
        assertEquals(1, GlobalApp.stationList.size());
        assertEquals(R.drawable.ic_star_filled,
                shadowOf(((android.widget.ImageView) rowView(again, 3, R.id.ibt_fav)).getDrawable()).getCreatedFromResId());

        shadowOf(again).clickMenuItem(R.id.favChannels);
        ListView favourites = ShadowDialog.getLatestDialog().findViewById(R.id.lvSearch);
        // populateItems creates the ListView's rows without a layout pass, so the count and the
        // click below work.
        shadowOf(favourites).populateItems();
        assertEquals(1, favourites.getCount());
        // Picking the favourite starts the player with that channel's title and stream URL.
        shadowOf(favourites).performItemClick(0);
        Intent player = shadowOf(again).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Gurdwara Bangla Sahib", player.getStringExtra("title"));
        assertTrue(player.getStringExtra("url").endsWith("/live/bangla_sahib"));
    }

    @Test
    public void locationOpensMapsForLiveChannelsOnly() throws Exception {
        ChannelsListActivity activity = AppHost.launchAndLoad().get();
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(maps);
        // A maps activity is registered for https views so the location intent has an app to
        // resolve to.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(maps, filter);

        rowView(activity, 2, R.id.ibt_loc).performClick();
        // Confirming the dialog opens a maps search built from the channel's name and place.
        AppHost.press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://www.google.com/maps/search/?api=1&query=Sri+Harmandir+Sahib+Amritsar,+Punjab"), intent.getData());

        // Row 4 has no location, so it gives a toast rather than a dialog.
        rowView(activity, 4, R.id.ibt_loc).performClick();
        assertEquals("Location is not available !!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuRefreshIsCappedAtFiveADay() throws Exception {
        ChannelsListActivity activity = AppHost.launchAndLoad().get();
        Calendar calendar = Calendar.getInstance();
        // The date key is day-month-year with Calendar's zero-based month; it must match the app's
        // stored key for the count to be taken as today's.
        String today = calendar.get(Calendar.DATE) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.YEAR);
        preferences.setString("date", today);
        // Four refreshes already used today, so one more is allowed.
        preferences.setInt("count", 4);
        long before = channelFetches();

        shadowOf(activity).clickMenuItem(R.id.refreshlist);
        // The fifth refresh fetches and raises count to 5.
        AppHost.waitFor(() -> preferences.getInt("count", 0) == 5);
        assertEquals(before + 1, channelFetches());

        shadowOf(activity).clickMenuItem(R.id.refreshlist);
        AppHost.waitFor(() -> true);
        // No new request after the sixth click: refresh is refused once count reaches 5.
        assertEquals(before + 1, channelFetches());
    }

    @Test
    public void storedServerMessageShowsOnceAndRefreshListFetchesAgain() throws Exception {
        // A stored title of REFRESH_LIST makes the launch show the stored description with an
        // added prompt to update.
        preferences.setString("title", "REFRESH_LIST");
        preferences.setString("description", "New channels added.");
        ChannelsListActivity activity = AppHost.launchAndLoad().get();
        AlertDialog dialog = latestAlert();
        assertEquals("New channels added. Press OK to update now.", message(dialog));
        long before = channelFetches();
        // OK fetches the list again and removes the stored title, so the message is shown only
        // once.
        AppHost.press(dialog, AlertDialog.BUTTON_POSITIVE);
        AppHost.waitFor(() -> channelFetches() == before + 1);
        assertNull(preferences.getString("title", null));

        // NEW_MESSAGE shows the description alone, in a platform AlertDialog read through
        // ShadowAlertDialog.
        preferences.setString("title", "NEW_MESSAGE");
        preferences.setString("description", "Gurpurab greetings.");
        AppHost.launchAndLoad();
        assertEquals("Gurpurab greetings.", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndSwitchesPersist() throws Exception {
        ChannelsListActivity activity = AppHost.launchAndLoad().get();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Each drawer item id is paired with the activity its tap must start.
        Object[][] routes = {
                {R.id.navigation_daily_routine, DailyRoutineGoldenTemple.class},
                {R.id.navigation_nitnem_sahib, NitnemSahibListActivity.class},
                {R.id.history_rozana_ek_shabad, RozanaEkShabadHistoryActivity.class},
                {R.id.navigation_autoplay, AutoplaySettingsActivity.class},
                {R.id.navigation_autostop, AutostopSettingsActivity.class},
                {R.id.navigation_item_6, OtherAppsActivity.class},
                {R.id.navigation_recordings, RecordingsListActivity.class},
        };
        for (Object[] route : routes) {
            // performIdentifierAction fires the item as a tap would; taking each start with
            // getNextStartedActivity keeps the next check to its own intent.
            drawer.getMenu().performIdentifierAction((Integer) route[0], 0);
            assertEquals(((Class<?>) route[1]).getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        drawer.getMenu().performIdentifierAction(R.id.navigation_item_8, 0);
        // The share-app item starts a chooser rather than a named screen.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        drawer.getMenu().performIdentifierAction(R.id.email_us, 0);
        assertEquals("Send Email", AppHost.title(latestAlert()));
        drawer.getMenu().performIdentifierAction(R.id.navigation_kirtan_duties, 0);
        // Kirtan duties first asks for a language; btPun picks Punjabi, which is passed on as
        // isPunjabi.
        ShadowDialog.getLatestDialog().findViewById(R.id.btPun).performClick();
        Intent duties = shadowOf(activity).getNextStartedActivity();
        assertEquals(KirtanDutiesActivity.class.getName(), duties.getComponent().getClassName());
        assertTrue(duties.getBooleanExtra("isPunjabi", false));

        Switch notifications = (Switch) drawer.getMenu().findItem(R.id.navigation_daily_notifications).getActionView();
        // The switch change is saved at once under notification_on_off.
        notifications.setChecked(false);
        assertFalse(preferences.getBoolean("notification_on_off", true));

        Switch nightMode = (Switch) drawer.getMenu().findItem(R.id.navigation_nightmode).getActionView();
        // Night mode is stored in the application object and the screen restarts: this activity
        // finishes and a new ChannelsListActivity starts.
        nightMode.setChecked(true);
        assertTrue(activity.isFinishing());
        assertTrue(AnalyticsApplication.getInstance().isNightModeEnabled());
        assertEquals(ChannelsListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dailyRoutineAndOtherAppsScreensShowTheirRows() {
        DailyRoutineGoldenTemple routine = Robolectric.buildActivity(DailyRoutineGoldenTemple.class).setup().get();
        // The routine screen lists twelve rows.
        assertEquals(12, ((ListView) routine.findViewById(R.id.lv)).getAdapter().getCount());

        OtherAppsActivity apps = Robolectric.buildActivity(OtherAppsActivity.class).setup().get();
        ListView list = apps.findViewById(R.id.lv);
        assertEquals(4, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        // Picking an app asks for confirmation first, then opens the developer's store page.
        AppHost.press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(shadowOf(apps).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/dev"));
    }

    @Test
    public void channelLinkStartsThroughFirstScreenAndOpensThePlayerOnTheNamedChannel() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://livekirtan.example.com/channels/play?ch=Gurbani%20Radio%2024%2F7"));
        // The manifest routes this link to FirstScreen, so links enter through it rather than
        // straight into the list.
        assertEquals(FirstScreen.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // The link as the app's very first start opens the player once the list is loaded, and a
        // later Refresh List does not open it again.
        ChannelsListActivity fresh = AppHost.launch(link).get();
        // On a first start the player opens only after the list loads, so the test polls for a
        // started activity.
        AppHost.waitFor(() -> shadowOf(fresh).peekNextStartedActivity() != null);
        // The ch parameter is URL-decoded into the channel title.
        assertEquals("Gurbani Radio 24/7", shadowOf(fresh).getNextStartedActivity().getStringExtra("title"));
        shadowOf(fresh).clickMenuItem(R.id.refreshlist);
        AppHost.waitFor(() -> channelFetches() == 2 && !fresh.fetching);
        // Null means the refresh did not replay the link.
        assertNull(shadowOf(fresh).getNextStartedActivity());
        // With the app running, the link opens the player on that channel.
        ChannelsListActivity running = AppHost.launch(link).get();
        // No wait here: with the list already loaded, the player is started during the launch.
        Intent player = shadowOf(running).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Gurbani Radio 24/7", player.getStringExtra("title"));
    }

    @Test
    public void ratingPromptsAfterFiveLaunchesAndStarMenuOpensTheStore() throws Exception {
        // Each launch adds one to launch_count, so from 3 the second launch below is the fifth and
        // shows the rate prompt.
        preferences.setInt("launch_count", 3);
        ChannelsListActivity activity = AppHost.launchAndLoad().get();
        assertEquals(4, preferences.getInt("launch_count", 0));
        ChannelsListActivity fifth = AppHost.launchAndLoad().get();
        AlertDialog rate = latestAlert();
        assertEquals("Rate Live Kirtan", AppHost.title(rate));
        AppHost.press(rate, AlertDialog.BUTTON_POSITIVE);
        // The positive button opens the store details page for this app's package.
        assertTrue(shadowOf(fifth).getNextStartedActivity().getDataString().contains("details?id=dalrovia.singh.livekirtan"));

        // The star menu item on the earlier screen asks through a dialog as well, then opens the
        // store details page.
        shadowOf(activity).clickMenuItem(R.id.starrating);
        AppHost.press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/details"));
    }
}
