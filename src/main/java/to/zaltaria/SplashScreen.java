/*
 * Shows an animated splash for about one second, then opens main if the stored "logged" preference
 * is true, or home otherwise, and finishes. The second logo pulse starts 400 ms after the first,
 * while DelayedLaunchThread waits out the delay on a separate thread.
 */
package to.zaltaria;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class SplashScreen extends AppCompatActivity {

    /**
     * Defaults to false when the flag has never been saved, so a fresh install goes to home.
     */
    private boolean isLoggedIn() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getBoolean("logged", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        final ImageView bg = findViewById(R.id.logoPulseBg1);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.pulse);
        bg.startAnimation(anim);
        new Handler().postDelayed(new PulseAnimationTask(), 400);

        new DelayedLaunchThread().start();

    }

    class DelayedLaunchThread extends Thread {
        @Override
        public void run() {
            try {
                // Thread.run with no Runnable target does nothing, so only the sleep delays the
                // launch.
                super.run();
                sleep(1000);
            }

            catch (Exception initFail) {
                // the next screen is opened in the finally block either way
            }

            finally {
                // home is the default target and is replaced only when the user is logged in.
                Intent intent = new Intent(SplashScreen.this, home.class);

                if (isLoggedIn())
                    intent = new Intent(SplashScreen.this, main.class);

                startActivity(intent);
                // Finishing removes the splash so Back from the next screen does not return here.
                finish();
            }
        }
    }

    class PulseAnimationTask implements Runnable {

        @Override
        public void run() {
            ImageView bg = findViewById(R.id.logoPulseBg2);
            Animation anim = AnimationUtils.loadAnimation(SplashScreen.this, R.anim.pulse);
            bg.startAnimation(anim);
        }
    }

}
