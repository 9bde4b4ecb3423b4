/*
 * Plain data for one game of the list. Only getLogoUrl computes anything.
 */
package app.gamelist;

import android.graphics.drawable.Drawable;

/**
 * One game of the server's list. installed, title and icon are filled from the matching installed
 * app, if any.
 */
public class GameInfo {
    public String gameId = "";
    public String name = "";
    public String logo = "";
    public String packageName = "";
    public int updateTime = 0;
    public boolean installed = false;
    /** The installed app's label. */
    public String title = "";
    public Drawable icon = null;

    /** The logo as saved by saveLogo, as a file URL. */
    public String getLogoUrl() {
        // Joins the logo file name to the logo directory path, so a logo of "a.png" gives a URL
        // ending in /logo/a.png. An empty logo gives the directory URL.
        return "file:///data/data/com.drarerix.acdream/logo/" + this.logo;
    }
}
