/*
 * Runs the main screen, which lists live kirtan channels from the shared GlobalApp.channelList. It
 * keeps that list in step with a server JSON feed and a local SQLite "stations" table, and sends
 * taps to the player and other screens. Each onResume either reloads the table or, when the saved
 * fetch time is a day old or missing, starts FetchChannelsFromServer on a background thread. That
 * worker rewrites the table and posts a UI update that rebuilds channelList, prepends two fixed
 * rows and refreshes the adapter. Favourites live in GlobalApp.stationList; loadFavourites
 * rebuilds it from fav.txt and onPause writes it back.
 */
package dalrovia.singh.livekirtan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
public class ChannelsListActivity extends AppCompatActivity {
    /**
     * Pairs a drawable resource id with a label; populateMenuItems fills menuItems with entries of
     * this type.
     */
    static class MenuClass {
        int iconRes;
        String title;

        public MenuClass(int iconRes, String title) {
            this.iconRes = iconRes;
            this.title = title;
        }
    }

    /**
     * List of MenuClass entries. populateMenuItems appends five entries on each call, so it is
     * called once, from onCreate.
     */
    ArrayList<MenuClass> menuItems = new ArrayList<>();
    /**
     * Opened in onCreate as the private database "db". The worker thread deletes from and inserts
     * into its stations table, while loadChannelsFromDatabase reads it on the UI thread.
     */
    SQLiteDatabase database;
    private RecyclerView mRecyclerView;
    private MyAdapter mAdapter;
    private TextView errorMessageView;
    private AdView adView;
    private TextView panelTitle;
    private TextView panelDescription;
    private TextView panelMeta;
    private ImageView panelImageView;
    private EqualizerView panelEqualizerview;
    private CardView panelCardView;
    /**
     * 0 selects the name, address and type fields for labels, plus the English action bar title.
     * Any other value selects the namePun, addressPun and typePun fields and the custom-font
     * title. Read from the "language" preference in onCreate and flipped by toggleLanguage.
     */
    int language;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    NavigationView navigationView;
    /**
     * Raised by the favourite callback given to the adapter. onPause rewrites fav.txt only while
     * it is true and clears it after a successful write.
     */
    boolean favouritesChanged = false;
    /**
     * Set true on the UI thread before a worker starts. It is cleared in the UI update after a 200
     * response, and directly on the worker thread for any other status or an exception.
     * fetchChannels and refreshChannelsIfStale both test it, so those two paths never start a
     * second worker while one is marked as running.
     */
    boolean fetching = false;
    /**
     * Built in onCreate from GlobalApp.serverUrl and GlobalApp.channelsPath, and left null when
     * that fails. The worker's openConnection then throws into its catch branch, which keeps the
     * earlier list or seeds the fallback stream.
     */
    URL channelsUrl;
    boolean recordingPending;
    /**
     * The launch intent, kept when its lookup met an empty list (a new process). The first fetch's
     * UI update runs the lookup once more with it; that fetch clears it either way.
     */
    Intent pendingLaunchIntent;

    /**
     * refreshCount and currentDate are set by checkForRefresh. They are written to the "count" and
     * "date" preferences only by the worker's UI update, so an unfinished fetch does not use up a
     * daily refresh.
     */
    int refreshCount;
    String currentDate;

