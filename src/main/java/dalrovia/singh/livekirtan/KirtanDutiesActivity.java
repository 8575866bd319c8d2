/*
 * Shows a duties document in a WebView through an embedded online document viewer, choosing a
 * Punjabi or English title and document URL from the isPunjabi intent extra. A non-cancelable
 * progress dialog is shown before loading and is dismissed when a page finishes or when its Cancel
 * button is tapped. Meanwhile a progress bar follows the WebView's 0 to 100 load progress, and
 * tapped links load inside the same WebView.
 */
package dalrovia.singh.livekirtan;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Objects;

public class KirtanDutiesActivity extends AppCompatActivity {

    ProgressBar progressBar;
    private ProgressDialog pd;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kirtan_duties);
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        // A missing extra means English.
        final boolean isPunjabi = getIntent().getBooleanExtra("isPunjabi", false);

        progressBar = findViewById(R.id.progress);
        progressBar.setMax(100);
        pd = new ProgressDialog(this);
        pd.setTitle("Please wait");
        pd.setMessage("Fetching data from server");
        // Back presses and outside touches don't close the dialog, so the positive button labelled
        // Cancel is the only way to dismiss it by hand.
        pd.setCancelable(false);
        pd.setButton(ProgressDialog.BUTTON_POSITIVE, "Cancel", (dialog, which) -> {
            pd.dismiss();
        });

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        final WebView wv = findViewById(R.id.wv);
        wv.setWebViewClient(new WebViewClient() {

            // Fires for each finished page, including later link loads; dismissing a dialog that
            // is already closed does nothing.
            @Override
            public void onPageFinished(WebView webview, String url) {
                pd.dismiss();
            }

            // Loading the URL here and returning true keeps every tapped link inside this WebView,
            // and a toast shows where it goes.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Toast.makeText(KirtanDutiesActivity.this, "URL : " + url, Toast.LENGTH_SHORT).show();
                view.loadUrl(url);
                return true;
            }
        });
        wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Every request carries this fixed mobile user agent instead of the WebView's own.
        webSettings.setUserAgentString("Mozilla/5.0 (Linux; Android 4.4.4; One Build/KTU84L.H4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/36.0.1985.135 Mobile Safari/537.36");

        // The dialog is shown before loadUrl so that it covers the whole load.
        pd.show();
        if (isPunjabi) {
            GlobalAppNew.setupActionBar(this, "kIrqn ifaUtI", true, false);
            // The document URL is appended without encoding, so any & or # in it is read as part
            // of the viewer's own URL rather than as part of the url parameter.
            wv.loadUrl("https://docs.google.com/gview?embedded=true&url=" + GlobalApp.punjabiDutiesUrl);
        } else {
            GlobalAppNew.setupActionBar(this, "Kirtan Duties", false, false);
            wv.loadUrl("https://docs.google.com/gview?embedded=true&url=" + GlobalApp.englishDutiesUrl);
        }

        // Setting the chrome client after loadUrl still catches all progress, because the
        // callbacks reach the main thread only after onCreate returns.
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView view, final int newProgress) {
                /**
                 * Update the progressBar with the new value
                 */
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
    }
    static ProgressDialog getProgressDialog(KirtanDutiesActivity activity){
        return activity.pd;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes this screen, and the item still goes to the superclass, whose
        // result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
