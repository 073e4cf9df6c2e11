package to.zaltaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

/** Jobs 13, 14, 15 and 19: downloads and sharing, each reached from its screen's bridge. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void assertEnqueued(String title, String fileName) {
        assertEquals(1, downloads().getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
        assertEquals(title, request.getTitle().toString());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName).getPath(),
                request.getDestination().getPath());
    }

    private static downloadActivity downloadScreen(String rank) {
        Intent intent = new Intent().putExtra("videoUrl", "https://oload.tv/v.mp4?mime=true")
                .putExtra("title", "Filme").putExtra("userRank", rank);
        return Robolectric.buildActivity(downloadActivity.class, intent).setup().get();
    }

    @Test
    public void downloadVideoFindsTheStreamHiddenAndOpensTheDownloadScreen() throws Exception {
        main screen = Host.signedInMain("0");
        Host.<main.JsBridge>bridge(screen).downloadVideo("https://openload.example/f/abc");
        downloadFile loading = Host.start(Host.awaitStarted(screen));
        Host.assertHiddenPageInjectsTheScript(loading, "https://openload.example/f/abc");
        Host.<downloadFile.ChromeCastBridge>bridge(loading).openChromeCastActivity("https://oload.tv/v.mp4?mime=true", "Filme");

        downloadActivity download = Host.start(Host.awaitStarted(loading));
        assertTrue(loading.isFinishing());
        assertEquals("file:///android_asset/www/download.html?videoUrl=https://oload.tv/v.mp4&title=Filme", Host.loadedUrl(download));
        assertEquals("0", download.userRank);
        Host.assertRemotePagesGoToTheBrowser(download);
    }

    @Test
    public void openDownEnqueuesIntoDownloadsOnceStorageIsAllowed() {
        downloadActivity screen = downloadScreen("1");
        Host.<downloadActivity.DownloadBridge>bridge(screen).openDown("https://oload.tv/v.mp4", "Filme.mp4");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, downloads().getRequestCount());

        grantStorage();
        Host.<downloadActivity.DownloadBridge>bridge(screen).openDown("https://oload.tv/v.mp4", "Filme.mp4");
        assertEnqueued("Filme.mp4", "Filme.mp4");
    }

    @Test
    public void downloadScreenOpensTheBrowserAndShowsFreeUsersAnAd() throws Exception {
        downloadActivity screen = downloadScreen("0");
        Host.<downloadActivity.DownloadBridge>bridge(screen).openBrowser("https://oload.tv/v.mp4");
        assertEquals(Uri.parse("https://oload.tv/v.mp4"), Host.awaitStarted(screen).getData());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
        ShadowLog.clear();
        downloadScreen("2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowLog.getLogsForTag("Ads").size());
    }

    @Test
    public void downloadVideoMp4EnqueuesTheNamedMp4OnceStorageIsAllowed() {
        main screen = Host.signedInMain("0");
        Host.<main.JsBridge>bridge(screen).downloadVideoMP4("https://video.example/v.mp4", "Filme 1/2\\3");
        assertEquals(0, downloads().getRequestCount());

        grantStorage();
        Host.<main.JsBridge>bridge(screen).downloadVideoMP4("https://video.example/v.mp4", "Filme 1/2\\3");
        assertEnqueued("Filme 1/2\\3.mp4", "Filme 1_2_3.mp4");
    }

    /** Sharing: the app where it can take the intent, else the web page (the host refuses what nothing resolves). */
    private static Activity shareScreen(boolean appsInstalled) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        web.addDataScheme("fb");
        packages.addIntentFilterForActivity(browser, web);
        if (appsInstalled) {
            Host.install("com.facebook.katana", "com.facebook.katana.ShareLinkActivity");
            Host.install("com.twitter.android", "com.twitter.android.PostActivity");
        }
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        return Host.signedInMain("0");
    }

    private static Intent onlyStarted(Activity screen) throws InterruptedException {
        Intent intent = Host.awaitStarted(screen);
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        return intent;
    }

    @Test
    public void sharingGoesToTheAppsWhenInstalled() throws Exception {
        Activity screen = shareScreen(true);
        main.JsBridge bridge = Host.bridge(screen);
        bridge.shareOnFacebook("https://zaltaria.to/f/1");
        Intent facebook = onlyStarted(screen);
        assertEquals("com.facebook.katana.ShareLinkActivity", facebook.getComponent().getClassName());
        assertEquals("https://zaltaria.to/f/1", facebook.getStringExtra(Intent.EXTRA_TEXT));

        bridge.shareOnTwitter("https://zaltaria.to/f/1");
        Intent twitter = onlyStarted(screen);
        assertEquals("com.twitter.android.PostActivity", twitter.getComponent().getClassName());
        assertEquals("Acabei de assistir no #zaltaria, muito bom! https://zaltaria.to/f/1", twitter.getStringExtra(Intent.EXTRA_TEXT));

        bridge.openFacebookPage();
        assertEquals(Uri.parse("fb://page/1930466323659101"), onlyStarted(screen).getData());
    }

    @Test
    public void sharingGoesToTheWebWithoutTheApps() throws Exception {
        Activity screen = shareScreen(false);
        main.JsBridge bridge = Host.bridge(screen);
        bridge.shareOnFacebook("https://zaltaria.to/f/1");
        assertEquals(Uri.parse("https://m.facebook.com/sharer.php?u=https%3A%2F%2Fzaltaria.to%2Ff%2F1"), onlyStarted(screen).getData());
        bridge.shareOnTwitter("https://zaltaria.to/f/1");
        assertEquals(Uri.parse("https://mobile.twitter.com/compose/tweet"), onlyStarted(screen).getData());
        bridge.shareOnGoogle("https://zaltaria.to/f/1");
        assertEquals(Uri.parse("https://plus.google.com/share?url=https%3A%2F%2Fzaltaria.to%2Ff%2F1"), onlyStarted(screen).getData());
        bridge.openFacebookPage();
        assertEquals(Uri.parse("https://facebook.com/Zaltaria.Original"), onlyStarted(screen).getData());
    }
}
