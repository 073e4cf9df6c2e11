/*
 * Runs the app's main screen as a WebView page loaded from bundled assets, and turns calls from
 * that page's script into native actions. onCreate first sends the user to the login or offline
 * screen; otherwise it sets up the WebView, registers JsBridge under the name "Android" and passes
 * the stored session values and installed-player flags in the page's query string. Each JsBridge
 * method forwards to an activity method that starts another screen, an external app, a share page
 * or a download. The exitConfirmEnabled flag is shared between the Back button and the page's
 * close() call.
 */
package to.zaltaria;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

public class main extends AppCompatActivity {
    WebView webView;
    /**
     * Read from preferences in onCreate and forwarded as the "userRank" extra to most player and
     * download screens. It stays null until onCreate reaches that step.
     */
    public String userRank;
    /**
     * When true, Back asks whether to quit. The page clears it through JsBridge.close(), so the
     * next Back press goes to the page's own close() function, and onBackPressed then sets it true
     * again.
     */
    boolean exitConfirmEnabled = true;
    private FirebaseAnalytics analytics;

    /**
     * Reads a string from the default shared preferences. It returns null when the key was never
     * stored, for example after clearPreferences.
     */
    public static String getPreference(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    /**
     * True only when an active network exists and reports itself connected. With no active network
     * the info is null, so the result is false.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        return (ni != null) && (ni.isConnected());
    }

    /**
     * The "logged" flag defaults to false, so a fresh install or cleared preferences counts as
     * logged out.
     */
    private boolean isLoggedIn() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getBoolean("logged", false);
    }

    /**
     * Like most launchers below, it forwards the page-supplied URL together with the current rank
     * to another activity. This activity stays underneath, so Back returns to the main page.
     */
    public void openGeneralPlayer(String urlPlayer) {
        Intent intent = new Intent(this, generalPlayer.class);
        intent.putExtra("url", urlPlayer);
        intent.putExtra("userRank", this.userRank);
        startActivity(intent);
    }

    /**
     * Sends the MP4 URL straight to the external casting app, chosen by package name, with the app
     * name prefixed to the title. openLocalcastPlayer instead goes through vlcPlayerDiscover.
     */
    public void openLocalcastMp4(String urlPlayer, String movieName) {
        Intent mpIntent = new Intent(Intent.ACTION_VIEW);
        mpIntent.setDataAndType(Uri.parse(urlPlayer), "video/mp4");
        mpIntent.setPackage("de.stefanpledl.localcast");
        mpIntent.putExtra("title", "Zaltaria - " + movieName);
        startActivity(mpIntent);
    }

    public void openTvPlayer2(String urlPlayer) {
        Intent intent = new Intent(this, tvPlayer.class);
        intent.putExtra("url", urlPlayer);
        intent.putExtra("userRank", this.userRank);
        startActivity(intent);
    }

    /**
     * JwPlayer reads the link under "videoUrl" rather than "url", plus the poster image.
     */
    public void openZaltariaPlayer(String urlPlayer, String poster) {
        Intent intent = new Intent(this, JwPlayer.class);
        intent.putExtra("userRank", this.userRank);
        intent.putExtra("videoUrl", urlPlayer);
        intent.putExtra("poster", poster);
        startActivity(intent);
    }

    public void openOpenloadPlayer(String url) {
        Intent intent = new Intent(this, OpenLoadPlayer.class);
        intent.putExtra("url", url);
        intent.putExtra("userRank", this.userRank);
        startActivity(intent);
    }

