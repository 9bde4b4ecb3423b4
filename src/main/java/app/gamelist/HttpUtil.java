/*
 * Callers pass only the URL; the timeouts are fixed here.
 */
package app.gamelist;

/**
 * HTTP GET with fixed timeouts; the fetch itself is HttpClient's.
 */
public class HttpUtil {

    /** Body as text, or null on any failure. Waits 3 s to connect and 5 s for data. */
    public static String get(String url) {
        return HttpClient.fetch(url, 3000, 5000);
    }
}
