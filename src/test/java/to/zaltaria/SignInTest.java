package to.zaltaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2, 4 and 20 on home, the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static home startHome() {
        return Robolectric.buildActivity(home.class).setup().get();
    }

    @Test
    public void signInSavesTheUserAndOpensMain() throws Exception {
        home screen = startHome();
        assertEquals("file:///android_asset/www/index.html", Host.loadedUrl(screen));

        Host.<home.AppBridge>bridge(screen).saveUserData("7", "ana", "ana@x.com", "tk", "0");

        SharedPreferences saved = Host.preferences();
        assertTrue(saved.getBoolean("logged", false));
        assertEquals("7 ana ana@x.com tk 0", saved.getString("userid", null) + " " + saved.getString("username", null)
                + " " + saved.getString("email", null) + " " + saved.getString("token", null) + " " + saved.getString("rank", null));
        assertEquals(main.class.getName(), Host.awaitStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
        Host.assertConfirmAnswered(screen);
        Host.assertRemotePagesGoToTheBrowser(screen);
    }

    @Test
    public void alreadySignedInOpensMain() throws Exception {
        Host.preferences().edit().putBoolean("logged", true).commit();
        assertEquals(main.class.getName(), Host.awaitStarted(startHome()).getComponent().getClassName());
    }

    @Test
    public void noNetworkOpensNoInternet() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        assertEquals(noInternet.class.getName(), Host.awaitStarted(startHome()).getComponent().getClassName());
        Host.preferences().edit().putBoolean("logged", true).commit();
        home signedIn = startHome();
        assertEquals(main.class.getName(), Host.awaitStarted(signedIn).getComponent().getClassName());
        assertNull(shadowOf(signedIn).getNextStartedActivity());
        assertEquals(noInternet.class.getName(), Host.awaitStarted(Host.signedInMain("0")).getComponent().getClassName());
        noInternet page = Robolectric.buildActivity(noInternet.class).setup().get();
        assertEquals("file:///android_asset/www/noInternet.html", Host.loadedUrl(page));
    }

    static AlertDialog backAsksToLeave(android.app.Activity screen) {
        screen.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Deseja Sair do Zaltaria?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return (AlertDialog) dialog;
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backAsksToLeave() {
        home screen = startHome();
        AlertDialog stay = backAsksToLeave(screen);
        click(stay, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(stay.isShowing());
        assertFalse(screen.isFinishing());

        click(backAsksToLeave(screen), DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backAfterThePageClosedRunsShowVoltarOnce() {
        home screen = startHome();
        Host.<home.AppBridge>bridge(screen).close();
        ShadowDialog.reset();

        screen.onBackPressed();
        assertEquals("javascript:showVoltar()", Host.loadedUrl(screen));
        assertNull(ShadowDialog.getLatestDialog());
        backAsksToLeave(screen);
    }

    @Test
    public void showToastShowsTheText() {
        Host.<home.AppBridge>bridge(startHome()).showToast("Informe e-mail e senha");
        assertEquals("Informe e-mail e senha", ShadowToast.getTextOfLatestToast());
    }
}
