/*
 * Binds each stored message map to a list row with its title, formatted date and time, share and
 * email buttons, and an icon that marks new rows. The constructor fixes the fonts, text sizes from
 * screen density, the share flag, the new-row count and the blur flag. getView reuses rows through
 * ViewHolder and sets every styled property on each bind, so recycled rows never keep stale
 * values. The share button posts a notice, then shares text, with a screenshot when storage
 * permission is granted. The email button opens a mail intent carrying the title.
 */
package usa.radio.sqwadliferadio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.app.ActivityCompat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import widgets.DateTimeFormat;
import widgets.InternetAvailability;
import widgets.TinyUrl;

public class MessagesAdapter extends ArrayAdapter<HashMap<String, String>> {
    private final Activity activity;
    private Context context;
    private int layoutResourceId;
    /**
     * The field starts as an empty list, but the constructor replaces it with the list it is
     * given; the same list backs ArrayAdapter too.
     */
    private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
    private boolean hasShare;
    private Typeface font_bold = Typeface.createFromAsset(App.getContext().getAssets(), "opensans_condbold.ttf");
    private Typeface font_light = Typeface.createFromAsset(App.getContext().getAssets(), "opensans_condlight.ttf");
    /**
     * Rows at positions below this count get the message_row icon instead of the normal one.
     */
    int newMessages;
    private String hasBlur;
    int textSize;
    int textSizeSmall;

    public MessagesAdapter(Activity activity, Context context, int layoutResourceId, ArrayList<HashMap<String, String>> data, boolean hasShare, int newMessages, String hasBlur) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.hasShare = hasShare;
        this.newMessages = newMessages;
        this.hasBlur = hasBlur;
        this.activity = activity;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Density above DENSITY_HIGH (240 dpi) picks larger text. For example, at 240 dpi
        // title/small sizes are 17/15, and at 320 dpi they are 19/17.
        textSize = (dm.densityDpi > DisplayMetrics.DENSITY_HIGH) ? 19 : 17;
        textSizeSmall = (dm.densityDpi <= DisplayMetrics.DENSITY_HIGH) ? 15 : 17;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            // The context is cast to Activity to get its inflater, so callers must pass an
            // Activity as context.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) row.findViewById(R.id.title);
            holder.date = (TextView) row.findViewById(R.id.date);
            holder.time = (TextView) row.findViewById(R.id.time);
            holder.headerLt = (LinearLayout) row.findViewById(R.id.headerLt);
            holder.shareBtn = (ImageView) row.findViewById(R.id.shareBtn);
            holder.emailBtn = (ImageView) row.findViewById(R.id.emailBtn);
            holder.messageView = (ImageView) row.findViewById(R.id.messageView);
            holder.rowLnr = (LinearLayout) row.findViewById(R.id.rowLnr);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        // The row background is set in both branches so a recycled row always matches the current
        // blur flag, which is on only when it equals "yes".
        if(hasBlur!=null && hasBlur.equals("yes")){
            holder.rowLnr.setBackgroundColor(context.getResources().getColor(R.color.blur_list));
        }else{
            holder.rowLnr.setBackgroundColor(context.getResources().getColor(R.color.blur_list_no));
        }

        final HashMap<String, String> item = data.get(position);
        holder.title.setTypeface(font_light);
        holder.date.setTypeface(font_light);
        holder.time.setTypeface(font_bold);
        holder.time.setTextSize(textSizeSmall);
        holder.title.setTextSize(textSize);
        holder.date.setTextSize(textSizeSmall);

