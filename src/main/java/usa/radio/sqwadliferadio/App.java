package usa.radio.sqwadliferadio;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for code without one, and loads AppService's settings at start.
 */
public class App extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        AppService.backgroundlink = getString(R.string.backgroundlink);
        AppService.blurredbackground = getString(R.string.blurredbackground);
        AppService.enableshare = getString(R.string.enableshare);
        AppService.email = getString(R.string.email);
    }

    public static Context getContext() {
        return context;
    }
}
