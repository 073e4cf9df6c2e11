/*
 * Finds a video's direct address and title on a remote page, then opens downloadActivity with
 * them. The page in the "url" extra loads in a hidden WebView while a pulsing logo plays. Once it
 * finishes, ChromeCastPageClient injects script that clicks an overlay and calls
 * Android.openChromeCastActivity with the video source and the og:title meta content.
 * ChromeCastBridge forwards that call to openDownloadActivity, which passes userRank along and
 * finishes this screen. Back needs two presses within two seconds to cancel.
 */
package to.zaltaria;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

public class downloadFile extends AppCompatActivity {

    WebView webView;
    public String url;
    public String userRank;
    boolean exitPending = false;

    /**
     * Finishes after starting downloadActivity, so Back from there does not return to this loading
     * screen.
     */
    public void openDownloadActivity(String videoUrl, String title) {
        Intent newActivity = new Intent(this, downloadActivity.class);
        newActivity.putExtra("videoUrl", videoUrl);
        newActivity.putExtra("title", title);
        newActivity.putExtra("userRank", userRank);
        startActivity(newActivity);
        finish();
    }

    public class ChromeCastBridge {
        Context context;

        ChromeCastBridge(Context mContext) {
            this.context = mContext;
        }

        /**
         * The second argument here carries a title used as the download file name, not a poster.
         */
        @JavascriptInterface
        public void openChromeCastActivity(String videoUrl, String title) {
            openDownloadActivity(videoUrl, title);
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onBackPressed() {
        // A second press within the window gets the default back handling, which finishes this
        // activity.
        if (exitPending) {
            super.onBackPressed();
         }
        
         else {
             exitPending = true;
             Toast.makeText(downloadFile.this, "Clique novamente para cancelar o download", Toast.LENGTH_SHORT).show();
             // Restarts the second pulse ring when the two-second window closes, alongside the
             // flag reset below.
             new Handler().postDelayed(new PulseAnimationTask(this), 1000 * 2);
             new Handler().postDelayed(new Runnable() {
                 @Override
                 public void run() {
                     exitPending = false;
                 }
             }, 1000 * 2);
         }
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        final ImageView bg = findViewById(R.id.logoPulseBg1);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.pulse);
        bg.startAnimation(anim);
        // 400 ms offset between the two logo rings.
        new Handler().postDelayed(new PulseAnimationTask(this), 400);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        webView = findViewById(R.id.wv);
        
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.addJavascriptInterface(new ChromeCastBridge(this), "Android");
        webView.clearCache(true);
        webView.setWebViewClient(new ChromeCastPageClient());
        webView.setWebChromeClient(new AutoConfirmChromeClient());
        
        // Hidden, so the user sees only the loading animation while the page runs.
        webView.setVisibility(View.GONE);
        Bundle extras = getIntent().getExtras();
        url = extras.getString("url");
        userRank = extras.getString("userRank");
        
        webView.loadUrl(url);
    }

    /**
     * Accepts every confirm() the page raises, so its script continues without user input.
     */
    final class AutoConfirmChromeClient extends WebChromeClient {
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return true;
        }
    }

    public class ChromeCastPageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Relies on the page providing $; the overlay click is issued before the source is
            // read.
            view.loadUrl("javascript:$(\"#videooverlay\").trigger(\"click\");");
            // Reads og:title where OpenLoadPlayer reads og:image, because the download screen
            // needs a title. A missing src yields the host prefix followed by "undefined".
            view.loadUrl("javascript:Android.openChromeCastActivity('https://oload.tv'+$('#olvideo_html5_api').attr('src'), $('meta[name=\"og:title\"]').attr('content'));");
        }
    }

    class PulseAnimationTask implements Runnable {
        final downloadFile activity;
        PulseAnimationTask(downloadFile app) { this.activity = app; }

        @Override
        public void run() {
            ImageView bg = activity.findViewById(R.id.logoPulseBg2);
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.pulse);
            bg.startAnimation(anim);
        }
    }


}
