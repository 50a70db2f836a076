/*
 * Drives the real start-up chain under Robolectric, from the manifest's launcher to the main
 * screen, and checks that the alert extras reach the main screen with an ad unit id, with an empty
 * one, and offline.
 */
package usa.radio.sqwadliferadio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Starts the manifest's launcher activity, and each screen that it opens in turn, until the
     * main screen shows. The extras go to the screen after the launcher, as to one opened anew.
     */
    static Activity launch(String... extras) throws Exception {
        Context context = App.getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        for (int screen = 0; ; screen++) {
            // Extras are taken in pairs, name then value, and are added only to the intent that
            // the launcher started.
            for (int i = 0; screen == 1 && i < extras.length; i += 2) {
                intent.putExtra(extras[i], extras[i + 1]);
            }
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Running the main looper's queued work lets each screen finish and start the next
            // before it is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (activity instanceof SideMenuActivity) {
                return activity;
            }
            // Each screen before the main one has to finish itself, and the intent it started
            // becomes the next screen's.
            assertTrue(activity.isFinishing());
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    static void goOffline() {
        // With no active network, InternetAvailability reports false.
        shadowOf((ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void launcherShowsTheAdThenTheMainScreenWithTheAlert() throws Exception {
        Intent main = launch("alertTitle", "Title", "alertMessage", "Message").getIntent();
        assertEquals("Title", main.getStringExtra("alertTitle"));
        assertEquals("Message", main.getStringExtra("alertMessage"));
    }

    @Test
    public void withoutAdUnitIdOrNetworkTheUserGoesOn() throws Exception {
        // An empty "pubid" replaces the id that SplashActivity put, because the extras are added
        // after the launcher has run.
        assertNotNull(launch("pubid", "", "alertMessage", "Message").getIntent().getStringExtra("alertMessage"));
        goOffline();
        assertNotNull(launch("alertMessage", "Message").getIntent().getStringExtra("alertMessage"));
    }
}
