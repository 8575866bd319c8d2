/*
 * Drives the nitnem list, the Rozana Ek Shabad history and the kirtan duties documents under
 * Robolectric, against the content server that setUp starts. Each test builds its screen and waits
 * for the server's data to reach the adapter. It then taps rows, menus or dialog buttons and reads
 * the next started intent or the WebView's loaded URL from the shadows. The nitnem test depends on
 * call order: the first tap comes before the notification permission is granted and meets the
 * permission dialog, and only the tap after granting starts the player. tearDown stops the player
 * so no playback carries into the next test.
 */
package dalrovia.singh.livekirtan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import livekirtan.stubs.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;

@RunWith(RobolectricTestRunner.class)
public class NitnemHistoryDutiesTest {
    /**
     * Reassigned before every test from AppHost.start; tests use its base address and the request
     * paths it has recorded.
     */
    ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so a player a test started is always
        // released.
        AppHost.stopPlayer();
    }

    @Test
    public void nitnemListIsFetchedSearchedAndPlaysAfterTheNotificationPermission() throws Exception {
        NitnemSahibListActivity activity = Robolectric.buildActivity(NitnemSahibListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv1);
        // The rows arrive from the server off the UI thread, so the count is polled; three is the
        // number of entries in the server's list. The progress dialog must already be dismissed
        // once they land.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());

        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.app_bar)).getMenu().findItem(R.id.search_channel).getActionView();
        // Filtering through the adapter alone leaves all three rows shown; the list narrows to the
        // single match only once the query is set on the toolbar SearchView.
        AppHost.filterStep((android.widget.Filterable) list.getAdapter(), "rehras");
        assertEquals(3, list.getAdapter().getItemCount());
        search.setQuery("rehras", false);
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Without the notification permission, a row tap opens the Allow Permissions dialog
        // instead of starting the player.
        AppHost.row(list, 0).performClick();
        assertEquals("Allow Permissions", AppHost.title(ShadowDialog.getLatestDialog()));

        AppHost.grant(Manifest.permission.POST_NOTIFICATIONS);
        // The same row tapped after the grant now starts the player with the row's title, the
        // nitnem origin tag and the row's audio URL.
        AppHost.row(list, 0).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals("Rehras Sahib", player.getStringExtra("title"));
        assertEquals("nitnem sahib", player.getStringExtra("from"));
        // Checked by suffix only, because the URL begins with the server's base address.
        assertTrue(player.getStringExtra("url").endsWith("/audio/japji_sahib.mp3"));
    }

    @Test
    public void rozanaHistoryIsListedAndATapPlaysThatShabadWithItsText() throws Exception {
        RozanaEkShabadHistoryActivity activity = Robolectric.buildActivity(RozanaEkShabadHistoryActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv1);
        // Two history entries come from the server; the first row's date text is rendered from
        // that entry.
        AppHost.waitFor(() -> list.getAdapter().getCount() == 2);
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("14 December 2026", ((TextView) first.findViewById(R.id.tvDate)).getText().toString());

        shadowOf(list).performItemClick(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Rozana Ek Shabad", intent.getStringExtra("title"));
        assertEquals("1235", intent.getStringExtra("shabad_id"));
        // The player is built from the intent the row produced. A shabad_id extra makes it fetch
        // that shabad directly, so the server sees /shabad?id=1235 and never the request for
        // today's shabad.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        ListView lines = player.findViewById(R.id.lvFullShabad);
        AppHost.waitFor(() -> lines.getAdapter().getCount() == 2);
        assertTrue(server.requests.contains("/shabad?id=1235"));
        assertFalse(server.requests.contains("/rozana_ek_shabad/today"));
    }

    @Test
    public void listsFetchedWhileTheScreenIsAwayShowOnReturn() throws Exception {
        // AppHost.frontAfterFetch is used so the fetch completes while the screen is away. On
        // return, the progress dialog must be closed and every row must be shown for both list
        // screens.
        NitnemSahibListActivity nitnem = AppHost.frontAfterFetch(NitnemSahibListActivity.class, null);
        assertFalse(nitnem.progressDialog.isShowing());
        assertEquals(3, ((RecyclerView) nitnem.findViewById(R.id.rv1)).getAdapter().getItemCount());

        RozanaEkShabadHistoryActivity history = AppHost.frontAfterFetch(RozanaEkShabadHistoryActivity.class, null);
        assertFalse(history.progressDialog.isShowing());
        assertEquals(2, ((ListView) history.findViewById(R.id.lv1)).getAdapter().getCount());
    }

    @Test
    public void kirtanDutiesButtonsOpenTheMatchingDocument() throws Exception {
        AppHost.grant(Manifest.permission.POST_NOTIFICATIONS);
        // A fresh start: the document URLs come with the server's channel list.
        ChannelsListActivity main = AppHost.launchAndLoad().get();

        NavigationView drawer = main.findViewById(R.id.nav_view);
        // The drawer item opens a language choice dialog; btEng and btPun each start
        // KirtanDutiesActivity with their own document.
        drawer.getMenu().performIdentifierAction(R.id.navigation_kirtan_duties, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btEng).performClick();
        KirtanDutiesActivity english = AppHost.follow(main, KirtanDutiesActivity.class);
        // The WebView loads a viewer address that embeds the server's PDF URL, so the expected
        // string is built from server.base().
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + server.base() + "/documents/kirtan_duties_english.pdf",
                shadowOf((WebView) english.findViewById(R.id.wv)).getLastLoadedUrl());

        // The drawer action is run again to get a fresh dialog for the Punjabi choice; this time
        // only the document suffix is checked.
        drawer.getMenu().performIdentifierAction(R.id.navigation_kirtan_duties, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btPun).performClick();
        KirtanDutiesActivity punjabi = AppHost.follow(main, KirtanDutiesActivity.class);
        assertTrue(shadowOf((WebView) punjabi.findViewById(R.id.wv)).getLastLoadedUrl().endsWith("/documents/kirtan_duties_punjabi.pdf"));
    }
}
