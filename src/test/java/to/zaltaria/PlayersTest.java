package to.zaltaria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Consumer;

/** Jobs 6 to 12 and 16 to 18: main's bridge opens each player, and the player's own bridge or page client goes on. */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    /** Calls main's bridge as the page would and starts the screen that main asked for. */
    private static <T extends Activity> T openFromMain(String rank, Consumer<main.JsBridge> call) throws Exception {
        main screen = Host.signedInMain(rank);
        call.accept(Host.bridge(screen));
        return Host.start(Host.awaitStarted(screen));
    }

    private static Intent external(Activity screen) throws InterruptedException {
        Intent intent = Host.awaitStarted(screen);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("video/mp4", intent.getType());
        return intent;
    }

    @Test
    public void openPlayerLoadsTheUrlInLandscape() throws Exception {
        generalPlayer player = openFromMain("1", b -> b.openPlayer("https://video.example/v.mp4"));
        assertEquals("https://video.example/v.mp4", Host.loadedUrl(player));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
    }

    @Test
    public void zaltariaPlayerLoadsThePlayerPage() throws Exception {
        JwPlayer player = openFromMain("1", b -> b.zaltariaPlayer("https://video.example/v.mp4", "https://img.example/p.jpg"));
        assertEquals("file:///android_asset/www/player.html?video=https://video.example/v.mp4&poster=https://img.example/p.jpg",
                Host.loadedUrl(player));
    }

    @Test
    public void tvPlayerAddsClearOnlyToWidestream() throws Exception {
        tvPlayer tv = openFromMain("1", b -> b.openTvPlayer("https://tv.example/canal?id=1"));
        assertEquals("https://tv.example/canal?id=1", Host.loadedUrl(tv));
        tv = openFromMain("1", b -> b.openTvPlayer("https://widestream.example/canal?id=1"));
        assertEquals("https://widestream.example/canal?id=1&clear=3128904713209312", Host.loadedUrl(tv));
    }

    @Test
    public void openTrailerLoadsIt() throws Exception {
        youtubePlayer trailer = openFromMain("0", b -> b.openTrailer("https://www.youtube.com/embed/abc"));
        assertEquals("https://www.youtube.com/embed/abc", Host.loadedUrl(trailer));
    }

    @Test
    public void freeUsersSeeAnInterstitialInEachPlayer() throws Exception {
        String unitId = RuntimeEnvironment.getApplication().getString(R.string.interstitial_full_screen);
        for (String rank : new String[] {"0", "1"}) {
            ShadowLog.clear();
            openFromMain(rank, b -> b.openPlayer("https://video.example/v.mp4"));
            openFromMain(rank, b -> b.zaltariaPlayer("https://video.example/v.mp4", ""));
            openFromMain(rank, b -> b.openTvPlayer("https://tv.example/canal"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("rank " + rank, rank.equals("0") ? 3 : 0, ShadowLog.getLogsForTag("Ads").stream()
                    .filter(log -> log.msg.equals("interstitial shown: " + unitId)).count());
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsClosesEachPlayer() throws Exception {
        Activity[] players = {
            openFromMain("1", b -> b.openPlayer("https://video.example/v.mp4")),
            openFromMain("1", b -> b.zaltariaPlayer("https://video.example/v.mp4", "")),
            openFromMain("1", b -> b.openTvPlayer("https://tv.example/canal")),
            openFromMain("1", b -> b.openTrailer("https://www.youtube.com/embed/abc")),
        };
        for (Activity player : players) {
            String name = player.getClass().getSimpleName();
            player.onBackPressed();
            assertFalse(name, player.isFinishing());
            assertTrue(name, ShadowToast.getTextOfLatestToast().startsWith("Clique novamente para fechar"));

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
            player.onBackPressed();
            assertFalse(name + " after 2 s", player.isFinishing());
            player.onBackPressed();
            assertTrue(name, player.isFinishing());
        }
    }

    @Test
    public void openloadFindsTheStreamHiddenAndOpensTheZaltariaPlayer() throws Exception {
        OpenLoadPlayer loading = openFromMain("0", b -> b.openPlayerOpenload("https://openload.example/f/abc"));
        Host.assertHiddenPageInjectsTheScript(loading, "https://openload.example/f/abc");

        Host.<OpenLoadPlayer.ChromeCastBridge>bridge(loading).openChromeCastActivity("https://oload.tv/stream/x", "https://img.example/p.jpg");
        Intent player = Host.awaitStarted(loading);
        assertEquals(JwPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("https://oload.tv/stream/x https://img.example/p.jpg 0", player.getStringExtra("videoUrl") + " "
                + player.getStringExtra("poster") + " " + player.getStringExtra("userRank"));
        assertTrue(loading.isFinishing());
    }

    private static verystream verystreamFound(String type) throws Exception {
        verystream loading = openFromMain("0", b -> b.openVerystream("https://verystream.example/e/abc", type));
        Host.assertHiddenPageInjectsTheScript(loading, "https://verystream.example/e/abc");
        Host.<verystream.ChromeCastBridge>bridge(loading)
                .openChromeCastActivity("https://verystream.com/gettoken/x?mime=true", "https://img.example/p.jpg", "Filme");
        return loading;
    }

    @Test
    public void verystreamHandsTheStreamOnByType() throws Exception {
        Intent down = Host.awaitStarted(verystreamFound("down"));
        assertEquals(downloadActivity.class.getName(), down.getComponent().getClassName());
        assertEquals("https://verystream.com/gettoken/x?mime=true?download=true", down.getStringExtra("videoUrl"));
        assertEquals("Filme", down.getStringExtra("title"));

        String[][] apps = {{"mxplayer", "com.mxtech.videoplayer.ad"}, {"vlc", "org.videolan.vlc"}, {"localcast", "de.stefanpledl.localcast"}};
        for (String[] app : apps) {
            Intent intent = external(verystreamFound(app[0]));
            assertEquals(app[1], intent.getPackage());
            assertEquals("Mega - Filme", intent.getStringExtra("title"));
        }

        Intent player = Host.awaitStarted(verystreamFound("play"));
        assertEquals(JwPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("https://img.example/p.jpg", player.getStringExtra("poster"));
    }

    @Test
    public void externalPlayersGetTheVideoWithPortugueseSubtitles() throws Exception {
        String[][] apps = {{"mxplayer", "com.mxtech.videoplayer.ad"}, {"vlc", "org.videolan.vlc"}, {"localcast", "de.stefanpledl.localcast"}};
        for (String[] app : apps) {
            vlcPlayerDiscover discover = openFromMain("0", b -> {
                if (app[0].equals("mxplayer")) b.openPlayeronMxPlayer("https://openload.example/f/abc");
                else if (app[0].equals("vlc")) b.openPlayeronVlcPlayer("https://openload.example/f/abc");
                else b.openPlayeronLocalcast("https://openload.example/f/abc");
            });
            assertEquals("https://openload.example/f/abc", Host.loadedUrl(discover));
            Host.assertConfirmAnswered(discover);
            Host.<vlcPlayerDiscover.PlayerBridge>bridge(discover).openPlayerAct("https://oload.tv/v.mp4", "https://oload.tv/v.vtt", "Filme");

            Intent intent = external(discover);
            assertEquals(app[1], intent.getPackage());
            assertEquals(Uri.parse("https://oload.tv/v.mp4"), intent.getData());
            assertEquals("Zaltaria - Filme", intent.getStringExtra("title"));
            assertArrayEquals(new Parcelable[] {Uri.parse("https://oload.tv/v.vtt")}, intent.getParcelableArrayExtra("subs"));
            assertArrayEquals(new String[] {"Português"}, intent.getStringArrayExtra("subs.name"));
            assertTrue(discover.isFinishing());
        }
    }

    @Test
    public void anUnknownExternalPlayerIsNotFound() {
        Intent intent = new Intent().putExtra("url", "https://openload.example/f/abc").putExtra("player", "kodi");
        vlcPlayerDiscover discover = Robolectric.buildActivity(vlcPlayerDiscover.class, intent).setup().get();
        Host.<vlcPlayerDiscover.PlayerBridge>bridge(discover).openPlayerAct("https://oload.tv/v.mp4", "", "Filme");
        assertEquals("Player não encontrado", ShadowToast.getTextOfLatestToast());
        assertTrue(discover.isFinishing());
    }

    @Test
    public void localcastMp4HandsTheMp4ToLocalcast() throws Exception {
        main screen = Host.signedInMain("0");
        Host.<main.JsBridge>bridge(screen).openPlayeronLocalcastMp4("https://video.example/v.mp4", "Filme");
        Intent intent = external(screen);
        assertEquals("de.stefanpledl.localcast", intent.getPackage());
        assertEquals("Zaltaria - Filme", intent.getStringExtra("title"));
    }
}
