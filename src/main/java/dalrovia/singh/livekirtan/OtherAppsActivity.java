/*
 * Shows a fixed list of four apps together with an adaptive banner ad. onCreate fills apps,
 * attaches OtherAppsAdapter to the ListView and sets a tap handler that, when a network is
 * available, asks for confirmation before opening the store's developer page. The banner is built
 * only after the ad container has been laid out, because the container's width decides the ad
 * size. The pause, resume and destroy callbacks then drive that same adView and skip it while it
 * is still null.
 */
package dalrovia.singh.livekirtan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class OtherAppsActivity extends AppCompatActivity {
    /**
     * Backing data for OtherAppsAdapter; it is filled once in onCreate, before the adapter is
     * attached.
     */
    ArrayList<OtherApps> apps = new ArrayList<>();
    ListView listView;
    OtherAppsAdapter adapter;

    /**
     * Stays null until loadBanner runs from the posted callback, which is why each lifecycle
     * method checks it first.
     */
    private AdView adView;
    private FrameLayout adContainerView;

    /**
     * Converts the container width from pixels to density-independent units for the adaptive size.
     * With a 1080 px container and density 2.75, 1080 / 2.75 = 392.7, which the int cast cuts to a
     * 392 dp wide banner for the current orientation.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // Fall back to the screen width while the container has no width yet.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBanner() {
        // Create a new ad view.
        adView = new AdView(this);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                // Code to be executed when an ad request fails.
            }
        });
        adView.setAdUnitId(getString(R.string.live_kirtan_banner));
        // Clearing the container first means a repeated call still leaves a single banner in it.
        adContainerView.removeAllViews();
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        // The size has to be on the AdView before loadAd; it is computed here from the container
        // width at this moment.
        adView.setAdSize(adSize);

        // Create an ad request.
        AdRequest adRequest =
                new AdRequest.Builder()
                        .build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_apps);
        setSupportActionBar(findViewById(R.id.app_bar));
        ActionBar supportActionBar = getSupportActionBar();
        // Throws at once if setSupportActionBar left no action bar, instead of failing at a later
        // call.
        Objects.requireNonNull(supportActionBar).setDisplayHomeAsUpEnabled(true);

        GlobalAppNew.setupActionBar(this, "Other Apps", false, false);
        listView = findViewById(R.id.lv);
        adapter = new OtherAppsAdapter();
        // The tap handler below reads neither the position nor the link, so each row opens the
        // same developer page.
        apps.add(new OtherApps(R.drawable.logo_sukhmani_sahib, "Sukhmani Sahib", "Treasure of peace", ""));
        apps.add(new OtherApps(R.drawable.logo_live_kirtan, "Live Kirtan", "Live Kirtan from various Gurdwaras arround the world", ""));
        apps.add(new OtherApps(R.drawable.logo_nitnem, "Nitnem Sahib", "Nitnem Sahib Banis", ""));
        apps.add(new OtherApps(R.drawable.logo_sikhi, "Sikhi Sewa", "Nitnem, Live Kirtan, Audios, Videos, Hukamnama, Search Shabad & many more...", ""));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, v, position, id) -> {
            // Without a connection only a toast appears; with one, a non-cancelable dialog needs
            // an explicit YES or NO, and NO only closes it.
            if (GlobalAppNew.isNetworkConnected(this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Other Amber Works Apps");
                builder.setMessage("Are you sure want to open Google Play Store to install or view our other Apps ? ");
                builder.setPositiveButton("YES", (dialog, which) ->
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"))));
                builder.setNegativeButton("NO", (dialog, which) -> {
                });
                builder.setCancelable(false);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
            }
        });
        GlobalAppNew.setupActionBar(this, "Other Amber Works Apps", false, false);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, initializationStatus -> {
        });
        // Set your test devices.
        MobileAds.setRequestConfiguration(
                new RequestConfiguration.Builder()
                        .setTestDeviceIds(Arrays.asList("B3EEABB8EE11C2BE770B684D95219ECB"))
                        .build());

        // Since we're loading the banner based on the adContainerView size, we need to wait until this
        // view is laid out before we can get the width.
        adContainerView = findViewById(R.id.ad_view_container);
        // By the time this posted callback runs loadBanner, the ads initialization call and the
        // request configuration above have already been issued.
        adContainerView.post(this::loadBanner);

    }

    @Override
    protected void onDestroy() {
        // The ad view is destroyed before super.onDestroy; it is still null if the activity ends
        // before the posted loadBanner has run.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The ad pauses before the activity's own pause; onResume restores it only after
        // super.onResume.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Reads straight from the activity's apps list, so each call reflects that list as it is then.
     */
    class OtherAppsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id, since apps is only added to in onCreate.
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // A fresh row is inflated on every call and the recycled view v is not reused, which
            // is what the suppressed lint check covers.
            View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.single_item, parent, false);
            ImageView logo = view.findViewById(R.id.logo);
            TextView title = view.findViewById(R.id.title);
            TextView desc = view.findViewById(R.id.desc);
            OtherApps otherApp = (OtherApps) getItem(position);
            logo.setImageResource(otherApp.imageRes);
            title.setText(otherApp.title);
            desc.setText(otherApp.description);
            return view;
        }
    }

    /**
     * Holds one row's data: a drawable resource id for the logo plus title, description and link
     * text.
     */
    static class OtherApps {
        int imageRes;
        String title;
        String description, link;

        public OtherApps(int imageRes, String title, String description, String link) {
            this.imageRes = imageRes;
            this.title = title;
            this.description = description;
            this.link = link;
        }
    }
}
