package app.gamelist;

/**
 * One ping node's results: text the ip, count the loss percent, code the average ping ms, mode
 * the http status, state the http ms, timestamp the time of the last ping test. A delay of -1
 * means not measured.
 */
public class StatusRecord {
    public String text = "";
    public int count = 0;
    public int code = -1;
    public int mode = 0;
    public int state = -1;
    public long timestamp = 0L;
}
