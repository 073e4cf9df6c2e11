/*
 * Shows a pulsing loading screen while a hidden WebView loads the page from the launching intent's
 * "url" extra. When the page finishes, PlayerWebViewClient injects script that clicks an overlay.
 * It then calls the "Android" bridge with the video source, the first text track's source and the
 * page description. PlayerBridge picks one of three launch methods from the "player" extra; each
 * sends an ACTION_VIEW intent to a fixed external package and closes this activity. The player
 * field must be set before the page can call back, which holds because onCreate reads it before
 * issuing loadUrl.
 */
package to.zaltaria;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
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

public class vlcPlayerDiscover extends AppCompatActivity {

    WebView webView;
    public String player;
    public String userRank;

    /**
     * Builds an explicit video/mp4 view intent for one package, titled with the fixed prefix plus
     * mediaTitle, and attaches subURL as the only subtitle under the "subs", "subs.enable" and
     * "subs.name" extras. If that package is not installed, startActivity throws
     * ActivityNotFoundException and finish is never reached.
     */
    public void launchMxPlayer(String sourceURL, String subURL, String mediaTitle) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse(sourceURL), "video/mp4");
        i.setPackage("com.mxtech.videoplayer.ad");

        i.putExtra("title", "Zaltaria - "+mediaTitle);

        Parcelable[] subtitle = new Parcelable[]{Uri.parse(subURL)};
        String[] subtitleName = new String[]{"Português"};

        i.putExtra("subs",  new Parcelable[] { Uri.parse(subURL) });
        i.putExtra("subs.enable", subtitle);
        i.putExtra("subs.name", subtitleName);

        startActivity(i);
        finish();
    }

    /**
     * Same intent layout as launchMxPlayer, aimed at a different package; keep the three launch
     * methods' extras in step.
     */
    public void launchVlc(String sourceURL, String subURL, String mediaTitle) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse(sourceURL), "video/mp4");
        i.setPackage("org.videolan.vlc");

        i.putExtra("title", "Zaltaria - "+mediaTitle);

        Parcelable[] subtitle = new Parcelable[]{Uri.parse(subURL)};
        String[] subtitleName = new String[]{"Português"};

        i.putExtra("subs",  new Parcelable[] { Uri.parse(subURL) });
        i.putExtra("subs.enable", subtitle);
        i.putExtra("subs.name", subtitleName);

        startActivity(i);
        finish();
    }

    /**
     * Third variant of the same intent, differing only in the target package.
     */
    public void launchLocalCast(String sourceURL, String subURL, String mediaTitle) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse(sourceURL), "video/mp4");
        i.setPackage("de.stefanpledl.localcast");

        i.putExtra("title", "Zaltaria - "+mediaTitle);

        Parcelable[] subtitle = new Parcelable[]{Uri.parse(subURL)};
        String[] subtitleName = new String[]{"Português"};

        i.putExtra("subs",  new Parcelable[] { Uri.parse(subURL) });
        i.putExtra("subs.enable", subtitle);
        i.putExtra("subs.name", subtitleName);

        startActivity(i);
        finish();
    }


    /**
     * Starts the second pulse ring; onCreate posts it 400 ms after the first, so the two rings
     * start out of step.
     */
    class PulseAnimationTask implements Runnable {
        final vlcPlayerDiscover activity;

        PulseAnimationTask(vlcPlayerDiscover activity) {
            this.activity = activity;
        }

        @Override
        public void run() {

            ImageView logoPulse2 = activity.findViewById(R.id.logoPulseBg2);
            Animation logoAnim2 = AnimationUtils.loadAnimation(activity, R.anim.pulse);
            logoPulse2.startAnimation(logoAnim2);
        }

    }

    @Override
    @SuppressLint({"WrongConstant", "SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        // The first ring pulses at once; the second is delayed through PulseAnimationTask below.
        ImageView logoPulse1 = findViewById(R.id.logoPulseBg1);
        Animation logoAnim1 = AnimationUtils.loadAnimation(this, R.anim.pulse);
        logoPulse1.startAnimation(logoAnim1);

        new Handler().postDelayed(new PulseAnimationTask(this), 400);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        webView = findViewById(R.id.wv);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Exposes PlayerBridge to page script as the global object "Android", the name the script
        // injected in onPageFinished calls.
        webView.addJavascriptInterface(new PlayerBridge(this), "Android");
        webView.clearCache(true);
        webView.setWebViewClient(new PlayerWebViewClient());
        webView.setWebChromeClient(new ConfirmChromeClient());
        // The WebView stays hidden, so only the loading layout is visible while the page is read.
        webView.setVisibility(View.GONE);


        // getExtras returns null when the launching intent has no extras, which would throw here;
        // callers must supply "url" and "player".
        Bundle extras = getIntent().getExtras();
        String episodeLink = extras.getString("url");
        player = extras.getString("player");

        this.webView.loadUrl(episodeLink);

        userRank = extras.getString("userRank");

    }

    /**
     * Accepts every JavaScript confirm dialog without showing it, so a confirm prompt cannot stall
     * the hidden page; returning true tells WebView the dialog was handled.
     */
    final class ConfirmChromeClient extends WebChromeClient {
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return true;
        }
    }

    public class PlayerBridge {
        Context context;

        /**
         * Instantiate the interface and set the context
         */
        PlayerBridge(Context c) {
            context = c;
        }

        /**
         * Called from the web page to hand the video to the chosen external player
         */
        @JavascriptInterface
        public void openPlayerAct(String sourceURL, String subURL, String mediaTitle) {

            // JavascriptInterface methods run on a WebView background thread, not the UI thread. A
            // null player throws here instead of reaching the else branch.
            if(player.equals("mxplayer")){
                launchMxPlayer(sourceURL,subURL,mediaTitle);
            }else if(player.equals("vlc")){
                launchVlc(sourceURL,subURL,mediaTitle);
            }else if(player.equals("localcast")) {
                launchLocalCast(sourceURL, subURL, mediaTitle);
            }else{
                // An unrecognised player name shows a short toast and closes the activity.
                Toast.makeText(context, "Player não encontrado", Toast.LENGTH_SHORT).show();
                vlcPlayerDiscover.this.finish();
            }
        }
    }

    class PlayerWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Uses the page's jQuery to trigger a click on #videooverlay before the next script
            // reads the video element.
            view.loadUrl("javascript:$(\"#videooverlay\").trigger(\"click\");");
            // Prefixes the video element's src with a fixed origin, reads the first text track of
            // the page's videojs player, and uses the meta description as the title. If the page
            // has no text track, the expression throws and the bridge is never called, leaving the
            // loading screen up.
            view.loadUrl("javascript:Android.openPlayerAct('https://oload.tv'+$('#olvideo_html5_api').attr('src'), videojs('olvideo').textTracks()[0].src, $('meta[name=\"description\"]').attr('content'));");
        }
    }
}
