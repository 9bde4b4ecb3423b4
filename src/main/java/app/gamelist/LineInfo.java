package app.gamelist;

/**
 * One line of a game with its measured delays: ratio is the access delay, offset the ping delay.
 */
public class LineInfo {
    public String lineId = "";
    public String lineName = "";
    public float ratio = 0;
    public float offset = 0;
}
