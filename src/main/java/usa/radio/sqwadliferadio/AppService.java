/*
 * Holds state in static fields that several screens share: the settings strings that App fills at
 * start, the one MediaPlayer, and the play status that the player fragment and the main screen
 * read. startStreaming makes a new player, prepares it asynchronously and starts it from the
 * prepared callback, then posts one notification whose two actions broadcast playerAction intents
 * to NotificationPlayerReceiver. stopStreaming releases the player and sets the status to false.
 * captureScreen, saveImage and getImageUri turn a view into a bitmap, a PNG in the app's pictures
 * folder, or a MediaStore entry to share.
 */
package usa.radio.sqwadliferadio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's settings, loaded by App at start, the stream's player with its notification, and the
 * screenshot that a shared message carries.
 */
@SuppressWarnings("deprecation")
public class AppService {
    public static String backgroundlink, blurredbackground, enableshare, email;
    static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "player";
    private static MediaPlayer player;
    /** Null until something has played. */
    private static Boolean playerStatus;

    /**
     * Callers test it with Boolean.TRUE.equals, so null counts as not playing.
     */
    public static Boolean getPlayerStatus() {
        return playerStatus;
    }

    /** Plays the stream once it is prepared, and posts the player notification. */
    public static void startStreaming(Context context) {
        player = new MediaPlayer();
        try {
            player.setDataSource(context.getString(R.string.stream_url));
        } catch (IOException e) {
            // Returning here leaves the status and the notification as they were.
            e.printStackTrace();
            return;
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        // prepareAsync returns at once, so the status becomes true before any sound plays.
        player.prepareAsync();
        playerStatus = true;

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not add a second one, so this can run on
        // every start.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.now_playing))
                .addAction(android.R.drawable.ic_media_pause, "Stop", PendingIntent.getBroadcast(context, 0, playerAction(context, false), PendingIntent.FLAG_IMMUTABLE))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Close", PendingIntent.getBroadcast(context, 1, playerAction(context, true), PendingIntent.FLAG_IMMUTABLE))
                .build();
        // The fixed id makes each new post replace the previous one, and the same id travels in
        // the actions' intents as notificationId.
        manager.notify(NOTIFICATION_ID, notification);
    }

    /** The notification's actions: "stop" true closes the app, false stops playing. */
    public static Intent playerAction(Context context, boolean closeApp) {
        Intent intent = new Intent(context, NotificationPlayerReceiver.class);
        intent.putExtra("stop", closeApp);
        intent.putExtra("notificationId", NOTIFICATION_ID);
        return intent;
    }

    public static void stopStreaming() {
        // With no player, only the status changes.
        if (player != null) {
            player.release();
            player = null;
        }
        playerStatus = false;
    }

    /** The view drawn into a bitmap, or null when it has no size. */
    public static Bitmap captureScreen(View view) {
        // Bitmap.createBitmap throws when a dimension is 0, and a view has no size before it is
        // laid out.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        // ARGB_8888 takes 4 bytes a pixel, so a 1080 by 1920 view needs 8,294,400 bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void saveImage(Bitmap bitmap, Context context) throws IOException {
        // Each save overwrites the same screenshot.png.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The bitmap put in the device's pictures, as a Uri to attach to a share, or null. */
    public static Uri getImageUri(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // insertImage returns null when the image can't be stored, hence the check below.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "screenshot", null);
        return path == null ? null : Uri.parse(path);
    }
}
