package usa.radio.sqwadliferadio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens InterstitialActivity with the ad unit id as the "pubid" extra.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(SplashActivity.this, InterstitialActivity.class);
        intent.putExtra("pubid", getString(R.string.pubid));
        startActivity(intent);
        finish();
    }
}
