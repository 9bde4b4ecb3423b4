/*
 * Plain holder for one option's key, name, type, description and default value, all as strings.
 */
package app.gamelist;

/**
 * One option of a game's detail config, as the server describes it.
 */
public class GameOption {
    public String key = "";
    public String name = "";
    public String type = "";
    public String description = "";
    public String defaultValue = "";
}
