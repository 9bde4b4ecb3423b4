/*
 * Runs a background job that picks a network line for one game and, in connect mode, downloads
 * that line's configuration files. `run` first fetches the list of ping nodes. It then tests every
 * node whose last result is older than fifteen minutes, using pools of ping and speed threads.
 * After that it either reports the line list (`GET_GAME_LINES`) or asks the server for the best
 * line with `optLine`, downloads the config files with `requestConfig` and copies them into the
 * shared conf directory. The state lives in `context.state`: results, the `connecting` flag and
 * the UI status. `optLine` writes into the per-game `GameConfig`, and `requestConfig` reads those
 * values back later in the same run.
 */
package app.gamelist;

import android.util.Base64;

import com.drarerix.acdream.VwsNativeModule;

import app.packet.GameClient;
import app.packet.HostInfo;
import app.packet.CountedBlob;
import app.packet.Rc4Cipher;
import app.packet.ServerConfig;
import app.packet.SizedBlob;
import app.packet.SizedBlob2;
import app.packet.NamedRecord;
import app.packet.NamedBlob;
import app.packet.TaggedBlob;
import app.packet.TaggedBlob2;
import app.packet.ThreeStringRecord;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Each instance serves one game and one mode, and is meant to be passed to a `Thread`. Methods
 * return 0 on success and small negative codes on failure, and `run` offsets these codes per stage
 * before showing them to the user.
 */
public class LineConnectTask implements Runnable {

    /**
     * `CONNECT` runs the full test, optimise and configure sequence. `GET_GAME_LINES` stops after
     * the tests and reports the line list.
     */
    public enum Mode {
        CONNECT,
        GET_GAME_LINES
    }

    public GameContainer context;
    public String gameId;
    /**
     * Sent to the server as the line the user chose. The line-listing constructor sets it to an
     * empty string.
     */
    public String pickedLineId;
    public Mode mode = Mode.CONNECT;
    /**
     * Filled from the `flags` field of the `optLine` response. `run` compares it with the stored
     * `GameConfig.templateUpdateTime` to choose between a full update and a peer-only change.
     */
    public int templateUpdateTime;
    /**
     * Rebuilt by `getPingNodes` on every run. The same hosts are then tested and sent back in the
     * ping JSON of `optLine` and `requestGameLine`.
     */
    public Vector<String> pingNodes;
    public Callback2 callback = null;

    public LineConnectTask(GameContainer gameContainer, String game_id, String picked_line_id, Callback2 callback) {
        this.context = gameContainer;
        this.gameId = game_id;
        this.pickedLineId = picked_line_id;
        this.mode = Mode.CONNECT;
        this.callback = callback;

        this.pingNodes = new Vector<String>();
        this.templateUpdateTime = 0;
    }

    /**
     * The boolean selects the mode: true gives `GET_GAME_LINES`, false gives a `CONNECT` without a
     * callback.
     */
    public LineConnectTask(GameContainer gameContainer, String game_id, boolean getLines) {
        this.context = gameContainer;
        this.gameId = game_id;
        this.pickedLineId = "";
        this.mode = getLines ? Mode.GET_GAME_LINES : Mode.CONNECT;

        this.pingNodes = new Vector<String>();
        this.templateUpdateTime = 0;
    }

