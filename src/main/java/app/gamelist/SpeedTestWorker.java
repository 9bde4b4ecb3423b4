/*
 * Times one HTTP fetch of a fixed file from a host on port 8117. The outcome goes into that host's
 * existing entry in pingResults: status 200 with the elapsed time on success, or status 0 with
 * delay -1 otherwise.
 */
package app.gamelist;

public class SpeedTestWorker implements Runnable {

    public GameContainer context = null;
    public String host;

    private StatusRecord stat;

    public SpeedTestWorker(GameContainer context, String host) {
        this.context = context;
        this.host = host;
    }

    @Override
    public void run() {
        // Only hosts already present in pingResults are measured. An unknown host is logged and
        // left out, because its result would have no entry to go into.
        if (context.state.pingResults.containsKey(host) == false) {
            Logger.logError("DRARERIX.WorkHttpTestRun", "DRARERIX.WorkPingTestOneRun: host not found! " + host);
            return;
        }
        stat = context.state.pingResults.get(host);

        String url = String.format("http://%s:8117/speed.txt", host);
        long start = System.currentTimeMillis();
        boolean fetched = HttpClient.fetch(url, 2000, 6000) != null;
        long time = System.currentTimeMillis() - start;
        // httpDelay holds the elapsed milliseconds around the fetch; a failed fetch is not measured.
        stat.httpStatus = fetched ? 200 : 0;
        stat.httpDelay = fetched ? (int)time : -1;

        Logger.logInfo("DRARERIX.WorkHttpTestRun", "http_test: host:" + host + ", http_time:" + stat.httpDelay);
    }
}