    /**
     * Registered in onResume for the "player_stop" and "meta" actions and unregistered in onPause,
     * so the now-playing panel only reacts while this screen is in front.
     */
    BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), "player_stop")) {
                panelCardView.setVisibility(View.INVISIBLE);
            } else if (Objects.equals(intent.getAction(), "meta")) {
                String metaData = intent.getStringExtra("meta_data");
                // A null or empty meta_data extra leaves the current text in place, such as the
                // placeholder set in onResume.
                if (metaData != null && !metaData.isEmpty()) {
                    panelMeta.setText(metaData);
                }
            }
        }
    };

    /**
     * Used when language is 1. It shows the title through a custom view in a font loaded from the
     * app assets, and turns off the default action bar title so the two do not show together.
     */
    private void createCustomActionBarTitle() {
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.custom_action_bar, null);
        // The typeface is loaded again on every call, including each switch made by
        // toggleLanguage.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "WebAkharThick.ttf");
        TextView tv = view.findViewById(R.id.tv1);
        tv.setTypeface(typeface);
        tv.setText(R.string.titleGurbaniKirtan);
        // Selecting the TextView lets it scroll its text when the layout uses marquee ellipsizing.
        tv.setSelected(true);
        getSupportActionBar().setCustomView(view);
    }

    /**
     * Language-0 counterpart of createCustomActionBarTitle: the same layout and custom view, with
     * the default font and the English title string.
     */
    private void createCustomActionBarTitleEnglish() {
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.custom_action_bar, null);
        TextView tv = view.findViewById(R.id.tv1);
        tv.setText(R.string.titleGurbaniKirtanEnglish);
        tv.setSelected(true);
        getSupportActionBar().setCustomView(view);
    }

    /**
     * Converts the screen width from pixels to density-independent units and asks for an anchored
     * adaptive banner of that width. For example, 1080 px at density 2.75 gives 392.7, which the
     * int cast cuts to 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Called near the end of onCreate, after adView has been created and added to its container.
     * The size is set before loadAd, because the request needs it.
     */
    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Registered as a field initializer, so it exists before the activity starts, as
     * registerForActivityResult requires. The user's answer to the system prompt becomes the
     * notification_on_off preference: true on grant, false on denial.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncherNotification =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                SharedPreferencesMangerUtility sharedPreferencesMangerUtility = SharedPreferencesMangerUtility.getInstance(ChannelsListActivity.this);
                if (isGranted) {
                    sharedPreferencesMangerUtility.setBoolean("notification_on_off", true);
                } else {
                    sharedPreferencesMangerUtility.setBoolean("notification_on_off", false);
                }
            });

    /**
     * Opens the recordings list when READ_MEDIA_AUDIO is already held. When the system says a
     * rationale should be shown, it shows the settings dialog instead of prompting. Otherwise it
     * asks through the media-audio launcher, whose callback opens the list on grant.
     */
    private void requestStoragePermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO) ==
                PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(getBaseContext(),
                    RecordingsListActivity.class));
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_AUDIO)) {
            showStoragePermissionDialog();
        } else {
            requestPermissionLauncherReadMediaAudio.launch(new String[]{Manifest.permission.READ_MEDIA_AUDIO
            });
        }
    }

    private final ActivityResultLauncher<String[]> requestPermissionLauncherReadMediaAudio =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                // getOrDefault yields false when the permission is absent from the result map, as
                // with a cancelled request, so that case is handled as a denial with a toast.
                boolean readGranted = result.getOrDefault(Manifest.permission.READ_MEDIA_AUDIO, false);
                if (readGranted) {
                    startActivity(new Intent(getBaseContext(),
                            RecordingsListActivity.class));
                } else {
                    Toast.makeText(this, "Permission denied to read storage", Toast.LENGTH_SHORT).show();
                }
            });

    private final ActivityResultLauncher<String[]> requestPermissionLauncherExternalStorage =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                boolean readGranted = result.getOrDefault(Manifest.permission.READ_EXTERNAL_STORAGE, false);
                if (readGranted) {
                    startActivity(new Intent(getBaseContext(),
                            RecordingsListActivity.class));
                } else {
                    Toast.makeText(this, "Permission denied to read external storage", Toast.LENGTH_SHORT).show();
                }
            });

    public boolean isStoragePermissionGranted() {
        return true;
    }

    /**
     * Flips language between 0 and 1; any value other than 0 goes to 0. The adapter's
     * labelLanguage, the action bar title and the saved preference change together, so a later
     * onCreate starts in the same language.
     */
    void toggleLanguage() {
        SharedPreferencesMangerUtility sharedPreferencesMangerUtility = SharedPreferencesMangerUtility.getInstance(ChannelsListActivity.this);

        if (language == 0) {
            mAdapter.labelLanguage = 1;
            language = 1;
            createCustomActionBarTitle();
        } else {
            mAdapter.labelLanguage = 0;
            language = 0;
            createCustomActionBarTitleEnglish();
        }
        sharedPreferencesMangerUtility.setInt("language", language);
        // Redraws every row so the adapter can take the other set of labels.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * refreshType 1 comes from the menu refresh item and is limited per day. refreshType 2 comes
     * from the refresh-list dialog and always fetches. Nothing is saved here; the UI update after
     * a successful fetch writes currentDate and refreshCount to preferences.
     */
    void checkForRefresh(int refreshType) {
        if (GlobalAppNew.isNetworkConnected(this)) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int date = calendar.get(Calendar.DATE);

            // Calendar.MONTH is zero-based, so the string differs from a printed date. It is only
            // compared for equality with the saved "date" value, so the offset has no effect on
            // the result.
            currentDate = date + "-" + month + "-" + year;

            SharedPreferencesMangerUtility sharedPreferencesMangerUtility = SharedPreferencesMangerUtility.getInstance(ChannelsListActivity.this);
            refreshCount = sharedPreferencesMangerUtility.getInt("count", 0);
            String lastDate = sharedPreferencesMangerUtility.getString("date", "no");

            // No saved date means no fetch has finished yet, so the count restarts at 1 whatever
            // refreshType is.
            if (lastDate.equals("no")) {
                refreshCount = 1;
                fetchChannels();
                return;
            }

            // Worked case for type 1: the saved date equals today and the saved count is 3, so the
            // count becomes 4 and a fetch starts. With a saved count of 5, nothing happens and no
            // message is shown. A new day resets the count to 1.
            if (refreshType == 1) {
                if (!currentDate.equals(lastDate)) {
                    refreshCount = 1;
                    fetchChannels();
                } else if (refreshCount < 5) {
                    refreshCount = refreshCount + 1;
                    fetchChannels();
                }
            } else if (refreshType == 2) {
                // Type 2 keeps refreshCount as read from preferences. A successful fetch then
                // saves that same count with today's date; for example, a saved count of 5 from an
                // earlier day blocks type-1 refreshes for the rest of today.
                fetchChannels();
            }
        } else {
            Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes the two message keys that onCreate reads, so each pending message dialog appears at
     * most once.
     */
    void clearPendingMessage() {
        SharedPreferencesMangerUtility sharedPreferencesMangerUtility = SharedPreferencesMangerUtility.getInstance(ChannelsListActivity.this);
        sharedPreferencesMangerUtility.removeKey("title");
        sharedPreferencesMangerUtility.removeKey("description");
    }

    /**
     * Shown from onCreate for a pending "NEW_VERSION" message. Offline, only a toast appears, and
     * by then the message is already cleared. YES opens the store page through a VIEW intent.
     */
    void showNewVersionDialog(String desc) {
        if (GlobalAppNew.isNetworkConnected(this)) {
            AlertDialog alertDialog;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("New Update Available");
            builder.setMessage(desc + " Press YES to update now.");

            builder.setIcon(R.drawable.ic_info_green);
            builder.setPositiveButton("YES", (arg0, arg1) -> {
                Intent browserintent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.example.livekirtan"));
                browserintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(browserintent);
            });

            builder.setNegativeButton("NO", (dialog, which) -> dialog.dismiss());
            builder.setCancelable(false);
            alertDialog = builder.create();
            alertDialog.show();
        } else {
            Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shown from onCreate for a pending "REFRESH_LIST" message. OK calls checkForRefresh with type
     * 2, which fetches without the daily limit.
     */
    void showRefreshListDialog(String desc) {
        if (GlobalAppNew.isNetworkConnected(this)) {
            AlertDialog alertDialog;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Important Message");
            builder.setMessage(desc + " Press OK to update now.");

            builder.setIcon(R.drawable.ic_info_green);
            builder.setPositiveButton("OK", (arg0, arg1) -> checkForRefresh(2));
            builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
            builder.setCancelable(false);
            alertDialog = builder.create();
            alertDialog.show();
        } else {
            Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the flag blocks a second worker. It is set here, on the UI thread, before the worker
     * starts. The toast is the sole feedback until the UI update runs.
     */
    void fetchChannels() {
        if (!fetching) {
            Toast.makeText(ChannelsListActivity.this, "Fetching Channels List, Please wait !!", Toast.LENGTH_SHORT).show();
            fetching = true;
            // Started only after the flag is set, so a second call on the UI thread sees the
            // worker as running.
            new Thread(new FetchChannelsFromServer()).start();
        } else {
            Toast.makeText(ChannelsListActivity.this, "Already fetching channels list. Please wait", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Downloads the channel JSON from channelsUrl and replaces the stations table. On the UI
     * thread it then replaces GlobalApp.channelList and prepends the two fixed rows. Runs on a
     * plain background thread.
     */
    class FetchChannelsFromServer implements Runnable {
        @Override
        public void run() {
            try {
                // channelsUrl may be null here; the resulting exception lands in the catch branch
                // like any network failure.
                HttpURLConnection urlConnection = (HttpURLConnection) channelsUrl.openConnection();

                // Any status other than 200 skips every update, including the UI callback, and
                // only clears the flag.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // InputStreamReader uses the platform default charset, which on Android is
                    // UTF-8. Lines are joined without separators, which the JSON parser does not
                    // need.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    reader.close();

                    JSONObject jsonObject = new JSONObject(builder.toString());
                    // Expected shape: {"channels": [{id, name, address, url, logo, type, name_pun,
                    // address_pun, type_pun}, ...]}. A missing key in any entry throws into the
                    // catch branch, and channelList keeps its earlier entries.
                    JSONArray jsonArray = jsonObject.getJSONArray("channels");
                    // The listed channels, handed to channelList on the UI thread, which the
                    // adapter reads.
                    ArrayList<ChannelClass> listed = new ArrayList<>();

                    // An empty array leaves the table untouched, and the UI update below then
                    // keeps channelList's earlier entries as well.
                    if (jsonArray.length() > 0) {
                        // Every row the server sends, for the stations table.
                        ArrayList<ChannelClass> rows = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject entry = jsonArray.getJSONObject(i);

                            int id = entry.getInt("id");
                            String name = entry.getString("name");
                            String address = entry.getString("address");
                            String url = entry.getString("url");
                            String logo = entry.getString("logo");
                            String type = entry.getString("type");
                            String name_pun = entry.getString("name_pun");
                            String address_pun = entry.getString("address_pun");
                            String type_pun = entry.getString("type_pun");

                            // This entry's URL is kept in GlobalApp.liveOnlineKirtanUrl. The entry
                            // stays in the list, but the tap handlers refuse to play it.
                            if (name.equals("Live Online Kirtan")) {
                                GlobalApp.liveOnlineKirtanUrl = url;
                            }

                            // The id is passed twice; the copy in the seventh argument fills the
                            // slot that the fixed rows set to 0 and 1.
                            ChannelClass channel = new ChannelClass(id, name, address, url, logo, type, id, name_pun, address_pun, type_pun);
                            rows.add(channel);
                            // Kirtan duties rows only carry URLs and are not listed as channels,
                            // as in loadChannelsFromDatabase.
                            if (name.equals("Kirtan Duties English")) {
                                GlobalApp.englishDutiesUrl = url;
                            } else if (name.equals("Kirtan Duties Punjabi")) {
                                GlobalApp.punjabiDutiesUrl = url;
                            } else {
                                listed.add(channel);
                            }
                        }

                        // The table is replaced only when the server sent at least two rows. With
                        // exactly one row, the table keeps its old contents while channelList
                        // still receives that entry.
                        if (!rows.isEmpty() && rows.size() > 1) {
                            // Clearing first means the table ends up holding exactly the rows
                            // inserted below, including the duties rows that channelList leaves
                            // out.
                            database.execSQL("delete from stations");

                            for (ChannelClass cc : rows) {
                                try {
                                    // A positional insert: nine values from the entry, then two
                                    // literal values for the last columns, so the table must have
                                    // eleven columns in this order. A failed row is logged and
                                    // skipped, and the remaining rows still go in.
                                    database.execSQL("INSERT INTO stations VALUES(?,?,?,?,?,?,?,?,?,1,0);",
                                            new Object[]{cc.id, cc.name, cc.address, cc.url, cc.logo, cc.type, cc.namePun, cc.addressPun, cc.typePun});
                                } catch (Exception e) {
                                    Log.d(getClass().getName(), "Error occurred", e);
                                }
                            }
                            // Saves the write time under key "a". refreshChannelsIfStale compares
                            // it with the clock to choose between a new fetch and reading this
                            // table.
                            SharedPreferencesMangerUtility.getInstance(ChannelsListActivity.this).setLong("a", System.currentTimeMillis());
                        }
                    }

                    // channelList was handed to the adapter in onCreate, so it is only changed on
                    // the UI thread, together with notifyDataSetChanged.
                    runOnUiThread(new Runnable() {
                        @SuppressLint("NotifyDataSetChanged")
                        @Override
                        public void run() {
                            if (jsonArray.length() > 0) {
                                GlobalApp.channelList.clear();
                                GlobalApp.channelList.addAll(listed);
                                // Favourites are matched before the two fixed rows are added, so
                                // only server channels can enter stationList here.
                                loadFavourites();
                            }
                            // The fixed rows carry negative ids, which never match an id in
                            // fav.txt, and "NO_URL" instead of a stream. The row tap handler
                            // matches their names and opens a screen instead of playing.
                            GlobalApp.channelList.add(0, new ChannelClass(-100, "Daily Updates", "Sikh History, Sikhism Articles, Sikhi Poems, Sakhi, Shabad Vichar, Daily Hukamnama etc.", "NO_URL", "NO_LOGO", "Daily Updates", 0, "\u0a30\u0a4b\u0a5b\u0a3e\u0a28\u0a3e \u0a05\u0a71\u0a2a\u0a21\u0a47\u0a1f\u0a38", "\u0a38\u0a3f\u0a71\u0a16 \u0a07\u0a24\u0a3f\u0a39\u0a3e\u0a38, \u0a38\u0a3f\u0a71\u0a16\u0a40 \u0a32\u0a47\u0a16, \u0a38\u0a3f\u0a71\u0a16\u0a40 \u0a15\u0a35\u0a3f\u0a24\u0a3e, \u0a38\u0a3e\u0a16\u0a40, \u0a36\u0a2c\u0a26 \u0a35\u0a3f\u0a1a\u0a3e\u0a30, \u0a15\u0a25\u0a3e \u0a35\u0a3f\u0a1a\u0a3e\u0a30 \u0a05\u0a24\u0a47 \u0a39\u0a41\u0a15\u0a2e\u0a28\u0a3e\u0a2e\u0a3e \u0a38\u0a3e\u0a39\u0a3f\u0a2c", "Daily Updates"));
                            GlobalApp.channelList.add(1, new ChannelClass(-101, "Nitnem Sahib", "Audio - Nitnem Banis", "NO_URL", "NO_LOGO", "Nitnem Sahib", 1, "\u0a28\u0a3f\u0a24\u0a28\u0a47\u0a2e \u0a38\u0a3e\u0a39\u0a3f\u0a2c", "\u0a28\u0a3f\u0a24\u0a28\u0a47\u0a2e \u0a38\u0a3e\u0a39\u0a3f\u0a2c \u0a26\u0a40\u0a06\u0a02 \u0a2c\u0a3e\u0a23\u0a40\u0a06\u0a02 - \u0a06\u0a21\u0a40\u0a13", "Nitnem Sahib"));
                            mAdapter.notifyDataSetChanged();
                            // The flag is cleared before the pending launch intent is replayed;
                            // the replay only searches channelList and may start the player.
                            fetching = false;
                            if (pendingLaunchIntent != null) {
                                // The field is emptied before onNewIntent runs, so the saved
                                // intent is replayed only once.
                                Intent launchIntent = pendingLaunchIntent;
                                pendingLaunchIntent = null;
                                onNewIntent(launchIntent);
                            }

                            // After the two fixed rows the list holds at least two entries here,
                            // so this branch runs on each successful response and saves the
                            // refresh date and count.
                            if (GlobalApp.channelList.size() > 1) {
                                errorMessageView.setVisibility(View.GONE);
                                Toast.makeText(ChannelsListActivity.this, "Channels List Refreshed", Toast.LENGTH_SHORT).show();
                                SharedPreferencesMangerUtility sharedPreferencesMangerUtility = SharedPreferencesMangerUtility.getInstance(ChannelsListActivity.this);
                                sharedPreferencesMangerUtility.setString("date", currentDate);
                                sharedPreferencesMangerUtility.setInt("count", refreshCount);
                            } else {
                                errorMessageView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else {
                    fetching = false;
                }
            } catch (Exception e) {
                // Posted to the UI thread because channelList and the views may only be changed
                // there.
                runOnUiThread(() -> {
                    // Adds the single hard-coded stream only when nothing is loaded. An earlier
                    // list is kept as it is.
                    if (GlobalApp.channelList.isEmpty()) {
                        GlobalApp.channelList.add(
                                new ChannelClass(1, "XL Gurbani Kirtan 24/7", "Vancouver, Canada", "http://203.0.113.10:8459/Live", "", "Radio",
                                        1, "XL Gurbani Kirtan 24/7", "Vancouver, Canada", "Radio"));
                    }
                    // A list holding only the fallback stream shows the error view; an earlier
                    // full list hides it.
                    if (GlobalApp.channelList.size() > 1) {
                        errorMessageView.setVisibility(View.GONE);
                    } else {
                        errorMessageView.setVisibility(View.VISIBLE);
                    }
                });
                fetching = false;
                // A failed first fetch drops the launch intent, so no later fetch runs its lookup.
                pendingLaunchIntent = null;
                // Tells receivers in this app's own package that the fetch failed; setPackage
                // limits delivery to that package.
                sendBroadcast(new Intent("data_not_fetched").setPackage("com.example.livekirtan"));
                Log.d(getClass().getName(), "Error occured", e);
            }
        }
    }

    /**
     * Called from each onResume. It chooses between a server fetch and the local table by the age
     * of the last successful table write.
     */
    void refreshChannelsIfStale() {
        SharedPreferencesMangerUtility sharedPreferencesMangerUtility = SharedPreferencesMangerUtility.getInstance(ChannelsListActivity.this);
        long currentTime = System.currentTimeMillis();
        // With no saved time the default equals currentTime, so difference is 0; that case counts
        // as a first run and is fetched with a toast. For example, 25 hours gives 90,000,000 ms,
        // at least DAY_IN_MILLIS (86,400,000), so it fetches; 23 hours gives 82,800,000 and the
        // table is read. A clock set back gives a negative difference, which also reads the table
        // unless channelList is empty.
        long lastFetched = sharedPreferencesMangerUtility.getLong("a", currentTime);
        long difference = currentTime - lastFetched;

        // Cached list is used only when fetched within the last 24 hours
        if (difference >= DateUtils.DAY_IN_MILLIS || difference == 0 || GlobalApp.channelList.isEmpty()) {
            // Offline with a stale or empty list, nothing loads and channelList keeps whatever it
            // held.
            if (GlobalAppNew.isNetworkConnected(this)) {
                if (difference == 0) {
                    Toast.makeText(ChannelsListActivity.this, "Fetching Channel list from Server.", Toast.LENGTH_SHORT).show();
                }
                // Uses the same flag as fetchChannels, but a running worker is skipped silently
                // here instead of with a toast.
                if (!fetching) {
                    fetching = true;
                    new Thread(new FetchChannelsFromServer()).start();
                }
            } else {
                Toast.makeText(ChannelsListActivity.this, "Check your internet connection.", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Runs on every resume while the list is fresh, rebuilding channelList from the table
            // each time.
            loadChannelsFromDatabase();
        }
    }

    /**
     * Rebuilds GlobalApp.stationList from the channelList entries whose id appears in the first
     * line of fav.txt. It keeps channelList order and reuses the same objects. Without the file,
     * stationList is left as it was.
     */
    void loadFavourites() {
        File favFile = getFileStreamPath("fav.txt");

        if (favFile.exists()) {
            try {
                FileInputStream favInputStream = openFileInput(favFile.getName());
                BufferedReader favBufferedReader = new BufferedReader(new InputStreamReader(favInputStream));
                String favString = favBufferedReader.readLine();
                favBufferedReader.close();

                GlobalApp.stationList.clear();
                for (int i = 0; i < GlobalApp.channelList.size(); i++) {
                    // The saved line looks like ",12,5,", as onPause writes it, and the id is
                    // wrapped in commas to avoid partial hits. Id 5 finds ",5,", while id 1
                    // searches ",1," and finds nothing. An empty file makes readLine return null,
                    // so the first contains call throws and stationList stays empty.
                    if (favString.contains("," + GlobalApp.channelList.get(i).id + ",")) {
                        GlobalApp.stationList.add(GlobalApp.channelList.get(i));
                    }
                }
            } catch (Exception ex) {
                Log.d(getClass().getName(), "Error occured", ex);
            }
        }
    }

    /**
     * Checks the network first, then asks for confirmation. YES builds a mailto intent whose
     * subject includes the installed versionName. If the package info cannot be read or no email
     * app accepts the intent, a toast is shown.
     */
    public void emailUs() {
        if (GlobalAppNew.isNetworkConnected(this)) {
            AlertDialog alertDialog;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Send Email");
            builder.setMessage("Press 'YES' if you want to send an email to developer of this App.");
            builder.setPositiveButton("YES", (dialog, whichButton) -> {
                try {
                    PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String versionName = pinfo.versionName;
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:contact@mail.example"));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Regarding App (Live Kirtan " + versionName + ")");
                    startActivity(intent);
                } catch (Exception ex) {
                    Toast.makeText(ChannelsListActivity.this, "There are no email clients installed.",
                            Toast.LENGTH_SHORT).show();
                }
            });

            builder.setNegativeButton("NO", (dialog, whichButton) -> {
            });
            builder.setCancelable(false);
            alertDialog = builder.create();
            alertDialog.show();
        } else {
            Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads every row of the stations table into channelList and sends the three special names to
     * their GlobalApp URL fields. Then it rebuilds favourites and prepends the same two fixed rows
     * as the fetch path. Column indexes are looked up by name, so column order does not matter
     * here.
     */
    void loadChannelsFromDatabase() {
        GlobalApp.channelList.clear();
        // An empty table leaves channelList with only the two fixed rows.
        Cursor cursor = database.rawQuery("select * from stations", null);

        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String address = cursor.getString(cursor.getColumnIndex("address"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            String logo = cursor.getString(cursor.getColumnIndex("logo"));
            String type = cursor.getString(cursor.getColumnIndex("type"));

            String name_pun = cursor.getString(cursor.getColumnIndex("name_pun"));
            String address_pun = cursor.getString(cursor.getColumnIndex("address_pun"));
            String type_pun = cursor.getString(cursor.getColumnIndex("type_pun"));

            // Kirtan duties rows only carry URLs and are not listed as channels
            switch (name) {
                case "Live Online Kirtan":
                    GlobalApp.liveOnlineKirtanUrl = url;
                    break;
                // Here continue applies to the while loop, so the duties rows are never added as
                // channels. The Live Online Kirtan case uses break and is still added.
                case "Kirtan Duties English":
                    GlobalApp.englishDutiesUrl = url;
                    continue;
                case "Kirtan Duties Punjabi":
                    GlobalApp.punjabiDutiesUrl = url;
                    continue;
            }
            GlobalApp.channelList.add(new ChannelClass(id, name, address, url, logo, type, id, name_pun, address_pun, type_pun));
        }
        cursor.close();
        // Runs before the fixed rows are added, as in the fetch path, so only table rows can
        // become favourites.
        loadFavourites();
        GlobalApp.channelList.add(0, new ChannelClass(-100, "Daily Updates", "Sikh History, Sikhism Articles, Sikhi Poems, Sakhi, Shabad Vichar, Daily Hukamnama etc.", "NO_URL", "NO_LOGO", "Daily Updates", 0, "\u0a30\u0a4b\u0a5b\u0a3e\u0a28\u0a3e \u0a05\u0a71\u0a2a\u0a21\u0a47\u0a1f\u0a38", "\u0a38\u0a3f\u0a71\u0a16 \u0a07\u0a24\u0a3f\u0a39\u0a3e\u0a38, \u0a38\u0a3f\u0a71\u0a16\u0a40 \u0a32\u0a47\u0a16, \u0a38\u0a3f\u0a71\u0a16\u0a40 \u0a15\u0a35\u0a3f\u0a24\u0a3e, \u0a38\u0a3e\u0a16\u0a40, \u0a36\u0a2c\u0a26 \u0a35\u0a3f\u0a1a\u0a3e\u0a30, \u0a15\u0a25\u0a3e \u0a35\u0a3f\u0a1a\u0a3e\u0a30 \u0a05\u0a24\u0a47 \u0a39\u0a41\u0a15\u0a2e\u0a28\u0a3e\u0a2e\u0a3e \u0a38\u0a3e\u0a39\u0a3f\u0a2c", "Daily Updates"));
        GlobalApp.channelList.add(1, new ChannelClass(-101, "Nitnem Sahib", "Audio - Nitnem Banis", "NO_URL", "NO_LOGO", "Nitnem Sahib", 1, "\u0a28\u0a3f\u0a24\u0a28\u0a47\u0a2e \u0a38\u0a3e\u0a39\u0a3f\u0a2c", "\u0a28\u0a3f\u0a24\u0a28\u0a47\u0a2e \u0a38\u0a3e\u0a39\u0a3f\u0a2c \u0a26\u0a40\u0a06\u0a02 \u0a2c\u0a3e\u0a23\u0a40\u0a06\u0a02 - \u0a06\u0a21\u0a40\u0a13", "Nitnem Sahib"));
        mAdapter.notifyDataSetChanged();
    }

    void populateMenuItems() {
        menuItems.add(new MenuClass(R.drawable.ic_video_library, "Daily Videos"));
        menuItems.add(new MenuClass(R.drawable.ic_daily_updates, "Daily Updates"));
        menuItems.add(new MenuClass(R.drawable.ic_recorded_list_white, "Darbar Sahib Recorded Kirtan"));
        menuItems.add(new MenuClass(R.drawable.ic_recorded_list_white, "Hazoori Ragis Recorded Kirtan"));
        menuItems.add(new MenuClass(R.drawable.ic_star_white, "Favourite Channels"));
    }

    /**
     * Offers the duties screen in two languages. The choice is passed as the boolean extra
     * isPunjabi, and the dialog is dismissed before the screen starts.
     */
    void showKirtanDutiesDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.kirtan_duties_options);

        Button buttonEng = dialog.findViewById(R.id.btEng);
        Button buttonPun = dialog.findViewById(R.id.btPun);

        buttonEng.setOnClickListener(view -> {
            dialog.dismiss();
            Intent intent = new Intent(getBaseContext(), KirtanDutiesActivity.class);
            intent.putExtra("isPunjabi", false);
            startActivity(intent);
        });

        buttonPun.setOnClickListener(view -> {
            dialog.dismiss();
            Intent intent = new Intent(getBaseContext(), KirtanDutiesActivity.class);
            intent.putExtra("isPunjabi", true);
            startActivity(intent);
        });

        dialog.show();
    }

    /**
     * Reached from the Nitnem Sahib row and from the drawer; it opens the list only while a
     * network is reported.
     */
    void openNitnemSahibList() {
        if (GlobalAppNew.isNetworkConnected(this)) {
            startActivity(new Intent(getBaseContext(), NitnemSahibListActivity.class));
        } else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    void openDailyUpdates() {
        if (GlobalAppNew.isNetworkConnected(this)) {
            Intent intent = new Intent(ChannelsListActivity.this, DailyUpdatesNewActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP reuses an instance already in the task and drops the
            // activities above it, instead of stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            Toast.makeText(ChannelsListActivity.this, "Check your internet connection !", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An empty stationList shows a toast instead of the dialog. Rows come from FavListBaseAdapter,
     * which reads stationList at call time, so click positions index stationList directly.
     */
    void showFavouritesDialog() {
        if (!GlobalApp.stationList.isEmpty()) {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.fav_list_layout);

            ListView lvSearch = dialog.findViewById(R.id.lvSearch);
            FavListBaseAdapter adapter = new FavListBaseAdapter();
            lvSearch.setAdapter(adapter);

            lvSearch.setOnItemClickListener((parent, view, position, id) -> {
                if (!GlobalAppNew.isNetworkConnected(ChannelsListActivity.this)) {
                    Snackbar snackbar = Snackbar
                            .make(view, "Check your internet connection.", Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Color.parseColor("#B71C1C"));
                    snackbar.show();
                } else {
                    // Uses the same name check as the main list, so the Live Online Kirtan entry
                    // is refused. The dialog closes only when playback starts; when offline or
                    // refused it stays open.
                    if (!GlobalApp.stationList.get(position).name.equals("Live Online Kirtan")) {
                        Intent playerIntent = new Intent(getBaseContext(), PlayerActivity.class);
                        playerIntent.putExtra("url", GlobalApp.stationList.get(position).url);

                        if (language == 0) {
                            playerIntent.putExtra("title", GlobalApp.stationList.get(position).name);
                            playerIntent.putExtra("desc", GlobalApp.stationList.get(position).address);
                        } else {
                            playerIntent.putExtra("title", GlobalApp.stationList.get(position).namePun);
                            playerIntent.putExtra("desc", GlobalApp.stationList.get(position).addressPun);
                        }
                        playerIntent.putExtra("is_live", true);
                        // The logo reaches the player through GlobalApp.channelIcon, as it does
                        // from the main list.
                        GlobalApp.channelIcon = GlobalApp.stationList.get(position).logo;
                        startActivity(playerIntent);
                        dialog.dismiss();
                    } else {
                        Toast.makeText(ChannelsListActivity.this, "Can't play this stream.",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Copies the window's current attributes, then widens the dialog to the full screen
            // width while keeping its height fitted to the content.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            dialog.show();
        } else {
            Toast.makeText(ChannelsListActivity.this, "Favourite list is empty !", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adapter over GlobalApp.stationList for the favourites dialog. Count, items and labels are
     * read from the shared list each time they are asked for.
     */
    class FavListBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return GlobalApp.stationList.size();
        }

        @Override
        public Object getItem(int i) {
            return GlobalApp.stationList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @SuppressLint({"ViewHolder", "SetTextI18n"})
        @Override
        public View getView(int i, View view, ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // A new row is inflated on every call; the view passed in is not reused.
            View rowView = layoutInflater.inflate(R.layout.single_search_station_layout, parent, false);

            CircleImageView imageView = rowView.findViewById(R.id.ivRadioChannelIcon);
            TextView nameView = rowView.findViewById(R.id.tvChannelName);
            TextView descriptionView = rowView.findViewById(R.id.tvChannelDescription);

            if (i >= 0 && i < GlobalApp.stationList.size()) {
                // The logo field is a path appended to a fixed host; a failed load shows the
                // placeholder drawable.
                Picasso.get()
                        .load("http://kirtan-media.example" + GlobalApp.stationList.get(i).logo)
                        .error(R.drawable.channel_icon_dummy)
                        .into(imageView);
            }

            // Labels follow the activity's language field: 0 uses name, address and type, and any
            // other value uses the Pun fields. For example, address "X" with type "Radio" gives "X
            // (Radio)", with two spaces.
            if (language == 0) {
                nameView.setText(GlobalApp.stationList.get(i).name);
                descriptionView.setText(GlobalApp.stationList.get(i).address + "  (" + GlobalApp.stationList.get(i).type + ")");
            } else {
                nameView.setText(GlobalApp.stationList.get(i).namePun);
                descriptionView.setText(GlobalApp.stationList.get(i).addressPun + "  (" + GlobalApp.stationList.get(i).typePun + ")");
            }
            return rowView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The night mode is applied only on a fresh start and before super.onCreate, so the first
        // inflation already uses it. On recreation, the mode already in effect is kept.
        if (savedInstanceState == null) {
            if (AnalyticsApplication.getInstance().isNightModeEnabled()) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_channels_list);
        // Opened before any loader runs; refreshChannelsIfStale from onResume and the worker
        // thread both rely on it.
        database = openOrCreateDatabase("db", MODE_PRIVATE, null);
        errorMessageView = findViewById(R.id.tvErrorMsg);

        mRecyclerView = findViewById(R.id.rv);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ChannelsListActivity.this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(ChannelsListActivity.this, DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(itemDecoration);

        // Only marks favourites as changed; onPause saves GlobalApp.stationList as it stands while
        // the flag is set.
        MyAdapter.OnFavoriteClickListener favoriteListener = cc -> favouritesChanged = true;

        // Offers the map only for stations whose trimmed type is exactly "Live"; other types get a
        // toast. Offline, a toast appears before any check.
        MyAdapter.OnLocationClickListener locationListener = cc -> {
            if (GlobalAppNew.isNetworkConnected(ChannelsListActivity.this)) {
                if (cc.type.trim().equals("Live")) {
                    AlertDialog alertDialog;
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChannelsListActivity.this);
                    builder.setTitle("Gurdwara Sahib Location");
                    builder.setMessage("Are you sure want to open this location on Google Maps ?");

                    builder.setPositiveButton("YES", (arg0, arg1) -> {
                        String title = cc.name;
                        String description = cc.address;
                        // Spaces become '+' in the query string: name "A B" with address "C D"
                        // gives the query A+B+C+D. Other characters are left as they are.
                        title = title.replace(' ', '+');
                        description = description.replace(' ', '+');
                        Uri gmmIntentUri = Uri.parse("https://www.google.com/maps/search/?api=1&query=" + title + "+" + description);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // The intent is limited to the maps app package; when no activity can
                        // handle it, a toast appears instead.
                        mapIntent.setPackage("com.google.android.apps.maps");
                        if (mapIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(mapIntent);
                        } else {
                            Toast.makeText(ChannelsListActivity.this, "Google Maps App is required to use this feature", Toast.LENGTH_SHORT).show();
                        }
                    });

                    builder.setNegativeButton("NO", (dialog, whichButton) -> {
                    });

                    builder.setCancelable(false);
                    alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    Toast.makeText(ChannelsListActivity.this, "Location is not available !!", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(ChannelsListActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
            }

        };

        // Handles a row tap. Offline shows a red snackbar. Stream rows go to PlayerActivity. The
        // two fixed rows open their screens, matched by English name ignoring case or by their
        // escaped Unicode name. Live Online Kirtan gets a toast.
        MyAdapter.OnItemClickListener itemClickListener = cc -> {
            if (!GlobalAppNew.isNetworkConnected(ChannelsListActivity.this)) {
                Snackbar snackbar = Snackbar
                        .make(mRecyclerView, "Check your internet connection.", Snackbar.LENGTH_LONG);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(Color.parseColor("#B71C1C"));
                snackbar.show();
            } else {
                if (!cc.name.equals("Live Online Kirtan") && !cc.name.equalsIgnoreCase("Daily Updates") && !cc.name.equalsIgnoreCase("Nitnem Sahib") && !cc.name.equals("\u0a30\u0a4b\u0a5b\u0a3e\u0a28\u0a3e \u0a05\u0a71\u0a2a\u0a21\u0a47\u0a1f\u0a38") && !cc.name.equals("\u0a28\u0a3f\u0a24\u0a28\u0a47\u0a2e \u0a38\u0a3e\u0a39\u0a3f\u0a2c")) {
                    // On API 33 and up, playback waits for the notification permission. Without
                    // it, only the permission dialog appears and the tap must be repeated.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
                                PackageManager.PERMISSION_GRANTED) {
                            showPermissionDialogPrimary();
                        } else {
                            Intent playerIntent = new Intent(getBaseContext(), PlayerActivity.class);
                            // SINGLE_TOP lets a PlayerActivity already on top receive the new
                            // stream through its onNewIntent instead of a second instance.
                            playerIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            playerIntent.putExtra("url", cc.url);
                            if (language == 0) {
                                playerIntent.putExtra("title", cc.name);
                                playerIntent.putExtra("desc", cc.address);
                            } else {
                                playerIntent.putExtra("title", cc.namePun);
                                playerIntent.putExtra("desc", cc.addressPun);
                            }
                            // The logo is handed over through GlobalApp.channelIcon, not as an
                            // intent extra.
                            GlobalApp.channelIcon = cc.logo;
                            playerIntent.putExtra("is_live", true);
                            startActivity(playerIntent);
                        }
                    } else {
                        // Below API 33, the same intent is built without the permission check.
                        Intent playerIntent = new Intent(getBaseContext(), PlayerActivity.class);
                        playerIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        playerIntent.putExtra("url", cc.url);
                        if (language == 0) {
                            playerIntent.putExtra("title", cc.name);
                            playerIntent.putExtra("desc", cc.address);
                        } else {
                            playerIntent.putExtra("title", cc.namePun);
                            playerIntent.putExtra("desc", cc.addressPun);
                        }
                        GlobalApp.channelIcon = cc.logo;
                        playerIntent.putExtra("is_live", true);
                        startActivity(playerIntent);
                    }
                } else if (cc.name.equalsIgnoreCase("Daily Updates") || cc.name.equals("\u0a30\u0a4b\u0a5b\u0a3e\u0a28\u0a3e \u0a05\u0a71\u0a2a\u0a21\u0a47\u0a1f\u0a38")) {
                    openDailyUpdates();
                } else if (cc.name.equalsIgnoreCase("Nitnem Sahib") || cc.name.equals("\u0a28\u0a3f\u0a24\u0a28\u0a47\u0a2e \u0a38\u0a3e\u0a39\u0a3f\u0a2c")) {
                    openNitnemSahibList();
                } else {
                    Toast.makeText(ChannelsListActivity.this, "Can't play this stream.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        };

        SharedPreferencesMangerUtility sharedPreferencesMangerUtility = SharedPreferencesMangerUtility.getInstance(ChannelsListActivity.this);
        // Read before the adapter is built, because the adapter receives the label language in its
        // constructor.
        language = sharedPreferencesMangerUtility.getInt("language", 0);

        // The adapter is given the shared GlobalApp.channelList. Every loader later changes that
        // same list and then calls notifyDataSetChanged.
        mAdapter = new MyAdapter(GlobalApp.channelList, itemClickListener, favoriteListener, locationListener, language);

        mRecyclerView.setAdapter(mAdapter);

        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        // Language 0 starts with the English title and 1 with the custom-font title;
        // toggleLanguage swaps them later.
        if (language == 0) {
            createCustomActionBarTitleEnglish();
        } else {
            createCustomActionBarTitle();
        }

        drawerLayout = findViewById(R.id.drawerlayout);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The toggle ties the home button to the drawer. onPostCreate syncs its icon, and
        // onOptionsItemSelected passes clicks to it first.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_opened, R.string.drawer_closed);
        drawerLayout.setDrawerListener(drawerToggle);

        navigationView = findViewById(R.id.nav_view);
        MenuItem checkableMenuItem = navigationView.getMenu().findItem(R.id.navigation_nightmode);
        // The night-mode switch gets its checked state and listener in onResume, not here.
        checkableMenuItem.setActionView(new Switch(this));

        try {
            channelsUrl = new URL(GlobalApp.serverUrl + GlobalApp.channelsPath);
        } catch (Exception ex) {
            Log.d(getClass().getName(), "Error occurred", ex);
        }

        MenuItem notificationItem = navigationView.getMenu().findItem(R.id.navigation_daily_notifications);
        notificationItem.setActionView(new Switch(this));

        // On API 33 and up, the choice is saved only when the permission is held; otherwise the
        // permission dialog appears and the saved value stays as before. onResume also calls
        // setChecked, which runs this listener whenever it changes the state.
        Switch notificationSwitch = (Switch) navigationView.getMenu().findItem(R.id.navigation_daily_notifications).getActionView();
        notificationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
                        PackageManager.PERMISSION_GRANTED) {
                    showPermissionDialogPrimary();
                } else {
                    sharedPreferencesMangerUtility.setBoolean("notification_on_off", isChecked);
                }
            } else {
                sharedPreferencesMangerUtility.setBoolean("notification_on_off", isChecked);
            }
        });

        // Each branch opens a screen or a dialog. Every selection except recordings then falls
        // through to being checked and closing the drawer.
        navigationView.setNavigationItemSelectedListener(menuItem -> {
            if (menuItem.getItemId() == R.id.navigation_daily_routine) {
                Intent intent = new Intent(getBaseContext(), DailyRoutineGoldenTemple.class);
                startActivity(intent);
            } else if (menuItem.getItemId() == R.id.navigation_nitnem_sahib) {
                // The Nitnem and Rozana Ek Shabad items both need a network and, on API 33 and up,
                // the notification permission before they open.
                if (GlobalAppNew.isNetworkConnected(getBaseContext())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
                                PackageManager.PERMISSION_GRANTED) {
                            showPermissionDialogPrimary();
                        } else {
                            openNitnemSahibList();
                        }
                    } else {
                        openNitnemSahibList();
                    }
                } else {
                    Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }
            } else if (menuItem.getItemId() == R.id.history_rozana_ek_shabad) {
                if (GlobalAppNew.isNetworkConnected(getBaseContext())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
                                PackageManager.PERMISSION_GRANTED) {
                            showPermissionDialogPrimary();
                        } else {
                            startActivity(new Intent(getBaseContext(),
                                    RozanaEkShabadHistoryActivity.class));
                        }
                    } else {
                        startActivity(new Intent(getBaseContext(),
                                RozanaEkShabadHistoryActivity.class));
                    }
                } else {
                    Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }
            } else if (menuItem.getItemId() == R.id.navigation_fav_list) {
                showFavouritesDialog();
            } else if (menuItem.getItemId() == R.id.navigation_kirtan_duties) {
                if (GlobalAppNew.isNetworkConnected(getBaseContext())) {
                    showKirtanDutiesDialog();
                } else {
                    Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }
            } else if (menuItem.getItemId() == R.id.navigation_item_6) {
                Intent myIntent = new Intent(getBaseContext(), OtherAppsActivity.class);
                startActivity(myIntent);
            } else if (menuItem.getItemId() == R.id.navigation_item_8) {
                shareApp();
            } else if (menuItem.getItemId() == R.id.email_us) {
                emailUs();
            } else if (menuItem.getItemId() == R.id.navigation_autoplay) {
                startActivity(new Intent(getBaseContext(), AutoplaySettingsActivity.class));
            } else if (menuItem.getItemId() == R.id.navigation_autostop) {
                startActivity(new Intent(getBaseContext(), AutostopSettingsActivity.class));
            } else if (menuItem.getItemId() == R.id.navigation_recordings) {
                // The recordings branch returns early, so that item is never marked checked. The
                // folder under the public Downloads directory is created before
                // requestStoragePermissions runs.
                recordingPending = false;
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()
                        + File.separator + "Live Kirtan");

                if (this.isStoragePermissionGranted()) {
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    drawerLayout.closeDrawers();
                    requestStoragePermissions();
                    return true;
                } else {
                    return false;
                }
            }
            menuItem.setChecked(true);
            drawerLayout.closeDrawers();
            return true;
        });
        // Handles the launch intent the same way as a later one. The lookup only finds channels
        // already in GlobalApp.channelList; with an empty list it runs again once the fetch that
        // onResume starts has put the list in place.
        if (GlobalApp.channelList.isEmpty()) {
            pendingLaunchIntent = getIntent();
        }
        // Also runs for an ordinary launch. Without a VIEW action or a title extra, channelName
        // stays null and nothing happens.
        onNewIntent(getIntent());
        AppRater.app_launched(this);

        populateMenuItems();

        FrameLayout adContainer = findViewById(R.id.ad_view_container);
        // The AdView is created in code and added to the container; its size is set later in
        // loadBanner, just before the request.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.live_kirtan_banner));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        adContainer.addView(adView);

        panelCardView = findViewById(R.id.panel_cardview);
        panelTitle = findViewById(R.id.panel_title);
        panelDescription = findViewById(R.id.panel_description);
        panelEqualizerview = findViewById(R.id.panel_equalizer_view);
        panelImageView = findViewById(R.id.panel_imageview);
        panelMeta = findViewById(R.id.panel_meta);

        // The panel reopens the player for what is already playing, using the GlobalApp playing
        // fields, and passes flag as true with them.
        panelCardView.setOnClickListener(v -> {

            if (!GlobalAppNew.isNetworkConnected(ChannelsListActivity.this)) {
                Snackbar snackbar = Snackbar
                        .make(mRecyclerView, "Check your internet connection.", Snackbar.LENGTH_LONG);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(Color.parseColor("#B71C1C"));
                snackbar.show();
            } else {
                Intent playerIntent = new Intent(getBaseContext(), PlayerActivity.class);

                playerIntent.putExtra("url", GlobalApp.globalPlayingUrl);
                playerIntent.putExtra("title", GlobalApp.globalPlayingTitle);
                playerIntent.putExtra("desc", GlobalApp.globalPlayingDescription);
                playerIntent.putExtra("from", GlobalApp.globalPlayingFrom);
                playerIntent.putExtra("logo", GlobalApp.globalPlayingLogo);
                playerIntent.putExtra("is_live", GlobalApp.globalIsLive);
                playerIntent.putExtra("flag", true);

                startActivity(playerIntent);
                // Slides the player in over this screen and uses the nothing animation for the
                // outgoing one.
                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            }
        });

        // A pending server message is stored under title and description, and both must be present
        // for a dialog.
        String title = sharedPreferencesMangerUtility.getString("title", null);
        String description = sharedPreferencesMangerUtility.getString("description", null);

        if (title != null && description != null) {
            // Cleared before any dialog, so an unknown title, or a dialog skipped while offline,
            // still uses the message up.
            clearPendingMessage();
            switch (title) {
                case "NEW_MESSAGE":
                    showCustomMessageDialog(description);
                    break;
                case "REFRESH_LIST":
                    showRefreshListDialog(description);
                    break;
                case "NEW_VERSION":
                    showNewVersionDialog(description);
                    break;
            }
        }

        loadBanner();

        // Asks the store for update info. Only an available update that allows the IMMEDIATE type
        // starts the update flow.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(getBaseContext());
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        // Registered inside onCreate, while the activity has not yet reached STARTED, as
        // registerForActivityResult requires.
        ActivityResultLauncher<IntentSenderRequest> mUpdateFlowResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartIntentSenderForResult(),
                result -> {
                    if (result.getResultCode() != RESULT_OK) {
                        // Any result other than RESULT_OK, such as the user cancelling, shows its
                        // code in a long toast.
                        Toast.makeText(getBaseContext(), "Update flow failed! Result code: " + result.getResultCode(), Toast.LENGTH_LONG).show();
                    }
                });

        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {

            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            mUpdateFlowResultLauncher,
                            AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build());
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_path_list, menu);

        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search_channel).getActionView();
        // Ties the SearchView to this activity's searchable configuration; the listener below
        // passes every query to the adapter's filter.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Lets the expanded search field take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                mAdapter.getFilter().filter(query);
                // Returning false lets SearchView also run its default submit action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                mAdapter.getFilter().filter(query);
                return false;
            }
        });
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A channel can be named in two ways: a VIEW intent with a data link, or a "title" extra.
        // channelName stays null when neither is present, and empty when the link cannot be
        // parsed.
        String action = intent.getAction();
        String data = intent.getDataString();
        String channelName = null;
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            channelName = "";
            try {
                // The channel name follows a fixed-length link prefix
                channelName = data.substring(48);
                // A data string of 48 characters or fewer makes substring throw; the catch logs it
                // and channelName stays empty, so no lookup runs. URLDecoder turns plus signs into
                // spaces.
                channelName = URLDecoder.decode(channelName, StandardCharsets.UTF_8);
            } catch (Exception ex) {
                Log.d(getClass().getName(), "Error occured", ex);
            }
        } else {
            channelName = intent.getStringExtra("title");
        }

        // Both flags are forwarded unchanged to the player for the matched channel.
        boolean fromAutoPlay = intent.getBooleanExtra("fromautoplay", false);
        boolean playAndRecord = intent.getBooleanExtra("play_and_record", false);

        if (channelName != null && !channelName.isEmpty()) {
            for (int i = 0; i < GlobalApp.channelList.size(); i++) {
                // Matches the English name exactly, so a Punjabi-labelled name does not match. The
                // first playable match starts the player and returns; a refused match only toasts
                // and the loop goes on.
                if (GlobalApp.channelList.get(i).name.equals(channelName)) {
                    if (!GlobalAppNew.isNetworkConnected(ChannelsListActivity.this)) {
                        Toast.makeText(getBaseContext(), "Please check your internet connection !!", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!GlobalApp.channelList.get(i).name.equals("Live Online Kirtan")) {
                            Intent playerIntent = new Intent(getBaseContext(), PlayerActivity.class);
                            playerIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            playerIntent.putExtra("url", GlobalApp.channelList.get(i).url);
                            // Title and desc always use the English fields here, whatever language
                            // is set.
                            playerIntent.putExtra("title", GlobalApp.channelList.get(i).name);
                            playerIntent.putExtra("desc", GlobalApp.channelList.get(i).address);
                            playerIntent.putExtra("is_live", true);
                            playerIntent.putExtra("fromautoplay", fromAutoPlay);
                            playerIntent.putExtra("play_and_record", playAndRecord);
                            GlobalApp.channelIcon = GlobalApp.channelList.get(i).logo;

                            startActivity(playerIntent);
                            return;
                        } else {
                            Toast.makeText(ChannelsListActivity.this, "Can't play this stream.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Shares a plain-text message with a store link through the system chooser.
     */
    public void shareApp() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT,
                "*Live Kirtan Android App*" + "\n\n"
                        + "Collaboration of 150 Gurbani Stations. Listen/Record Live Gurbani Kirtan from different Gurdwaras around the world.\n\n"
                        + "*Sri Harmandir Sahib LIVE*\n\n" + "Click on this link to install "
                        + "Live Kirtan App" + " https://play.google.com/store/apps/details?id=com.example.livekirtan");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Share Live Kirtan App");
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, getResources().getText(R.string.send_to)));
    }

    public void showCustomMessageDialog(String message) {
        if (GlobalAppNew.isNetworkConnected(this)) {
            // Shown for a pending "NEW_MESSAGE". It uses the framework AlertDialog rather than the
            // AppCompat one used elsewhere, and OK only closes it.
            android.app.AlertDialog alertDialog;
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle("New Message");
            builder.setMessage(message);

            builder.setIcon(R.drawable.ic_mail_24);
            builder.setPositiveButton("OK", (dialog, whichButton) -> {
            });

            builder.setCancelable(false);
            alertDialog = builder.create();
            alertDialog.show();
        } else {
            Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shown by requestPermissionNotification when the system asks for a rationale. It sends the
     * user to this app's details page in system settings, where the permission can be changed by
     * hand.
     */
    public void showPermissionDialog() {
        new AlertDialog.Builder(this)
                .setTitle("TURN ON - NOTIFICATIONS")
                .setMessage("Open 'Settings' and 'Turn On' the Notifications.\n\n\u0a2c\u0a47\u0a28\u0a24\u0a40 \u0a39\u0a48 \u0a15\u0a3f '\u0a38\u0a48\u0a1f\u0a3f\u0a70\u0a17' \u0a06\u0a2a\u0a36\u0a28 \u0a24\u0a47 \u0a1c\u0a3e\u0a15\u0a47 '\u0a28\u0a4b\u0a1f\u0a40\u0a2b\u0a3f\u0a15\u0a47\u0a36\u0a28' \u0a06\u0a2a\u0a36\u0a28 \u0a28\u0a42\u0a70 \u0a1a\u0a3e\u0a32\u0a42 \u0a15\u0a30 \u0a26\u0a47\u0a35\u0a4b \u0a1c\u0a40 \u0964")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Exit", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Shown before playback or some screens on API 33 and up when notifications are not allowed;
     * Allow hands off to requestPermissionNotification.
     */
    public void showPermissionDialogPrimary() {
        new AlertDialog.Builder(this)
                .setTitle("Allow Permissions")
                .setMessage("For Android-13 or above devices, Notifications should be turned on for playing audio and for receiving the notifications.\n\n\u0a10\u0a02\u0a21\u0a30\u0a3e\u0a07\u0a21-13 \u0a1c\u0a3e\u0a02 \u0a07\u0a38\u0a24\u0a4b\u0a02 \u0a09\u0a71\u0a2a\u0a30 \u0a26\u0a47 \u0a2b\u0a4b\u0a28 \u0a24\u0a47 \u0a06\u0a21\u0a40\u0a13 \u0a1a\u0a32\u0a3e\u0a09\u0a23 \u0a32\u0a08 \u0a05\u0a24\u0a47 \u0a28\u0a4b\u0a1f\u0a40\u0a2b\u0a3f\u0a15\u0a47\u0a36\u0a28 \u0a2a\u0a4d\u0a30\u0a3e\u0a2a\u0a24 \u0a15\u0a30\u0a28 \u0a32\u0a08 '\u0a28\u0a4b\u0a1f\u0a40\u0a2b\u0a3f\u0a15\u0a47\u0a36\u0a28 \u0a06\u0a2a\u0a36\u0a28' \u0a1a\u0a3e\u0a32\u0a42 \u0a39\u0a4b\u0a23\u0a40 \u0a1c\u0a30\u0a42\u0a30\u0a40 \u0a39\u0a48\u0964")
                .setPositiveButton("Allow", (dialog, which) -> {
                    requestPermissionNotification();
                    dialog.dismiss();
                })
                .setNegativeButton("Don't Allow", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Rationale path of requestStoragePermissions; it leads to the same app settings page.
     */
    public void showStoragePermissionDialog() {
        new AlertDialog.Builder(this)
                .setTitle("ALLOW STORAGE PERMISSION")
                .setMessage("Open 'Settings' and 'Turn On' the Storage Permission.\n\n\u0a2c\u0a47\u0a28\u0a24\u0a40 \u0a39\u0a48 \u0a15\u0a3f '\u0a38\u0a48\u0a1f\u0a3f\u0a70\u0a17' \u0a06\u0a2a\u0a36\u0a28 \u0a24\u0a47 \u0a1c\u0a3e\u0a15\u0a47 '\u0a38\u0a1f\u0a4b\u0a30\u0a47\u0a1c \u0a2a\u0a30\u0a2e\u0a40\u0a36\u0a28' \u0a06\u0a2a\u0a36\u0a28 \u0a28\u0a42\u0a70 \u0a1a\u0a3e\u0a32\u0a42 \u0a15\u0a30 \u0a26\u0a47\u0a35\u0a4b \u0a1c\u0a40 \u0964")
                .setPositiveButton("Settings", (dialog, which) -> {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                    dialog.dismiss();
                })
                .setNegativeButton("Exit", (dialog, which) -> dialog.dismiss())
                .show();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The drawer toggle takes the home button first, opening or closing the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.starrating:
                if (GlobalAppNew.isNetworkConnected(this)) {
                    AlertDialog alertDialog;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Rate Live Kirtan App");
                    builder.setMessage("Are you sure want to open Google Play Store to rate this App ? ");

                    builder.setPositiveButton("YES", (arg0, arg1) -> {
                        Intent browserintent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.livekirtan"));
                        startActivity(browserintent);
                    });

                    builder.setNegativeButton("NO", (dialog, whichButton) -> {
                    });

                    builder.setCancelable(false);
                    alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.share:
                shareApp();
                break;
            case R.id.favChannels:
                showFavouritesDialog();
                break;
            case R.id.refreshlist:
                // The menu refresh uses type 1, which the saved daily count limits.
                checkForRefresh(1);
                break;
            case R.id.other_apps:
                Intent myIntent = new Intent(getBaseContext(), OtherAppsActivity.class);
                startActivity(myIntent);
                break;
            case R.id.change_language:
                toggleLanguage();
                break;
            case R.id.email_us:
                emailUs();
                break;
        }
        // Any other id is also reported as handled.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume.
        unregisterReceiver(playerReceiver);

        if (favouritesChanged) {
            try {
                // Builds ",id1,id2," with a leading and a trailing comma, the form loadFavourites
                // searches: ids 12 and 5 give ",12,5,". An empty list writes ",".
                StringBuilder favString = new StringBuilder(",");
                FileOutputStream favOutputStream = openFileOutput("fav.txt", MODE_PRIVATE);
                PrintWriter writer = new PrintWriter(favOutputStream);

                for (int i = 0; i < GlobalApp.stationList.size(); i++) {
                    favString.append(GlobalApp.stationList.get(i).id).append(",");
                }

                writer.println(favString);
                writer.close();
                // Cleared only after a successful write, so a failed write is tried again at the
                // next pause.
                favouritesChanged = false;
            } catch (Exception ex) {
                Log.d(getClass().getName(), "Error occured", ex);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator once the drawer's restored state is known.
        drawerToggle.syncState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (recordingPending) {
                        Toast.makeText(this, "Click again to start recording", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "Click again to open recordings", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("player_stop");
        intentFilter.addAction("meta");
        // The export flag is given explicitly, as newer Android versions require for receivers
        // registered at runtime.
        registerReceiver(playerReceiver, intentFilter, RECEIVER_EXPORTED);

        // Runs on every resume, so coming back from another screen may reload the table or start a
        // fetch.
        refreshChannelsIfStale();

        MenuItem checkableMenuItem = navigationView.getMenu().findItem(R.id.navigation_nightmode);
        Switch nightModeSwitch = (Switch) checkableMenuItem.getActionView();

        // Set before the listener below is attached, and later resumes find the state already
        // true, so this call does not trigger a restart.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            nightModeSwitch.setChecked(true);
        }

        // Either change finishes this screen, relaunches it as a new task and then saves the
        // choice. startActivity only queues the launch, so the new onCreate reads the saved value.
        nightModeSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                finish();
                startActivity(new Intent(getBaseContext(), ChannelsListActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                AnalyticsApplication.getInstance().setIsNightModeEnabled(true);
            } else {
                finish();
                startActivity(new Intent(getBaseContext(), ChannelsListActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                AnalyticsApplication.getInstance().setIsNightModeEnabled(false);
            }
        });

        if (GlobalApp.globalIsPlaying) {
            panelCardView.setVisibility(View.VISIBLE);
            // Placeholder until a "meta" broadcast reaches playerReceiver.
            panelMeta.setText("Track information not available");
            panelTitle.setText(GlobalApp.globalPlayingTitle);
            panelDescription.setText(GlobalApp.globalPlayingDescription);
            panelEqualizerview.animateBars();
            panelTitle.setSelected(true);
            panelDescription.setSelected(true);
            panelMeta.setSelected(true);
            Picasso.get()
                    .load("http://kirtan-media.example" + GlobalApp.globalPlayingLogo)
                    .error(R.drawable.channel_icon_dummy)
                    .into(panelImageView);

            // Asks the player service for the current metadata through the send_meta action.
            Intent intent = new Intent(getBaseContext(), PlayerService.class);
            intent.setAction("send_meta");
            startService(intent);
        } else {
            panelCardView.setVisibility(View.INVISIBLE);
        }

        SharedPreferencesMangerUtility sharedPreferencesMangerUtility = SharedPreferencesMangerUtility.getInstance(ChannelsListActivity.this);
        Switch notificationSwitch = (Switch) navigationView.getMenu().findItem(R.id.navigation_daily_notifications).getActionView();

        // On API 33 and up, the switch is synced only while the permission is held; otherwise it
        // keeps its current state. A missing preference counts as on. setChecked fires the
        // listener from onCreate, which saves the same value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED) {

                if (sharedPreferencesMangerUtility.getBoolean("notification_on_off", true)) {
                    notificationSwitch.setChecked(true);
                } else {
                    notificationSwitch.setChecked(false);
                    sharedPreferencesMangerUtility.setBoolean("notification_on_off", false);
                }
            }
        } else {
            if (sharedPreferencesMangerUtility.getBoolean("notification_on_off", true)) {
                notificationSwitch.setChecked(true);
            } else {
                notificationSwitch.setChecked(false);
                sharedPreferencesMangerUtility.setBoolean("notification_on_off", false);
            }
        }
    }

    /**
     * Has three outcomes. If already granted, the notification setting and switch turn on. In the
     * rationale case, the user is sent to settings. Otherwise the system prompt runs and its
     * launcher callback saves the answer.
     */
    public void requestPermissionNotification() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED) {
            SharedPreferencesMangerUtility sharedPreferencesMangerUtility = SharedPreferencesMangerUtility.getInstance(ChannelsListActivity.this);
            sharedPreferencesMangerUtility.setBoolean("notification_on_off", true);
            Switch notificationSwitch = (Switch) navigationView.getMenu().findItem(R.id.navigation_daily_notifications).getActionView();
            // Checking the switch also runs its listener, which saves true again.
            notificationSwitch.setChecked(true);
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            showPermissionDialog();
        } else {
            requestPermissionLauncherNotification.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }
}