    /**
     * Builds a JSON request from the game's option definitions and the user's local overrides. It
     * sends the request to the login server, which returns a file prefix and a list of file names.
     * Each file is then fetched with `requestConfigFile` and written under the game's conf
     * directory. The codes are -14 for no game definition, -1 to -5 for request, response and name
     * errors, -6 to -12 for file errors and -13 for an empty file.
     */
    public int requestConfig() {
        GameConfig gameConfig = this.context.state.getLocalConfig(this.gameId);
        GameInfo2 gameDetail = this.context.state.getGameConfig(this.gameId);

        if (gameDetail == null) {
            return -14;
        }

        JSONObject json = new JSONObject();
        try {
            // `updateConfigType` is set by `run` just before this call: 1 after a template change,
            // 3 otherwise. Any value that is not mapped falls back to `update_all`.
            switch (this.context.state.updateConfigType) {
                case 1:
                    json.put("action", "update_all");
                    break;
                case 2:
                    json.put("action", "change_port");
                    break;
                case 3:
                    json.put("action", "change_peer");
                    break;
                default:
                    json.put("action", "update_all");
                    break;
            }

            json.put("CLIENT_VERSION", "1.22");
            json.put("tplver", "v2");
            // Four consecutive ports are sent, starting at `localPort`. For example, `localPort`
            // 10000 sends 10000, 10001, 10002 and 10003.
            json.put("var_port1", "" + this.context.state.localPort);
            json.put("var_port2", "" + (this.context.state.localPort + 1));
            json.put("var_port3", "" + (this.context.state.localPort + 2));
            json.put("var_port4", "" + (this.context.state.localPort + 3));
            json.put("var_log_null_linux", "1");
            json.put("daemon_off", "1");

            // user_auth
            String auth = this.context.state.user + ":" + this.context.state.password;
            // `Base64.DEFAULT` adds a line break to its output, which is why the encoded text is
            // trimmed before it is stored.
            String authb64 = new String(Base64.encode(auth.getBytes(), Base64.DEFAULT));
            json.put("user_auth", authb64.trim());
            Logger.logInfo(WorkPingTestRun_TAG, "user_auth set");

            // all options, in optionKeys order
            for (int i = 0; i < gameDetail.optionKeys.size(); i++) {
                String key = gameDetail.optionKeys.elementAt(i);
                String value = gameDetail.options.get(key).defaultValue;
                if (gameConfig.options.containsKey(key)) {
                    value = gameConfig.options.get(key);
                }

                // Any option whose key contains "selfsign" is forced off unless `caInstalled` is
                // exactly 1.
                if (key.contains("selfsign") && this.context.state.caInstalled != 1) {
                    value = "0";
                }

                // Turning `var_log_open` on overrides the fixed `var_log_null_linux` value of "1"
                // that was set above.
                if (key.equals("var_log_open")) {
                    if (value.equals("1")) {
                        json.put("var_log_null_linux", "0");
                    }
                }

                json.put(key, value);
            }
        } catch (JSONException e) {
            Logger.logError(WorkPingTestRun_TAG, "clientRequestConfig json exception:" + e.toString());
            return -1;
        }

        String json_str = json.toString();
        Logger.logInfo(WorkPingTestRun_TAG, "clientRequestConfig: json length:" + json_str.length());

        GameClient client = new GameClient();
        client.host = this.context.state.loginHost;
        client.port = this.context.state.loginPort;

        // The `alias` and `label` fields carry the line ids that `optLine` stored in the same
        // `GameConfig` earlier in this run.
        HostInfo req = new HostInfo();
        req.title = this.context.state.user;
        req.subtitle = this.context.state.curGameId;
        req.address = "android";
        req.alias = gameConfig.optLineId;
        req.label = gameConfig.optLineInId;
        req.extra = json_str.getBytes();
        req.version = 1;

        CountedBlob rsp = client.getGameConfig(req);
        if (rsp == null) {
            Logger.logError(WorkPingTestRun_TAG, "clientRequestConfig: client_get_game_config error");
            return -2;
        } else {
            if (rsp.data == null || rsp.data.length == 0) {
                Logger.logError(WorkPingTestRun_TAG, "clientRequestConfig: rsp_json is null. code = " + rsp.kind);
                return -3;
            }
        }

        String rsp_json = new String(rsp.data);
        Logger.logInfo(WorkPingTestRun_TAG, "clientRequestConfig: rsp_json:" + rsp_json);

        JSONObject rsp_obj;
        JSONTokener parser = new JSONTokener(rsp_json);
        try {
            rsp_obj = (JSONObject) parser.nextValue();
        } catch (JSONException e) {
            Logger.logError(WorkPingTestRun_TAG, "clientRequestConfig: parse exception:" + e.toString());
            return -4;
        }

        List<String> files = new ArrayList<String>();
        String file_path = "";
        try {
            // A missing `file_prefix` or `files` entry, or a file entry without a `file` name,
            // aborts the whole request with -5.
            file_path = (String) rsp_obj.get("file_prefix");
            JSONArray rsp_files = rsp_obj.getJSONArray("files");
            for (int i = 0; i < rsp_files.length(); i++) {
                JSONObject jo = (JSONObject) rsp_files.get(i);
                String filename = jo.getString("file");
                files.add(filename);
                Logger.logInfo(WorkPingTestRun_TAG, "clientRequestConfig: " + i + ":" + filename);
            }
        } catch (JSONException e) {
            Logger.logError(WorkPingTestRun_TAG, "clientRequestConfig: get result error:" + e.toString());
            return -5;
        }

        for (int i = 0; i < files.size(); i++) {
            String filename = files.get(i);
            String confDir = "/data/data/com.drarerix.acdream/adata/" + this.gameId + "/conf/";
            // Every name must resolve to a path strictly inside the conf directory. For example,
            // "../x" or an empty name fails, and the method returns before any later file is
            // fetched.
            if (!isInsideDir(new File(confDir), new File(confDir + filename))) {
                Logger.logError(WorkPingTestRun_TAG, "clientRequestConfig: invalid file name:" + filename);
                return -5;
            }
            String content = requestConfigFile(file_path, filename);
            String pattern = ";" + filename + ";";

            // `requestConfigFile` returns an empty string on every failure, so a fetch error and
            // an empty file both end up here.
            if (content == null || content.length() == 0) {
                Logger.logError(WorkPingTestRun_TAG, "clientRequestConfig: content[" + filename + "] is null.");
                return -13;
            }

            if ("".indexOf(pattern) >= 0) {
                String dest = "/data/data/com.drarerix.acdream/adata/" + this.gameId + "/conf/" + filename;
                Logger.logInfo(WorkPingTestRun_TAG, "decrypt file:" + filename);

                File file = new File(dest);
                if (!file.exists()) {
                    try {
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    } catch (IOException e) {
                        Logger.logError(WorkPingTestRun_TAG, "clientRequestConfig: createNewFile(" + dest + ") exception:" + e.toString());
                        return -6;
                    }
                }

                FileOutputStream outs;
                try {
                    outs = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    Logger.logError(WorkPingTestRun_TAG, "new FileOutputStream exception:" + e.toString());
                    return -7;
                }
                String[] lines = content.split("\n");
                byte[] key = null;
                Rc4Cipher cipher = null;
                for (int n = 0; n < lines.length; n++) {
                    String line = lines[n];

                    // base64 decode
                    byte[] bindata = Base64.decode(line.trim(), Base64.DEFAULT);
                    int rc4_offset = 0;
                    if (key == null) {
                        // key is derived from the first two bytes of the first line
                        String key_str = "";
                        for (int m = 0; m < 2; m++) {
                            String hex = "0123456789abcdef";
                            key_str += hex.charAt((bindata[m] & 0xF0) >> 4);
                            key_str += hex.charAt(bindata[m] & 0x0F);
                        }
                        key_str += ".vs.enc.configuration.file";

                        MessageDigest md;
                        try {
                            md = MessageDigest.getInstance("MD5");
                            md.reset();
                            md.update(key_str.getBytes());
                        } catch (NoSuchAlgorithmException e) {
                            Logger.logError(WorkPingTestRun_TAG, "md5sum exception:" + e.toString());
                            return -8;
                        }
                        key = md.digest();
                        cipher = new Rc4Cipher(key);
                        rc4_offset = 2;
                    }

                    byte[] out = cipher.encrypt(Arrays.copyOfRange(bindata, rc4_offset, bindata.length));
                    try {
                        outs.write(out);
                    } catch (IOException e) {
                        Logger.logError(WorkPingTestRun_TAG, "write to dest exception:" + e.toString());
                        try {
                            outs.close();
                        } catch (IOException ce) {
                        }
                        return -9;
                    }
                }

                try {
                    outs.close();
                } catch (IOException e) {
                    Logger.logError(WorkPingTestRun_TAG, "close outputstreamm error:" + e.toString());
                    return -10;
                }
            } else {
                // Writes the text as received in the platform's default charset. It creates the
                // parent directories when needed and overwrites any earlier copy.
                String dest = "/data/data/com.drarerix.acdream/adata/" + this.gameId + "/conf/" + filename;
                try {
                    File f = new File(dest);
                    if (!f.exists()) {
                        f.getParentFile().mkdirs();
                        f.createNewFile();
                    }
                    try (FileOutputStream outs = new FileOutputStream(f)) {
                        outs.write(content.getBytes());
                    }
                } catch (FileNotFoundException e) {
                    Logger.logError(WorkPingTestRun_TAG, "write_raw_content_to_file exception:" + e.toString());
                    return -11;
                } catch (IOException e) {
                    Logger.logError(WorkPingTestRun_TAG, "write_raw_content_to_file exception:" + e.toString());
                    return -12;
                }
            }
        }

        // The `size` field of the first response is stored as the template time. The next
        // `optLine` sends it as `flags`, and `run` compares it again.
        gameConfig.templateUpdateTime = rsp.size;
        return 0;
    }

