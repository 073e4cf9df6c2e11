/*
 * Turns a hosted video page into a direct stream link and passes it on, while a pulsing-logo
 * loading screen is shown. The page from the "url" extra loads in a hidden WebView. When it
 * finishes, OverlayClient injects script that clicks the video overlay and calls ChromeCastBridge
 * with the token link, poster and title read from the page. The "type" extra then picks the
 * download screen, an external player package or JwPlayer, and every branch finishes this
 * activity.
 */
package to.zaltaria;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

public class verystream extends AppCompatActivity {
    WebView webView;
    public String url;
    public String type;
    boolean backPressedOnce = false;
    private String userRank;

    /**
     * Every hand-off method finishes this activity after starting the next screen, so Back from
     * the player skips the loading screen.
     */
    public void openJwPlayer(String url, String poster) {
        Intent intent = new Intent(this, JwPlayer.class);
        intent.putExtra("userRank", this.userRank);
        intent.putExtra("videoUrl", url);
        intent.putExtra("poster", poster);
        startActivity(intent);
        this.finish();
    }

    public void openDownloadActivity(String url, String poster, String movieName) {
        Intent intent = new Intent(this, downloadActivity.class);
        intent.putExtra("videoUrl", url );
        intent.putExtra("title", movieName );
        intent.putExtra("userRank", this.userRank);
        startActivity(intent);

        this.finish();
    }

    /**
     * The three external-player methods differ only in the target package. Each sends the link as
     * video/mp4, with a fixed prefix before the movie name as the title.
     */
    public void openMxPlayerMega(String url, String movieName) {
        Intent mpIntent = new Intent(Intent.ACTION_VIEW);
        mpIntent.setDataAndType(Uri.parse(url), "video/mp4");
        mpIntent.setPackage("com.mxtech.videoplayer.ad");
        mpIntent.putExtra("title", "Mega - " + movieName);
        startActivity(mpIntent);
        this.finish();
    }

    public void openVlcMega(String url, String movieName) {
        Intent mpIntent = new Intent(Intent.ACTION_VIEW);
        mpIntent.setDataAndType(Uri.parse(url), "video/mp4");
        mpIntent.setPackage("org.videolan.vlc");
        mpIntent.putExtra("title", "Mega - " + movieName);
        startActivity(mpIntent);
        this.finish();
    }

    public void openLocalcastMega(String url, String movieName) {
        Intent mpIntent = new Intent(Intent.ACTION_VIEW);
        mpIntent.setDataAndType(Uri.parse(url), "video/mp4");
        mpIntent.setPackage("de.stefanpledl.localcast");
        mpIntent.putExtra("title", "Mega - " + movieName);
        startActivity(mpIntent);
        this.finish();
    }

    /**
     * Cancelling also needs two Back presses within 2 s. The first press replays the second logo
     * pulse and schedules the flag reset, both with the same 2000 ms delay.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed();
            return;
        }
        backPressedOnce = true;
        Toast.makeText(this, "Clique novamente para cancelar", Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new DelayedPulseTask(this), 2000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        ImageView logoPulseBg1 = findViewById(R.id.logoPulseBg1);
        Animation animFadeIn = AnimationUtils.loadAnimation(this, R.anim.pulse);
        logoPulseBg1.startAnimation(animFadeIn);
        // The second logo starts pulsing 400 ms after the first, so the two rings pulse out of
        // step.
        new Handler().postDelayed(new DelayedPulseTask(this), 400);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);

        webView = findViewById(R.id.wv);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The injected script calls Android.openChromeCastActivity, so this bridge must be
        // registered under the name "Android".
        webView.addJavascriptInterface(new ChromeCastBridge(this), "Android");

        webView.clearCache(true);
        webView.setWebViewClient(new OverlayClient());
        webView.setWebChromeClient(new ConfirmChromeClient());
        // The WebView stays hidden, so the user sees only the loading animation while the page is
        // being resolved.
        webView.setVisibility(View.GONE);

        Bundle extras = getIntent().getExtras();
        this.url = extras.getString("url");
        this.userRank = extras.getString("userRank");
        this.type = extras.getString("type");

        webView.loadUrl(this.url);
    }

    /**
     * Keeps an explicit activity reference to find the second logo. Each run restarts the pulse
     * animation on that logo.
     */
    class DelayedPulseTask implements Runnable {
        final verystream activity;
        DelayedPulseTask(verystream activity) {
            this.activity = activity;
        }
        @Override
        public void run() {
            ImageView logoPulseBg2 = activity.findViewById(R.id.logoPulseBg2);
            Animation animFadeIn = AnimationUtils.loadAnimation(activity, R.anim.pulse);
            logoPulseBg2.startAnimation(animFadeIn);
        }
    }

    public class OverlayClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // The first script clicks #videooverlay. The second builds the link from the site's
            // /gettoken/ path, the text of #videolink and ?mime=true, reads the og:image and
            // og:title meta tags, and passes all three to the bridge. Both scripts need jQuery ($)
            // in the loaded page.
            view.loadUrl("javascript:$(\"#videooverlay\").trigger(\"click\");");
            view.loadUrl("javascript:Android.openChromeCastActivity('https://verystream.com'+'/gettoken/'+$('#videolink').text()+'?mime=true', $('meta[name=\"og:image\"]').attr('content'), $('meta[name=\"og:title\"]').attr('content'));");
        }
    }

    public class ChromeCastBridge {
        Context context;
        ChromeCastBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void openChromeCastActivity(String videoUrl, String poster, String movieName) {
            // Called from the injected script on the WebView's background thread. "down" adds
            // ?download=true to the link before opening the download screen, and any type not
            // listed falls through to JwPlayer with the poster.
            if (type.equals("down")) {
                openDownloadActivity(videoUrl + "?download=true", poster, movieName);

            } else if (type.equals("mxplayer") ) {
                openMxPlayerMega(videoUrl, movieName);
            } else if (type.equals("vlc") ) {
                openVlcMega(videoUrl, movieName);
            } else if (type.equals("localcast") ) {
                openLocalcastMega(videoUrl, movieName);
            } else  {
                openJwPlayer(videoUrl, poster);
            }
        }
    }

    final class ConfirmChromeClient extends WebChromeClient {

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // Accepts every confirm() from the resolved page without a dialog, so its script
            // always continues.
            result.confirm();
            return true;
        }
    }
}
