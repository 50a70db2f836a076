package widgets;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import usa.radio.sqwadliferadio.App;
import usa.radio.sqwadliferadio.R;

/**
 * Shortens links through the link shortener named by the tinyurl string.
 */
public class TinyUrl {

    /**
     * The short link for the link, or the link itself when the shortener can't be reached.
     */
    public static String getTinyUrl(String url) {
        try {
            String api = App.getContext().getString(R.string.tinyurl) + URLEncoder.encode(url, "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(api).openConnection();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return JSONRetriever.read(connection.getInputStream()).trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }
}