    /**
     * The type decides what verystream does with the resolved link: "down", "mxplayer", "vlc" and
     * "localcast" are handled there, and any other value opens JwPlayer.
     */
    public void openVerystream2(String url, String type) {
        Intent intent = new Intent(this, verystream.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        intent.putExtra("userRank", this.userRank);
        startActivity(intent);
    }

    /**
     * openMxPlayer, openVlcPlayer and openLocalcastPlayer all open vlcPlayerDiscover and differ
     * only in the "player" extra.
     */
    public void openMxPlayer(String urlPlayer) {
        Intent intent = new Intent(this, vlcPlayerDiscover.class);
        intent.putExtra("url", urlPlayer);
        intent.putExtra("player", "mxplayer");
        intent.putExtra("userRank", this.userRank);
        startActivity(intent);
    }

    /**
     * When storage permission is missing, this only starts the permission request.
     * onRequestPermissionsResult just logs the answer, so the download begins only on a later call
     * once the permission is held.
     */
    @SuppressLint("WrongConstant")
    public void downloadMp4(String urlDownload, String movieNameDown) {

        if (checkStoragePermission()) {

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlDownload));

            request.setDescription("Fazendo Download aguarde");
            request.setTitle(movieNameDown + ".mp4");
            // Media scanning and the completion notification are set only on Honeycomb and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            // Saves to the public Downloads folder. The notification title keeps the raw name, but
            // the file name goes through toFileName, so "A/B" becomes "A_B.mp4".
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, toFileName(movieNameDown) + ".mp4");

            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // enqueue returns at once. The system DownloadManager then does the transfer in the
            // background and shows its progress notification.
            manager.enqueue(request);
            Toast.makeText(this, "Seu downlad foi inicializado aguarde...", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * String.valueOf turns a null name into "null", so the result is never null. Both slash kinds
     * become underscores so a name cannot add folder levels; for example "x\y/z" becomes "x_y_z".
     */
    private static String toFileName(String name) {
        return String.valueOf(name).replace('/', '_').replace('\\', '_');
    }

    public void openVlcPlayer(String urlPlayer) {
        Intent intent = new Intent(this, vlcPlayerDiscover.class);
        intent.putExtra("url", urlPlayer);
        intent.putExtra("player", "vlc");
        intent.putExtra("userRank", this.userRank);
        startActivity(intent);
    }

    /**
     * Unlike the other vlcPlayerDiscover launchers, this passes no userRank extra.
     */
    public void openLocalcastPlayer(String urlPlayer) {
        Intent mpIntent = new Intent(this, vlcPlayerDiscover.class);
        mpIntent.putExtra("url", urlPlayer);
        mpIntent.putExtra("player", "localcast");
        startActivity(mpIntent);
    }

    /**
     * Opens youtubePlayer with only the URL and no rank.
     */
    public void openTrailer2(String url) {
        Intent intent = new Intent(this, youtubePlayer.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    public void openDownloadPage(String url) {
        Intent intent = new Intent(this, downloadFile.class);
        intent.putExtra("url", url);
        intent.putExtra("userRank", this.userRank);
        startActivity(intent);
    }

    /**
     * openForceUpdate, openNoInternet, openHome and openMaintenance each finish this activity
     * after starting the next one, so Back cannot return to the main page.
     */
    public void openForceUpdate(String url) {
        Intent forceUpdateIntent = new Intent(this, forceUpdate.class);
        forceUpdateIntent.putExtra("url", url);
        startActivity(forceUpdateIntent);
        finish();
    }

    /**
     * First tries the installed Facebook app's share activity with the raw URL. Any exception,
     * such as the app being absent, falls back to the mobile sharer page with the URL
     * percent-encoded into its u parameter.
     */
    public void shareOnFacebook2(String urlToShare) {

        String sharer = "https://m.facebook.com/sharer.php?u=";
        String shareUrl = sharer + Uri.encode(urlToShare);

        try
        {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setClassName("com.facebook.katana","com.facebook.katana.ShareLinkActivity");
            intent.putExtra(Intent.EXTRA_TEXT, urlToShare);
            startActivity(intent);
        }
        catch(Exception e)
        {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(shareUrl));
            startActivity(i);
        }

    }

    public void openNoInternet() {
        Intent intent = new Intent(this, noInternet.class);
        startActivity(intent);
        finish();
    }

    /**
     * Uses the same pattern as shareOnFacebook2: the installed Twitter app gets the fixed text
     * followed by the URL, and any exception opens the mobile compose page instead.
     */
    public void shareOnTwitter2(String urlToShare) {

        String tweetText = "Acabei de assistir no #zaltaria, muito bom! ";

        try
        {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setClassName("com.twitter.android","com.twitter.android.PostActivity");
            intent.putExtra(Intent.EXTRA_TEXT, tweetText + urlToShare);
            startActivity(intent);
        }
        catch(Exception e)
        {
            Intent i = new Intent();
            i.putExtra(Intent.EXTRA_TEXT, tweetText + urlToShare);
            i.setAction(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://mobile.twitter.com/compose/tweet"));
            startActivity(i);
        }

    }

    public void openHome() {
        Intent intent = new Intent(this, home.class);
        startActivity(intent);
        finish();
    }

    /**
     * Always opens the share page in a browser. The target URL is percent-encoded so its own query
     * string stays inside the url parameter.
     */
    public void shareOnGoogle2(String urlToShare) {

        Intent shareIntent = new Intent(Intent.ACTION_VIEW);
        shareIntent.setData(Uri.parse("https://plus.google.com/share?url="+ Uri.encode(urlToShare)));
        startActivity(shareIntent);

    }

    /**
     * Removes every key, including "logged", token and rank, so isLoggedIn on the next start sends
     * the user to home. commit writes synchronously before returning.
     */
    public void clearPreferences() {
        SharedPreferences usersPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = usersPref.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * PageClient also routes here every navigation that leaves the bundled asset pages.
     */
    public void openBrowser2(String urlShow) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlShow)));
    }

