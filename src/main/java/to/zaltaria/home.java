/*
 * Acts as the entry screen for users who are not logged in: it loads the bundled index page in a
 * WebView and lets the page call back through AppBridge, registered as "Android". onCreate first
 * sends logged-in users to main and offline devices to noInternet, finishing itself in both cases.
 * The page calls saveUserData to store the login in default SharedPreferences and move on to main.
 * It calls close to make the next Back press run the page's showVoltar() instead of the exit
 * dialog. External links are handed to other apps.
 */
package to.zaltaria;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class home extends AppCompatActivity {

    WebView webView;
    /**
     * While true, Back asks whether to quit; AppBridge.close sets it to false for exactly one Back
     * press.
     */
    boolean exitConfirmEnabled = true;

    /**
     * Returns null when the key was never saved; for example, getPreference("rank", ctx) reads the
     * value stored by saveUserData.
     */
    public static String getPreference(String preferenceName, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(preferenceName, null);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network (null) and a network that is not connected both count as offline.
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    private boolean isLoggedIn() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getBoolean("logged", false);
    }

    public void openNoInternet() {
        Intent newActivity = new Intent(this, noInternet.class);
        startActivity(newActivity);
        finish();
    }

    public void openMain() {
        Intent newActivity = new Intent(this, main.class);
        startActivity(newActivity);
        finish();
    }

    public void disableExitConfirm() {
        exitConfirmEnabled = false;
    }

    @Override
    public void onBackPressed() {
        if (exitConfirmEnabled) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Fechar Aplicativo");
            alert.setMessage("Deseja Sair do Zaltaria?");

            alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity.
                    finishAffinity();
                    dialog.dismiss();
                }
            });

            alert.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            alert.show();
        } else {
            // Lets the page handle Back itself. The flag is restored, so the following Back shows
            // the exit dialog unless the page calls close again.
            webView.loadUrl("javascript:showVoltar()");
            exitConfirmEnabled = true;
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Checked before any WebView setup; the returns skip the rest of onCreate once another
        // screen has been opened.
        if (isLoggedIn()) { openMain(); return; }
        // Login is tested first, so a logged-in user reaches main even when offline.
        if (!isNetworkConnected()) { openNoInternet(); return; }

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

        webView.addJavascriptInterface(new AppBridge(this), "Android");
        webView.setWebViewClient(new HomePageClient());
        webView.setWebChromeClient(new AutoConfirmChromeClient());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // enable hardware acceleration
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            // older android version, disable hardware acceleration
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.loadUrl("file:///android_asset/www/index.html");
    }

    public class HomePageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only bundled asset pages stay in the WebView. For example, an https link opens in an
            // external app, and returning true cancels it here.
            if (url.startsWith("file:///android_asset/")) return false;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }
    }

    public class AppBridge {
        Context context;

        AppBridge(Context mContext) {
            this.context = mContext;
        }

        @JavascriptInterface
        public void close() {
            disableExitConfirm();
        }

        @JavascriptInterface
        @SuppressLint("WrongConstant")
        public void showToast(String message) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void saveUserData(String userid, String username, String email, String tokenpush, String nivel) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putString("userid", userid);
            editor.putBoolean("logged", true);
            editor.putString("email", email);
            editor.putString("username", username);
            editor.putString("token", tokenpush);
            editor.putString("rank", nivel);
            editor.commit();

            openMain();
        }
    }

    /**
     * Accepts every confirm() without showing a dialog.
     */
    final class AutoConfirmChromeClient extends WebChromeClient {
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return true;
        }
    }
}
