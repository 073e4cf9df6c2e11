package to.zaltaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

/** Jobs 3, 4, 5, 20, 21, 22 on main, the catalog screen, and the status screens that it opens. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
    @Test
    public void pageCarriesTheUserAndTheInstalledPlayers() {
        Host.install("org.videolan.vlc");
        Host.install("de.stefanpledl.localcast");
        assertEquals("file:///android_asset/www/main.html?v=3.0&uid=7&token=tk&userName=ana&userEmail=ana%40x.com"
                + "&userRank=0&vlc=true&mx=false&lc=true", Host.loadedUrl(Host.signedInMain("0")));
    }

    @Test
    public void thePageGetsItsConfirmAnsweredAndKeepsRemotePagesOut() throws Exception {
        main screen = Host.signedInMain("0");
        Host.assertConfirmAnswered(screen);
        Host.assertRemotePagesGoToTheBrowser(screen);
    }

    @Test
    public void notSignedInOpensHome() throws Exception {
        main screen = Robolectric.buildActivity(main.class).setup().get();
        assertEquals(home.class.getName(), Host.awaitStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertNull(Host.loadedUrl(screen));
    }

    @Test
    public void backRunsThePageCloseOnceAfterItClosed() {
        main screen = Host.signedInMain("0");
        SignInTest.click(SignInTest.backAsksToLeave(screen), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());

        Host.<main.JsBridge>bridge(screen).close();
        screen.onBackPressed();
        assertEquals("javascript:close()", Host.loadedUrl(screen));

        SignInTest.click(SignInTest.backAsksToLeave(screen), DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void signOutClearsThePreferencesAndOpensHome() throws Exception {
        main screen = Host.signedInMain("0");
        Host.<main.JsBridge>bridge(screen).logFuckingOut();
        assertTrue(Host.preferences().getAll().isEmpty());
        assertEquals(home.class.getName(), Host.awaitStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void showToastAndOpenBrowser() throws Exception {
        main screen = Host.signedInMain("0");
        main.JsBridge bridge = Host.bridge(screen);
        bridge.showToast("Informe o link do vídeo");
        assertEquals("Informe o link do vídeo", ShadowToast.getTextOfLatestToast());

        bridge.openBrowser("https://zaltaria.to/filme");
        Intent browser = Host.awaitStarted(screen);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://zaltaria.to/filme"), browser.getData());
    }

    @Test
    public void maintenanceOpensItsPageAndClosesMain() throws Exception {
        main screen = Host.signedInMain("0");
        Host.<main.JsBridge>bridge(screen).maintenance();
        assertTrue(screen.isFinishing());
        assertEquals("file:///android_asset/www/maintenance.html", Host.loadedUrl(Host.start(Host.awaitStarted(screen))));
    }

    @Test
    public void forceUpdateOpensItsPageWhoseButtonOpensTheStore() throws Exception {
        main screen = Host.signedInMain("0");
        Host.<main.JsBridge>bridge(screen).forceUpdate("market://details?id=to.zaltaria");
        assertTrue(screen.isFinishing());

        forceUpdate update = Host.start(Host.awaitStarted(screen));
        assertEquals("file:///android_asset/www/forceUpdate.html?subUrl=market://details?id=to.zaltaria", Host.loadedUrl(update));
        Host.<forceUpdate.BrowserBridge>bridge(update).openBrowser("market://details?id=to.zaltaria");
        assertEquals(Uri.parse("market://details?id=to.zaltaria"), Host.awaitStarted(update).getData());
    }

    @Test
    public void everyPageThatAScreenLoadsIsPacked() throws Exception {
        for (String page : new String[] {"index", "main", "maintenance", "forceUpdate", "noInternet", "player", "download"}) {
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("www/" + page + ".html")) {
                assertTrue(page, in.read() > 0);
            }
        }
    }
}
