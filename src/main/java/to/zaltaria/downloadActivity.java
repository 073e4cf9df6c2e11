/*
 * Presents a bundled download page for a video and carries out the actions it requests. onCreate
 * loads download.html with the video address (with "?mime=true" removed) and the title as query
 * parameters, and exposes DownloadBridge as "Android". openDown queues a file through the system
 * DownloadManager into the public Downloads folder, while openBrowser hands the address to an
 * external app. Storage permission is checked before each queued download, and a rank of 0 loads
 * an interstitial that is shown once loaded. Links that lead outside the bundled assets open
 * outside the WebView.
 */
package to.zaltaria;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class downloadActivity extends AppCompatActivity {

    /**
     * Read from the "userRank" extra; only 0 enables the interstitial.
     */
    public String userRank;
    WebView webView;
    /**
     * Non-null only when the rank is 0; showInterstitial is reached only from this ad's listener.
     */
    InterstitialAd ad;

    private void showInterstitial() {
        if (ad.isLoaded()) {
            ad.show();
        }
    }

    @SuppressLint("WrongConstant")
    public void startBrowser(String url) {
        // ACTION_VIEW lets the system pick an app for the address; the toast shows right after the
        // launch request.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
        Toast.makeText(downloadActivity.this, "Seu downlad foi inicializado aguarde...", Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("WrongConstant")
    public void startDownload(String downloadUrl, String downloadTitle) {
        // When permission is missing, this requests it and returns without downloading.
        // onRequestPermissionsResult only logs the grant, so the download starts only on a later
        // openDown call.
        if (!hasStoragePermission()) return;

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));

        request.setDescription("Fazendo Download aguarde");
        request.setTitle(downloadTitle);

        // These request options apply from API 11; below that the request keeps its default
        // scanning and notification behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }

        // The title doubles as the file name under the public Downloads directory.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadTitle);

        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once, and the transfer continues in the system service even after
        // this activity closes.
        manager.enqueue(request);
        Toast.makeText(downloadActivity.this, "Seu downlad foi inicializado aguarde...", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array means the request was cancelled; only a grant is logged.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v("tag", "Permission: " + permissions[0] + "was " + grantResults[0]);
        }

    }

    public boolean hasStoragePermission() {
        // Runtime permission checks exist from API 23; older versions grant at install time, so
        // true is returned there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // Request code 1 is passed back to onRequestPermissionsResult, which does not
                // check it.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);


        webView = findViewById(R.id.wv);
        WebSettings webSettings = webView.getSettings();
        webView.requestFocus();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);

        webView.addJavascriptInterface(new DownloadBridge(this), "Android");
        webView.setWebViewClient(new DownloadPageClient());
        webView.setWebChromeClient(new DownloadConfirmChromeClient());


        // KitKat and later render the WebView on a hardware layer; older versions fall back to a
        // software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }


        Bundle extras = getIntent().getExtras();
        String videoUrl = extras.getString("videoUrl");
        // Removes every occurrence of the literal text, so ".../v.mp4?mime=true" becomes
        // ".../v.mp4" before it reaches the page.
        videoUrl = videoUrl.replace("?mime=true", "");
        String title = extras.getString("title");
        
        webView.loadUrl("file:///android_asset/www/download.html?videoUrl=" + videoUrl + "&title=" + title);

        userRank = extras.getString("userRank");

        // userRank must parse as an integer, or parseInt throws here after the page load has
        // already been requested.
        if (Integer.parseInt(userRank) == 0) {

            ad = new InterstitialAd(this);
            ad.setAdUnitId(getString(R.string.interstitial_full_screen));
            ad.loadAd(new AdRequest.Builder().build());
            ad.setAdListener(new DownloadAdListener());
        }
    }

    /**
     * Confirms every JavaScript confirm() without showing a dialog, so the page's confirmations
     * always come back as accepted.
     */
    final class DownloadConfirmChromeClient extends WebChromeClient {
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return true;
        }
    }

    /**
     * Both methods are called from page script on a WebView thread, so startDownload and
     * startBrowser run there rather than on the UI thread.
     */
    public class DownloadBridge {
        Context context;

        DownloadBridge(Context mContext) {
            this.context = mContext;
        }

        @JavascriptInterface
        public void openDown(String downloadUrl, String downloadTitle) {
            startDownload(downloadUrl, downloadTitle);
        }

        @JavascriptInterface
        public void openBrowser(String downloadUrl) {
            startBrowser(downloadUrl);
        }
    }

    public class DownloadPageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Asset pages stay in the WebView. Any other address, such as an https link, is sent
            // to an outside app, and returning true stops the WebView from loading it.
            if (url.startsWith("file:///android_asset/")) return false;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }

    class DownloadAdListener extends AdListener {
        @Override
        public void onAdLoaded() {
            showInterstitial();
        }
    }
}
