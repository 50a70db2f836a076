/*
 * Tests the main screen and the player under Robolectric. Before each test it opens the screen
 * with an alert message, registers the stream URL with the shadow media player and presses play.
 * The tests then check the alert, the playing state, the notification and its two actions,
 * stopping from the play button or from the notification's Stop, closing from its Close, and the
 * count passed on to the messages screen.
 */
package usa.radio.sqwadliferadio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    SideMenuActivity activity;
    NotificationManager notifications;

    /**
     * Opens the main screen with an alert, and plays.
     */
    @Before
    public void play() {
        // Sets the shared static status to false, so that pressing play takes the start branch.
        AppService.stopStreaming();
        Intent intent = new Intent(App.getContext(), SideMenuActivity.class).putExtra("alertMessage", "Message");
        activity = Robolectric.buildActivity(SideMenuActivity.class, intent).setup().get();
        // The shadow player accepts only data sources that have media info registered for them.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity.getString(R.string.stream_url)), new ShadowMediaPlayer.MediaInfo(-1, 0));
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        activity.findViewById(R.id.playBtn).performClick();
        // Runs the queued work, such as the prepared callback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String metadata() {
        return ((TextView) activity.findViewById(R.id.metadata)).getText().toString();
    }

    void sendAction(int action) throws Exception {
        // Action 0 is Stop and action 1 is Close, in the order startStreaming adds them; sending
        // one broadcasts its intent to the receiver.
        shadowOf(notifications).getNotification(AppService.NOTIFICATION_ID).actions[action].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppService.getPlayerStatus());
        // Either action removes the player notification.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void mainScreenShowsTheAlertPlaysUntilPressedAgainAndOpensTheMessages() {
        assertEquals("Message", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(AppService.getPlayerStatus());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nowPlaying).getVisibility());
        assertEquals(activity.getString(R.string.now_playing), metadata());
        // Stop and Close.
        assertEquals(2, shadowOf(notifications).getNotification(AppService.NOTIFICATION_ID).actions.length);

        // A second press stops through the receiver, as the notification's Stop does.
        activity.findViewById(R.id.playBtn).performClick();
        assertFalse(AppService.getPlayerStatus());
        assertEquals(0, shadowOf(notifications).size());
        // The stored count is read at click time and passed on as the "count" extra.
        activity.getSharedPreferences(MessagesActivity.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt("msgcount", 3).apply();
        activity.findViewById(R.id.messagesBtn).performClick();
        assertEquals(3, shadowOf(activity).getNextStartedActivity().getIntExtra("count", 0));
    }

    @Test
    public void stopActionStopsAndResetsTheDisplay() throws Exception {
        sendAction(0);
        // Stopping hides the now-playing view and empties the metadata text but leaves the screen
        // open.
        assertEquals(View.GONE, activity.findViewById(R.id.nowPlaying).getVisibility());
        assertEquals("", metadata());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closeActionClosesTheMainScreen() throws Exception {
        sendAction(1);
        // Close finishes the main screen.
        assertTrue(activity.isFinishing());
    }
}
