/*
 * Static helpers shared across screens. They set up the action bar with bundled fonts, create the
 * local SQLite stations table, check connectivity, open a share chooser, turn drawable resources
 * into bitmaps, show toasts, load images with Picasso and run a plain HTTP GET. Apart from the
 * isRecording flag and the connectivity constants, the class keeps no state between calls.
 */
package dalrovia.singh.livekirtan;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

public class GlobalAppNew {

    static boolean isRecording = false;
    /**
     * Replaces the activity's action bar title with a custom view holding one TextView. The
     * activity must already have a support action bar, otherwise requireNonNull throws
     * NullPointerException. Punjabi titles use a font from assets, thick for bold and slim
     * otherwise, and English titles use the default typeface.
     */
    static void setupActionBar(AppCompatActivity appCompatActivity, String title, boolean isPunjabi, boolean isBold) {
        Objects.requireNonNull(appCompatActivity.getSupportActionBar()).setDisplayShowCustomEnabled(true);
        appCompatActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = LayoutInflater.from(appCompatActivity);
        TextView tv;
        View customView;
        if (isPunjabi) {
            customView = inflater.inflate(R.layout.custom_action_bar_punjabi, null);
            tv = customView.findViewById(R.id.tv1);
            tv.setText(title);
            if (isBold) {
                tv.setTypeface(Typeface.createFromAsset(appCompatActivity.getAssets(), "WebAkharThick.ttf"));
            } else {
                // Android synthesizes bold when the font file has no bold weight.
                tv.setTypeface(Typeface.createFromAsset(appCompatActivity.getAssets(), "WebAkharSlim.ttf"), Typeface.BOLD);
            }
            // Marking the TextView selected is what lets a marquee-ellipsized title scroll;
            // whether it scrolls depends on the layout.
            tv.setSelected(true);
            appCompatActivity.getSupportActionBar().setCustomView(customView);
        } else {
            customView = inflater.inflate(R.layout.custom_action_bar_english, null);
            tv = customView.findViewById(R.id.tv1);
            tv.setText(title);
            if (isBold) {
                tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            } else {
                tv.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            }
            tv.setSelected(true);
            appCompatActivity.getSupportActionBar().setCustomView(customView);
        }
    }

    /**
     * Opens "db" with MODE_PRIVATE. "channels" is dropped on every call. "stations" is
     * created only when absent, so existing rows are kept and column changes here never reach an
     * existing table.
     */
    static void createStationsTable(Context context) {
        SQLiteDatabase database;
        database = context.openOrCreateDatabase("db", Context.MODE_PRIVATE, null);
        String table_channels = "channels";
        String table_stations = "stations";
        database.execSQL("DROP TABLE IF EXISTS " + table_channels);
        database.execSQL("CREATE TABLE IF NOT EXISTS " + table_stations + "(id INTEGER, name VARCHAR, address VARCHAR, url VARCHAR, logo VARCHAR, type VARCHAR, name_pun TEXT, address_pun TEXT, type_pun TEXT, active INTEGER, favourite INTEGER DEFAULT 0);");
        database.close();
    }

    static boolean isNetworkConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A null NetworkInfo means there is no default network. A network that exists but is still
        // connecting also counts as offline.
        if (info == null || !info.isConnected()) {
            return false;
        }
        return true;
    }
    static void shareApp(Context context) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "*Live Kirtan Android App*\n" +
                "\n" +
                "Collaboration of 150 Gurbani Stations. Listen/Record Live Gurbani Kirtan from different Gurdwaras around the world.\n" +
                "\n" +
                "*Sri Harmandir Sahib LIVE*\n" +
                "\n" +
                "Click on this link to install Live Kirtan App https://play.google.com/store/apps/details?id=dalrovia.singh.livekirtan");
        sendIntent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(sendIntent, context.getResources().getText(R.string.send_to));
        // The chooser is started from a plain Context that may not be an activity, and starting an
        // activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(shareIntent);
    }

    public static Bitmap drawableToBitmap(Context context, int drawableRes) {
        Drawable drawable = AppCompatResources.getDrawable(context,drawableRes);
        // A BitmapDrawable hands back its own backing bitmap rather than a copy, so callers should
        // not recycle or modify it.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Other drawables, such as vectors, are drawn once onto a new ARGB_8888 bitmap at their
        // intrinsic size; a 24 by 24 pixel vector gives a 24 by 24 bitmap. The drawable must
        // report a positive intrinsic width and height, because createBitmap rejects -1 or 0.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

        static void showToast(Context context, String message){
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    /**
     * Both constant sets use the values 0, 1 and 2. The TYPE_ fields are not final, so
     * getConnectivityStatusString maps correctly only while nothing reassigns them.
     */
    public static final int NETWORK_STATUS_NOT_CONNECTED = 0, NETWORK_STATUS_WIFI = 1, NETWORK_STATUS_MOBILE = 2;
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;

    /**
     * Only the active network's type is checked, not whether it is connected. A network of any
     * other type, such as Ethernet, falls through both checks and yields TYPE_NOT_CONNECTED, the
     * same result as having no network.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
        }
        return TYPE_NOT_CONNECTED;
    }

    /**
     * Translates the TYPE_ result into the matching NETWORK_STATUS_ value. Because both sets use
     * 0, 1 and 2, the result equals the input, and any unmatched value keeps the initial
     * NETWORK_STATUS_NOT_CONNECTED.
     */
    public static int getConnectivityStatusString(Context context) {
        int conn = GlobalAppNew.getConnectivityStatus(context);
        int status = GlobalAppNew.NETWORK_STATUS_NOT_CONNECTED;
        if (conn == GlobalAppNew.TYPE_WIFI) {
            status = GlobalAppNew.NETWORK_STATUS_WIFI;
        } else if (conn == GlobalAppNew.TYPE_MOBILE) {
            status = GlobalAppNew.NETWORK_STATUS_MOBILE;
        } else if (conn == GlobalAppNew.TYPE_NOT_CONNECTED) {
            status = GlobalAppNew.NETWORK_STATUS_NOT_CONNECTED;
        }
        return status;
    }
    /**
     * Picasso loads asynchronously into the view. resize scales to exactly width by height pixels
     * with no crop, so an image with a different aspect ratio is stretched.
     */
    public static void loadImage(ImageView imgView, String url, int width, int height){
        Picasso.get().load(url).resize(width , height).into(imgView);
    }

    /**
     * The placeholder resource shows until the download finishes.
     */
    public static void loadImage(ImageView imgView, String url, int placeholder){
        Picasso.get().load(url).placeholder(placeholder).into(imgView);
    }

    public static void loadImage(ImageView imgView, String url){
        Picasso.get().load(url).into(imgView);
    }

    /**
     * Body of a GET on url, lines joined without their breaks, or null unless the server answers
     * 200. Used by the list fetchers, which run off the main thread.
     */
    static String fetchText(String url) throws IOException {
        // openConnection sends nothing by itself; getResponseCode performs the request and throws
        // IOException if it cannot connect.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
            String line;
            // readLine strips the line terminators, so a body of "a\nb" comes back as "ab". The
            // bytes are decoded with the platform default charset.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        }
        return builder.toString();
    }
}
