/*
 * Plays a stream page from the "url" extra in a full-screen, landscape WebView with caching off.
 * For users of rank 0 an interstitial ad is requested, and AdLoadedListener shows it as soon as it
 * loads. Back must be pressed twice within two seconds to leave; BackResetTask clears the flag
 * when the window ends.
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

public class tvPlayer extends AppCompatActivity {
    WebView webView;
    InterstitialAd interstitialAd;
    public String userRank;
    boolean backPressedOnce = false;

    /**
     * interstitialAd is created only for rank 0, and this is reached only from that ad's own load
     * callback.
     */
    private void showInterstitialAd() {
        if(interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onBackPressed() {
        // A second press inside the window closes the player and destroys the WebView.
        if (backPressedOnce) {
            super.onBackPressed();
            finish();
            webView.destroy();
            webView = null;
            return;
        }
        // The first press arms the flag and schedules its reset 2000 ms later. Presses at 0 s and
        // 1.5 s therefore close the player, while presses at 0 s and 2.5 s only show the toast
        // twice.
        backPressedOnce = true;
        Toast.makeText(this, "Clique novamente para fechar o player", Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new BackResetTask(), 2000);
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        webView = findViewById(R.id.wv);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // No-cache mode plus clearCache(true) makes every load fetch the stream page fresh.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);

        Bundle extras = getIntent().getExtras();
        String tvUrl = extras.getString("url");

        // URLs containing "widestream" get an extra clear parameter appended with "&", which
        // expects the URL to already have a query string.
        if (tvUrl.contains("widestream")) {
            tvUrl = tvUrl + "&clear=3128904713209312";
        }

        webView.loadUrl(tvUrl);
        userRank = extras.getString("userRank");
        // The rank string is parsed as an integer, and only rank 0 requests an ad.
        if (Integer.parseInt(userRank) == 0) {
            interstitialAd = new InterstitialAd(tvPlayer.this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
            interstitialAd.loadAd(new AdRequest.Builder().build());

            interstitialAd.setAdListener(new AdLoadedListener());
        }
    }

    class AdLoadedListener extends AdListener {
        @Override
        public void onAdLoaded() {
            showInterstitialAd();
        }
    }

    class BackResetTask implements Runnable {
        @Override
        public void run() {
            backPressedOnce = false;
        }
    }
}