        // The "date" value holds seconds as a string and is multiplied by 1000 into milliseconds;
        // for example "1500" becomes 1500000 ms. A missing or non-numeric value makes parseLong
        // throw.
        Date parsedDate = new Date(Long.parseLong(item.get("date")) * DateUtils.SECOND_IN_MILLIS);
        holder.title.setText(item.get("title"));
        holder.date.setText(DateTimeFormat.parseDate(parsedDate, false));
        holder.time.setText(DateTimeFormat.parseTime(parsedDate));
        if (hasShare) {
            holder.shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CharSequence sentTo = App.getContext().getResources().getString(R.string.sent_to);
                    // Any notice still on screen is cancelled first so taps do not pile up
                    // notices.
                    Crouton.cancelAllCroutons();
                    Crouton.makeText(activity, sentTo, Style.INFO).show();
                    // Three paths: no permission with rationale shares text only, no permission
                    // without rationale asks for it with request code 0 and shares nothing on this
                    // tap, and granted permission shares text plus a screenshot.
                    if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Permission is not granted
                        // After an earlier denial, share the text without a screenshot
                        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Thread shareTextThread = new Thread(new Runnable() {

                                public void run() {
                                String packagename = App.getContext().getPackageName();
                                // The shared text is the row title, a newline, and the store link
                                // for this package passed through TinyUrl.getTinyUrl.
                                String googleplayLink = "https://play.google.com/store/apps/details?id=" + packagename;

                                String shareText = item.get("title");
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText + "\n" + TinyUrl.getTinyUrl(googleplayLink));
                                sendIntent.setType("text/plain");
                                context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.sent_to)));
                                }

                                });
                                // The text share is built and started from this new thread rather
                                // than the UI thread.
                                shareTextThread.start();
                        } else {
                            // Request the permission.
                            ActivityCompat.requestPermissions((Activity) context,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    0);
                        }
                    } else {
                        // Permission has already been granted
                        Thread shareScreenshotThread = new Thread(new Runnable() {

                            public void run() {
                        // The screenshot is taken of the activity's whole decor view, not just
                        // this row.
                        View decorView = activity.getWindow().getDecorView();
                        Bitmap screenshot = AppService.captureScreen(decorView);
                        // A null capture skips saving, but the share still goes out with the
                        // result of getImageUri for that null bitmap.
                        if (screenshot != null) {
                            try {
                                AppService.saveImage(screenshot, App.getContext());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        String packagename = App.getContext().getPackageName();
                        String googleplayLink = "https://play.google.com/store/apps/details?id=" + packagename;

                        String shareText = item.get("title");
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText + "\n" + TinyUrl.getTinyUrl(googleplayLink));
                        // The screenshot is attached as EXTRA_STREAM while the MIME type stays
                        // text/plain.
                        sendIntent.putExtra(Intent.EXTRA_STREAM, AppService.getImageUri(App.getContext(), screenshot));
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.sent_to)));
                            }
                        });
                        shareScreenshotThread.start();
                    }

                }
            });
        } else {
            // Because hasShare is fixed per adapter, hiding the button here is never undone by a
            // recycled row that would need it shown.
            holder.shareBtn.setVisibility(View.GONE);
        }

                // The email button is made visible on every bind, unlike the share button.
                holder.emailBtn.setVisibility(View.VISIBLE);

                holder.emailBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no network the tap does nothing at all.
                        if (InternetAvailability.isNetworkAvailable()) {

                            String address = AppService.email;
                            // A null address, or one equal to this literal value, is replaced by
                            // an empty recipient so the user fills it in.
                            if(address==null || address.equals("take3dsenglish")){
                               address="";
                            }
                            String[] addresses = {address};

                            // The body starts with two blank lines and a separator line above the
                            // title, leaving space to type above it.
                            String emailExtraText =  "\n\n=========================\n" + item.get("title");
                            final Intent email = new Intent(android.content.Intent.ACTION_SEND);
                            email.putExtra(Intent.EXTRA_EMAIL, addresses);
                            email.putExtra(Intent.EXTRA_TEXT, emailExtraText);
                            email.setType("message/rfc822");
                            activity.startActivity(email);
                        }
                    }
                });



        // Both branches set an icon so recycled rows lose the new marker; for example with
        // newMessages 3, positions 0, 1 and 2 get message_row and the rest get message.
        if (position < newMessages) {
            holder.messageView.setImageResource(R.drawable.message_row);
        } else {
            holder.messageView.setImageResource(R.drawable.message);
        }
        return row;
    }

    /**
     * Holds the row's child views, found once per inflated row and stored as the row tag.
     */
    static class ViewHolder {
        TextView title;
        TextView date;
        TextView time;
        ImageView shareBtn;
        ImageView emailBtn;
        ImageView messageView;
        LinearLayout headerLt;
        LinearLayout rowLnr;
    }
}
