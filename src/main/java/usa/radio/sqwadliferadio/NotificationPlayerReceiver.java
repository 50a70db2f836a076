/*
 * Handles taps on the player notification. It stops streaming if AppService reports playing, then
 * cancels the notification whose id came in the intent, default 0. With the "stop" extra it closes
 * SideMenuActivity; otherwise it hides now-playing and clears the fragment's metadata.
 */
package usa.radio.sqwadliferadio;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import usa.radio.sqwadliferadio.fragment.PlayerNowFragment;

public class NotificationPlayerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		int notificationId = intent.getIntExtra("notificationId", 0);
		boolean closeApp = intent.getBooleanExtra("stop", false);

		// getPlayerStatus returns a Boolean that may be null; the null check comes first so
		// unboxing never throws.
		if (AppService.getPlayerStatus() != null && AppService.getPlayerStatus() == true)
			AppService.stopStreaming();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Remove the notification with the specified id
		manager.cancel(notificationId);

		if (closeApp) {
			SideMenuActivity.closeActivity();
		} else {
			SideMenuActivity.showNowPlaying(false);
			PlayerNowFragment.clearMetadata();
		}
	}

}
