package to.zaltaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.preference.PreferenceManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The Android host's part in the tests: starts screens and reaches what they registered. */
final class Host {
    private Host() {
    }

    static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Installs an outside app with the activities named, as the device would have it. */
    static void install(String packageName, String... activityNames) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        app.activities = new ActivityInfo[activityNames.length];
        for (int i = 0; i < activityNames.length; i++) {
            ActivityInfo activity = new ActivityInfo();
            activity.packageName = packageName;
            activity.name = activityNames[i];
            activity.applicationInfo = app.applicationInfo;
            activity.exported = true;
            app.activities[i] = activity;
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    /** The catalog screen of a signed-in user of that rank. */
    static main signedInMain(String rank) {
        preferences().edit().putBoolean("logged", true).putString("userid", "7").putString("username", "ana")
                .putString("email", "ana@x.com").putString("token", "tk").putString("rank", rank).commit();
        return Robolectric.buildActivity(main.class).setup().get();
    }

    /** Starts the screen that the intent names, as the system does. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits up to 5 s (real time, as the splash sleeps on its own thread) for the screen to start another. */
    static Intent awaitStarted(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return next;
    }

    static WebView webView(Activity activity) {
        return activity.findViewById(R.id.wv);
    }

    static String loadedUrl(Activity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** The object that the screen registered for its page as {@code Android}. */
    @SuppressWarnings("unchecked")
    static <T> T bridge(Activity activity) {
        return (T) shadowOf(webView(activity)).getJavascriptInterface("Android");
    }

    /** The page's confirm() gets its answer, so its script goes on. */
    static void assertConfirmAnswered(Activity activity) {
        boolean[] answered = {false};
        WebView page = webView(activity);
        shadowOf(page).getWebChromeClient().onJsConfirm(page, "", "?", new JsResult(r -> answered[0] = true));
        assertTrue(answered[0]);
    }

    /** A loading screen keeps its page hidden and, once it has loaded, injects the script that calls openChromeCastActivity. */
    static void assertHiddenPageInjectsTheScript(Activity loading, String url) {
        WebView page = webView(loading);
        assertEquals(url, loadedUrl(loading));
        assertEquals(View.GONE, page.getVisibility());
        assertConfirmAnswered(loading);
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertTrue(loadedUrl(loading).startsWith("javascript:Android.openChromeCastActivity("));
    }

    /** The screen's page stays among the app's pages; a link elsewhere goes to the browser, away from the bridge. */
    static void assertRemotePagesGoToTheBrowser(Activity activity) throws InterruptedException {
        WebViewClient client = shadowOf(webView(activity)).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(webView(activity), "file:///android_asset/www/index.html"));
        assertTrue(client.shouldOverrideUrlLoading(webView(activity), "https://other.example/page"));
        assertEquals(Uri.parse("https://other.example/page"), awaitStarted(activity).getData());
    }
}
