package to.zaltaria;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the Android host's part and no more. It starts the launcher activity that the manifest
 * names, lets each screen start the next one, and prints each screen with the URL that its WebView loaded.
 * Run it with {@code mvn -B test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("to.zaltaria");
        assertNotNull("no launcher activity in the manifest", intent);
        while (intent != null) {
            Activity screen = Host.start(intent);
            String url = screen.findViewById(R.id.wv) == null ? "" : " " + Host.loadedUrl(screen);
            System.out.println("screen: " + screen.getClass().getSimpleName() + url);
            intent = Host.awaitStarted(screen);
        }
    }
}
