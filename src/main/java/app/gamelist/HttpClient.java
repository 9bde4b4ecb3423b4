/*
 * Fetches a URL with a GET and returns the body as a string. Every failure returns null, so a
 * caller only needs to check for null.
 */
package app.gamelist;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET of a whole body as text.
 */
public class HttpClient {

    /**
     * Returns the response body, or null on any failure (bad URL, no connection, timeout, or an
     * error status, for which HttpURLConnection throws on reading).
     */
    public static String fetch(String url, int connectTimeoutMs, int readTimeoutMs) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(connectTimeoutMs);
            connection.setReadTimeout(readTimeoutMs);

            // The connect and read timeouts set above apply from this call onward.
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at the end of the stream. Each chunk of up to 4096 bytes is copied
            // as it arrives.
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            input.close();
            // Decodes the bytes with the platform default charset.
            return new String(output.toByteArray());
        } catch (Exception e) {
            Logger.logError("DRARERIX.HttpClient", "fetch url[" + url + "] exception:" + e.toString());
            return null;
        } finally {
            if (connection != null) {
                // disconnect runs on both success and failure and releases the connection.
                connection.disconnect();
            }
        }
    }
}
