/*
 * Tests the messages screen under Robolectric against a database seeded before each test and a
 * local HTTP server on port 8431 that reads its reply from a temporary file. Helpers open the
 * screen with a given count, build rows straight from its adapter, trigger a refresh, and press a
 * row's buttons. The tests cover the order and marking of rows, opening a message, blurring the
 * background, syncing on refresh, the effect of a failed or offline refresh, sharing with and
 * without the storage permission, and e-mail.
 */
package usa.radio.sqwadliferadio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import db.MessagesDataManipulator;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.MessagesServer;
import widgets.DateTimeFormat;

/**
 * Native graphics mode gives bitmaps real pixels, which the background test reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Path data;
    HttpServer server;

    /** Stores three messages, and serves none and the background image. */
    @Before
    public void storeAndServe() throws Exception {
        MessagesDataManipulator messagesDM = new MessagesDataManipulator(App.getContext());
        messagesDM.open();
        // Inserted in an order different from the date order, so the list's order can only come
        // from the dates: To delete, then Old text, then Kept.
        messagesDM.createEntry("1", "1700000000", "Kept");
        messagesDM.createEntry("3", "1700000200", "To delete");
        messagesDM.createEntry("2", "1700000100", "Old text");
        messagesDM.close();
        // The new file starts empty, and the server is given its path; background.png is copied
        // into the same folder beside it.
        data = folder.newFile().toPath();
        Files.copy(Paths.get("stubs/server/background.png"), data.resolveSibling("background.png"));
        server = MessagesServer.start(8431, data);
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Clears any queued croutons so they don't carry over into the next test.
        Crouton.cancelAllCroutons();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 200 times 25 ms, or 5 seconds, running the main looper's queued work
        // each time; it returns without failing, and the callers assert afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static MessagesActivity open(int count) {
        Intent intent = new Intent(App.getContext(), MessagesActivity.class).putExtra("count", count);
        return Robolectric.buildActivity(MessagesActivity.class, intent).setup().get();
    }

    static View row(MessagesActivity activity, int position) {
        // A null convertView makes the adapter build a fresh row.
        return activity.adapter.getView(position, null, activity.listView);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The titles of the rows, each with "*" when it is marked new. */
    static String list(MessagesActivity activity) {
        String list = "";
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            View row = row(activity, i);
            // The resource id the mark's drawable was loaded from; only message_row counts as new.
            int mark = shadowOf(((ImageView) row.findViewById(R.id.messageView)).getDrawable()).getCreatedFromResId();
            list += text(row, R.id.title) + (mark == R.drawable.message_row ? "*" : "") + ";";
        }
        return list;
    }

    static MessagesActivity refresh() throws Exception {
        MessagesActivity activity = open(0);
        SwipeRefreshLayout layout = activity.swipeRefreshLayout;
        // Setting refreshing from code doesn't call the listener, so the private mListener is read
        // by reflection and called directly, as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // The refresh is over once the layout stops refreshing.
        await(() -> !layout.isRefreshing());
        assertFalse(layout.isRefreshing());
        return activity;
    }

    static Intent press(MessagesActivity activity, int button) throws InterruptedException {
        row(activity, 0).findViewById(button).performClick();
        Intent[] started = new Intent[1];
        // Waits for the button's asynchronous work to start an activity, keeping the intent it
        // started.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The shared intent, which carries the first row's text and a short link. */
    static Intent share(MessagesActivity activity) throws InterruptedException {
        // The pressed button starts a chooser, and the share itself is the intent it carries as
        // EXTRA_INTENT; row 0 is the newest message, and the link points at the test server.
        Intent shared = press(activity, R.id.shareBtn).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("To delete\nhttp://localhost:8431/s/"));
        return shared;
    }

    @Test
    public void listsStoredMessagesNewestFirstMarksTheNewOnesAndResetsTheCount() {
        App.getContext().getSharedPreferences(MessagesActivity.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt("msgcount", 5).apply();
        MessagesActivity activity = open(2);
        // Opening the screen resets the stored count from 5 to 0.
        assertEquals(0, activity.getSharedPreferences(MessagesActivity.PREFS_NAME, Context.MODE_PRIVATE).getInt("msgcount", -1));
        // A count of 2 marks the two newest rows.
        assertEquals("To delete*;Old text*;Kept;", list(activity));
        // The stored date is in seconds; multiplying by 1000L in long avoids int overflow, since
        // 1700000200000 is far beyond 2147483647.
        Date newest = new Date(1700000200 * 1000L);
        assertEquals(DateTimeFormat.parseDate(newest, false), text(row(activity, 0), R.id.date));
        assertEquals(DateTimeFormat.parseTime(newest), text(row(activity, 0), R.id.time));
    }

    @Test
    public void tapOpensTheMessage() {
        MessagesActivity activity = open(0);
        // Position 1 is the second newest message, dated 1700000100: "Old text".
        shadowOf(activity.listView).performItemClick(1);
        RateActivity rate = Robolectric.buildActivity(RateActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Old text", ((TextView) rate.findViewById(R.id.message)).getText().toString());
    }

    /** The middle of the background's fifth stripe is pure blue unless blurred. */
    @Test
    public void backgroundIsBlurredOnlyWhenAskedFor() throws Exception {
        for (String blurred : new String[]{"yes", "no"}) {
            // The setting is read when the screen opens, so each pass opens a new screen.
            AppService.blurredbackground = blurred;
            open(0);
            await(() -> MessagesActivity.bg.getDrawable() != null);
            Bitmap bitmap = ((BitmapDrawable) MessagesActivity.bg.getDrawable()).getBitmap();
            // Only the unblurred image keeps the exact color at this point.
            assertEquals(blurred.equals("no"), bitmap.getPixel(bitmap.getWidth() * 9 / 20, bitmap.getHeight() / 2) == 0xFF3F51B5);
        }
    }

    @Test
    public void refreshStoresCreatedUpdatedAndDeletedMessages() throws Exception {
        // Each line is id, date, flag and text separated by tabs: id 2 gets a newer date and new
        // text, id 3 has flag 0 and no text, and id 4 is new.
        Files.write(data, ("1\t1700000000\t1\tKept\n2\t1700000500\t1\tNew text\n"
                + "3\t1700000400\t0\t\n4\t1700000600\t1\tBrand new\n").getBytes("UTF-8"));
        // The expected list has id 3 removed, id 2 updated, id 4 added, and only the changed rows
        // marked, even though the screen opened with a count of 0.
        assertEquals("Brand new*;New text*;Kept;", list(refresh()));
    }

    @Test
    public void failedOrOfflineRefreshLeavesTheList() throws Exception {
        // With the server stopped the request fails, and the list stays as it was, with no marks.
        server.stop(0);
        assertEquals("To delete;Old text;Kept;", list(refresh()));
        LaunchTest.goOffline();
        assertEquals("To delete;Old text;Kept;", list(refresh()));
    }

    @Test
    public void shareAsksThePermissionThenSendsTheTextShortLinkAndScreenshotIfGranted() throws Exception {
        MessagesActivity activity = open(0);
        row(activity, 0).findViewById(R.id.shareBtn).performClick();
        // Without the permission, a press asks for it.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Drains any activity this first press started, so that share() reads the next press's
        // intent.
        shadowOf(activity).getNextStartedActivity();

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // With a rationale to show, the share still goes out, but without a screenshot.
        assertNull(share(activity).getParcelableExtra(Intent.EXTRA_STREAM));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, the screenshot is attached as EXTRA_STREAM.
        assertNotNull(share(activity).getParcelableExtra(Intent.EXTRA_STREAM));

        AppService.enableshare = "no";
        // With sharing set to "no", the row hides its share button.
        assertEquals(View.GONE, row(open(0), 0).findViewById(R.id.shareBtn).getVisibility());
    }

    @Test
    public void emailGoesToTheConfiguredAddressWithNetworkOnly() throws Exception {
        Intent email = press(open(0), R.id.emailBtn);
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[]{App.getContext().getString(R.string.email)}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The body ends with the newest message's text.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nTo delete"));

        AppService.email = "take3dsenglish";
        // With the email setting changed to this value, the test expects one empty address.
        assertArrayEquals(new String[]{""}, press(open(0), R.id.emailBtn).getStringArrayExtra(Intent.EXTRA_EMAIL));

        LaunchTest.goOffline();
        MessagesActivity offline = open(0);
        row(offline, 0).findViewById(R.id.emailBtn).performClick();
        // Offline, pressing e-mail starts nothing.
        assertNull(shadowOf(offline).getNextStartedActivity());
    }
}
