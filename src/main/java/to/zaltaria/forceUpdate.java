/*
 * Shows a bundled update page and lets it open addresses outside the app. onCreate passes the
 * "url" extra to forceUpdate.html as the subUrl query parameter. BrowserBridge, registered as
 * "Android", lets the page call launchBrowser, which sends an address to whatever app handles
 * ACTION_VIEW.
 */
package to.zaltaria;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class forceUpdate extends AppCompatActivity {

    WebView webView;
    String url;

    /**
     * Uri.parse does not validate the text; if no app can handle the address, startActivity throws
     * ActivityNotFoundException.
     */
    public void launchBrowser(String url) { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); }

    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        webView = findViewById(R.id.wv);

        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.addJavascriptInterface(new BrowserBridge(this), "Android");

        // Requires the intent to carry extras with a "url" entry; getExtras returns null when
        // there are none.
        url = getIntent().getExtras().getString("url");

        // The address is appended as the subUrl value for the page to read.
        webView.loadUrl("file:///android_asset/www/forceUpdate.html?subUrl=" + url);
    }

    public class BrowserBridge {
        Context context;

        BrowserBridge(Context mContext) {
            this.context = mContext;
        }

        /**
         * Runs on a WebView thread when page script calls Android.openBrowser(url).
         */
        @JavascriptInterface
        public void openBrowser(String url) {
            launchBrowser(url);
        }
    }

}
