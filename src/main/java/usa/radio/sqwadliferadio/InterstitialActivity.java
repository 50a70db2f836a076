/*
 * Shows an interstitial ad and then hands over to SideMenuActivity. onCreate reads the ad unit id
 * and two alert strings from the starting intent. When offline it forwards at once; otherwise it
 * starts the spinner and requests an ad. The listener attached in requestNewInterstitial drives
 * the rest: a loaded ad is shown through displayInterstitial, and closing it or failing to load
 * hides the spinner and forwards. Every forward passes alertTitle and alertMessage on and finishes
 * this activity, so it does not stay on the back stack.
 */
package usa.radio.sqwadliferadio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.pnikosis.materialishprogress.ProgressWheel;

import widgets.InternetAvailability;

@SuppressWarnings("deprecation")
public class InterstitialActivity extends AppCompatActivity {
    static String TAG = "App";
    InterstitialAd mInterstitialAd;
    ProgressWheel wheel;
    TextView loadingTxt;
    /**
     * These static fields are shared by all instances and overwritten on each onCreate; the
     * listener callbacks read them later to fill the forwarding intent.
     */
    static String alertTitle = "", alertMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interstitial);
        // Extras missing from the intent come back as null, and they are passed on as null.
        String pubid = getIntent().getStringExtra("pubid");
        alertTitle = getIntent().getStringExtra("alertTitle");
        alertMessage = getIntent().getStringExtra("alertMessage");

        wheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        loadingTxt = (TextView) findViewById(R.id.loadingTxt);


        if (InternetAvailability.isNetworkAvailable()) {
            wheel.spin();
            loadingTxt.setVisibility(View.VISIBLE);
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(pubid);
            requestNewInterstitial();

        } else {

            // Offline path: no ad is requested and no spinner is shown, so the user moves straight
            // on with the same alert extras.
            Intent intent = new Intent(InterstitialActivity.this, SideMenuActivity.class);
            intent.putExtra("alertTitle", alertTitle);
            intent.putExtra("alertMessage", alertMessage);
            startActivity(intent);
            finish();
        }
    }

    /**
     * This empty override swallows the back key, so the screen can only be left through the ad
     * callbacks or the offline branch.
     */
    @Override
    public void onBackPressed() {
    }


    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        // Each callback hides the wheel and loading text first, because the activity either shows
        // the ad over them or finishes right after.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (wheel != null) {
                    wheel.setProgress(1.0f);
                    wheel.setVisibility(View.INVISIBLE);
                }
                loadingTxt.setVisibility(View.INVISIBLE);
                // Showing happens only once the ad reports loaded; closing that ad later triggers
                // onAdClosed, which forwards.
                displayInterstitial();

            }

            @Override
            public void onAdClosed() {
                if (wheel != null) {
                    wheel.setProgress(1.0f);
                    wheel.setVisibility(View.INVISIBLE);
                }
                loadingTxt.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(InterstitialActivity.this, SideMenuActivity.class);
                intent.putExtra("alertTitle", alertTitle);
                intent.putExtra("alertMessage", alertMessage);
                startActivity(intent);
                finish();

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (wheel != null) {
                    wheel.setProgress(1.0f);
                    wheel.setVisibility(View.INVISIBLE);
                }
                loadingTxt.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(InterstitialActivity.this, SideMenuActivity.class);
                intent.putExtra("alertTitle", alertTitle);
                intent.putExtra("alertMessage", alertMessage);
                startActivity(intent);
                finish();
            }
        });

    }


    public void displayInterstitial() {
        // If the ad is not loaded yet, nothing is shown and the screen keeps waiting for a
        // callback.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

}
