/*
 * Robolectric tests of the daily updates list and the reader screen, run against the ContentServer
 * started in setUp. The list test filters rows through the toolbar SearchView and follows a row
 * click to the reader's intent. The reader tests open ReadDailyUpdatesActivity by id and category
 * through read, wait for the story text, and then drive links, refresh, share, wallpaper and the
 * drawer's text settings. Font settings chosen in one reader are checked in a second reader opened
 * after pause, so that test depends on those settings outliving the first activity.
 */
package dalrovia.singh.livekirtan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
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

@RunWith(RobolectricTestRunner.class)
public class DailyUpdatesTest {
    /**
     * Reassigned before each test; requests records paths such as "/daily_update?id=101", which
     * the tests count to detect refetches.
     */
    ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    /**
     * Builds and sets up a reader with the id and category extras, then polls until tvstory has
     * text so callers see fetched content. The controller is returned so tests can drive lifecycle
     * steps such as pause.
     */
    ActivityController<ReadDailyUpdatesActivity> read(int id, String category) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadDailyUpdatesActivity.class)
                .putExtra("id", id).putExtra("category", category);
        ActivityController<ReadDailyUpdatesActivity> controller = Robolectric.buildActivity(ReadDailyUpdatesActivity.class, intent).setup();
        TextView story = controller.get().findViewById(R.id.tvstory);
        AppHost.waitFor(() -> story.getText().length() > 0);
        return controller;
    }

    /**
     * Clicks the first ClickableSpan in the text; the cast fails if the text is not Spanned, and
     * the [0] index throws if there is no span.
     */
    static void clickLink(TextView text) {
        Spanned spanned = (Spanned) text.getText();
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
    }

    @Test
    public void listIsFetchedSearchedAndOpensTheUpdate() throws Exception {
        DailyUpdatesNewActivity list = Robolectric.buildActivity(DailyUpdatesNewActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv);
        // Four rows is the full list from the server; polling covers the background fetch.
        AppHost.waitFor(() -> rows.getAdapter().getItemCount() == 4);
        // The SearchView is the action view of the toolbar's btSearch item; setting its query
        // drives the adapter's filter.
        SearchView search = (SearchView) ((Toolbar) list.findViewById(R.id.app_bar)).getMenu().findItem(R.id.btSearch).getActionView();
        // Runs only the filtering step; the count staying at 4 shows the rows change only when
        // results are published.
        AppHost.filterStep((android.widget.Filterable) rows.getAdapter(), "poem");
        assertEquals(4, rows.getAdapter().getItemCount());
        search.setQuery("poem", false);
        AppHost.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        // Upper case still finds the wallpaper row, so matching ignores case.
        search.setQuery("WALLPAPER", false);
        AppHost.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        // Measure and layout create the view holder that findViewHolderForAdapterPosition needs;
        // without them it returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 2000);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ik Onkar Wallpaper", ((TextView) row.findViewById(R.id.tvtitle)).getText().toString());
        // The click target is ll1 inside the row, not the row root; the intent carries the
        // update's id and category to the reader.
        row.findViewById(R.id.ll1).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ReadDailyUpdatesActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(102, open.getIntExtra("id", -1));
        assertEquals("Gurbani Wallpaper", open.getStringExtra("category"));
        // An empty query restores all four rows.
        search.setQuery("", false);
        AppHost.waitFor(() -> rows.getAdapter().getItemCount() == 4);
    }

    @Test
    public void readerShowsTheUpdateItsLinkImageAndSettings() throws Exception {
        ActivityController<ReadDailyUpdatesActivity> controller = read(101, "Sikh History");
        ReadDailyUpdatesActivity reader = controller.get();
        // The title is shown in tv1 of the action bar's custom view, not as the default title.
        assertEquals("Battle of Chamkaur", ((TextView) reader.getSupportActionBar().getCustomView().findViewById(R.id.tv1)).getText().toString());
        TextView story = reader.findViewById(R.id.tvstory);
        assertTrue(story.getText().toString().startsWith("A stand-in history article."));
        // The image loads in the background; a BitmapDrawable marks that the download finished.
        AppHost.waitFor(() -> ((android.widget.ImageView) reader.findViewById(R.id.iv)).getDrawable() instanceof BitmapDrawable);

        // An audio link in the story opens PlayerActivity with the audio URL and from set to
        // "daily_updates".
        clickLink(story);
        Intent player = shadowOf(reader).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getStringExtra("url").endsWith("/audio/japji_sahib.mp3"));
        assertEquals("daily_updates", player.getStringExtra("from"));

        // Refresh fetches the same id again, so the server sees a second request for id 101.
        shadowOf(reader).clickMenuItem(R.id.refresh);
        AppHost.waitFor(() -> server.requests.stream().filter("/daily_update?id=101"::equals).count() == 2);

        // Text categories share the title through the chosen app.
        ComponentName target = new ComponentName("org.example.chat", "org.example.chat.Share");
        // Registers one text/plain send target so the share dialog has an entry to pick.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        shadowOf(reader.getPackageManager()).addActivityIfNotPresent(target);
        shadowOf(reader.getPackageManager()).addIntentFilterForActivity(target, send);
        shadowOf(reader).clickMenuItem(R.id.share);
        // For text categories, share shows a platform AlertDialog listing matching apps; entry 0
        // is the target registered above.
        ListView targets = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(targets).performItemClick(0);
        // Runs the posted work so the share intent has started before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent shared = shadowOf(reader).getNextStartedActivity();
        assertEquals("org.example.chat", shared.getPackage());
        // The shared text begins with the category, then " | ", then the title.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("Sikh History | Battle of Chamkaur"));

        NavigationView settings = reader.findViewById(R.id.nav_view);
        ((Spinner) settings.getMenu().findItem(R.id.fontsize).getActionView()).setSelection(2);
        // The spinner's selection callback is posted, so the looper is idled before the next
        // setting changes.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((Switch) settings.getMenu().findItem(R.id.dufontstyle).getActionView()).setChecked(true);
        // The spinner's third entry gives story text a size of 30.
        assertEquals(30f, story.getTextSize(), 0.1);
        // The second reader below sees the size and bold style only if they are stored by the time
        // of this pause.
        controller.pause();

        ReadDailyUpdatesActivity again = read(101, "Sikh History").get();
        TextView story2 = again.findViewById(R.id.tvstory);
        assertEquals(30f, story2.getTextSize(), 0.1);
        // Masking with BOLD checks the bold bit whatever other style bits are set.
        assertEquals(Typeface.BOLD, story2.getTypeface().getStyle() & Typeface.BOLD);

        ConnectivityManager connectivity = (ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, refresh shows a toast instead of fetching.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(again).clickMenuItem(R.id.refresh);
        // This screen's message has no trailing period, unlike the channel list's message.
        assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wallpaperUpdateSetsTheWallpaperAndSharesTheImage() throws Exception {
        // Storage permissions are granted before the reader opens, so the wallpaper and
        // image-share paths meet no permission request.
        AppHost.grant(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReadDailyUpdatesActivity reader = read(102, "Gurbani Wallpaper").get();
        android.widget.ImageView image = reader.findViewById(R.id.iv);
        AppHost.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        View button = reader.findViewById(R.id.setwallpaper);
        // The set-wallpaper button is visible for this wallpaper category.
        assertEquals(View.VISIBLE, button.getVisibility());
        // Clicking opens a confirmation dialog; the test checks only its title.
        button.performClick();
        // Confirming needs WallpaperManager, which this host cannot load (see README).
        assertEquals("Change Wallpaper", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

        // For this category, share sends the image as a content Uri under the app's provider
        // authority rather than as text.
        shadowOf(reader).clickMenuItem(R.id.share);
        Intent shared = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("dalrovia.singh.livekirtan.provider",
                ((android.net.Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    @Test
    public void youtubeAndOtherLinksAndExtraImagesWithCaptions() throws Exception {
        ReadDailyUpdatesActivity poem = read(103, "Poem").get();
        clickLink(poem.findViewById(R.id.tvstory));
        // A YouTube link first asks for confirmation; the positive button starts
        // YoutubePlayerActivity with video_id.
        AppHost.press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent youtube = shadowOf(poem).getNextStartedActivity();
        assertEquals("stand1n", youtube.getStringExtra("video_id"));
        // Building the player from that intent shows it loads the embed page for the id.
        YoutubePlayerActivity video = Robolectric.buildActivity(YoutubePlayerActivity.class, youtube).setup().get();
        assertEquals("https://www.youtube.com/embed/stand1n", shadowOf((WebView) video.findViewById(R.id.wv)).getLastLoadedUrl());
        // openLink also accepts the watch?v= form and takes the id from the v parameter.
        poem.openLink("https://youtube.com/watch?v=stand2n");
        AppHost.press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("stand2n", shadowOf(poem).getNextStartedActivity().getStringExtra("video_id"));

        ReadDailyUpdatesActivity album = read(104, "Kirtan Samagam").get();
        LinearLayout parent = album.findViewById(R.id.parentLinearLayout);
        // Each extra image is a child of parentLinearLayout with its own imgCap caption; the first
        // has text, and the second has none, so its caption is hidden.
        TextView firstCaption = parent.getChildAt(0).findViewById(R.id.imgCap);
        assertEquals("Morning diwan", firstCaption.getText().toString());
        assertEquals(View.GONE, parent.getChildAt(1).findViewById(R.id.imgCap).getVisibility());
        int children = parent.getChildCount();
        shadowOf(album).clickMenuItem(R.id.refresh);
        // Waits for both the second request and the progress dialog closing, so the views are
        // rebuilt before counting.
        AppHost.waitFor(() -> server.requests.stream().filter("/daily_update?id=104"::equals).count() == 2
                && !album.progressDialog.isShowing());
        // Refresh replaces the extra images rather than appending them, so the child count is
        // unchanged.
        assertEquals(children, parent.getChildCount());
        clickLink(album.findViewById(R.id.tvstory));
        AppHost.press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        // A non-YouTube link opens an ACTION_VIEW intent for its URL after confirmation.
        Intent web = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.example.org/darbar", web.getDataString());
    }

    @Test
    public void updateFetchedWhileTheScreenIsAwayShowsOnReturn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadDailyUpdatesActivity.class)
                .putExtra("id", 101).putExtra("category", "Sikh History");
        // frontAfterFetch returns the reader once it is back in front after its fetch completed
        // away from it; the result must still reach the screen.
        ReadDailyUpdatesActivity reader = AppHost.frontAfterFetch(ReadDailyUpdatesActivity.class, intent);
        // The progress dialog shown during the fetch must be closed even though the fetch finished
        // off screen.
        assertFalse(reader.progressDialog.isShowing());
        assertTrue(((TextView) reader.findViewById(R.id.tvstory)).getText().toString().startsWith("A stand-in history article."));
    }

    @Test
    public void mainScreenRowOpensTheDailyUpdatesList() throws Exception {
        ChannelsListActivity main = AppHost.launchAndLoad().get();
        // Row 0 is Daily Updates; a click on its ll1 opens the updates list instead of the player.
        MainScreenTest.rowView(main, 0, R.id.ll1).performClick();
        assertEquals(DailyUpdatesNewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
