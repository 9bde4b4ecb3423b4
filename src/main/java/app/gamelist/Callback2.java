/*
 * Interface a CONNECT task calls back once its config is in place.
 */
package app.gamelist;

/**
 * Told when a CONNECT task has the config in place and the acceleration can start.
 */
public interface Callback2 {
    void onStart(LineConnectTask task);
}
