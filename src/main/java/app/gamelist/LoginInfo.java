package app.gamelist;

/**
 * Four text fields. As a message: account is the title, password the text, token the url and
 * server the date.
 */
public class LoginInfo {
    public String account = "";
    public String password = "";
    public String token = "";
    public String server = "";
}
