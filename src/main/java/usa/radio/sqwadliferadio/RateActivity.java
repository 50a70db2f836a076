package usa.radio.sqwadliferadio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the message that it gets as the "message" extra.
 */
public class RateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
        ((TextView) findViewById(R.id.message)).setText(getIntent().getStringExtra("message"));
    }
}
