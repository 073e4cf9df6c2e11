/*
 * Robolectric tests that launch SplashScreen, take the intent for the next activity from Host and
 * check its class: home when the "logged" preference is not set, and main when it is true.
 */
package to.zaltaria;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.preference.PreferenceManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    private static String launch() throws InterruptedException {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = Host.awaitStarted(splash);
        return next.getComponent().getClassName();
    }

    @Test
    public void opensHomeWhenNotSignedIn() throws Exception {
        assertEquals(home.class.getName(), launch());
    }

    @Test
    public void opensMainWhenSignedIn() throws Exception {
        // commit writes at once, so the flag is already stored when launch builds the activity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("logged", true).commit();
        assertEquals(main.class.getName(), launch());
    }
}
