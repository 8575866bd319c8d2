/*
 * Shows a fixed twelve-row timetable in a ListView, with each row holding a month label and nine
 * time strings, above an adaptive banner ad. onCreate sets up the toolbar and title, fills the
 * items list with hard-coded rows, and attaches ItemAdapter, which reads that list by position
 * whenever the ListView asks for a row. It then initialises MobileAds, builds an AdView, puts it
 * into the layout's container and calls loadBanner. loadBanner sizes the ad to the screen width
 * through getAdSize before requesting it. The toolbar's up arrow closes the screen.
 */
package dalrovia.singh.livekirtan;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Objects;

public class DailyRoutineGoldenTemple extends AppCompatActivity {

    /**
     * The table's rows, in display order.
     */
    ArrayList<Item> items;
    /**
     * Created in onCreate and added to its container before loadBanner runs; loadBanner
     * dereferences it, so it must not be called earlier.
     */
    private AdView adView;

    /**
     * One table row: a month label plus nine time strings kept as display text and never parsed.
     * The constructor takes monthName first and then the timings in order, and ItemAdapter shows
     * them in tv1 and then tv2 to tv10.
     */
    static class Item {
        String firstTiming, secondTiming, thirdTiming, fourthTiming, fifthTiming, sixthTiming, seventhTiming, eighthTiming, ninthTiming, monthName;

        public Item(String monthName, String firstTiming, String secondTiming, String thirdTiming, String fourthTiming, String fifthTiming, String sixthTiming, String seventhTiming, String eighthTiming, String ninthTiming) {
            this.monthName = monthName;
            this.firstTiming = firstTiming;
            this.secondTiming = secondTiming;
            this.thirdTiming = thirdTiming;
            this.fourthTiming = fourthTiming;
            this.fifthTiming = fifthTiming;
            this.sixthTiming = sixthTiming;
            this.seventhTiming = seventhTiming;
            this.eighthTiming = eighthTiming;
            this.ninthTiming = ninthTiming;
        }
    }

