/*
 * Plain holder for a line's id, name and two float delays.
 */
package app.gamelist;

/**
 * One line of a game with its measured delays.
 */
public class LineInfo {
    public String lineId = "";
    public String lineName = "";
    public float accessDelay = 0;
    public float delay = 0;
}
