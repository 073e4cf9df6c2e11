/*
 * Plays a trailer page in a full-screen, landscape-locked WebView loaded from the intent's "url"
 * extra. The first back press sets backPressed, shows a toast and posts a BackPressResetTask that
 * clears the flag after two seconds; only a press while the flag is still set closes the activity.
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

public class youtubePlayer extends AppCompatActivity {

    WebView webView;
    /**
     * Written by onBackPressed and BackPressResetTask, both on the main thread, so no
     * synchronization is needed.
     */
    boolean backPressed = false;

    // Requires a second back press within two seconds to close
    @Override
    @SuppressLint("WrongConstant")
    public void onBackPressed(){
        if(backPressed) {
            super.onBackPressed();
            return;
        }else{
            backPressed = true;
            Toast.makeText(this, "Clique novamente para fechar o trailer", Toast.LENGTH_SHORT).show();
            // Example: presses at 0 s and 1.5 s close the trailer; presses at 0 s and 2.5 s only
            // show the toast again.
            new Handler().postDelayed(new BackPressResetTask(), 2000);
        }
    }

    class BackPressResetTask implements Runnable {
        @Override
        public void run() {
            backPressed = false;
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Same WebView settings as the loading screen but with no script bridge, so the page
        // cannot call into the app.
        this.webView = findViewById(R.id.wv);
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.clearCache(true);
        Bundle extras = getIntent().getExtras();
        this.webView.loadUrl(extras.getString("url"));
    }
}
