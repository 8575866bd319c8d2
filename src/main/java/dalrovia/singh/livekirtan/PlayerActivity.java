/*
 * Runs the playback screen for a stream or file that PlayerService plays. Each incoming intent is
 * read in onNewIntent, which starts the service with a command intent and, for some titles,
 * fetches shabad or hukamnama text on a background thread. Every later control goes to
 * PlayerService as an action string through startService. Status comes back as broadcasts, and
 * statusReceiver handles them only between onResume and onPause. Progress is polled:
 * updateProgressBar posts a "player_time" request, and each reply posts the next one. After a
 * stop, the screen may show an interstitial ad, and then goBackToList reopens a list screen.
 */
package dalrovia.singh.livekirtan;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.squareup.picasso.Picasso;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    String title = "";
    String description = "";
    String metaData = "";
    String url = "";
    /**
     * Set from the "from" extra. goBackToList compares it, ignoring case, with "nitnem sahib" to
     * choose which list screen to reopen. Any other value, or null, leads to the channels list.
     */
    String fromScreen = "";
    ImageButton playPauseButton;
    ImageButton recordButton;
    ImageButton stopButton;
    LinearLayout rozanaLayout;
    LinearLayout hukamnamaLayout;
    TextView metaText;
    TextView titleText;
    TextView descriptionText;
    FrameLayout frameLayout;
    ImageButton fastForwardButton;
    ImageButton fastRewindButton;
    /**
     * Decides which controls appear and which branches the receiver takes. It is overwritten by
     * every intent and by every "meta", "player_started" or "player_state"-related broadcast that
     * carries "is_live". When the extra is absent it falls back to false, which means a recorded
     * or file item.
     */
    boolean isLive = false;
    /**
     * When true, startPlayer sends nothing to the service and shows no buffering dialog. The
     * screen then learns the current state only through requestPlayerState.
     */
    boolean flag;
    Toolbar toolbar;
    EqualizerView equalizerView;
    /**
     * Created only by showProgressDialog. It stays null until the first non-autoplay start, and
     * the "player_started" branch uses that null to ignore the broadcast.
     */
    ProgressDialog progressDialog;
    private SeekBar progressSeekbar;
    private TextView songCurrentDurationLabel;
    private TextView songTotalDurationLabel;
    boolean recordRequested;
    /**
     * Created on the thread that builds the activity, which is the UI thread, so progressRunnable
     * and its startService call run there.
     */
    private final Handler mHandler = new Handler();
    /**
     * Holds at most one loaded interstitial. It is set when loading succeeds and cleared once the
     * ad is shown, fails to show or fails to load. Because addInitialization runs only from
     * onCreate, an ad is shown at most once per activity instance.
     */
    private InterstitialAd mInterstitialAd;
    private AdView adView;
    ImageView logoImage;
    CardView logoCard;
    boolean fromAutoplay;
    RelativeLayout timeLayout;
    boolean playAndRecord;
    /**
     * One step of the progress poll. It only asks the service for the time. The labels and seek
     * bar are updated when the "player_time" broadcast arrives, and that handler schedules the
     * next step.
     */
    Runnable progressRunnable = () -> {
        Intent intent = new Intent(getBaseContext(), PlayerService.class);
        intent.setAction("player_time");
        startService(intent);
    };
    /**
     * Dispatches on the broadcast action, one branch per action that onResume registers. Actions
     * are compared with Objects.equals, so a null action matches no branch and is ignored.
     */
    BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onReceive(Context context, Intent intent) {

            // "meta" refreshes the title, the description and the logo. A live item loads the
            // channel icon from the server. A title beginning "Recording - " shows a local
            // drawable, and anything else shows the default drawable. Each Picasso load falls back
            // to the default drawable on error.
            if (Objects.equals(intent.getAction(), "meta")) {
                metaData = intent.getStringExtra("meta_data");
                if (metaData.trim().isEmpty() || !isLive) {
                    metaText.setVisibility(View.GONE);
                } else {
                    metaText.setVisibility(View.VISIBLE);
                }
                title = intent.getStringExtra("title");
                description = intent.getStringExtra("desc");
                isLive = intent.getBooleanExtra("is_live", false);

                if (isLive) {
                    Picasso.get().load(GlobalApp.serverUrl + GlobalApp.channelIcon)
                            .error(R.drawable.khanda_transparent1)
                            .into(logoImage);

                } else {
                    // The null check matters because "title" comes straight from an extra and may
                    // be absent.
                    if (title != null && title.startsWith("Recording - ")) {
                        Picasso.get().load(R.drawable.sgpc)
                                .error(R.drawable.khanda_transparent1)
                                .into(logoImage);

                    } else {
                        Picasso.get().load(R.drawable.khanda_transparent1)
                                .error(R.drawable.khanda_transparent1)
                                .into(logoImage);

                    }


                }

                // Redraws the action bar and the three text views from the fields just updated
                // above.
                refreshMetaViews();
            } else if (Objects.equals(intent.getAction(), "player_started")) {
                // Only a start that showed the buffering dialog gets the full setup below. With
                // autoplay, or with flag set, progressDialog was never created, so this broadcast
                // is ignored and onResume's requestPlayerState brings the screen up to date
                // instead.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                } else {
                    return;
                }

                GlobalApp.sortOrder = 2;
                title = intent.getStringExtra("title");
                description = intent.getStringExtra("desc");
                isLive = intent.getBooleanExtra("is_live", false);

                refreshMetaViews();
                // Recorded items always start the progress poll. Live items start it only for the
                // hukamnama titles below, the same titles for which onCreate shows the time row
                // and seek buttons: three English titles and three escaped-Unicode ones.
                if (!isLive) {
                    updateProgressBar();
                } else {

                    if (title != null && (title.trim().equals("Hukamnama Sahib") || title.trim().equals("Hukamnama Sahib Katha") || title.trim().equals("Sangrand Hukamnama Sahib") || title.trim().equalsIgnoreCase("\u0a39\u0a41\u0a15\u0a2e\u0a28\u0a3e\u0a2e\u0a3e \u0a38\u0a3e\u0a39\u0a3f\u0a2c") || title.trim().equalsIgnoreCase("\u0a39\u0a41\u0a15\u0a2e\u0a28\u0a3e\u0a2e\u0a3e \u0a38\u0a3e\u0a39\u0a3f\u0a2c \u0a15\u0a25\u0a3e") || title.trim().equalsIgnoreCase("\u0a38\u0a70\u0a17\u0a30\u0a3e\u0a02\u0a26 \u0a39\u0a41\u0a15\u0a2e\u0a28\u0a3e\u0a2e\u0a3e \u0a38\u0a3e\u0a39\u0a3f\u0a2c"))) {
                        updateProgressBar();
                    }
                }

                // The bars start on the assumption that playback is running. The "player_state"
                // reply to requestPlayerState then confirms it, or the play and pause broadcasts
                // change it.
                equalizerView.animateBars();
                requestPlayerState();
            } else if (Objects.equals(intent.getAction(), "player_play")) {
                playPauseButton.setImageResource(R.drawable.ic_baseline_pause_circle);
                equalizerView.animateBars();
            } else if (Objects.equals(intent.getAction(), "player_pause")) {
                playPauseButton.setImageResource(R.drawable.ic_baseline_play_circle);
                equalizerView.stopBars();
            } else if (Objects.equals(intent.getAction(), "player_stop")) {
                // A stop ends the screen. showAd decides whether an interstitial comes first.
                // Either way goBackToList runs, either now or when the ad closes.
                showAd();
            } else if (Objects.equals(intent.getAction(), "player_error")) {
                // The buffering dialog is dismissed before the alert so that the two dialogs never
                // stack.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity.this);
                builder.setIcon(R.drawable.ic_error_black_24dp);
                builder.setTitle("Information");
                // The message depends on the kind of item. Live means the channel is offline, a
                // "Recording - " title means a recorded file, and anything else is treated as a
                // corrupt file. Only the live case stops the equalizer.
                if (isLive) {
                    builder.setMessage("This channel is offline now. Please try later.");
                    equalizerView.stopBars();
                } else if (title != null && title.startsWith("Recording - ")) {
                    builder.setMessage("This recorded file is having some problem. Please try with different one.");
                } else {
                    builder.setMessage("File is corrupted. Please try with different file.");
                }

                // Dismissing the alert closes the player, so a failed item never leaves an idle
                // player screen behind.
                builder.setPositiveButton("OK", (dialogInterface, i) -> finish());
                AlertDialog alert = builder.create();

                alert.show();

            } else if (Objects.equals(intent.getAction(), "player_not_working")) {
                // Closes the screen directly, with no dialog, no ad and no list screen restart.
                finish();
            } else if (Objects.equals(intent.getAction(), "player_state")) {
                // Reply to requestPlayerState. When it reports that playback is running, the
                // screen resumes polling for non-live items and restarts the bars. A false state
                // changes nothing.
                boolean state = intent.getBooleanExtra("state", false);
                if (state) {
                    if (!isLive) {
                        updateProgressBar();
                    }
                    equalizerView.animateBars();
                }
            } else if (Objects.equals(intent.getAction(), "player_time")) {
                // Both values are in milliseconds and default to 0 when missing. Example: duration
                // 181000 and current 90500 give the labels "3:01" and "1:30", and a progress of
                // 49.
                long duration = intent.getLongExtra("duration", 0);
                long currentDuration = intent.getLongExtra("current_duration", 0);

                String totalDuration = milliSecondsToTimer(duration);
                String currentDurationText = milliSecondsToTimer(currentDuration);

                songTotalDurationLabel.setText(totalDuration);
                songCurrentDurationLabel.setText(currentDurationText);

                int progress = getProgressPercentage(currentDuration, duration);

                progressSeekbar.setProgress(progress);

                // Schedules the next poll 100 ms from now. The loop keeps running only while these
                // broadcasts keep arriving, and it stops once onPause unregisters the receiver.
                updateProgressBar();


            } else if (Objects.equals(intent.getAction(), "rec_is_on_now")) {
                // Keeps the record icon in step with the service's own recording state, which can
                // change without the record button being pressed.
                recordButton.setImageResource(R.drawable.btn_recording_red);

            } else if (Objects.equals(intent.getAction(), "rec_is_off_now")) {
                recordButton.setImageResource(R.drawable.btn_recording_white);
            }
        }
    };
    //shabad
    ListView fullShabadList;
    TextView infoText;
    TextView titlePunjabiText;
    TextView titleEnglishText;
    TextView dateText;
    TextView gurmukhiText;
    TextView punjabiText;
    TextView englishText;
    String sourceName;
    String writerName;
    String raagName;
    ShabadLinesAdapter adapter;
    /**
     * Backs ShabadLinesAdapter. It is changed only on the UI thread: cleared by FullShabadJob and
     * filled by fetchFullShabad through runOnUiThread.
     */
    ArrayList<FullShabad> shabadLines = new ArrayList<>();
    /**
     * Starts as the "shabad_id" extra. When that is null, FullShabadJob fills it with today's id
     * from the server, so a later run skips that lookup.
     */
    String shabadId = null;


    /**
     * Loads one interstitial up front so that showAd can use it at stop time. The callbacks route
     * every way out of the ad, dismissed or failed to show, back into goBackToList.
     */
    private void addInitialization() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getString(R.string.live_kirtan_interstitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {

                        mInterstitialAd = interstitialAd;

                        mInterstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // The user has closed the ad, so the list screen opens
                                        // now. This finishes the navigation that showAd put off.
                                        goBackToList();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // The ad is spent; leave as if none was loaded.
                                        mInterstitialAd = null;
                                        goBackToList();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Clearing the reference at this point means a second stop
                                        // cannot show the same ad again. The stored "ad_time" is
                                        // the value showAd compares against.
                                        mInterstitialAd = null;
                                        SharedPreferencesMangerUtility sharedPreferencesMangerUtility = SharedPreferencesMangerUtility.getInstance(PlayerActivity.this);
                                        sharedPreferencesMangerUtility.setLong("ad_time", System.currentTimeMillis());
                                    }
                                });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Without an ad, showAd takes its else branch and goes straight back to
                        // the list.
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Converts the screen width from pixels to density-independent pixels for an adaptive banner.
     * Example: 1080 px at density 2.625 gives 411 dp, with the cast dropping the fraction.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        int adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Sizes the AdView before it loads, because an adaptive banner needs its size set before
     * loadAd is called.
     */
    private void loadBanner() {
        AdRequest adRequest =
                new AdRequest.Builder()
                        .build();

        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);


        adView.loadAd(adRequest);
    }

    /**
     * Called on "player_stop". It shows the interstitial only when at least five minutes have
     * passed since the last shown ad, and otherwise returns to the list at once.
     */
    private void showAd() {

        if (mInterstitialAd != null) {
            SharedPreferences sharedPreferences = getSharedPreferences("LIVE_KIRTAN_SHARED_PREFERENCE", MODE_PRIVATE);

            long now = System.currentTimeMillis();
            // Defaulting to now makes "result" 0 when no time is stored yet, and 0 is exempt from
            // the wait below, so the first ad shows.
            long lastAdTime = sharedPreferences.getLong("ad_time", now);
            long result = now - lastAdTime;

            // Example: an ad shown 2 minutes ago gives 120000 ms, which is under 300000, so the ad
            // is skipped. After 6 minutes, 360000 passes the test and the ad shows.
            if (result < (5 * 60 * 1000) && result != 0) {
                goBackToList();
            } else {
                mInterstitialAd.show(PlayerActivity.this);
            }
        } else {
            goBackToList();
        }

    }

    /**
     * Reads every line of the shabad off the main thread. On the UI thread they are then added to
     * shabadLines, which FullShabadJob cleared there first, and the adapter is notified once. On a parse or network error only a toast
     * tells the user.
     */
    void fetchFullShabad() {
        try {

            // The id is appended to the path as is, so a shabadId that is still null would become
            // part of the URL.
            URL url = new URL(GlobalApp.shabadServerUrl + GlobalApp.shabadPath + shabadId);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Any response other than 200 does nothing at all. There is no toast, and the list
            // stays as FullShabadJob left it, which is empty.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer buffer = new StringBuffer();
                String line = "";

                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();

                JSONObject jsonObject = new JSONObject(buffer.toString());
                //shabadinfo
                JSONObject shabadinfo = jsonObject.getJSONObject("shabadinfo");
                int pageNo = shabadinfo.getInt("pageno");
                JSONObject source = shabadinfo.getJSONObject("source");
                JSONObject writer = shabadinfo.getJSONObject("writer");
                JSONObject raag = shabadinfo.getJSONObject("raag");
                sourceName = source.getString("akhar");
                writerName = writer.getString("akhar");
                raagName = raag.getString("akhar");

                // The header line joins the raag, the writer, the page number and the source, all
                // taken from shabadinfo. It is set on the UI thread because this method runs on a
                // worker thread.
                String info = raagName + " - " + writerName + " - AMg " + pageNo + " (" + sourceName + ")";
                runOnUiThread(() -> infoText.setText(info));

                //start shabad
                JSONArray shabad = jsonObject.getJSONArray("shabad");
                // Lines are gathered in a local list first and then published in one UI step, so
                // the adapter never reads a list that is only partly filled. Every line carries
                // the same page number.
                ArrayList<FullShabad> lines = new ArrayList<>();
                for (int i = 0; i < shabad.length(); i++) {
                    JSONObject singleLine = shabad.getJSONObject(i);
                    JSONObject lineObject = singleLine.getJSONObject("line");

                    JSONObject gurmukhi = lineObject.getJSONObject("gurmukhi");
                    JSONObject translation = lineObject.getJSONObject("translation");

                    JSONObject english = translation.getJSONObject("english");
                    JSONObject punjabi = translation.getJSONObject("punjabi");
                    JSONObject defaultPunjabi = punjabi.getJSONObject("default");

                    String gurmukhiAkhar = gurmukhi.getString("akhar");
                    String englishTranslation = english.getString("default");
                    String punjabiTranslation = defaultPunjabi.getString("akhar");

                    lines.add(new FullShabad(gurmukhiAkhar, englishTranslation, punjabiTranslation, pageNo));
                }

                runOnUiThread(() -> {
                    shabadLines.addAll(lines);
                    adapter.notifyDataSetChanged();
                });
            }

        } catch (Exception e) {
            Log.d(this.getClass().getName(), "Error occurred", e);
            runOnUiThread(() -> Toast.makeText(PlayerActivity.this, "Network Problem, Try Again", Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Sends two separate commands: "player_state", answered with a "player_state" broadcast, and
     * "send_meta", which the "meta" branch handles. onResume and the "player_started" branch use
     * this to redraw a screen that missed earlier broadcasts.
     */
    void requestPlayerState() {
        Intent intent = new Intent(getBaseContext(), PlayerService.class);
        intent.setAction("player_state");
        startService(intent);
        Intent metaIntent = new Intent(getBaseContext(), PlayerService.class);
        metaIntent.setAction("send_meta");
        startService(metaIntent);
    }

    /**
     * Pushes the current title, description and metaData into the views and the action bar. For
     * the Rozana Ek Shabad title, in English or in its escaped-Unicode form, metaData is replaced
     * by a fixed description, whatever the stream sent.
     */
    void refreshMetaViews() {
        GlobalAppNew.setupActionBar(this, title, false, false);
        if (title != null && (title.equals("Rozana Ek Shabad") || title.trim().equals("\u0a30\u0a4b\u0a5b\u0a3e\u0a28\u0a3e \u0a07\u0a71\u0a15 \u0a36\u0a2c\u0a26"))) {
            metaData = "Rozana Ek Shabad Radio plays single shabad for whole day (24hrs)  with Shabad Lyrics";
        }
        metaText.setText(metaData);
        titleText.setText(title);
        descriptionText.setText(description);
    }

    void goBackToList() {
        // The activity is finished before the list screen is started. The custom slide animation
        // replaces the default close transition.
        finish();
        overridePendingTransition(R.anim.nothing, R.anim.slide_out);
        Intent intent;
        if (fromScreen != null && fromScreen.equalsIgnoreCase("nitnem sahib")) {
            intent = new Intent(getBaseContext(), NitnemSahibListActivity.class);
        } else {
            intent = new Intent(getBaseContext(), ChannelsListActivity.class);
        }
        // REORDER_TO_FRONT brings an existing list activity forward instead of stacking a new
        // copy, so repeated plays do not pile up list screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Both values are cut to whole seconds before dividing, so parts of a second do not move the
     * bar. Example: current 90500 and total 181000 give 90/181, which is 49.7 percent, and
     * intValue makes that 49.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage;

        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        percentage = (((double) currentSeconds) / totalSeconds) * 100;

        return percentage.intValue();
    }

    public boolean isStoragePermissionGranted() {
        return true;
    }

    /**
     * Formats as "H:M:SS", or as "M:SS" when under an hour. Seconds are padded to two digits and
     * minutes are never padded. Example: 3725000 ms gives 1 hour, 125000 ms left over, so 2
     * minutes and 5 seconds, which prints as "1:2:05". 65000 ms prints as "1:05".
     */
    public String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString;

        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        if (hours > 0) {
            finalTimerString = hours + ":";
        }

        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        return finalTimerString;
    }

    /**
     * The default back handling finishes the activity, and goBackToList then restarts the list
     * screen. Back therefore never shows the stop-time ad.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        goBackToList();
    }

    /**
     * Binds views, wires every control to a PlayerService command, handles the launch intent
     * through onNewIntent, and then sets up the text typefaces and the banner and interstitial
     * ads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        frameLayout = findViewById(R.id.fl);

        equalizerView = findViewById(R.id.equalizer_view);

        playPauseButton = findViewById(R.id.btn_play_pause);
        recordButton = findViewById(R.id.btn_rec);
        stopButton = findViewById(R.id.btn_stop);
        rozanaLayout = findViewById(R.id.layout_rozana_shabad);
        hukamnamaLayout = findViewById(R.id.layout_hukamnama_sahib);


        metaText = findViewById(R.id.tv2);
        titleText = findViewById(R.id.tv3);
        descriptionText = findViewById(R.id.tv4);

        // Selecting these views lets a marquee text view scroll, so long titles and metadata can
        // move across the screen.
        titleText.setSelected(true);
        metaText.setSelected(true);

        timeLayout = findViewById(R.id.rlTime);

        fastForwardButton = findViewById(R.id.btn_fast_forward);
        fastRewindButton = findViewById(R.id.btn_fast_rewind);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        toolbar.setNavigationIcon(R.drawable.ic_down);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        logoImage = findViewById(R.id.imageView);
        logoCard = findViewById(R.id.card_logo);

        // None of these buttons changes the UI itself. The matching broadcast from the service
        // does, for example "player_pause" swaps the play and pause icon.
        stopButton.setOnClickListener(view -> {
            Intent intent = new Intent(getBaseContext(), PlayerService.class);
            intent.setAction("stop");
            startService(intent);
        });

        playPauseButton.setOnClickListener(view -> {
            Intent intent = new Intent(getBaseContext(), PlayerService.class);
            intent.setAction("playpause");
            startService(intent);
        });

        fastForwardButton.setOnClickListener(view -> {
            Intent intent = new Intent(getBaseContext(), PlayerService.class);
            intent.setAction("forward");
            startService(intent);
        });

        fastRewindButton.setOnClickListener(view -> {
            Intent intent = new Intent(getBaseContext(), PlayerService.class);
            intent.setAction("rewind");
            startService(intent);
        });

        // Recording is offered only for live streams. Before the command is sent, a "Live Kirtan"
        // folder is created under the public Downloads directory if it does not exist yet.
        recordButton.setOnClickListener(view -> {
            if (isLive) {
                if (isStoragePermissionGranted()) {
                    File folder = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS).getPath()
                            + File.separator + "Live Kirtan");
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    // isRecording is flipped before the command is sent. It is the value onResume
                    // uses to redraw the record icon, so it must match the last command sent.
                    GlobalAppNew.isRecording = !GlobalAppNew.isRecording;

                    if (GlobalAppNew.isRecording) {
                        Intent intent = new Intent(getBaseContext(), PlayerService.class);
                        intent.setAction("start_rec");
                        startService(intent);
                    } else {
                        Intent intent = new Intent(getBaseContext(), PlayerService.class);
                        intent.setAction("stop_rec");
                        startService(intent);
                    }


                }

            } else {
                Toast.makeText(this, "Recording feature works with radio streams only, not with recorded files or recordings", Toast.LENGTH_LONG).show();
            }
        });


        progressSeekbar = findViewById(R.id.songProgressBar);
        progressSeekbar.setProgress(0);

        songCurrentDurationLabel = findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = findViewById(R.id.songTotalDurationLabel);

        // Listeners
        progressSeekbar.setOnSeekBarChangeListener(this);

        // The launch intent goes through the same handler as later intents. The views onNewIntent
        // touches (metaText, titleText, the layouts and logoCard) are bound above this call. The
        // adapter and the hukamnama text views are bound below it. That order still works because
        // the worker threads reach those views only through runOnUiThread, which runs after
        // onCreate returns.
        onNewIntent(getIntent());

        // Non-live items always get the time row and the seek buttons. Live items get them only
        // for the hukamnama titles below, and otherwise show the metadata line.
        if (!isLive) {
            timeLayout.setVisibility(View.VISIBLE);
            fastForwardButton.setVisibility(View.VISIBLE);
            fastRewindButton.setVisibility(View.VISIBLE);

        } else {
            if (this.title != null && (this.title.trim().equalsIgnoreCase("Hukamnama Sahib") ||
                    this.title.trim().equalsIgnoreCase("Hukamnama Sahib Katha") ||
                    this.title.trim().equalsIgnoreCase("Sangrand Hukamnama Sahib") ||
                    this.title.trim().equalsIgnoreCase("\u0a39\u0a41\u0a15\u0a2e\u0a28\u0a3e\u0a2e\u0a3e \u0a38\u0a3e\u0a39\u0a3f\u0a2c") ||
                    this.title.trim().equalsIgnoreCase("\u0a39\u0a41\u0a15\u0a2e\u0a28\u0a3e\u0a2e\u0a3e \u0a38\u0a3e\u0a39\u0a3f\u0a2c \u0a15\u0a25\u0a3e") ||
                    this.title.trim().equalsIgnoreCase("\u0a38\u0a70\u0a17\u0a30\u0a3e\u0a02\u0a26 \u0a39\u0a41\u0a15\u0a2e\u0a28\u0a3e\u0a2e\u0a3e \u0a38\u0a3e\u0a39\u0a3f\u0a2c"))) {
                timeLayout.setVisibility(View.VISIBLE);
                fastForwardButton.setVisibility(View.VISIBLE);
                fastRewindButton.setVisibility(View.VISIBLE);
            } else {
                metaText.setVisibility(View.VISIBLE);
            }

        }

        infoText = findViewById(R.id.tvinfo);
        Typeface infoFace = Typeface.createFromAsset(getAssets(),
                "WebAkharThick.ttf");
        infoText.setTypeface(infoFace);

        infoText.setSelected(true);

        //shabad
        fullShabadList = findViewById(R.id.lvFullShabad);
        // The adapter reads the shared shabadLines, so later notifyDataSetChanged calls from the
        // fetch threads redraw this list.
        adapter = new ShabadLinesAdapter();
        fullShabadList.setAdapter(adapter);

        titlePunjabiText = findViewById(R.id.tvTitlePunjabi);
        titleEnglishText = findViewById(R.id.tvTitleEnglish);


        dateText = findViewById(R.id.tvDateGregorian);
        dateText.setSelected(true);
        gurmukhiText = findViewById(R.id.tvGurmukhi);
        punjabiText = findViewById(R.id.tvPunjabi);
        englishText = findViewById(R.id.tvEnglish);

        Typeface face = Typeface.createFromAsset(getAssets(),
                "WebAkharThick.ttf");
        titlePunjabiText.setTypeface(face);

        gurmukhiText.setTypeface(face);
        punjabiText.setTypeface(face);
        englishText.setTypeface(null, Typeface.NORMAL);

        // The completion callback is empty, so the ad loads below do not wait for initialization
        // to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        FrameLayout adViewContainer = findViewById(R.id.ad_view_container);

        // The banner is built in code and added to the container, so its unit id and adaptive size
        // can be set before it loads.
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
            public void onAdFailedToLoad(LoadAdError loadAdError) {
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
        adViewContainer.addView(adView);

        loadBanner();

        // The interstitial is requested once, when the screen is created, so that it is ready by
        // the time a stop arrives.
        addInitialization();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Releases the banner before the activity goes away. It is paired with pause and resume in
     * onPause and onResume.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Copies every extra into fields, and these fields drive the controls and commands that
     * follow. Playback and text fetching restart only when the title differs from the current one.
     * The same title sent again only refreshes the metadata.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String newTitle = intent.getStringExtra("title");
        description = intent.getStringExtra("desc");
        isLive = intent.getBooleanExtra("is_live", false);

        url = intent.getStringExtra("url");
        flag = intent.getBooleanExtra("flag", false);

        shabadId = intent.getStringExtra("shabad_id");

        fromScreen = intent.getStringExtra("from");

        fromAutoplay = intent.getBooleanExtra("fromautoplay", false);

        playAndRecord = intent.getBooleanExtra("play_and_record", false);

        // A changed title is what sets off a new playback. Without this check, bringing the screen
        // back with the same intent would restart the stream.
        if (!newTitle.equals(title)) {
            title = newTitle;
            // With no "url" extra, nothing is sent to the service, but the text panels below are
            // still set up for the title.
            if (url != null) {
                startPlayer(title, url, description, isLive, fromAutoplay, playAndRecord);
            }
            // The Rozana Ek Shabad title shows the shabad list and hides the logo and the
            // hukamnama panel. The title is matched in English or in its escaped-Unicode form.
            if (title.equals("Rozana Ek Shabad") || title.trim().equals("\u0a30\u0a4b\u0a5b\u0a3e\u0a28\u0a3e \u0a07\u0a71\u0a15 \u0a36\u0a2c\u0a26")) {

                rozanaLayout.setVisibility(View.VISIBLE);

                if (logoCard != null) {
                    logoCard.setVisibility(View.INVISIBLE);
                }

                if (hukamnamaLayout != null) {
                    hukamnamaLayout.setVisibility(View.INVISIBLE);
                }
                // Network work runs on its own thread. FullShabadJob posts its UI changes back to
                // the UI thread.
                new Thread(new FullShabadJob()).start();

            } else if (title.trim().equalsIgnoreCase("Hukamnama Sahib") || title.trim().equalsIgnoreCase("Hukamnama Sahib Katha") || title.trim().equals("\u0a39\u0a41\u0a15\u0a2e\u0a28\u0a3e\u0a2e\u0a3e \u0a38\u0a3e\u0a39\u0a3f\u0a2c") || title.trim().equals("\u0a39\u0a41\u0a15\u0a2e\u0a28\u0a3e\u0a2e\u0a3e \u0a38\u0a3e\u0a39\u0a3f\u0a2c \u0a15\u0a25\u0a3e")) {

                // The four hukamnama titles, two English and two escaped-Unicode, show the
                // hukamnama panel and load today's text. The Sangrand title is not among them
                // here.
                hukamnamaLayout.setVisibility(View.VISIBLE);

                if (logoCard != null) {
                    logoCard.setVisibility(View.INVISIBLE);
                }

                if (rozanaLayout != null) {
                    rozanaLayout.setVisibility(View.INVISIBLE);
                }
                new Thread(new FetchHukamnama()).start();
            }
        }
        // A missing "meta_data" extra becomes an empty string, which hides the metadata line.
        metaData = intent.getStringExtra("meta_data");
        if (metaData == null) {
            metaData = "";
        }
        if (metaData.trim().isEmpty()) {
            metaText.setVisibility(View.GONE);
        } else {
            metaText.setVisibility(View.VISIBLE);
        }
        refreshMetaViews();
    }


    /**
     * The home arrow leaves through goBackToList just as a stop does, but without the ad.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        if (item.getItemId() == android.R.id.home) {
            goBackToList();
        } else if (item.getItemId() == R.id.action_share) {
            GlobalAppNew.shareApp(this);
        } else if (item.getItemId() == R.id.translation_options) {
            showOptionsDialog();
        } else if (item.getItemId() == R.id.action_auto_stop_timer) {
            showStopTimerDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        // Unregistering here ends every broadcast update while the screen is hidden, including the
        // progress poll. onResume registers the receiver again and asks for fresh state.
        unregisterReceiver(statusReceiver);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem translationItem = menu.findItem(R.id.translation_options);
        // The translation menu item is made visible only for the Rozana Ek Shabad title. Any other
        // title leaves the item as the menu resource declares it.
        if (title != null && (title.toUpperCase().contains("ROZANA EK SHABAD") || title.trim().equals("\u0a30\u0a4b\u0a5b\u0a3e\u0a28\u0a3e \u0a07\u0a71\u0a15 \u0a36\u0a2c\u0a26"))) {
            translationItem.setVisible(true);
        }

        return true;
    }

    /**
     * Progress is sent to the service only when the drag ends, in onStopTrackingTouch, so nothing
     * happens here.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only tells the user what to do next. The record or open action is not repeated
        // automatically, so the user must tap again.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (recordRequested) {
                Toast.makeText(PlayerActivity.this, "Click again to start recording", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PlayerActivity.this, "Click again to open recordings", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Registers statusReceiver for every action its onReceive handles. RECEIVER_NOT_EXPORTED
     * limits it to broadcasts from this app.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("meta");
        filter.addAction("player_started");
        filter.addAction("player_play");
        filter.addAction("player_pause");
        filter.addAction("player_stop");
        filter.addAction("player_error");
        filter.addAction("player_not_working");
        filter.addAction("player_state");
        filter.addAction("player_time");

        filter.addAction("rec_is_on_now");

        filter.addAction("rec_is_off_now");

        registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        // The record icon is restored from the shared isRecording instead of waiting for a
        // "rec_is_on_now" or "rec_is_off_now" broadcast.
        if (GlobalAppNew.isRecording) {
            recordButton.setImageResource(R.drawable.btn_recording_red);

        } else {
            recordButton.setImageResource(R.drawable.btn_recording_white);

        }

        // Catches up on anything missed while paused: whether playback is running, plus the
        // current metadata.
        requestPlayerState();
    }

    /**
     * Stops the poll while the user drags, so incoming times do not move the thumb under their
     * finger.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        mHandler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Removes any pending poll before seeking, so a time read from before the seek is not
        // shown.
        mHandler.removeCallbacks(progressRunnable);

        Intent intent = new Intent(getBaseContext(), PlayerService.class);
        intent.setAction("player_seek");
        // Sends the bar's progress, on the same scale that getProgressPercentage writes into it,
        // and then restarts polling.
        intent.putExtra("seek", seekBar.getProgress());
        startService(intent);

        updateProgressBar();
    }

    /**
     * Lets the user turn the Punjabi and English translation rows of the shabad list on or off.
     * The dialog cannot be cancelled, so it closes only through OK, which saves both choices.
     */
    public void showOptionsDialog() {
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_translation_options_rozana_ek_shabad);

        dialog.setCancelable(false);
        SharedPreferencesMangerUtility sharedPreferencesMangerUtility = SharedPreferencesMangerUtility.getInstance(this);

        // Both translations are shown by default. These keys are read again in
        // ShabadLinesAdapter.getView for every row.
        boolean showPunjabi = sharedPreferencesMangerUtility.getBoolean("res_hukam_pun", true);

        boolean showEnglish = sharedPreferencesMangerUtility.getBoolean("res_hukam_eng", true);

        final CheckBox cbEnglish = dialog.findViewById(R.id.cb_english_translation);

        final CheckBox cbPunjabi = dialog.findViewById(R.id.cb_punjabi_translation);

        cbEnglish.setChecked(showEnglish);
        cbPunjabi.setChecked(showPunjabi);

        Typeface face = Typeface.createFromAsset(this.getAssets(),
                "WebAkharThick.ttf");
        cbPunjabi.setTypeface(face);

        Button btOk = dialog.findViewById(R.id.btOK);
        btOk.setOnClickListener(view -> {
            sharedPreferencesMangerUtility.setBoolean("res_hukam_eng", cbEnglish.isChecked());
            sharedPreferencesMangerUtility.setBoolean("res_hukam_pun", cbPunjabi.isChecked());

            // Redraws the list so that getView reads the new preference values for every visible
            // row.
            adapter.notifyDataSetChanged();

            dialog.dismiss();
        });


        dialog.show();

    }

    /**
     * Shows a buffering dialog that cannot be cancelled. It is dismissed by the "player_started"
     * or "player_error" broadcast, or by its Cancel button, which also stops the service.
     */
    public void showProgressDialog() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Buffering Stream");
        progressDialog.setMessage("It will take few seconds");
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressNumberFormat(null);
        progressDialog.setProgressPercentFormat(null);
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.dismiss();

                Intent intent = new Intent(getBaseContext(), PlayerService.class);
                intent.setAction("stop");
                startService(intent);

            }
        });
        progressDialog.show();
    }

    /**
     * Schedules or cancels a one-time auto-stop alarm. The delay comes from the dialog's seek bar
     * in steps of 10 minutes.
     */
    public void showStopTimerDialog() {
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_auto_stop_timer_dialog);

        dialog.setCancelable(false);

        Button btOk = dialog.findViewById(R.id.btOK);
        Button btCancel = dialog.findViewById(R.id.btCancel);

        SeekBar timerSeekBar = dialog.findViewById(R.id.seekar);
        final TextView value = dialog.findViewById(R.id.tv_auto_stop_timer_value);

        timerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                // Shows the delay for the current position. Example: a position of 3 reads "30
                // minutes".
                value.setText(10 * i + " minutes");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        btOk.setOnClickListener(view -> {

            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(PlayerActivity.this, AutostopReceiver.class);
            intent.setAction("dalrovia.singh.livekirtan.INTENT_AUTO_STOP");
            // Request code 0 and the fixed action make this PendingIntent equal to the one built
            // by Cancel. That lets a later Cancel find the alarm, and it lets a new schedule
            // replace the old one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(PlayerActivity.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            // Converts steps to milliseconds. Example: 3 steps give 3 × 10 × 60 × 1000, which is
            // 1800000 ms. A position of 0 gives 0, which schedules the alarm for the current time.
            long delay = timerSeekBar.getProgress() * 10L * 60 * 1000;
            // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm is due.
            alarmManager.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + delay, pendingIntent);
            Toast.makeText(getBaseContext(), "Auto-Stop scheduled", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        });
        btCancel.setOnClickListener(view -> {

            Intent intent = new Intent(PlayerActivity.this, AutostopReceiver.class);
            intent.setAction("dalrovia.singh.livekirtan.INTENT_AUTO_STOP");
            // This builds the same PendingIntent as OK does, so AlarmManager.cancel removes an
            // alarm that was scheduled earlier.
            PendingIntent sender = PendingIntent.getBroadcast(PlayerActivity.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            if (sender != null) {
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                alarmManager.cancel(sender);
                Toast.makeText(getBaseContext(), "Scheduled Auto-Stop cancelled", Toast.LENGTH_SHORT).show();
            }

            dialog.dismiss();
        });


        dialog.show();

    }

    /**
     * Starts the service as a foreground service with the item's details. The action is
     * "play_and_record" when playAndRecord is set and "start" otherwise. The buffering dialog is
     * skipped for autoplay starts.
     */
    public void startPlayer(String title, String url, String description, boolean isLive, boolean fromAutoplay, boolean playAndRecord) {
        if (!flag) {
            Intent intent = new Intent(getBaseContext(), PlayerService.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            intent.putExtra("desc", description);
            intent.putExtra("is_live", isLive);
            intent.putExtra("shabad_id", shabadId);
            intent.putExtra("from", fromScreen);

            if (playAndRecord) {
                intent.setAction("play_and_record");
            } else {
                intent.setAction("start");
            }
            // Uses startForegroundService because the service is expected to keep playing while
            // the screen is gone.
            ContextCompat.startForegroundService(this, intent);

            if (!fromAutoplay) {
                showProgressDialog();
            }


        }
    }

    /**
     * Each call queues one more poll 100 ms from now. The "player_time" handler calls this again,
     * which keeps the loop going.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(progressRunnable, 100);
    }

    /**
     * Builds one row per entry in shabadLines. Each row shows the Gurmukhi line and, depending on
     * the data and the saved preferences, its Punjabi and English translations.
     */
    public class ShabadLinesAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return shabadLines.size();
        }

        @Override
        public Object getItem(int i) {
            return shabadLines.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            // A new row is inflated on every call and convertView is not reused, so each row
            // starts with all three texts visible before the checks below hide some.
            View view = inflater.inflate(R.layout.single_item_shabad_line, viewGroup, false);

            TextView gurmukhiLine = view.findViewById(R.id.tvGurmukhi);
            TextView englishLine = view.findViewById(R.id.tvEnglish);
            TextView punjabiLine = view.findViewById(R.id.tvPunjabi);

            Typeface face = Typeface.createFromAsset(getAssets(),
                    "WebAkharThick.ttf");
            gurmukhiLine.setTypeface(face, Typeface.NORMAL);
            punjabiLine.setTypeface(face, Typeface.NORMAL);


            gurmukhiLine.setText(shabadLines.get(position).gurmukhi);
            englishLine.setText(shabadLines.get(position).english);
            punjabiLine.setText(shabadLines.get(position).punjabi);

            SharedPreferencesMangerUtility sharedPreferencesMangerUtility = SharedPreferencesMangerUtility.getInstance(PlayerActivity.this);
            boolean showPunjabi = sharedPreferencesMangerUtility.getBoolean("res_hukam_pun", true);
            boolean showEnglish = sharedPreferencesMangerUtility.getBoolean("res_hukam_eng", true);

            // Punjabi is hidden when the line has no Punjabi text or when the preference is off.
            // English is hidden only by the preference. Example: an empty Punjabi line with both
            // preferences on shows Gurmukhi and English.
            if (shabadLines.get(position).punjabi.trim().isEmpty()) {
                punjabiLine.setVisibility(View.GONE);
            } else if (!showPunjabi) {
                punjabiLine.setVisibility(View.GONE);
            }

            if (!showEnglish) {
                englishLine.setVisibility(View.GONE);
            }
            return view;
        }

    }

    /**
     * Holds one line of a shabad as parsed by fetchFullShabad. pageNo is the same for every line
     * of one shabad.
     */
    static class FullShabad {
        String gurmukhi;
        String english;
        String punjabi;
        int pageNo;

        public FullShabad(String gurmukhi, String english, String punjabi, int pageNo) {
            this.gurmukhi = gurmukhi;
            this.english = english;
            this.punjabi = punjabi;
            this.pageNo = pageNo;
        }

    }

    /**
     * Clears the list, makes sure shabadId is known, and then loads the full shabad through
     * fetchFullShabad on the same worker thread.
     */
    class FullShabadJob implements Runnable {
        @Override
        public void run() {
            try {
                // Clears earlier lines, on the UI thread that the list reads, so that a re-run
                // does not show or append to the old shabad.
                runOnUiThread(() -> {
                    shabadLines.clear();
                    adapter.notifyDataSetChanged();
                });

                // When no id came with the intent, today's shabad id is fetched first. A response
                // other than 200 ends the job with the list left empty and no message.
                if (shabadId == null) {
                    URL url = new URL(GlobalApp.serverUrl + GlobalApp.todayShabadPath);

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuilder buffer = new StringBuilder();
                        String line = "";

                        while ((line = reader.readLine()) != null) {
                            buffer.append(line);
                        }
                        reader.close();

                        JSONObject jsonObject = new JSONObject(buffer.toString());

                        // The id is stored in the field that fetchFullShabad reads. A missing
                        // "shabad_id" key throws into the catch below.
                        shabadId = jsonObject.getString("shabad_id");

                        // fetchFullShabad catches its own errors and shows the same toast as
                        // below.
                        fetchFullShabad();
                    }
                } else {
                    fetchFullShabad();
                }

            } catch (Exception e) {
                Log.d(this.getClass().getName(), "Error occurred", e);
                runOnUiThread(() -> Toast.makeText(PlayerActivity.this, "Network Problem, Try Again", Toast.LENGTH_SHORT).show());
            }

        }
    }

    /**
     * Downloads today's hukamnama, parses it into the three holder objects, and renders the text
     * on the UI thread. A new instance is created for each run, so the line lists always start
     * empty.
     */
    class FetchHukamnama implements Runnable {
        HukamnamaDate dateInfo = new HukamnamaDate();
        HukamnamaInfo info = new HukamnamaInfo();
        Hukamnama hukamnama = new Hukamnama();

        /**
         * Fills dateInfo, info and hukamnama in place. An exception is logged and passed on, so
         * run() shows its error toast instead of rendering a partly filled reply.
         */
        void parseResponse(StringBuffer buffer) {
            try {
                JSONObject jsonObject = new JSONObject(buffer.toString());

                //date
                JSONObject date = jsonObject.getJSONObject("date");
                JSONObject gregorian = date.getJSONObject("gregorian");
                JSONObject nanakshahi = date.getJSONObject("nanakshahi");
                JSONObject nEnglish = nanakshahi.getJSONObject("english");
                JSONObject nPunjabi = nanakshahi.getJSONObject("punjabi");

                //date info
                dateInfo.gregorianDate = gregorian.getInt("date");
                dateInfo.gregorianYear = gregorian.getInt("year");
                dateInfo.gregorianMonth = gregorian.getString("month");
                // The month number arrives as a string and is parsed to an int. A non-numeric
                // value throws, and parseResponse wraps that in IllegalStateException.
                dateInfo.gregorianMonthNo = Integer.parseInt(gregorian.getString("monthno"));
                dateInfo.gregorianDay = gregorian.getString("day");

                dateInfo.nanakshahiDate = nEnglish.getInt("date");
                dateInfo.nanakshahiYear = nEnglish.getInt("year");
                dateInfo.nanakshahiMonth = nEnglish.getString("month");

                dateInfo.punjabiDate = nPunjabi.getString("date");
                dateInfo.punjabiMonth = nPunjabi.getString("month");
                dateInfo.punjabiYear = nPunjabi.getString("year");
                dateInfo.punjabiDay = nPunjabi.getString("day");

                //hukamnama info
                JSONObject hukamnamaInfo = jsonObject.getJSONObject("hukamnamainfo");
                JSONObject source = hukamnamaInfo.getJSONObject("source");
                JSONObject writer = hukamnamaInfo.getJSONObject("writer");
                JSONObject raag = hukamnamaInfo.getJSONObject("raag");

                //for info text
                info.pageNo = hukamnamaInfo.getInt("pageno");
                info.sourceId = source.getString("id");
                info.sourceAkhar = source.getString("akhar");
                info.sourceEnglish = source.getString("english");
                info.sourceUnicode = source.getString("unicode");

                info.writerId = writer.getInt("id");
                info.writerAkhar = writer.getString("akhar");
                info.writerEnglish = writer.getString("english");
                info.writerUnicode = writer.getString("unicode");

                info.raagId = raag.getInt("id");
                info.raagAkhar = raag.getString("akhar");
                info.raagEnglish = raag.getString("english");
                info.raagUnicode = raag.getString("unicode");

                //hukamnama
                JSONArray hukamnamaShabad = jsonObject.getJSONArray("hukamnama");
                // Each line adds exactly one entry to each of the three lists, so they stay
                // aligned by index. The render loop in run depends on that when it indexes the
                // translation and larivaar lists by the Gurmukhi index.
                for (int i = 0; i < hukamnamaShabad.length(); i++) {
                    JSONObject line = hukamnamaShabad.getJSONObject(i);
                    JSONObject hukamLine = line.getJSONObject("line");
                    JSONObject gurmukhi = hukamLine.getJSONObject("gurmukhi");
                    JSONObject larivaar = hukamLine.getJSONObject("larivaar");
                    JSONObject translation = hukamLine.getJSONObject("translation");
                    JSONObject englishTranslation = translation.getJSONObject("english");
                    JSONObject punjabiTranslation = translation.getJSONObject("punjabi");
                    JSONObject punjabiDefaultTranslation = punjabiTranslation.getJSONObject("default");

                    // gurmukhi
                    String gAkhar = gurmukhi.getString("akhar");
                    String gUnicode = gurmukhi.getString("unicode");
                    Hukamnama.Gurmukhi gurmukhiLine = new Hukamnama.Gurmukhi(gAkhar, gUnicode);

                    // larivaar
                    String lAkhar = larivaar.getString("akhar");
                    String lUnicode = larivaar.getString("unicode");
                    Hukamnama.Larivaar larivaarLine = new Hukamnama.Larivaar(lAkhar, lUnicode);

                    // translation
                    String eDefaultT = englishTranslation.getString("default");
                    String pAkhar = punjabiDefaultTranslation.getString("akhar");
                    String pUnicode = punjabiDefaultTranslation.getString("unicode");
                    Hukamnama.Translation translationLine = new Hukamnama.Translation(eDefaultT, pAkhar, pUnicode);

                    hukamnama.gurmukhiLines.add(gurmukhiLine);
                    hukamnama.larivaarLines.add(larivaarLine);
                    hukamnama.translationLines.add(translationLine);

                }
            } catch (Exception e) {
                Log.d(this.getClass().getName(), "Error occurred", e);
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void run() {
            try {
                URL url = new URL(GlobalApp.shabadServerUrl + GlobalApp.hukamnamaPath);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Disables HTTP caching both on the connection and through the request header, so
                // the day's text is fetched fresh and not served from a cache.
                conn.setUseCaches(false);
                conn.addRequestProperty("Cache-Control", "no-cache");
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer buffer = new StringBuffer();
                    String line = "";

                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                    reader.close();
                    // Parsing happens on the worker thread. If it fails, the exception skips the
                    // UI update below and reaches the catch, which shows the error toast.
                    parseResponse(buffer);
                    runOnUiThread(new Runnable() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void run() {
                            // Clears the old text first, so a title that neither branch below
                            // handles shows only the new date line.
                            gurmukhiText.setText("");
                            punjabiText.setText("");
                            englishText.setText("");
                            dateText.setText("");

                            dateText.setText(dateInfo.gregorianMonth + " " + dateInfo.gregorianDate + ", " + dateInfo.gregorianYear + " - " + dateInfo.gregorianDay + "     " + info.sourceEnglish + " (Ang - " + info.pageNo + ")     " + info.writerEnglish + "     " + info.raagEnglish);

                            StringBuilder gurmukhi = new StringBuilder();
                            StringBuilder punjabi = new StringBuilder();
                            StringBuilder english = new StringBuilder();
                            StringBuilder larivaar = new StringBuilder();

                            // Joins the lines into one paragraph per language. The first line ends
                            // with a newline and every later line ends with a space. Example:
                            // lines A, B and C become "A\nB C " and are trimmed to "A\nB C" before
                            // display.
                            for (int i = 0; i < hukamnama.gurmukhiLines.size(); i++) {
                                if (i == 0) {
                                    gurmukhi.append(hukamnama.gurmukhiLines.get(i).gurmukhiAkhar);
                                    gurmukhi.append("\n");

                                    punjabi.append(hukamnama.translationLines.get(i).punjabiAkhar);
                                    punjabi.append("\n");

                                    english.append(hukamnama.translationLines.get(i).english);
                                    english.append("\n");

                                    larivaar.append(hukamnama.larivaarLines.get(i).larivaarAkhar);

                                } else {
                                    gurmukhi.append(hukamnama.gurmukhiLines.get(i).gurmukhiAkhar);
                                    gurmukhi.append(" ");

                                    punjabi.append(hukamnama.translationLines.get(i).punjabiAkhar);
                                    punjabi.append(" ");

                                    english.append(hukamnama.translationLines.get(i).english);
                                    english.append(" ");

                                    larivaar.append(hukamnama.larivaarLines.get(i).larivaarAkhar);

                                }

                            }
                            // Splits that exact token into two words before the text is shown. No
                            // other spacing in the Gurmukhi text is changed.
                            if (gurmukhi.toString().contains("siqgurpRswid")) {
                                gurmukhi = new StringBuilder(gurmukhi.toString().replace("siqgurpRswid", "siqgur pRswid"));
                            }

                            // The plain hukamnama titles show only the Gurmukhi text and hide the
                            // translations and their headings. The Katha titles show Gurmukhi,
                            // Punjabi and English together with the headings.
                            if (title != null && (title.trim().equalsIgnoreCase("Hukamnama Sahib") || title.trim().equals("\u0a39\u0a41\u0a15\u0a2e\u0a28\u0a3e\u0a2e\u0a3e \u0a38\u0a3e\u0a39\u0a3f\u0a2c"))) {
                                gurmukhiText.setText(gurmukhi.toString().trim());
                                punjabiText.setVisibility(View.GONE);
                                englishText.setVisibility(View.GONE);
                                titleEnglishText.setVisibility(View.GONE);
                                titlePunjabiText.setVisibility(View.GONE);
                            } else if (title != null && (title.trim().equalsIgnoreCase("Hukamnama Sahib Katha") || title.trim().equals("\u0a39\u0a41\u0a15\u0a2e\u0a28\u0a3e\u0a2e\u0a3e \u0a38\u0a3e\u0a39\u0a3f\u0a2c \u0a15\u0a25\u0a3e"))) {

                                gurmukhiText.setText(gurmukhi.toString().trim());
                                punjabiText.setText(punjabi.toString().trim());
                                englishText.setText(english.toString().trim());
                                titleEnglishText.setVisibility(View.VISIBLE);
                                titlePunjabiText.setVisibility(View.VISIBLE);
                            }


                        }
                    });
                }
            } catch (Exception e) {

                // The toast adds the exception message after the fixed text. When parseResponse
                // failed, that message is the one from the wrapped exception.
                runOnUiThread(() -> {

                    Log.d(this.getClass().getName(), "Error occurred", e);
                    Toast.makeText(PlayerActivity.this, "Hukamnama Sahib not fetched from Server-1. " + e.getMessage(), Toast.LENGTH_LONG).show();
                });


            }

        }

        /**
         * Holds the page number and the source, writer and raag details, each as an id, a
         * font-encoded "akhar" string, an English name and a Unicode name. The date line uses the
         * page number and the English names.
         */
        static class HukamnamaInfo {
            int pageNo;
            String sourceId;
            String sourceAkhar;
            String sourceEnglish;
            String sourceUnicode;

            int writerId;
            String writerAkhar;
            String writerEnglish;
            String writerUnicode;

            int raagId;
            String raagAkhar;
            String raagEnglish;
            String raagUnicode;
        }

        /**
         * Holds today's date in three forms as parsed from the reply: Gregorian, Nanakshahi in
         * English, and Nanakshahi in Punjabi. Only the Gregorian fields appear in the date line.
         */
        static class HukamnamaDate {
            int gregorianDate;
            int gregorianYear;
            String gregorianMonth;
            int gregorianMonthNo;
            String gregorianDay;
            int nanakshahiDate;
            int nanakshahiYear;
            String nanakshahiMonth;
            String punjabiDate;
            String punjabiMonth;
            String punjabiYear;
            String punjabiDay;
        }

        /**
         * Holds the hukamnama as three parallel lists with one entry per line at the same index.
         * Each entry keeps the font-encoded "akhar" form and the Unicode form of its text.
         */
        static class Hukamnama {
            ArrayList<Gurmukhi> gurmukhiLines = new ArrayList<>();
            ArrayList<Larivaar> larivaarLines = new ArrayList<>();
            ArrayList<Translation> translationLines = new ArrayList<>();

            static class Gurmukhi {
                String gurmukhiAkhar;
                String gurmukhiUnicode;

                public Gurmukhi(String gurmukhiAkhar, String gurmukhiUnicode) {
                    this.gurmukhiAkhar = gurmukhiAkhar;
                    this.gurmukhiUnicode = gurmukhiUnicode;
                }
            }

            static class Translation {
                String english;
                String punjabiAkhar;
                String punjabiUnicode;

                public Translation(String english, String punjabiAkhar, String punjabiUnicode) {
                    this.english = english;
                    this.punjabiAkhar = punjabiAkhar;
                    this.punjabiUnicode = punjabiUnicode;
                }
            }

            static class Larivaar {
                String larivaarAkhar;
                String larivaarUnicode;

                public Larivaar(String larivaarAkhar, String larivaarUnicode) {
                    this.larivaarAkhar = larivaarAkhar;
                    this.larivaarUnicode = larivaarUnicode;
                }
            }
        }


    }
}
