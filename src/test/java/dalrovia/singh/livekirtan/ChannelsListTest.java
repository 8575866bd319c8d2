/*
 * Robolectric tests of the channel list screen against a local ContentServer, whose recorded
 * request paths let each test count fetches of "/channels". Each test launches
 * ChannelsListActivity through AppHost and waits for the background fetch. It then checks the
 * shared static GlobalApp.channelList, the stations table in the "db" database, the RecyclerView
 * rows and the server log. The tests cover the first fetch followed by a relaunch served from
 * storage, the refresh menu including its failure path, and an offline start.
 */
package dalrovia.singh.livekirtan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import livekirtan.stubs.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelsListTest {
    /**
     * Reassigned before every test; requests holds each requested path in order, so counting
     * "/channels" entries gives the number of list fetches.
     */
    ContentServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before every test; the offline test depends on this server's request log still
        // being empty after launch.
        server = AppHost.start();
    }

    /**
     * Snapshot of channel names in GlobalApp.channelList order; the list is static, so the result
     * reflects whichever launch last filled it.
     */
    static List<String> names() {
        List<String> names = new ArrayList<>();
        for (ChannelClass channel : GlobalApp.channelList) {
            names.add(channel.name);
        }
        return names;
    }

    @Test
    public void listsServerChannelsAfterTheFixedRowsAndReusesTheTableWithinADay() throws Exception {
        ChannelsListActivity activity = AppHost.launch().get();
        // Blocks until the fetch has filled the global list; asserting earlier would see an empty
        // or partial list.
        AppHost.waitForChannels();
        // The two Kirtan Duties rows give their URLs and are not listed; the table keeps every row.
        List<String> listed = List.of("Daily Updates", "Nitnem Sahib", "Sri Harmandir Sahib", "Gurdwara Bangla Sahib",
                "Gurbani Radio 24/7", "Live Online Kirtan");
        assertEquals(listed, names());
        // The Punjabi duties URL is set from one of the unlisted rows, which shows those rows were
        // read though not shown.
        assertTrue(GlobalApp.punjabiDutiesUrl.endsWith("/documents/kirtan_duties_punjabi.pdf"));
        // Reads the app's own table directly; the relaunch below is expected to be served from
        // these six rows.
        try (android.database.Cursor cached = activity.openOrCreateDatabase("db", 0, null).rawQuery("select * from stations", null)) {
            assertEquals(6, cached.getCount());
        }
        RecyclerView list = activity.findViewById(R.id.rv);
        // A RecyclerView builds no view holders until measured and laid out; 4000 pixels of height
        // leave room for all six rows, so position 2 has a holder rather than null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        TextView third = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tvChannelName);
        assertEquals("Sri Harmandir Sahib", third.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tvErrorMsg).getVisibility());
        // One fetch so far, which the relaunch must not raise.
        assertEquals(1, server.requests.stream().filter(r -> r.equals("/channels")).count());

        // Started again within 24 hours: the rows come back from the stations table, which
        // leaves out the two Kirtan Duties rows and keeps their URLs.
        GlobalApp.englishDutiesUrl = null;
        // The English URL was cleared just above, so seeing it again below proves this launch
        // restored it from storage.
        AppHost.launch();
        // This launch is not followed by waitForChannels, so the test polls until the static list
        // is filled again.
        AppHost.waitFor(() -> !GlobalApp.channelList.isEmpty());
        assertEquals(listed, names());
        assertTrue(GlobalApp.englishDutiesUrl.endsWith("/documents/kirtan_duties_english.pdf"));
        // Still one request: the second start within a day made no network fetch.
        assertEquals(1, server.requests.stream().filter(r -> r.equals("/channels")).count());
    }

    @Test
    public void refreshSwapsTheListOnTheUiThreadAndAFailedOneAllowsTheNext() throws Exception {
        ChannelsListActivity activity = AppHost.launchAndLoad().get();
        List<String> shown = names();
        RecyclerView list = activity.findViewById(R.id.rv);
        // Runs the menu click and returns once background workers end; results posted to the UI
        // thread may still be pending.
        AppHost.untilWorkersEnd(() -> shadowOf(activity).clickMenuItem(R.id.refreshlist));
        // The fetch is done, but the shown list changes only when the UI thread takes it.
        assertEquals(shown, names());
        // fetching is the activity's in-progress flag; once it clears, the posted list swap has
        // run.
        AppHost.waitFor(() -> !activity.fetching);
        assertEquals(shown, names());
        // The adapter count matching the name list shows the adapter took the new list.
        assertEquals(shown.size(), list.getAdapter().getItemCount());
        // Two fetches: the initial load plus this refresh.
        assertEquals(2, server.requests.stream().filter(r -> r.equals("/channels")).count());

        // A server that answers with an error status ends the fetch, so the next refresh runs.
        activity.channelsUrl = new java.net.URL(server.base() + "/no_such_list");
        // channelsUrl now points at a path the server answers with an error status.
        shadowOf(activity).clickMenuItem(R.id.refreshlist);
        AppHost.waitFor(() -> server.requests.contains("/no_such_list"));
        // If the failed fetch left fetching set, this wait would never end and the next refresh
        // would not run.
        AppHost.waitFor(() -> !activity.fetching);
        activity.channelsUrl = new java.net.URL(server.base() + "/channels");
        shadowOf(activity).clickMenuItem(R.id.refreshlist);
        // A third "/channels" request proves the refresh after the failure was not blocked.
        AppHost.waitFor(() -> server.requests.stream().filter(r -> r.equals("/channels")).count() == 3);
        assertEquals(shown, names());
    }

    @Test
    public void offlineShowsTheErrorTextAndToast() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app's connectivity check report offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ChannelsListActivity activity = AppHost.launch().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvErrorMsg).getVisibility());
        assertEquals("Check your internet connection.", ShadowToast.getTextOfLatestToast());
        assertTrue(GlobalApp.channelList.isEmpty());
        // No request at all, so the app stopped before trying the network.
        assertTrue(server.requests.isEmpty());
    }
}