    /**
     * Serves the outer activity's items list. As an inner class it reads that field directly, so
     * items must be assigned before the ListView first asks for a count.
     */
    class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, because the list is filled once in onCreate and
            // never reordered in this class.
            return position;
        }

        @SuppressLint({"ViewHolder", "SetTextI18n"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so each call inflates a new row view; the ViewHolder lint
            // warning is suppressed above for this reason. With twelve rows the list stays small.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout4, parent, false);

            TextView tv1 = view.findViewById(R.id.tv1);
            TextView tv2 = view.findViewById(R.id.tv2);
            TextView tv3 = view.findViewById(R.id.tv3);
            TextView tv4 = view.findViewById(R.id.tv4);
            TextView tv5 = view.findViewById(R.id.tv5);
            TextView tv6 = view.findViewById(R.id.tv6);
            TextView tv7 = view.findViewById(R.id.tv7);
            TextView tv8 = view.findViewById(R.id.tv8);
            TextView tv9 = view.findViewById(R.id.tv9);
            TextView tv10 = view.findViewById(R.id.tv10);

            // tv1 gets the month label. tv2 to tv10 each join a fixed label, " : " and the
            // matching timing, firstTiming through ninthTiming in order. Swapping constructor
            // arguments therefore moves a time under a different label without any error.
            tv1.setText(items.get(position).monthName);
            tv2.setText("\u0a15\u0a3f\u0a35\u0a3e\u0a5c \u0a16\u0a41\u0a71\u0a32\u0a23 \u0a05\u0a24\u0a47 \u0a15\u0a40\u0a30\u0a24\u0a28 \u0a06\u0a30\u0a70\u0a2d : " + items.get(position).firstTiming);
            tv3.setText("\u0a06\u0a38\u0a3e \u0a1c\u0a40 \u0a26\u0a40 \u0a35\u0a3e\u0a30 \u0a26\u0a3e \u0a15\u0a40\u0a30\u0a24\u0a28 \u0a06\u0a30\u0a70\u0a2d : " + items.get(position).secondTiming);
            tv4.setText("\u0a2a\u0a3e\u0a32\u0a15\u0a40 \u0a38\u0a3e\u0a39\u0a3f\u0a2c \u0a38\u0a4d\u0a30\u0a40 \u0a05\u0a15\u0a3e\u0a32 \u0a24\u0a59\u0a24 \u0a38\u0a3e\u0a39\u0a3f\u0a2c \u0a24\u0a4b\u0a02 \u0a1a\u0a71\u0a32\u0a23 \u0a26\u0a3e \u0a38\u0a2e\u0a3e\u0a02 : " + items.get(position).thirdTiming);
            tv5.setText("\u0a2a\u0a39\u0a3f\u0a32\u0a3e \u0a39\u0a41\u0a15\u0a2e\u0a28\u0a3e\u0a2e\u0a3e : " + items.get(position).fourthTiming);
            tv6.setText("\u0a2a\u0a39\u0a3f\u0a32\u0a40 \u0a05\u0a30\u0a26\u0a3e\u0a38 : " + items.get(position).fifthTiming);
            tv7.setText("\u0a06\u0a38\u0a3e \u0a1c\u0a40 \u0a26\u0a40 \u0a35\u0a3e\u0a30 \u0a26\u0a40 \u0a38\u0a2e\u0a3e\u0a2a\u0a24\u0a40 : " + items.get(position).sixthTiming);
            tv8.setText("\u0a26\u0a42\u0a38\u0a30\u0a40 \u0a05\u0a30\u0a26\u0a3e\u0a38 \u0a05\u0a24\u0a47 \u0a39\u0a41\u0a15\u0a2e\u0a28\u0a3e\u0a2e\u0a3e : " + items.get(position).seventhTiming);
            tv9.setText("\u0a39\u0a41\u0a15\u0a2e\u0a28\u0a3e\u0a2e\u0a3e \u0a30\u0a3e\u0a24 \u0a28\u0a42\u0a70 \u0a38\u0a2e\u0a3e\u0a2a\u0a24\u0a40 \u0a38\u0a2e\u0a47\u0a02 : " + items.get(position).eighthTiming);
            tv10.setText("\u0a38\u0a4d\u0a30\u0a40 \u0a05\u0a15\u0a3e\u0a32 \u0a24\u0a59\u0a24 \u0a38\u0a3e\u0a39\u0a3f\u0a2c \u0a35\u0a71\u0a32 \u0a2a\u0a3e\u0a32\u0a15\u0a40 \u0a38\u0a3e\u0a39\u0a3f\u0a2c \u0a1a\u0a71\u0a32\u0a23 \u0a26\u0a3e \u0a38\u0a2e\u0a3e\u0a02 : " + items.get(position).ninthTiming);

            return view;
        }
    }

    /**
     * Gives an anchored adaptive banner size for the current orientation, sized to the full
     * display width in density-independent units.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The adaptive size API expects dp, not pixels. For example, 1080 px at density 2.625 is
        // 411.43, and the int cast truncates it to 411.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Must run after adView has been created and attached. The ad size has to be set on the AdView
     * before loadAd is called, which is why the size is applied first.
     */
    private void loadBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Set the adaptive ad size on the ad view.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_routine_golden_temple);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        setSupportActionBar(toolbar);
        // requireNonNull fails immediately if setSupportActionBar did not install an action bar,
        // rather than failing later with a less obvious error.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // Hands the English heading to the shared GlobalAppNew helper with both flags false, after
        // the toolbar has been installed as the support action bar.
        GlobalAppNew.setupActionBar(this, "Daily Routine of Religious Services (Maryada) at Sachkhand Sri Harmandir Sahib", false, false);

        items = new ArrayList<>();

        // Rows are added in display order, and each passes the month label followed by nine
        // timings. Several neighbouring rows repeat identical values; for example, the eighth to
        // eleventh rows all start at 3:00 AM. Each row is still a separate Item.
        items.add(new Item("\u0a1a\u0a47\u0a24", "2:30 AM", "3:30 AM", "4:30 AM", "5:00 AM", "5:30 AM", "6:30 AM", "6:30 AM-6:45 AM", "10:00 PM", "10:15 PM"));
        items.add(new Item("\u0a35\u0a48\u0a38\u0a3e\u0a16", "2:15 AM", "3:15 AM", "4:15 AM", "4:45 AM", "5:15 AM", "6:15 AM", "6:15 AM-6:30 AM", "10:15 PM", "10:30 PM"));
        items.add(new Item("\u0a1c\u0a47\u0a20", "2:00 AM", "3:00 AM", "4:00 AM", "4:30 AM", "5:00 AM", "6:00 AM", "6:00 AM-6:15 AM", "10:30 PM", "10:45 PM"));
        items.add(new Item("\u0a39\u0a3e\u0a5c", "2:00 AM", "3:00 AM", "4:00 AM", "4:30 AM", "5:00 AM", "6:00 AM", "6:00 AM-6:15 AM", "10:30 PM", "10:45 PM"));
        items.add(new Item("\u0a38\u0a3e\u0a35\u0a23", "2:15 AM", "3:15 AM", "4:15 AM", "4:45 AM", "5:15 AM", "6:15 AM", "6:15 AM-6:30 AM", "10:15 PM", "10:30 PM"));
        items.add(new Item("\u0a2d\u0a3e\u0a26\u0a4b\u0a02", "2:30 AM", "3:30 AM", "4:30 AM", "5:00 AM", "5:30 AM", "6:30 AM", "6:30 AM-6:45 AM", "10:00 PM", "10:15 PM"));
        items.add(new Item("\u0a05\u0a71\u0a38\u0a42", "2:45 AM", "3:45 AM", "4:45 AM", "5:15 AM", "5:45 AM", "6:45 AM", "6:45 AM-7:00 AM", "9:45 PM", "10:00 PM"));
        items.add(new Item("\u0a15\u0a71\u0a24\u0a15", "3:00 AM", "3:50 AM", "5:00 AM", "5:30 AM", "6:00 AM", "7:00 AM", "7:00 AM-7:15 AM", "9:30 PM", "9:45 PM"));
        items.add(new Item("\u0a2e\u0a71\u0a18\u0a30", "3:00 AM", "3:50 AM", "5:00 AM", "5:30 AM", "6:00 AM", "7:00 AM", "7:00 AM-7:15 AM", "9:30 PM", "9:45 PM"));
        items.add(new Item("\u0a2a\u0a4b\u0a39", "3:00 AM", "3:50 AM", "5:00 AM", "5:30 AM", "6:00 AM", "7:00 AM", "7:00 AM-7:15 AM", "9:30 PM", "9:45 PM"));
        items.add(new Item("\u0a2e\u0a3e\u0a18", "3:00 AM", "3:50 AM", "5:00 AM", "5:30 AM", "6:00 AM", "7:00 AM", "7:00 AM-7:15 AM", "9:30 PM", "9:45 PM"));
        items.add(new Item("\u0a2b\u0a71\u0a17\u0a23", "2:45 AM", "3:45 AM", "4:45 AM", "5:15 AM", "5:45 AM", "6:45 AM", "6:45 AM-7:00 AM", "9:45 PM", "10:00 PM"));

        ListView lv = findViewById(R.id.lv);
        // The adapter is attached only after all twelve rows exist, so the first layout shows the
        // whole table.
        lv.setAdapter(new ItemAdapter());

        //banner implementation
        MobileAds.initialize(this, initializationStatus -> {
        });

        // The banner is added to this container from code rather than declared in the layout, so
        // activity_daily_routine_golden_temple must provide a view with this id or addView below
        // fails.
        FrameLayout adContainerView = findViewById(R.id.ad_view_container);

        adView = new AdView(this);

        // The ad unit id comes from a string resource and is set before any load is requested.
        adView.setAdUnitId(getString(R.string.live_kirtan_banner));

        // Every callback only calls the AdListener default, so no ad event, including a failed
        // load, changes anything else on this screen.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(adError);
            }

            @Override
            public void onAdImpression() {
                // Code to be executed when an impression is recorded
                // for an ad.
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                super.onAdOpened();
            }
        });

        // Attaching the view before loadBanner means the ad view is already in the hierarchy when
        // loading starts.
        adContainerView.addView(adView);
        loadBanner();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow, enabled in onCreate, reports android.R.id.home and closes this screen. The
        // item is still passed on to the superclass in every case.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
