/*
 * Shows one daily update. It starts a background fetch that fills the shared dailyUpdate object,
 * and a broadcast with the action daily_updates_singleitem_fetched then triggers rendering of the
 * title, the description with its first URL made tappable, and the single or multiple images. The
 * launch extras id and category choose what to load and which controls appear. A navigation drawer
 * holds a bold switch and a font-size spinner whose choices persist in preferences. Leaving by
 * back or home passes through an interstitial ad when one is loaded, then finishes and opens the
 * updates list.
 */
package dalrovia.singh.livekirtan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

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
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReadDailyUpdatesActivity extends AppCompatActivity {

    ImageView imageView;

    /**
     * Ties the storage permission request to its result callback, which ignores results that carry
     * any other code.
     */
    private static final int PERMISSION_REQUEST_CODE = 2343;

    /**
     * Shared between the fetch worker started in fetchData and the receiver below, which reads its
     * fields once the fetched broadcast arrives; the same instance is reused on refresh.
     */
    DailyUpdate dailyUpdate = new DailyUpdate();
    TextView storyText;
    RelativeLayout contentLayout;

    /**
     * Replaced by each fetchData call and dismissed by the receiver, so the receiver closes the
     * most recently shown dialog.
     */
    ProgressDialog progressDialog;
    String category;
    String updateId;
    ImageButton wallpaperButton;

    DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private AdView adView;
    private LinearLayout adLinearLayout;
    private InterstitialAd mInterstitialAd;

    /**
     * Renders the fetched update; it runs on the main thread, so it may touch views directly.
     */
    BroadcastReceiver singleItemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            // Only this action is registered in onCreate; the check keeps other actions from
            // rendering a half-filled update.
            if (intent.getAction().equals("daily_updates_singleitem_fetched")) {

                progressDialog.dismiss();
                GlobalAppNew.setupActionBar(ReadDailyUpdatesActivity.this, dailyUpdate.getTitle(), false, false);

                SpannableString spannableString = new SpannableString(dailyUpdate.getDescription());
                // Reads its own start and end in the TextView's text, so the tapped URL text is
                // recovered without storing it; openLink then decides how to open it.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View textView) {
                        TextView tv = (TextView) textView;
                        Spanned s = (Spanned) tv.getText();
                        int start = s.getSpanStart(this);
                        int end = s.getSpanEnd(this);
                        String theWord = s.subSequence(start, end).toString();
                        openLink(theWord);
                    }
                };
                // extractUrls returns "" when nothing matches, so a description without a URL is
                // shown as plain text; only the first URL becomes a link.
                String urlToLink = extractUrls(dailyUpdate.getDescription());
                if (urlToLink != null && !urlToLink.isEmpty()) {
                    // indexOf finds the first occurrence of the matched text; the bounds check
                    // skips the spans if it is not found.
                    int startIndex = dailyUpdate.getDescription().indexOf(urlToLink);
                    int endIndex = startIndex + urlToLink.length();
                    if (startIndex >= 0 && endIndex > startIndex) {
                        spannableString.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.link_color)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                storyText.setText(spannableString);
                // Without LinkMovementMethod the TextView does not pass taps to ClickableSpan, so
                // the link would be colored but inert.
                storyText.setMovementMethod(LinkMovementMethod.getInstance());

                // A blank or null URL leaves the single image view in its layout-defined
                // visibility.
                if (dailyUpdate.getImageurl() != null && !dailyUpdate.getImageurl().trim().isEmpty()) {
                    imageView.setVisibility(View.VISIBLE);
                    GlobalAppNew.loadImage(imageView, dailyUpdate.getImageurl(), R.drawable.placeholder);
                }

                // A literal "null" in any case, with surrounding spaces, counts as no images, the
                // same as empty or null.
                if (dailyUpdate.getMultiImageUrls() != null && !dailyUpdate.getMultiImageUrls().trim().isEmpty() && !dailyUpdate.getMultiImageUrls().trim().toLowerCase().equals("null")) {

                    LinearLayout parentLinearLayout = findViewById(R.id.parentLinearLayout);
                    // A refresh replaces the images that the previous load added at the top.
                    while (parentLinearLayout.getChildAt(0).findViewById(R.id.imgPic) != null)
                        parentLinearLayout.removeViewAt(0);
                    LayoutInflater layoutInflater = LayoutInflater.from(ReadDailyUpdatesActivity.this);
                    // Captions are split the same way and matched to URLs by index. For example,
                    // URLs "a;b;c" with captions "x;;" give a caption only for a, because split
                    // drops trailing empty strings and yields just ["x"].
                    String[] imageUrls = dailyUpdate.getMultiImageUrls().split(";");

                    String[] imageCaptions = null;

                    if (dailyUpdate.getMultiImageCaptions() != null && !dailyUpdate.getMultiImageCaptions().trim().isEmpty()) {
                        imageCaptions = dailyUpdate.getMultiImageCaptions().split(";");
                    }
                    // Insert at index 0 in reverse order so images appear in their original order
                    for (int i = imageUrls.length - 1; i >= 0; i--) {
                        View view = layoutInflater.inflate(R.layout.custom_view_for_du_image, parentLinearLayout, false);
                        TextView textView = view.findViewById(R.id.imgCap);
                        // A missing caption, by index or by blank text, hides the caption view
                        // instead of showing an empty line.
                        if (imageCaptions != null && i < imageCaptions.length) {
                            String caption = imageCaptions[i];
                            if (caption == null || caption.trim().isEmpty()) {
                                textView.setVisibility(View.GONE);
                            } else {
                                textView.setText(imageCaptions[i].trim());
                            }
                        } else {
                            textView.setVisibility(View.GONE);
                        }
                        ImageView imgPic = view.findViewById(R.id.imgPic);
                        GlobalAppNew.loadImage(imgPic, imageUrls[i], R.drawable.placeholder);
                        // Inserted above existing children, which is why the loop runs from the
                        // last URL to the first.
                        parentLinearLayout.addView(view, 0);
                    }
                }

                // Marked selected on each completed load; this is the only place the code touches
                // tv1.
                TextView textView = findViewById(R.id.tv1);
                textView.setSelected(true);
            }

        }
    };


    /**
     * Lets the spinner listener ignore its first callback, which reports the selection made from
     * preferences rather than a user choice.
     */
    private boolean spinnerFirstCall = true;

    /**
     * Uses one fixed name in the external cache directory, so each image share overwrites the
     * previous file.
     */
    private String getFilename() {
        File file = new File(getExternalCacheDir().getPath(), "Share.png");
        return file.getAbsolutePath();
    }

    /**
     * Confirms before replacing the wallpaper; the image view must hold a BitmapDrawable, since
     * the drawable is cast to it.
     */
    void showChangeWallpaperDialog(final ImageView imageView) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Change Wallpaper");
        alertDialog.setMessage("Are you sure want to set this picture as phone wallpaper ?");
        alertDialog.setPositiveButton("YES", (dialog, which) -> {
            WallpaperManager wpm = WallpaperManager.getInstance(getApplicationContext());
            try {

                // An IOException is only logged, so the user sees no success toast and no error
                // message.
                wpm.setBitmap(((BitmapDrawable) imageView.getDrawable()).getBitmap());
                Toast.makeText(this, "Wallpaper Changed", Toast.LENGTH_SHORT).show();
            } catch (IOException ex) {
                Log.d(this.getClass().getName(), "Error occurred", ex);
            }
        });
        alertDialog.setNegativeButton("NO", (dialog, which) -> {
        });
        alertDialog.setCancelable(false);
        alertDialog.create().show();
    }

    /**
     * Without a network connection only a toast is shown. Audio links ending in .mp3 or .mpeg open
     * the player directly; every other link asks for confirmation first.
     */
    void openLink(final String link) {
        if (GlobalAppNew.isNetworkConnected(ReadDailyUpdatesActivity.this)) {
            if (link.endsWith(".mp3") || link.endsWith(".mpeg")) {
                Intent intent = new Intent(getBaseContext(), PlayerActivity.class);
                intent.putExtra("url", link);
                intent.putExtra("title", dailyUpdate.getTitle());
                intent.putExtra("desc", "Daily Updates");
                intent.putExtra("from", "daily_updates");
                // Cleared before launching the player, so the player gets no channel icon for a
                // daily-update item.
                GlobalApp.channelIcon = "";
                startActivity(intent);

            } else {
                androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(ReadDailyUpdatesActivity.this);

                alertDialog.setTitle("Open Link");
                alertDialog.setMessage("Are you sure want to open below link\n" + link + " ? ");
                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i;
                        if (link.contains("https://play.google.com/store/apps/details?id=")) {
                            // Drops the first 46 characters, the length of the store-details
                            // prefix. For a link that starts with that prefix, what remains is the
                            // package id and any following query text.
                            String appPackageName = link.substring(46);
                            try {
                                // Tries the market: scheme first; if no installed activity handles
                                // it, the catch block opens the same link as a web URL.
                                i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                                startActivity(i);
                            } catch (ActivityNotFoundException anfe) {
                                i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                startActivity(i);
                            }
                        } else if (link.contains("https://you")) {
                            // youtube.com/watch?v=ID carries the id in its query; youtu.be/ID in
                            // its path.
                            Uri videoUri = Uri.parse(link);
                            // For example, a link with ?v=abc yields "abc", and a link whose path
                            // ends in /abc with no v parameter yields "abc" from the last segment.
                            String videoId = videoUri.getQueryParameter("v") != null ? videoUri.getQueryParameter("v") : videoUri.getLastPathSegment();

                            try {
                                // Any exception while starting the in-app video screen falls back
                                // to a plain view intent for the link.
                                Intent intent = new Intent(ReadDailyUpdatesActivity.this, YoutubePlayerActivity.class);
                                intent.putExtra("video_id", videoId);
                                startActivity(intent);
                            } catch (Exception ex) {
                                i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                startActivity(i);
                            }
                        } else {
                            // Links that match neither case go to whichever app handles
                            // ACTION_VIEW for that URI.
                            i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            startActivity(i);
                        }
                    }
                });
                alertDialog.setNegativeButton("NO", (dialog, which) -> {
                });
                alertDialog.setCancelable(false);
                alertDialog.create().show();
            }
        } else {
            Toast.makeText(ReadDailyUpdatesActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Returns true only when both the read and write storage permissions are granted; either one
     * alone is not enough.
     */
    private boolean checkPermission() {
        int readPermissionResponse = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermissionResponse = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return readPermissionResponse == PackageManager.PERMISSION_GRANTED && writePermissionResponse == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests read then write in that order, which fixes grantResults[0] as read and
     * grantResults[1] as write in the result callback.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(ReadDailyUpdatesActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    public static String extractUrls(String input) {
        String result = "";
        // Matches a scheme from the list, a colon, one or more "//" or "\\" separators, then a run
        // of URL characters; the pattern is compiled case-insensitive.
        String regex = "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)";
        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(input);
        if (m.find()) {
            result = input.substring(m.start(0), m.end(0));
        }

        return result;
    }

    /**
     * Builds its own chooser from the activities that accept ACTION_SEND with text/plain. The
     * labels are listed in the same order as resInfo, so the tapped index maps straight back to
     * its ResolveInfo; an empty result gives a dialog with no items.
     */
    private void shareText(String textToShare) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
        List<ResolveInfo> resInfo = getPackageManager()
                .queryIntentActivities(sharingIntent, 0);
        List<String> targetedShareIntents = new ArrayList<>();
        for (ResolveInfo info : resInfo) {
            String label = info.loadLabel(getPackageManager()).toString();
            targetedShareIntents.add(label);
        }
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(
                ReadDailyUpdatesActivity.this);
        builderSingle.setTitle("Complete Action using...");

        builderSingle.setItems(
                targetedShareIntents
                        .toArray(new CharSequence[targetedShareIntents.size()]),
                (dialog, item) -> {
                    ResolveInfo info = resInfo.get(item);
                    // This one package is sent the text through a view intent on its send URI,
                    // with the text URI-encoded; every other target gets the original send intent.
                    if (info.activityInfo.packageName.equals("com.whatsapp")) {

                        Uri uri = Uri.parse("whatsapp://send?text=" + Uri.encode(textToShare));
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(sendIntent);

                    } else {

                        // Restricting the intent to the chosen package skips the system chooser
                        // and opens that app directly.
                        sharingIntent.setPackage(
                                info.activityInfo.packageName);
                        startActivity(sharingIntent);
                    }

                });
        builderSingle.create().show();
    }

    /**
     * Converts the screen width from pixels to dp and truncates it. For example, 1080 px at
     * density 2.625 gives 411 dp, and that width asks the ad library for an anchored adaptive
     * banner size.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * The ad size must be set before loadAd, and getAdSize reads the display, so this runs after
     * the view is added in onCreate.
     */
    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Preloads an interstitial unless one was shown within the last 360000 ms, six minutes. The
     * callbacks set here make dismissal or a failed show finish this screen and open the list, the
     * same as showAd does when no ad is loaded.
     */
    private void addInitialization() {

        SharedPreferencesMangerUtility sharedPreferencesMangerUtility = SharedPreferencesMangerUtility.getInstance(ReadDailyUpdatesActivity.this);
        long currentTime = System.currentTimeMillis();
        // Defaults to now, so with no stored time the difference is 0, which the check treats as
        // not shown recently. For example, an ad shown two minutes ago gives 120000, which is
        // below the gap, so no load starts.
        long lastAdTime = sharedPreferencesMangerUtility.getLong("ad_time", currentTime);
        long difference = currentTime - lastAdTime;
        long minimumGap = 360000L;

        boolean shownRecently = false;

        // Skip loading an interstitial if one was shown recently
        if (difference < minimumGap && difference != 0) {
            shownRecently = true;
        }

        if (!shownRecently) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(ReadDailyUpdatesActivity.this, getString(R.string.live_kirtan_interstitial), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            mInterstitialAd = interstitialAd;
                            // Attached on load, so these callbacks run only for an ad that showAd
                            // actually shows.
                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    finish();
                                    openDailyUpdatesList();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // The ad is spent; leave as if none was loaded.
                                    mInterstitialAd = null;
                                    finish();
                                    openDailyUpdatesList();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // An interstitial shows only once, so the reference is
                                    // cleared; the time is stored only on an actual show, which
                                    // starts the six-minute gap.
                                    mInterstitialAd = null;
                                    long currentTime = System.currentTimeMillis();
                                    sharedPreferencesMangerUtility.setLong("ad_time", currentTime);
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // Leaves showAd to take its no-ad path, finishing immediately.
                            mInterstitialAd = null;
                        }
                    });
        }

    }

    /**
     * Both back and the home button come here. Navigation to the list happens now when no ad is
     * loaded, or later from the ad callbacks once the ad is dismissed.
     */
    private void showAd() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(ReadDailyUpdatesActivity.this);
        } else {
            finish();
            openDailyUpdatesList();
        }
    }

    /**
     * Does not call super, so the default back behavior never runs; showAd decides when the screen
     * finishes.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onBackPressed() {
        showAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_daily_updates);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        adLinearLayout = findViewById(R.id.adLinearLayout);
        contentLayout = findViewById(R.id.rl1);

        drawerLayout = findViewById(R.id.drawer_layout);

        NavigationView navigationViewSettings = findViewById(R.id.nav_view);

        // The drawer menu items get their widgets in code; the spinner and switch are then read
        // back from these action views.
        navigationViewSettings.getMenu().findItem(R.id.dufontstyle).setActionView(new Switch(this));
        navigationViewSettings.getMenu().findItem(R.id.fontsize).setActionView(new Spinner(this));

        SharedPreferencesMangerUtility sharedPreferencesMangerUtility = SharedPreferencesMangerUtility.getInstance(this);
        // Defaults to 20; a stored value outside the five offered sizes leaves the spinner at its
        // first entry while the text still uses the stored size.
        int fontSize = sharedPreferencesMangerUtility.getInt("du_fontsize", 20);

        Spinner fontSizeSpinner = ((Spinner) navigationViewSettings.getMenu().findItem(R.id.fontsize).getActionView());

        List<Integer> fontSizeList = new ArrayList<>();
        fontSizeList.add(20);
        fontSizeList.add(25);
        fontSizeList.add(30);
        fontSizeList.add(35);
        fontSizeList.add(40);


        ArrayAdapter<Integer> fontSizeSpinnerArrayAdapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, fontSizeList);
        fontSizeSpinner.setAdapter(fontSizeSpinnerArrayAdapter);

        if (fontSize == 20) {
            fontSizeSpinner.setSelection(0);
        } else if (fontSize == 25) {
            fontSizeSpinner.setSelection(1);
        } else if (fontSize == 30) {
            fontSizeSpinner.setSelection(2);
        } else if (fontSize == 35) {
            fontSizeSpinner.setSelection(3);
        } else if (fontSize == 40) {
            fontSizeSpinner.setSelection(4);
        }
        // Set after setSelection; the spinner still reports the initial selection once, which
        // spinnerFirstCall absorbs so the stored size is not rewritten.
        fontSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first call comes from the initial selection, not from the user
                if (!spinnerFirstCall) {
                    // Items are Integer, so the cast unboxes the chosen size; it is applied at
                    // once and saved for the next visit.
                    int fontSize = (int) fontSizeSpinner.getItemAtPosition(position);
                    storyText.setTextSize(fontSize);
                    sharedPreferencesMangerUtility.setInt("du_fontsize", fontSize);
                }

                spinnerFirstCall = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        boolean fontbold = sharedPreferencesMangerUtility.getBoolean("du_fontbold", false);
        Switch fontToggle = (Switch) navigationViewSettings.getMenu().findItem(R.id.dufontstyle).getActionView();
        // Checked before the listener is attached, so restoring the saved state does not run the
        // listener, which uses storyText before it is assigned below.
        fontToggle.setChecked(fontbold);

        // Saves the choice first, then applies bold or normal; the typeface family is left unset.
        fontToggle.setOnCheckedChangeListener((compoundButton, b) -> {
            sharedPreferencesMangerUtility.setBoolean("du_fontbold", b);

            if (b) {
                storyText.setTypeface(null, Typeface.BOLD);
            } else {
                storyText.setTypeface(null, Typeface.NORMAL);
            }

        });

        // Assigned here, before the fetch starts and before the stored font settings are applied
        // further down.
        storyText = findViewById(R.id.tvstory);
        wallpaperButton = findViewById(R.id.setwallpaper);
        imageView = findViewById(R.id.iv);

        wallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChangeWallpaperDialog(imageView);
            }
        });

        // Run after adLinearLayout and wallpaperButton are found, because it sets their
        // visibility, and before fetchData, which needs updateId.
        onNewIntent(getIntent());

        GlobalAppNew.setupActionBar(this,
                "Reading Data ...",
                false,
                false);

        // Registered before fetchData starts the worker, so the fetched broadcast cannot arrive
        // before a receiver exists.
        IntentFilter filter = new IntentFilter("daily_updates_singleitem_fetched");
        // Registered for the screen's whole life, so a fetch that ends while the screen is paused
        // still closes the dialog and shows the update.
        registerReceiver(singleItemReceiver, filter, Context.RECEIVER_EXPORTED);
        fetchData();

        // Applies the stored size and boldness directly, since neither control's listener runs for
        // the restored values.
        storyText.setTextSize(fontSize);
        if (fontbold) {
            storyText.setTypeface(null, Typeface.BOLD);
        }

        // The completion listener does nothing, so the banner and interstitial loads below do not
        // wait for initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        FrameLayout adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.live_kirtan_banner));

        // Each override only calls the base listener, so the banner adds no behavior of its own.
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

        // The view is added to its container before loadBanner sets its size and requests an ad.
        adContainerView.addView(adView);

        loadBanner();


        // Started while the user is reading, so an interstitial may be ready by the time they
        // leave.
        addInitialization();

    }

    /**
     * Writes the bitmap to the cache file, exposes it through a FileProvider URI, and sends it
     * with the story text. IOException from file writing reaches the caller.
     */
    void shareImage(BitmapDrawable drawable) throws IOException {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);

        Bitmap icon = drawable.getBitmap();
        File file = new File(getFilename());

        // Removes any earlier shared file first; a failure here is ignored and the write below
        // replaces the content anyway.
        try {
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception ignore) {
        }

        // The cache directory may not exist yet, so its parents are created before the stream
        // opens.
        file.getParentFile().mkdirs();

        FileOutputStream outputStream = new FileOutputStream(file);
        // Compressed as JPEG at quality 100; the stream is flushed and closed before the URI is
        // handed out, so the receiver reads a complete file.
        icon.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        outputStream.flush();
        outputStream.close();

        // The authority is the package name plus ".provider", which must match a provider declared
        // for the app.
        Uri imageUri = FileProvider.getUriForFile(ReadDailyUpdatesActivity.this, this.getApplicationContext().getPackageName() + ".provider", file);

        sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

        sharingIntent.setType("image/*");
        // NEW_TASK is set on the share intent, so the receiving app starts in its own task.
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharingIntent.putExtra(Intent.EXTRA_TEXT,
                (storyText.getText()) + "\n---\nShared via Live Kirtan App\nhttps://play.google.com/store/apps/details?id=com.example.livekirtan"
        );
        startActivity(sharingIntent);
    }

    /**
     * Picks what to share. Posts with multiple images are refused, the listed text-only categories
     * share a title and install message, a missing image shares the story text, and an image is
     * shared as a file once storage permission is held.
     */
    void shareContent() throws IOException {
        //check if multiple images are there or not
        if (dailyUpdate.getMultiImageUrls() != null && !dailyUpdate.getMultiImageUrls().trim().isEmpty() && !dailyUpdate.getMultiImageUrls().trim().toLowerCase().equals("null")) {
            Toast.makeText(getBaseContext(), "Sharing option for post with multiple images not available.", Toast.LENGTH_LONG).show();
        } else {

            // Matches the category extra exactly; any other category reaches the image path below.
            if (category.equals("Sikhism Article") ||
                    category.equals("Motivational Story") ||
                    category.equals("Sikh History") ||
                    category.equals("Sikh Fight") ||
                    category.equals("Katha Vichar - Maskeen Ji") ||
                    category.equals("Poem") ||
                    category.equals("Sakhi") ||
                    category.equals("Ek Vichar")
            ) {

                shareText(dailyUpdate.getCategory() + " | " + dailyUpdate.getTitle() + "\n---\nInstall Live Kirtan App to read this " + category + ".\nhttps://play.google.com/store/apps/details?id=com.example.livekirtan"
                );
            } else {

                // The single image view is cast to BitmapDrawable; when no image was loaded the
                // drawable is null and text is shared instead.
                BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                if (drawable == null) {
                    shareText(
                            storyText.getText()
                                    + "\n---\nShared via Live Kirtan App\nhttps://play.google.com/store/apps/details?id=com.example.livekirtan");
                } else {
                    if (checkPermission()) {

                        shareImage(drawable);

                    } else {
                        // Asks before requesting permission; on Yes the request result arrives in
                        // onRequestPermissionsResult, which retries the image share.
                        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(ReadDailyUpdatesActivity.this);
                        alertDialog.setTitle("Permission (Storage)");
                        alertDialog.setMessage("App required STORAGE permission to share image. Would you like to proceed ?");
                        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermission();
                            }
                        });
                        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alertDialog.create().show();
                    }
                }
            }
        }

    }

    /**
     * Started with the base context after finish; the list screen is a new activity, not a return
     * to an earlier one.
     */
    void openDailyUpdatesList() {
        startActivity(new Intent(getBaseContext(), DailyUpdatesNewActivity.class));
    }

    /**
     * Starts the worker with the current updateId and the shared dailyUpdate, then shows a
     * non-cancelable dialog that the receiver dismisses once the fetched broadcast arrives.
     * Without a network connection only a toast appears, and nothing is fetched.
     */
    public void fetchData() {
        if (GlobalAppNew.isNetworkConnected(getBaseContext())) {
            // The worker runs off the main thread; this method returns right away and rendering
            // happens in the receiver.
            Thread t = new Thread(new FetchDailyUpdateSingleItem(updateId, dailyUpdate, this));
            t.start();
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Fetching Data");
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            // The dialog's only button closes it and finishes the screen; the worker started above
            // is not stopped.
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel", (dialog, which) -> {
                progressDialog.dismiss();
                finish();
            });
            progressDialog.show();

        } else
            Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
    }

    /**
     * The inflated menu supplies the refresh, share and settings items handled in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_daily_updates, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reads id and category from getIntent() and sets category-dependent visibility. onCreate
     * calls it directly, so it runs at least once per screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // A missing id becomes the string "-1"; the id is stored as text for the worker.
        updateId = getIntent().getIntExtra("id", -1) + "";
        category = getIntent().getStringExtra("category");

        // The category extra is expected to be present, since equals is called on it directly.
        // These two categories hide the ad area.
        if (category.equals("Hukamnama Sahib") || category.equals("Shabad Vichar")) {
            adLinearLayout.setVisibility(View.GONE);
        }

        // Only this category shows the wallpaper button; for other categories it keeps its
        // layout-defined visibility.
        if (category.equals("Gurbani Wallpaper")) {
            wallpaperButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Home goes through showAd like back; refresh refetches, and the receiver then replaces
     * previously inserted images; share errors are logged and shown as a toast; settings opens the
     * drawer.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            showAd();
        } else if (item.getItemId() == R.id.refresh) {
            fetchData();
        } else if (item.getItemId() == R.id.share) {
            try {
                shareContent();
            } catch (Exception e) {
                Log.d(getClass().getName(), "Error occured", e);
                Toast.makeText(this, "Error occured post sharing", Toast.LENGTH_LONG).show();
            }
        } else if (item.getItemId() == R.id.settings) {
            drawerLayout.openDrawer(Gravity.START);
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Must stay paired with the registration in onCreate. Unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(singleItemReceiver);
    }

    /**
     * Acts only on this screen's request code. Both permissions must be granted, and the image is
     * then shared from whatever the image view currently holds.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {


        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0) {

            // Indexes follow the order in requestPermission: read first, then write.
            boolean readAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean writeAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

            if (readAccepted && writeAccepted) {

                // Rechecks the drawable, since the image view may have changed while the
                // permission dialog was open.
                BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                if (drawable != null) {
                    try {
                        shareImage(drawable);

                    } catch (Exception ex) {
                        Toast.makeText(this.getBaseContext(), "Error occured post sharing", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }



}
