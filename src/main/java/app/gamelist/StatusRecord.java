package app.gamelist;

/**
 * One ping node's results: the loss percent, the average ping ms, the http status and the http ms,
 * and the time of the last ping test. A delay of -1 means not measured.
 */
public class StatusRecord {
    public String ip = "";
    public int packetLoss = 0;
    public int pingDelay = -1;
    public int httpStatus = 0;
    public int httpDelay = -1;
    public long timestamp = 0L;
}
