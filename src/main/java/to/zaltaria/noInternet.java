/*
 * Shows the bundled offline page full screen in a WebView with default settings. main opens it
 * when no connected network is found at start-up and then finishes itself.
 */
package to.zaltaria;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.webkit.WebView;

public class noInternet extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);

        webView = findViewById(R.id.wv);

        webView.loadUrl("file:///android_asset/www/noInternet.html");
    }
}
