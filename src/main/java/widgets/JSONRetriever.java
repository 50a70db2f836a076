/*
 * Sends params as the body of a POST request and returns the reply as UTF-8 text through read,
 * which TinyUrl also uses to read its GET replies.
 */
package widgets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts form-encoded parameters to a URL.
 */
public class JSONRetriever {

    /**
     * The reply's body, or null when the request fails or is refused.
     */
    public static String main(String url, String params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            // params has to be form-encoded already, since it is written as it stands.
            out.write(params.getBytes("UTF-8"));
            out.close();
            // Any status other than 200 gives null, and the body is not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return read(connection.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies 4096 bytes at a time until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        // Decoding the whole body at once keeps a multi-byte character that is split across two
        // reads intact.
        return body.toString("UTF-8");
    }
}
