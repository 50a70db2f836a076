/*
 * The main screen keeps itself and its now-playing view in static fields, so code with no
 * reference to it, such as the player fragment and the notification receiver, can finish it or
 * show and hide that view. onCreate sets the view's visibility from the stored player status, adds
 * the player fragment, shows a dialog from the alert extras, and wires the messages button to open
 * MessagesActivity with the stored count.
 */
package usa.radio.sqwadliferadio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import usa.radio.sqwadliferadio.fragment.PlayerNowFragment;

/**
 * The main screen: hosts the player and the now-playing display, shows the alert that it is
 * started with, and opens the messages.
 */
public class SideMenuActivity extends AppCompatActivity {
    /** Static so the notification's receiver can reach the running screen. */
    static SideMenuActivity activity;
    static View nowPlaying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_side_menu);
        activity = this;
        nowPlaying = findViewById(R.id.nowPlaying);
        // A null status, before anything has played, hides the view.
        showNowPlaying(Boolean.TRUE.equals(AppService.getPlayerStatus()));
        // After a restore the fragment manager brings back the fragment itself, so adding one
        // again would make two.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.playerContainer, new PlayerNowFragment()).commit();
        }

        String alertTitle = getIntent().getStringExtra("alertTitle");
        String alertMessage = getIntent().getStringExtra("alertMessage");
        // Either extra alone is enough; the dialog simply has no title or no message for the one
        // that is missing.
        if (!TextUtils.isEmpty(alertTitle) || !TextUtils.isEmpty(alertMessage)) {
            new AlertDialog.Builder(this).setTitle(alertTitle).setMessage(alertMessage)
                    .setPositiveButton(android.R.string.ok, null).show();
        }

        findViewById(R.id.messagesBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SideMenuActivity.this, MessagesActivity.class);
                // The stored count of new messages, 0 when none has been saved, goes to
                // MessagesActivity as "count".
                intent.putExtra("count", getSharedPreferences(MessagesActivity.PREFS_NAME, MODE_PRIVATE).getInt("msgcount", 0));
                startActivity(intent);
            }
        });
    }

    public static void closeActivity() {
        // Null until the screen has first been created.
        if (activity != null) {
            activity.finish();
        }
    }

    public static void showNowPlaying(boolean show) {
        // Null before the screen exists, when the call has no effect.
        if (nowPlaying != null) {
            nowPlaying.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