    public void openMaintenance() {
        Intent intent = new Intent(this, maintenance.class);
        startActivity(intent);
        finish();
    }

    @SuppressLint("WrongConstant")
    public void openFacebookPage2(){

        Intent facebookIntent = null;
        try
        {
            getPackageManager().getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
            facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1930466323659101"));
            try {
                facebookIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } catch (Exception e) {
                facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.com/Zaltaria.Original"));
                startActivity(facebookIntent);

            }
        } catch (Exception e) {
            facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.com/Zaltaria.Original"));
        }

        startActivity(facebookIntent);

    }

    /**
     * With confirmation on, a yes/no dialog appears, and "Sim" calls finishAffinity, which closes
     * this activity and those below it in the task. With it off, Back runs the page's close()
     * script and re-arms the confirmation, so one close() call covers only one press.
     */
    @Override
    public void onBackPressed() {
        if (exitConfirmEnabled) {
            AlertDialog.Builder exitApplication = new AlertDialog.Builder(main.this);
            exitApplication.setTitle("Fechar Aplicativo");
            exitApplication.setMessage("Deseja Sair do Zaltaria?");
            exitApplication.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishAffinity();
                    dialog.dismiss();
                }
            });
            exitApplication.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            exitApplication.show();
        } else {
            webView.loadUrl("javascript:close()");
            exitConfirmEnabled = true;
        }
    }



    /**
     * The login check runs before the network check. Each redirect finishes this activity and
     * returns before any WebView setup, so the page loads only for a logged-in user with a
     * connection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        analytics = FirebaseAnalytics.getInstance(this);

        if (!isLoggedIn()) {
            openHome();
            return;
        }

        if (!isNetworkConnected()) {
            openNoInternet();
            return;
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        webView = findViewById(R.id.wv);
        WebSettings webSettings = webView.getSettings();
        webView.requestFocus();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        // Every @JavascriptInterface method of JsBridge becomes callable from the page as
        // Android.methodName(...).
        webView.addJavascriptInterface(new JsBridge(this), "Android");
        // PageClient keeps asset pages inside this WebView and sends all other links to the
        // browser. ExitChromeClient accepts every confirm() without showing a dialog.
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ExitChromeClient());
        // Uses a hardware layer on KitKat and later, and a software layer before that.
        webView.setLayerType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? WebView.LAYER_TYPE_HARDWARE : WebView.LAYER_TYPE_SOFTWARE, null);

        // These are the session values stored at login, passed to the page in its query string
        // below.
        String token = getPreference("token", this.getApplicationContext());
        String userId = getPreference("userid", this.getApplicationContext());
        String userName = getPreference("username", this.getApplicationContext());
        String userEmail = getPreference("email", this.getApplicationContext());

        this.userRank = getPreference("rank", this.getApplicationContext());

        PackageManager pm = this.getPackageManager();

        // Each probe leaves its flag at "false" when getPackageInfo throws NameNotFoundException.
        // This tells the page which external players are installed; with only VLC present, for
        // example, the query has vlc=true&mx=false&lc=false.
        String mxPlayer = "false";
        try {
            pm.getPackageInfo("com.mxtech.videoplayer.ad", 0);
            mxPlayer = "true";
        } catch (PackageManager.NameNotFoundException e) {}

        String vlc = "false";
        try {
            pm.getPackageInfo("org.videolan.vlc", 0);
            vlc = "true";
        } catch (PackageManager.NameNotFoundException e) {}

        String localcast = "false";
        try {
            pm.getPackageInfo("de.stefanpledl.localcast", 0);
            localcast = "true";
        } catch (PackageManager.NameNotFoundException e) {}

        // Every user value is percent-encoded, so an ampersand or space in a name or email cannot
        // split the query string. The three player flags are fixed literals and are added
        // unencoded.
        webView.loadUrl("file:///android_asset/www/main.html?v=3.0&uid=" + Uri.encode(userId) + "&token=" + Uri.encode(token) + "&userName=" + Uri.encode(userName) + "&userEmail=" + Uri.encode(userEmail) + "&userRank=" + Uri.encode(this.userRank) + "&vlc=" + vlc + "&mx=" + mxPlayer + "&lc=" + localcast);

    }

    /**
     * Only a granted first result is logged. A denial is ignored, and no download that was waiting
     * for the permission is restarted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v("tag","Permission: "+permissions[0]+ "was "+grantResults[0]);
        }
    }

    public class PageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load bundled pages itself. Any other URL goes to
            // openBrowser2, and returning true cancels the in-view load.
            if (url.startsWith("file:///android_asset/")) return false;
            openBrowser2(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }
    }

    /**
     * Answering OK to every confirm() means page script that asks for confirmation always
     * continues, and the user never sees a dialog.
     */
    final class ExitChromeClient extends WebChromeClient {

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            result.confirm();
            return true;
        }
    }

    /**
     * Called from JsBridge.close(); see exitConfirmEnabled for how this affects the next Back
     * press.
     */
    public void disableExitConfirm() {
        exitConfirmEnabled = false;
    }

    /**
     * Below Marshmallow the install-time grant is enough, so it returns true. On Marshmallow and
     * later, a missing permission starts the runtime request with code 1 and returns false at
     * once, without waiting for the user's answer.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                //If the app has not the permission then asking for the permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * The WebView calls these methods on its own background thread, not the UI thread. Each one
     * simply forwards to the matching activity method.
     */
    public class JsBridge {
        Context context;
        JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void openBrowser(String url) {
            openBrowser2(url);
        }

        @JavascriptInterface
        public void shareOnTwitter(String url) {
            shareOnTwitter2(url);
        }

        @JavascriptInterface
        public void shareOnGoogle(String url) {
            shareOnGoogle2(url);
        }

        @JavascriptInterface
        public void shareOnFacebook(String url) {
            shareOnFacebook2(url);
        }

        @JavascriptInterface
        public void openTvPlayer(String url) {
            openTvPlayer2(url);
        }

        @JavascriptInterface
        public void openVerystream(String url, String type) {
            openVerystream2(url, type);
        }

        @JavascriptInterface
        public void openFacebookPage() {
            openFacebookPage2();
        }

        /**
         * Wipes the session, opens home and finishes main, so Back cannot return to the logged-in
         * page.
         */
        @JavascriptInterface
        public void logFuckingOut() {
            clearPreferences();
            Intent logOutIntent = new Intent(context, home.class);
            startActivity(logOutIntent);
            finish();
        }

        @JavascriptInterface
        public void maintenance() {
            openMaintenance();
        }

        @JavascriptInterface
        public void openTrailer(String url) {
            openTrailer2(url);
        }

        @JavascriptInterface
        public void forceUpdate(String url) {
            openForceUpdate(url);
        }

        @JavascriptInterface
        public void downloadVideo(String url) {
            openDownloadPage(url);
        }

        @JavascriptInterface
        public void downloadVideoMP4(String url, String movieName) {
            downloadMp4(url, movieName);
        }

        /**
         * The page calls this to take over the next Back press with its own close() handler.
         */
        @JavascriptInterface
        public void close() {
            disableExitConfirm();
        }

        @JavascriptInterface
        public void openPlayer(String url) {
            openGeneralPlayer(url);
        }

        @JavascriptInterface
        public void zaltariaPlayer(String url, String poster) {
            openZaltariaPlayer(url, poster);
        }

        @JavascriptInterface
        public void openPlayerOpenload(String url) {
            openOpenloadPlayer(url);
        }

        @JavascriptInterface
        public void openPlayeronMxPlayer(String url) {
            openMxPlayer(url);
        }

        @JavascriptInterface
        public void openPlayeronVlcPlayer(String url) {
            openVlcPlayer(url);
        }

        @JavascriptInterface
        public void openPlayeronLocalcast(String url) {
            openLocalcastPlayer(url);
        }

        @JavascriptInterface
        public void openPlayeronLocalcastMp4(String url, String movieName) {
            openLocalcastMp4(url, movieName);
        }
    }



}