    /**
     * Compares canonical paths and requires the base path plus a separator as the prefix. This
     * rejects sibling directories that only share the prefix text, and also rejects the base
     * directory itself. Any I/O error while resolving a path counts as outside.
     */
    private static boolean isInsideDir(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Fetches one file by user, prefix and name. It returns the payload decoded as a string, or an
     * empty string when there is no response or the payload is empty.
     */
    public String requestConfigFile(String file_path, String filename) {
        GameClient client = new GameClient();
        client.host = this.context.state.loginHost;
        client.port = this.context.state.loginPort;

        ThreeStringRecord req = new ThreeStringRecord();
        req.firstText = this.context.state.user;
        req.secondText = file_path;
        req.thirdText = filename;

        TaggedBlob rsp = client.getGameConfigFile(req);

        if (rsp == null) {
            Logger.logError(WorkPingTestRun_TAG, "clientRequestConfigFile: client_get_game_config_file error");
            return "";
        } else {
            if (rsp.payload == null || rsp.payload.length == 0) {
                Logger.logError(WorkPingTestRun_TAG, "clientRequestConfigFile: rsp.data is null. code = " + rsp.tagValue);
                return "";
            }
        }

        return new String(rsp.payload);
    }

    /**
     * Sends the client identity, the game id and the ping results for `ping_nodes`. The returned
     * line list is then merged into `state.lineInfos`. It returns -1 for no response and -2 for an
     * empty response. A parse error code from `getLinesFromJson` is shifted down by 10, so -1
     * becomes -11.
     */
    public int requestGameLine(Vector<String> ping_nodes) {

        GameClient client = new GameClient();
        client.host = this.context.state.loginHost;
        client.port = this.context.state.loginPort;

        ServerConfig req = new ServerConfig();
        req.firstText = GameClient.appName;
        req.secondText = "android";
        req.thirdText = "1.22";
        req.fourthText = this.context.state.user;
        req.counter = this.context.state.visitorId;
        req.fifthText = this.gameId;
        req.sixthText = "android";
        // A `limit` of 0 is sent without any other use in this code.
        req.limit = 0;
        req.payload = this.context.state.genPingJson(ping_nodes).getBytes();

        SizedBlob rsp = client.getGameLine(req);

        if (rsp == null) {
            Logger.logError(WorkPingTestRun_TAG, "client_get_game_line failed");
            return -1;
        } else {
            if (rsp.data == null || rsp.data.length <= 0) {
                Logger.logError(WorkPingTestRun_TAG, "client_get_game_line error");
                return -2;
            }
        }

        String json = new String(rsp.data);
        int rv = this.getLinesFromJson(json);
        if (rv != 0) {
            Logger.logError(WorkPingTestRun_TAG, "parse json from get_game_line rsp error:" + rv);
            return rv - 10;
        }

        return 0;
    }

    /**
     * Asks the server which hosts to test for this game and line. Every returned host is
     * registered in `pingResults`, `pendingUrls` and `pingNodes`. It returns -1 for no response,
     * -2 for an empty body, -3 for bad JSON and -4 for a node without an `ip` field.
     */
    public int getPingNodes() {
        GameClient client = new GameClient();
        client.host = this.context.state.loginHost;
        client.port = this.context.state.loginPort;

        NamedRecord req = new NamedRecord();
        req.name = this.context.state.user;
        req.code = this.context.state.visitorId;
        req.tag = this.gameId;
        req.path = this.pickedLineId;
        req.host = "android";

        SizedBlob2 rsp = client.getPingNodes(req);

        if (rsp == null) {
            Logger.logInfo(WorkPingTestRun_TAG, "client_get_ping_nodes failed");
            return -1;
        } else {
            if (rsp.body == null || rsp.body.length == 0) {
                Logger.logInfo(WorkPingTestRun_TAG, "client_get_ping_nodes return empty");
                return -2;
            }
        }
        String json = new String(rsp.body);

        JSONObject json_obj;
        JSONTokener parser = new JSONTokener(json);
        try {
            json_obj = (JSONObject) parser.nextValue();
        } catch (JSONException e) {
            Logger.logError(WorkPingTestRun_TAG, "client_get_ping_nodes: parse json exception:" + e.toString());
            return -3;
        }

        // Both lists are cleared before parsing, so a failure partway through leaves them holding
        // only the nodes read so far.
        this.pingNodes.clear();
        this.context.state.pendingUrls.clear();
        try {
            JSONArray nodes = json_obj.getJSONArray("nodes");
            for (int i = 0; i < nodes.length(); i++) {
                JSONObject jo = (JSONObject) nodes.get(i);
                String host = jo.getString("ip");

                // Creating the entry here guarantees that `run` can read `timestamp` for every
                // host in `pingNodes` without a null check.
                if (!this.context.state.pingResults.containsKey(host)) {
                    StatusRecord ps = new StatusRecord();
                    ps.ip = host;
                    this.context.state.pingResults.put(host, ps);
                }

                this.context.state.pendingUrls.add(host);
                this.pingNodes.add(host);
                Logger.logInfo(WorkPingTestRun_TAG, "client_get_ping_nodes: host = " + host);
            }
        } catch (JSONException e) {
            Logger.logError(WorkPingTestRun_TAG, "client_get_ping_nodes: get result from json error:" + e.toString());
            return -4;
        }

        return 0;
    }

    /**
     * Sends the fresh ping results together with the stored template time. It stores the line ids
     * chosen by the server in the game's `GameConfig` and keeps the returned template time for
     * `run`. The only failure is a missing response, which returns -1.
     */
    public int optLine(Vector<String> ping_nodes) {
        GameClient client = new GameClient();
        client.host = this.context.state.loginHost;
        client.port = this.context.state.loginPort;

        GameConfig gConf = this.context.state.getLocalConfig(this.gameId);

        NamedBlob req = new NamedBlob();
        req.name = this.gameId;
        req.source = this.pickedLineId;
        req.title = "android";
        req.flags = gConf.templateUpdateTime;
        req.payload = this.context.state.genPingJson(ping_nodes).getBytes();

        TaggedBlob2 rsp = client.optLine(req);

        if (rsp == null) {
            Logger.logError(WorkPingTestRun_TAG, "client_opt_line failed!");
            return -1;
        }
        this.templateUpdateTime = rsp.flags;
        gConf.optLineId = rsp.source;
        gConf.optLineInId = rsp.tag;

        if (rsp.payload != null && rsp.payload.length > 0) {
            String json = new String(rsp.payload);

            // A parse failure returns a negative code, and that code is stored in `lineDelay` as
            // well. The UI is only notified when the delay is positive.
            int delay = this.getLineDelayFromJson(json);
            gConf.lineDelay = delay;
            if (delay > 0) {
                VwsNativeModule.getInstance().sendUIEvent("UIConnect", "LINE_DELAY_UPDATE", "" + gConf.lineDelay);
            }
        }

        Logger.logInfo(WorkPingTestRun_TAG, "client_opt_line: rsp: opt_line_id:" + gConf.optLineId + ", opt_line_in_id:" + gConf.optLineInId + ", template_update_time:" + this.templateUpdateTime + ", json:" + (rsp.payload != null ? new String(rsp.payload) : ""));
        return 0;
    }

    /**
     * Copies `src` to `dest` recursively. A path without listable children is copied as a single
     * file, with -1 for a read failure and -2 for a save failure. For a directory, the codes of
     * all children are added together, so the result is 0 only when every child returns 0.
     */
    public int copyDir(String src, String dest) {
        File src_file = new File(src);
        File[] files = src_file.listFiles();
        if (files == null || files.length <= 0) {
            // it's a file
            byte[] content = context.state.readRawFile(src);
            if (content == null) {
                return -1;
            }
            if (!context.state.saveRawFile(dest, content)) {
                return -2;
            }
            return 0;
        }

        int copied = 0;
        for (int i = 0; i < files.length; i++) {
            String filename = files[i].getName();
            if (filename.equals(".") || filename.equals("..")) {
                continue;
            }

            copied += copyDir(src + "/" + filename, dest + "/" + filename);
        }
        return copied;
    }

    /**
     * Reads the `delay` string, which may hold several values separated by '|', and truncates the
     * first value to an int. For example, "35.7|40" gives 35. It returns -1 for bad JSON, -2 when
     * the field is missing and -3 when the value is not a number.
     */
    public int getLineDelayFromJson(String json) {
        JSONObject json_obj;
        JSONTokener parser = new JSONTokener(json);
        try {
            json_obj = (JSONObject) parser.nextValue();
        } catch (JSONException e) {
            Logger.logError(WorkPingTestRun_TAG, "getLineDelayFromJson: parse json exception:" + e.toString());
            return -1;
        }

        try {
            String delay_str = json_obj.getString("delay");
            String[] delays = delay_str.split("\\|");
            if (delays.length >= 1) {
                return Float.valueOf(delays[0]).intValue();
            }
        } catch (JSONException e) {
            Logger.logError(WorkPingTestRun_TAG, "getLineDelayFromJson: get fields error:" + e.toString());
            return -2;
        } catch (NumberFormatException e) {
            Logger.logError(WorkPingTestRun_TAG, "getLineDelayFromJson: NumberFormatException:" + e.toString());
            return -3;
        }

        return -4;
    }

    /**
     * Parses each entry of `lines` into a `LineInfo` and stores it in `state.lineInfos` under its
     * id, replacing any earlier entry. A missing field returns -1, but entries read before it stay
     * stored.
     */
    public int getLinesFromJson(String json) {
        JSONObject json_obj;
        JSONTokener parser = new JSONTokener(json);
        try {
            json_obj = (JSONObject) parser.nextValue();
        } catch (JSONException e) {
            Logger.logError(WorkPingTestRun_TAG, "getLinesFromJson: parse json exception:" + e.toString());
            return -1;
        }


        try {
            JSONArray lines = json_obj.getJSONArray("lines");

            for (int i = 0; i < lines.length(); i++) {
                JSONObject jo = lines.getJSONObject(i);
                String lineId = jo.getString("id");
                String lineName = jo.getString("name");
                String packet_len = jo.getString("access_ping_delay");
                String packet_loss = jo.getString("access_ping_packet_loss");
                String ping_len = jo.getString("ping_delay");
                String ping_loss = jo.getString("ping_packet_loss");

                LineInfo lineInfo = new LineInfo();
                lineInfo.lineId = lineId;
                lineInfo.lineName = lineName;

                // Both loss values are parsed only to check their format. If a number fails to
                // parse, the line is still stored with the fields set before the failure. For
                // example, a bad `ping_delay` keeps `accessDelay` but leaves `delay` unset.
                try {
                    lineInfo.accessDelay = Float.parseFloat(packet_len);
                    Float.parseFloat(packet_loss);
                    lineInfo.delay = Float.parseFloat(ping_len);
                    Float.parseFloat(ping_loss);
                } catch (NumberFormatException e) {
                    Logger.logError(WorkPingTestRun_TAG, "getLinesFromJson: parseFloat exception:" + e.toString());
                }
                this.context.state.lineInfos.put(lineInfo.lineId, lineInfo);
            }
        } catch (JSONException e) {
            Logger.logError(WorkPingTestRun_TAG, "getLinesFromJson: get fields exception:" + e.toString());
            return -1;
        }

        return 0;
    }

    /**
     * Runs at the end of a `GET_GAME_LINES` task. It fetches the line list with the new ping data
     * and reports the outcome only if this game is still the current one. Errors are shown as 4000
     * plus the code, so -11 appears as 4011.
     */
    public void reportLinesResult() {
        GameConfig gConf = this.context.state.getLocalConfig(this.gameId);
        int rv = requestGameLine(this.pingNodes);
        if (this.context.state.curGameId.equals(this.gameId)) {
            if (rv != 0) {
                rv = rv - 4000;
                VwsNativeModule.getInstance().sendUIEvent("UILine", "GET_LINES_ERR", String.format("获取线路列表失败！错误码：%d", Math.abs(rv)));
            } else {
                VwsNativeModule.getInstance().sendUIEvent("UILine", "GET_LINES_OK", "获取线路列表完成！");
            }
        }

        // Clears the flag that `run` set, so a later line-listing task for this game is not
        // skipped.
        gConf.loaded = false;
    }

    private static final String WorkPingTestRun_TAG = "DRARERIX.WorkPingTestRun";

    /**
     * Runs the stages in order. First it fetches the nodes, then it claims the per-mode busy flag
     * and tests the stale hosts. Line listing then reports and stops. Connect mode goes on to
     * optimise, configure, copy and call the callback. Once `connecting` has been set, every exit
     * path in connect mode resets it to 0.
     */
    @Override
    public void run() {
        Logger.logInfo(WorkPingTestRun_TAG, "in run ... mode:" + (this.mode == Mode.CONNECT ? "CONNECT" : "GET_LINES"));

        // A failure at this stage is shown with its raw code, for example 3 for bad JSON, because
        // it happens before any busy flag is set.
        int rv = getPingNodes();
        if (rv != 0) {
            if (this.mode == Mode.CONNECT) {
                this.context.state.exeStatus = "EXE_CONNECT_ERR";
                VwsNativeModule.getInstance().sendUIEvent("UIConnect", "EXE_CONNECT_ERR", String.format("连接失败！错误码：%d", Math.abs(rv)));
            } else {
                VwsNativeModule.getInstance().sendUIEvent("UILine", "GET_LINES_ERR", String.format("获取线路列表失败！错误码：%d", Math.abs(rv)));
            }
            return;
        }

        if (this.pingNodes.size() == 0) {
            int err_code = 100;
            Logger.logError(WorkPingTestRun_TAG, "Err: ping_nodes is empty!");

            if (this.mode == Mode.CONNECT) {
                this.context.state.exeStatus = "EXE_CONNECT_ERR";
                VwsNativeModule.getInstance().sendUIEvent("UIConnect", "EXE_CONNECT_ERR", String.format("连接失败！错误码：%d", Math.abs(err_code)));
            } else {
                VwsNativeModule.getInstance().sendUIEvent("UILine", "GET_LINES_ERR", String.format("获取线路列表失败！错误码：%d", Math.abs(err_code)));
            }
            return;
        }

        // A second task started while one is already running returns without doing anything.
        // Connect mode guards with the shared `connecting` flag, and line listing guards with the
        // game's own `loaded` flag.
        if (this.mode == Mode.CONNECT) {
            if (this.context.state.connecting == 1) {
                return;
            }
            this.context.state.connecting = 1;
        } else {
            GameConfig gConf = this.context.state.getLocalConfig(this.gameId);
            if (gConf.loaded) {
                return;
            }
            gConf.loaded = true;
        }

        int maxPingThreads = 15;
        Vector<String> updateHosts = new Vector<String>();
        long curTime = System.currentTimeMillis();
        // A host is tested again only when its last result is more than 900000 ms (fifteen
        // minutes) old. If no host is stale, the thread count becomes 0 and the polling loop ends
        // on its first pass.
        for (int i = 0; i < this.pingNodes.size(); i++) {
            String host = this.pingNodes.get(i);
            long pingTimeDiff = curTime - this.context.state.pingResults.get(host).timestamp;
            if (pingTimeDiff > 900000) {
                updateHosts.add(host);
            }
        }

        // Caps each pool at 15 threads. For example, with 20 stale hosts, 15 ping threads and 15
        // speed threads start now, and the other 5 hosts are started in slots as earlier threads
        // finish.
        if (maxPingThreads > updateHosts.size()) {
            maxPingThreads = updateHosts.size();
        }

        String host;
        Thread t;
        Vector<Thread> pingThreads = new Vector<>();
        Vector<Thread> speedThreads = new Vector<>();
        int pingIdx = 0;
        int speedIdx = 0;
        // Each host gets one ping worker and one speed worker, and the two run at the same time.
        // The indexes advance together here, but afterwards each pool refills independently.
        for (int i = 0; i < maxPingThreads; i++) {
            host = updateHosts.get(pingIdx);
            t = new Thread(new PingTestOneRun(this.context, host));
            t.start();
            pingThreads.add(t);

            t = new Thread(new SpeedTestWorker(this.context, host));
            t.start();
            speedThreads.add(t);

            pingIdx++;
            speedIdx++;
        }

        if (this.mode == Mode.CONNECT) {
            this.context.state.exeStatus = "EXE_CONNECTING";
            VwsNativeModule.getInstance().sendUIEvent("UIConnect", "EXE_CONNECTING", "正在测试线路...");
        } else {
            if (this.context.state.curGameId.equals(this.gameId)) {
                VwsNativeModule.getInstance().sendUIEvent("UILine", "GET_LINES_ING", "正在测试线路...");
            }
        }
        int timer = 0;
        while (true) {
            // a slot counts as busy while its thread runs or a new host was just started in it
            boolean pingDone = true;
            for (int i = 0; i < pingThreads.size(); i++) {
                t = pingThreads.get(i);
                // A finished slot is refilled with the next untested host. A slot whose thread has
                // finished and has no host left is the only kind that does not keep the loop
                // running.
                if (!t.isAlive()) {
                    if (pingIdx < updateHosts.size()) {
                        host = updateHosts.get(pingIdx);
                        t = new Thread(new PingTestOneRun(this.context, host));
                        t.start();
                        pingIdx++;
                        pingThreads.set(i, t);
                    } else {
                        continue;
                    }
                }

                pingDone = false;
            }

            boolean speedDone = true;
            for (int i = 0; i < speedThreads.size(); i++) {
                t = speedThreads.get(i);
                if (!t.isAlive()) {
                    if (speedIdx < updateHosts.size()) {
                        host = updateHosts.get(speedIdx);
                        t = new Thread(new SpeedTestWorker(this.context, host));
                        t.start();
                        speedIdx++;
                        speedThreads.set(i, t);
                    } else {
                        continue;
                    }
                }

                speedDone = false;
            }

            if (pingDone && speedDone) {
                break;
            }

            // Polls every 200 ms. An interrupt only shortens one wait and does not stop the loop.
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }

            timer++;
            // Every fifth tick, about once a second, sends a progress message with the elapsed
            // seconds as `timer/5`. In connect mode the message is suppressed once a stop is
            // requested.
            if ((timer % 5) == 0) {
                if (this.mode == Mode.CONNECT) {
                    this.context.state.exeStatus = "EXE_CONNECTING";
                    if (this.context.state.stopRequested == 0) {
                        VwsNativeModule.getInstance().sendUIEvent("UIConnect", "EXE_CONNECTING", String.format("正在测试线路...%d", timer/5));
                    }
                } else {
                    if (this.context.state.curGameId.equals(this.gameId)) {
                        VwsNativeModule.getInstance().sendUIEvent("UILine", "GET_LINES_ING", String.format("正在测试线路...%d", timer/5));
                    }
                }
            }
        }

        if (this.mode == Mode.GET_GAME_LINES) {
            this.reportLinesResult();
            return;
        }

        // A stop requested during the tests ends the connect here, before any request to the
        // server.
        if (this.context.state.stopRequested == 1) {
            this.context.state.connecting = 0;
            return;
        }

        this.context.state.lastUpdateTime = System.currentTimeMillis();
        VwsNativeModule.getInstance().sendUIEvent("UIConnect", "EXE_CONNECTING", "正在配置...");

        // A failure here is shown as 1000 plus the code, so -1 appears as 1001.
        rv = optLine(this.pingNodes);
        if (rv != 0) {
            this.context.state.connecting = 0;
            rv -= 1000;
            this.context.state.exeStatus = "EXE_CONNECT_ERR";
            VwsNativeModule.getInstance().sendUIEvent("UIConnect", "EXE_CONNECT_ERR", String.format("连接失败！错误码：%d", Math.abs(rv)));
            return;
        }

        this.context.state.listChanged = 1;
        VwsNativeModule.getInstance().sendUIEvent("UIConnect", "SERV_PING_TIME_UPDATE", "");
        Logger.logInfo(WorkPingTestRun_TAG,"ping_test finished");

        if (this.context.state.stopRequested == 1) {
            this.context.state.connecting = 0;
            return;
        }

        GameConfig gConf = this.context.state.getLocalConfig(this.gameId);
        Logger.logInfo(WorkPingTestRun_TAG, "this._conf_template_update_time = " + this.templateUpdateTime + ", gameConfig.game_conf_template_update_time = " + gConf.templateUpdateTime);
        // A template time different from the one stored by the last `requestConfig` triggers a
        // full update. An equal one only changes the peer.
        if (this.templateUpdateTime != gConf.templateUpdateTime) {
            this.context.state.updateConfigType = 1;
            Logger.logInfo(WorkPingTestRun_TAG,"set _flag_to_update_config_type to UPDATE_ALL");
        } else {
            this.context.state.updateConfigType = 3;
            Logger.logInfo(WorkPingTestRun_TAG,"set _flag_to_update_config_type to CHANGE_PEER");
        }

        // A failure here is shown as 2000 plus the code, for example 2014 when the game definition
        // is missing.
        rv = requestConfig();
        if (rv != 0) {
            this.context.state.connecting = 0;
            rv -= 2000;
            this.context.state.exeStatus = "EXE_CONNECT_ERR";
            VwsNativeModule.getInstance().sendUIEvent("UIConnect", "EXE_CONNECT_ERR", String.format("连接失败！错误码：%d", Math.abs(rv)));
            return;
        }

        String src_conf_dir = "/data/data/com.drarerix.acdream/adata/" + this.gameId + "/conf/";
        String dst_conf_dir = "/data/data/com.drarerix.acdream/vws/conf/";
        // Copies the downloaded files into the shared conf directory, overwriting files that have
        // the same name. A failure is shown as 3000 plus the code.
        rv = copyDir(src_conf_dir, dst_conf_dir);
        if (rv != 0) {
            Logger.logError(WorkPingTestRun_TAG, "copyDir from [" + src_conf_dir + "] to [" + dst_conf_dir + "] error. rv = " + rv);
            this.context.state.connecting = 0;
            rv = rv - 3000;
            this.context.state.exeStatus = "EXE_CONNECT_ERR";
            VwsNativeModule.getInstance().sendUIEvent("UIConnect", "EXE_CONNECT_ERR", String.format("连接失败！错误码：%d", Math.abs(rv)));
            return;
        }

        if (this.context.state.stopRequested == 0 && this.callback != null) {
            this.callback.onStart(this);
        }
        this.context.state.connecting = 0;
    }
}
