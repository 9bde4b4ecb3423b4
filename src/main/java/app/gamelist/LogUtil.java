package app.gamelist;

/**
 * The same log helper as Logger, under the name some callers use.
 */
public class LogUtil extends Logger {}
