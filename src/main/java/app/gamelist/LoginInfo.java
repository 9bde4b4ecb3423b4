/*
 * Plain holder of four strings, each empty until set.
 */
package app.gamelist;

/**
 * One message from the server: its title, text, url and date.
 */
public class LoginInfo {
    public String title = "";
    public String text = "";
    public String url = "";
    public String date = "";
}
