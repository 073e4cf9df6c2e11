/*
 * Plays a video in a landscape, full-screen WebView by loading a bundled player page, with the
 * video and poster addresses passed as query parameters. onCreate reads the intent extras
 * "videoUrl", "poster" and "userRank". When the rank parses to 0, it starts loading an
 * interstitial ad, and the load listener shows the ad as soon as it arrives. Back presses use a
 * two-step exit: the first sets exitPending and shows a toast, a second press within two seconds
 * finishes the activity, and ExitResetTask clears the flag after that delay.
 */
package to.zaltaria;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class JwPlayer extends AppCompatActivity {

    /**
     * Created only when the rank is 0, so it stays null otherwise; showInterstitial is reached
     * only through the listener attached to this same ad.
     */
    InterstitialAd ad;
    WebView webView;
    private String userRank;
    /**
     * True for two seconds after a first back press; a back press while it is true closes the
     * player.
     */
    boolean exitPending = false;

    private void showInterstitial() {
        if (ad.isLoaded()) {
            ad.show();
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onBackPressed() {

        // Calls finish directly instead of the default back handling, and returns so the flag and
        // timer are not set again.
        if (exitPending) { finish(); return; }

        exitPending = true;
        Toast.makeText(JwPlayer.this, "Clique novamente para fechar o player", Toast.LENGTH_SHORT).show();

        // 1000 * 2 is 2000 ms, the window in which a second press exits.
        new Handler().postDelayed(new ExitResetTask(), 1000 * 2);
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        webView = findViewById(R.id.wv);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        Bundle extras = getIntent().getExtras();
        String videoUrl = extras.getString("videoUrl");
        String posterUrl = extras.getString("poster");
        userRank = extras.getString("userRank");

        // The player page receives the extras as its video and poster query parameters, appended
        // as given.
        webView.loadUrl("file:///android_asset/www/player.html?video=" + videoUrl + "&poster=" + posterUrl);

        // userRank must be a decimal integer string, or parseInt throws; only rank 0 gets an ad.
        if (Integer.parseInt(userRank) == 0) {
            ad = new InterstitialAd(this);
            ad.setAdUnitId(getString(R.string.interstitial_full_screen));
            ad.loadAd(new AdRequest.Builder().build());
            // Showing waits for onAdLoaded, so the ad appears whenever loading completes rather
            // than at a fixed point.
            ad.setAdListener(new InterstitialLoadListener());
        }
    }

    class ExitResetTask implements Runnable {
        @Override
        public void run() {
            exitPending = false;
        }
    }

    class InterstitialLoadListener extends AdListener {
        @Override
        public void onAdLoaded() {
            showInterstitial();
        }
    }
}
