/*
 * Single-purpose activity that loads the embed page for one video into a WebView.
 */
package dalrovia.singh.livekirtan;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the YouTube video named by the "video_id" extra in its embedded web player.
 */
public class YoutubePlayerActivity extends AppCompatActivity {
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);
        WebView webView = findViewById(R.id.wv);
        // The embedded player needs JavaScript, which is why onCreate suppresses that lint
        // warning.
        webView.getSettings().setJavaScriptEnabled(true);
        // A missing "video_id" extra makes the URL end in "null".
        webView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("video_id"));
    }
}
