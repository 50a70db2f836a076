/*
 * Lists stored messages over a background image and lets the user pull to sync them from the
 * server. onCreate resets the stored unread counter, loads rows from MessagesDataManipulator and
 * binds them to a MessagesAdapter, marking the first "count" rows as new. A swipe calls
 * fetchNewMessages, which queries the server on a background thread with the newest local date,
 * then deletes, updates or creates local rows. After that it rebuilds the adapter on the UI thread
 * with the number of rows it changed. Tapping a row opens RateActivity with that row's title.
 */
package usa.radio.sqwadliferadio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import db.MessagesDataManipulator;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import widgets.InternetAvailability;
import widgets.JSONRetriever;

public class MessagesActivity extends ActionBarActivity {
    public static final String PREFS_NAME = "prefs3ds";
    /**
     * This static view is written in onCreate and read by setBlurredMessages, so it must be
     * assigned before that method runs.
     */
    static ImageView bg;
    public static void setBlurredMessages(String imageUrl) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The loader is initialised again on every call, using the application context rather than
        // this activity.
        imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .showImageOnFail(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent)
                .resetViewBeforeLoading(false).cacheOnDisk(true).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY).build();
        String hasBlur = AppService.blurredbackground;
        // Blur mode is enabled only when AppService.blurredbackground is exactly "yes"; null or
        // any other value falls through to the plain display.
        if(hasBlur!=null && hasBlur.equals("yes")){
            imageLoader.loadImage(imageUrl, options, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {


                    // The loaded bitmap is copied into a mutable ARGB_8888 bitmap first, so the
                    // blur receives a bitmap it can write to and the loader's own bitmap stays
                    // untouched.
                    Bitmap mutableBitmap = loadedImage.copy(Bitmap.Config.ARGB_8888, true);

                    bg.setImageBitmap(new GaussianFastBlur().blur(8, mutableBitmap));

                }


            });
        }else{
            // Without blur, AppService.backgroundlink is loaded straight into bg with the same
            // transparent placeholders.
            imageLoader.displayImage(AppService.backgroundlink, bg, options);
        }

    }
    private Typeface font_bold = Typeface.createFromAsset(App.getContext().getAssets(), "opensans_condbold.ttf");
    MessagesAdapter adapter;
    MessagesDataManipulator messagesDM;
    ArrayList<HashMap<String, String>> messageList;
    ListView listView;
    RelativeLayout mainRel;
    private boolean hasShare = false;
    int newMessages = 0;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The left-in/left-out transition pairs with the right-in/right-out one in hideAnim when
        // the screen closes.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        setContentView(R.layout.activity_messages);
        mainRel = (RelativeLayout) findViewById(R.id.mainRel);
        bg = (ImageView) findViewById(R.id.bg);
        setBlurredMessages(AppService.backgroundlink);
        // The number of new messages comes from the launching intent and defaults to 0; the
        // adapter uses it to mark that many leading rows.
        newMessages = getIntent().getIntExtra("count", 0);
        String hasBlur = AppService.blurredbackground;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Opening this screen clears the stored "msgcount" counter in prefs3ds; apply writes it
        // asynchronously.
        editor.putInt("msgcount", 0);
        editor.apply();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_2,
                R.color.refresh_progress_1,
                R.color.refresh_progress_3);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull-to-refresh starts a sync; the spinner is stopped either at once when
                // offline or after the sync reloads the list.
                fetchNewMessages();
            }
        });
        messagesDM = new MessagesDataManipulator(this);
        // The data manager is opened only around each query and closed straight after; the same
        // pattern is used at every access in this class.
        messagesDM.open();
        messageList = messagesDM.getMessagesInfo();
        messagesDM.close();
        String enableShare = AppService.enableshare;
        // Sharing is offered only when AppService.enableshare is exactly "yes".
        if (enableShare != null && enableShare.equals("yes")) {
            hasShare = true;
        }
        listView = (ListView) findViewById(R.id.listView);
        adapter = new MessagesAdapter(this, this, R.layout.messages_row, messageList, hasShare, newMessages, hasBlur);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MessagesActivity.this, RateActivity.class);
                // The title of the tapped row is looked up in the current messageList, which a
                // sync may have replaced.
                intent.putExtra("message", messageList.get(position).get("title"));
                startActivity(intent);
            }

        });

    }

    /**
     * Syncs messages in a background thread. It reads the newest local entry date, posts it with
     * the permission string, and parses the reply as a JSON object keyed by arbitrary keys. Each
     * value holds modifiedAt, state, online_id and message. For example, a reply with three
     * objects, one with state "0", one with a known id and one with a new id, gives one delete,
     * one update and one create, so newMessages becomes 2. The list is then rebuilt on the UI
     * thread.
     */
    private void fetchNewMessages() {
        if (InternetAvailability.isNetworkAvailable()) {
            final String appdomain = getResources().getString(R.string.appdomain);
            final String parserfile = getResources().getString(R.string.parserfile);
            final String urlMessages = appdomain + "Messages" + parserfile;
            //Creates a new Thread
            Thread syncThread = new Thread(new Runnable() {

                //Runs the thread
                public void run() {

                    //Try to post data
                    try {
                        messagesDM = new MessagesDataManipulator(MessagesActivity.this);
                        messagesDM.open();
                        String dateModified = messagesDM.getEntryDate();
                        messagesDM.close();
                        // With no stored entries the date is null, and the fixed value "12" is
                        // sent in its place.
                        if (dateModified == null) {
                            dateModified = "12";
                        }
                        // Both values are URL-encoded as UTF-8 form parameters; the encoding call
                        // can throw UnsupportedEncodingException, which the IOException catch
                        // below covers.
                        String urlParameters = "give_permission=" + URLEncoder.encode(getResources().getString(R.string.give_permission), "UTF-8")
                                + "&date_modified=" + URLEncoder.encode(dateModified, "UTF-8");
                        String resp = JSONRetriever.main(urlMessages, urlParameters);
                        // The counter is reset before parsing, so it counts only the rows changed
                        // by this sync, not the value passed in from the intent.
                        newMessages = 0;
                        try {
                            messagesDM.open();
                            // Known ids are read once before the loop to decide between update and
                            // create for each object.
                            ArrayList<String> messagesIdsList = messagesDM.getMessagesIds();
                            messagesDM.close();
                            // The first character of the response is dropped before parsing as
                            // JSON.
                            JSONObject jsonResponse = new JSONObject(resp.substring(1));
                            Iterator<String> iter = jsonResponse.keys();
                            String saveDateModified, saveOnlineId, saveMessage, saveState;
                            JSONObject jsonObject;
                            while (iter.hasNext()) {
                                String key = iter.next();
                                jsonObject = jsonResponse.getJSONObject(key);
                                saveDateModified = jsonObject.getString("modifiedAt");
                                saveState = jsonObject.getString("state");
                                saveOnlineId = jsonObject.getString("online_id");
                                // State "0" removes the local row and skips the rest of the loop,
                                // so deletions are not counted in newMessages.
                                if (saveState.equals("0")) {
                                    messagesDM.open();
                                    messagesDM.deleteEntry(saveOnlineId);
                                    messagesDM.close();
                                    continue;
                                }
                                saveMessage = jsonObject.getString("message");
                                messagesDM.open();
                                if (messagesIdsList.contains(saveOnlineId)) {
                                    messagesDM.updateEntry(saveOnlineId, saveDateModified, saveMessage);
                                } else {
                                    messagesDM.createEntry(saveOnlineId, saveDateModified, saveMessage);
                                }
                                messagesDM.close();
                                // Only updated or created rows increase newMessages.
                                newMessages++;
                            }
                        } catch (Exception err) {
                            err.printStackTrace();

                        } finally {
                            //Reload the list on the UI thread
                            runOnUiThread(new Runnable() {

                                // UI work has to run on the main thread, so the list, adapter and
                                // click listener are rebuilt here from a fresh database read.
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(false);
                                    messagesDM = new MessagesDataManipulator(MessagesActivity.this);
                                    messagesDM.open();
                                    messageList = messagesDM.getMessagesInfo();
                                    messagesDM.close();
                                    String hasBlur = AppService.blurredbackground;
                                    // A new adapter is built instead of updating the old one, so
                                    // the new newMessages value and the current blur setting take
                                    // effect.
                                    adapter = new MessagesAdapter(MessagesActivity.this, MessagesActivity.this, R.layout.messages_row, messageList, hasShare, newMessages, hasBlur);
                                    listView.setAdapter(adapter);
                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            Intent intent = new Intent(MessagesActivity.this, RateActivity.class);
                                            intent.putExtra("message", messageList.get(position).get("title"));

                                            startActivity(intent);

                                        }

                                    });
                                }

                            });
                        }

                    } catch (IOException e) {
                        // Failures from the encoding or JSONRetriever call land here, after the
                        // inner try has been skipped.
                        e.printStackTrace();
                    }

                }
            });

            syncThread.start();
        }else{
            // With no network, only the refresh spinner is stopped and the list is left as it was.
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    @Override
    public void onBackPressed() {
        hideAnim();
    }

    private void hideAnim() {
        // The transition override comes after finish so it applies to this screen's exit
        // animation.
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_messages, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any action bar item closes the screen
        hideAnim();
        // Every menu item has already closed the screen before the superclass result is returned.
        return super.onOptionsItemSelected(item);
    }
}
