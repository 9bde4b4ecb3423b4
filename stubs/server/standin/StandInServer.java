// Stand-in (test scope) for the account/game-list/line server, the ping nodes and the local acceleration exe.
package standin;

import app.packet.BinaryCodec;
import app.packet.BinaryMessage;
import app.packet.CountedBlob;
import app.packet.DataBlock;
import app.packet.ExtendedHeaderMessage;
import app.packet.GameListResponse;
import app.packet.HeaderRecord;
import app.packet.HostInfo;
import app.packet.IndexedBlock;
import app.packet.IntPairBlock;
import app.packet.KeyedBlob;
import app.packet.LabeledText;
import app.packet.LargeMessage;
import app.packet.MessageList;
import app.packet.MessageRecord;
import app.packet.NamedBlob;
import app.packet.NamedRecord;
import app.packet.PairRecord;
import app.packet.RecordBase;
import app.packet.RecordList;
import app.packet.ServerConfig;
import app.packet.SessionRecord;
import app.packet.SizedBlob;
import app.packet.SizedBlob2;
import app.packet.StatsRecord;
import app.packet.TaggedBlob;
import app.packet.TaggedBlob2;
import app.packet.TextEntry;
import app.packet.ThreeStringRecord;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Everything on 127.0.0.1: TCP 9000 the game-list server (one framed request per connection),
 * UDP 7001 the ping-node echo, HTTP 8117 /speed.txt, HTTP 8235 /_exe_status_ (the local exe).
 * Replies are computed from the request and the files of the data dir (see stubs/data).
 */
public class StandInServer {
    static final String HOST = "127.0.0.1";
    static final int GAME_PORT = 9000, ECHO_PORT = 7001, SPEED_PORT = 8117, EXE_PORT = 8235;
    static final int PAGE_SIZE = 3;
    static final String EXE_CONF_DIR = "/data/data/com.drarerix.acdream/vws/conf";

    static File dir;
    static Map<String, String[]> accounts = new HashMap<>();   // user -> password, vid, vip expiry
    static Map<String, Integer> versions = new HashMap<>();     // options, games, messages, template
    static String options;
    static TreeMap<String, String[]> games = new TreeMap<>();   // id -> name, logo, package
    static Map<String, JSONObject> configs = new HashMap<>();   // id -> GameInfo2 JSON
    static LinkedHashMap<String, String[]> lines = new LinkedHashMap<>(); // id -> name, ips, extra ms
    static String messages;
    static Map<String, String> templates = new TreeMap<>();     // file name -> template text
    static Map<String, String> lastConfig = new ConcurrentHashMap<>(); // user -> last 10018 JSON
    static AtomicLong exeSent = new AtomicLong(), exeRecv = new AtomicLong();

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : "stubs/data");
        Thread.currentThread().join();
    }

    /** For tests: starts once per JVM (the flag is a system property, seen by every class loader). */
    public static void startOnce(String dataDir) {
        synchronized (System.getProperties()) {
            if (System.getProperty("standin.server.started") != null) {
                return;
            }
            System.setProperty("standin.server.started", "1");
            try {
                start(dataDir);
            } catch (BindException e) {
                log("port " + GAME_PORT + " in use: taken as already running");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void start(String dataDir) throws Exception {
        load(new File(dataDir));
        InetAddress addr = InetAddress.getByName(HOST);
        ServerSocket game = new ServerSocket(GAME_PORT, 50, addr);
        DatagramSocket echo = new DatagramSocket(ECHO_PORT, addr);
        ServerSocket speed = new ServerSocket(SPEED_PORT, 50, addr);
        ServerSocket exe = new ServerSocket(EXE_PORT, 50, addr);
        accept(game, s -> serveFrame(s));
        daemon(() -> {
            byte[] buf = new byte[2048];
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                echo.receive(p);
                echo.send(new DatagramPacket(p.getData(), p.getLength(), p.getSocketAddress()));
                log("udp " + ECHO_PORT + " echo " + p.getLength() + " bytes");
            }
        });
        accept(speed, s -> serveHttp(s, SPEED_PORT, false));
        accept(exe, s -> serveHttp(s, EXE_PORT, true));
        log("listening on " + HOST + ": tcp " + GAME_PORT + ", udp " + ECHO_PORT + ", http " + SPEED_PORT + " and " + EXE_PORT + "; data " + dir.getAbsolutePath());
    }

    interface Task { void run() throws Exception; }
    interface Conn { void serve(Socket s) throws Exception; }

    static void daemon(Task task) {
        Thread t = new Thread(() -> {
            try {
                task.run();
            } catch (Exception e) {
                log("error: " + e);
            }
        });
        t.setDaemon(true);
        t.start();
    }

    static void accept(ServerSocket ss, Conn conn) {
        daemon(() -> {
            while (true) {
                Socket s = ss.accept();
                daemon(() -> {
                    try (Socket c = s) {
                        conn.serve(c);
                    }
                });
            }
        });
    }

    static void log(String line) {
        System.out.println("[standin] " + line);
    }

    // ---- data files ----

    static void load(File d) throws Exception {
        dir = d;
        for (String[] r : rows("accounts.txt")) accounts.put(r[0], new String[] {r[1], r[2], r[3]});
        for (String[] r : rows("versions.txt")) versions.put(r[0], Integer.parseInt(r[1]));
        options = text("options.txt").trim().replace("{host}", HOST).replace("{port}", "" + GAME_PORT);
        for (String[] r : rows("lines.txt")) lines.put(r[0], new String[] {r[1], r[2], r[3]});
        for (String[] r : rows("games.txt")) {
            games.put(r[0], new String[] {r[1], r[2], r[3]});
            configs.put(r[0], new JSONObject(text("games/" + r[0] + ".json")));
        }
        messages = text("messages.json").trim();
        for (File f : new File(dir, "conf").listFiles()) templates.put(f.getName(), text("conf/" + f.getName()));
    }

    static String text(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()));
    }

    /** Lines split at '|', blank and '#' lines skipped; a trailing empty field is kept. */
    static List<String[]> rows(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : text(name).split("\n")) {
            if (line.trim().length() > 0 && !line.startsWith("#")) rows.add(line.trim().split("\\|", -1));
        }
        return rows;
    }

    static byte[] logo(String name) throws IOException {
        File f = new File(dir, "logos/" + name);
        return Arrays.asList(new File(dir, "logos").list()).contains(name) ? Files.readAllBytes(f.toPath()) : null;
    }

    // ---- the game-list server ----

    static void serveFrame(Socket s) throws Exception {
        DataInputStream in = new DataInputStream(s.getInputStream());
        byte[] frame = new byte[8];
        in.readFully(frame);
        IntPairBlock head = new IntPairBlock();
        head.fromBytes(frame, 0);
        frame = Arrays.copyOf(frame, head.frameLength);
        in.readFully(frame, 8, head.frameLength - 8);
        StringBuilder info = new StringBuilder();
        RecordBase reply = handle(head.command, frame, info);
        if (reply == null) {
            log(head.command + " unknown command, closed");
            return;
        }
        int code = head.command == 10003 || head.command == 10004 ? 10005
                : head.command == 10042 || head.command == 10043 ? 10027 : head.command + 1;
        byte[] body = reply.toEncryptedBytes();
        IntPairBlock rhead = new IntPairBlock();
        rhead.frameLength = 8 + body.length;
        rhead.command = code;
        OutputStream out = s.getOutputStream();
        out.write(rhead.toBytes());
        out.write(body);
        out.flush();
        log(head.command + " -> " + code + " " + info);
    }

    static RecordBase handle(int cmd, byte[] frame, StringBuilder info) throws Exception {
        switch (cmd) {
            case 10003:
            case 10004: { // login
                ExtendedHeaderMessage r = new ExtendedHeaderMessage();
                r.parseEncrypted(frame, 8);
                String[] acc = accounts.get(r.note);
                LargeMessage m = new LargeMessage();
                m.type = acc == null ? 3 : acc[0].equals(r.extra) ? 0 : 2;
                if (m.type == 0) {
                    m.flags = Integer.parseInt(acc[1]);
                    m.priority = (int) Long.parseLong(acc[2]);
                }
                m.timestamp = System.currentTimeMillis() / 1000;
                m.maxSize = versions.get("games");
                m.limit = versions.get("options");
                if (r.versionMajor != m.limit) m.headerBlob = BinaryCodec.encryptBody(options.getBytes());
                info.append("login user=" + r.note + " type=" + m.type + " vid=" + m.flags);
                return m;
            }
            case 10030: { // versions
                LabeledText r = new LabeledText();
                r.parseEncrypted(frame, 8);
                IndexedBlock b = new IndexedBlock();
                b.type = versions.get("options");
                b.index = versions.get("games");
                b.count = versions.get("messages");
                if (r.rank != b.type) b.data = BinaryCodec.encryptBody(options.getBytes());
                info.append("slogin user=" + r.extra + " options=" + b.type + (b.data != null ? " sent" : ""));
                return b;
            }
            case 10010: { // keep-in
                MessageRecord r = new MessageRecord();
                r.parseEncrypted(frame, 8);
                String[] acc = accounts.get(r.third);
                HeaderRecord h = new HeaderRecord();
                h.kind = acc != null && Long.parseLong(acc[2]) > System.currentTimeMillis() / 1000 ? Integer.parseInt(acc[1]) : 0;
                h.fourth = versions.get("options");
                if (r.width != h.fourth) h.blobOne = BinaryCodec.encryptBody(options.getBytes());
                if (games.containsKey(r.alpha)) {
                    Map<String, JSONObject> peers = peers(r.primary);
                    JSONArray arr = new JSONArray();
                    for (String id : gameLines(r.alpha)) {
                        arr.put(new JSONObject().put("id", id).put("delay", delay(id, peers)));
                    }
                    h.blobTwo = new JSONObject().put("lines", arr).toString().getBytes();
                }
                info.append("keepin user=" + r.third + " vid=" + h.kind + " game=" + r.alpha);
                return h;
            }
            case 10042: { // games page
                BinaryMessage r = new BinaryMessage();
                r.parseEncrypted(frame, 8);
                List<String> ids = new ArrayList<>(games.keySet());
                int from = Math.min(Math.max(r.flags, 0), ids.size()), to = Math.min(from + PAGE_SIZE, ids.size());
                List<String> page = ids.subList(from, to);
                List<String> apps = r.payload == null ? new ArrayList<>() : Arrays.asList(new String(r.payload).split(","));
                List<String> local = new ArrayList<>();
                for (String id : ids) {
                    String pkg = games.get(id)[2];
                    if (pkg.length() > 0 && apps.contains(pkg)) local.add(id);
                }
                Set<String> listed = new LinkedHashSet<>(page);
                listed.addAll(local);
                GameListResponse g = new GameListResponse();
                g.key = new JSONObject().put("disp_game_ids", String.join(",", page))
                        .put("has_more_games", to < ids.size() ? "1" : "0")
                        .put("local_game_ids", String.join(",", local)).toString().getBytes();
                g.value = gamesJson(listed);
                info.append("games offset=" + r.flags + " page=" + page + " local=" + local);
                return g;
            }
            case 10043: { // search
                PairRecord r = new PairRecord();
                r.parseEncrypted(frame, 8);
                List<String> found = new ArrayList<>();
                for (String id : games.keySet()) {
                    if (games.get(id)[0].toLowerCase().contains(r.value.toLowerCase())) found.add(id);
                }
                GameListResponse g = new GameListResponse();
                g.key = new JSONObject().put("games", String.join(",", found)).toString().getBytes();
                g.value = gamesJson(found);
                info.append("search '" + r.value + "' -> " + found);
                return g;
            }
            case 10028: { // one game's config
                SessionRecord r = new SessionRecord();
                r.parseEncrypted(frame, 8);
                info.append("game info " + r.secondText);
                return keyed(r.secondText);
            }
            case 10036: { // several games' configs
                StatsRecord r = new StatsRecord();
                r.parseEncrypted(frame, 8);
                ArrayList<KeyedBlob> items = new ArrayList<>();
                for (String id : r.description.split(",")) items.add(keyed(id));
                MessageList l = new MessageList();
                l.count = items.size();
                l.items = items;
                info.append("game infos " + r.description);
                return l;
            }
            case 10038: { // logo files
                ThreeStringRecord r = new ThreeStringRecord();
                r.parseEncrypted(frame, 8);
                ArrayList<TaggedBlob> items = new ArrayList<>();
                for (String name : r.thirdText.split(",")) {
                    TaggedBlob t = new TaggedBlob();
                    t.payload = logo(name);
                    t.tagValue = t.payload == null ? 1 : 0;
                    items.add(t);
                }
                RecordList l = new RecordList();
                l.count = items.size();
                l.items = items;
                info.append("files " + r.secondText + " " + r.thirdText);
                return l;
            }
            case 10032: { // messages
                TextEntry r = new TextEntry();
                r.parseEncrypted(frame, 8);
                DataBlock b = new DataBlock();
                b.flags = versions.get("messages");
                if (r.length != b.flags) b.payload = messages.getBytes();
                info.append("msgs have=" + r.length + " now=" + b.flags);
                return b;
            }
            case 10022: { // ping nodes
                NamedRecord r = new NamedRecord();
                r.parseEncrypted(frame, 8);
                List<String> ids = gameLines(r.tag);
                if (ids.contains(r.path)) ids = Arrays.asList(r.path);
                Set<String> ips = new LinkedHashSet<>();
                for (String id : ids) ips.addAll(Arrays.asList(lines.get(id)[1].split(",")));
                JSONArray arr = new JSONArray();
                for (String ip : ips) arr.put(new JSONObject().put("ip", ip));
                SizedBlob2 b = new SizedBlob2();
                b.body = new JSONObject().put("nodes", arr).toString().getBytes();
                info.append("ping nodes game=" + r.tag + " line=" + r.path + " " + ips);
                return b;
            }
            case 10014: { // lines with delays
                ServerConfig r = new ServerConfig();
                r.parseEncrypted(frame, 8);
                Map<String, JSONObject> peers = peers(r.payload);
                JSONArray arr = new JSONArray();
                for (String id : gameLines(r.fifthText)) {
                    int[] a = access(id, peers);
                    int total = a[0] < 0 ? -1 : a[0] + Integer.parseInt(lines.get(id)[2]);
                    arr.put(new JSONObject().put("id", id).put("name", lines.get(id)[0])
                            .put("access_ping_delay", "" + a[0]).put("access_ping_packet_loss", "" + a[1])
                            .put("ping_delay", "" + total).put("ping_packet_loss", "" + a[1]));
                }
                SizedBlob b = new SizedBlob();
                b.data = new JSONObject().put("lines", arr).toString().getBytes();
                info.append("game lines " + r.fifthText + " " + arr.length());
                return b;
            }
            case 10024: { // line choice
                NamedBlob r = new NamedBlob();
                r.parseEncrypted(frame, 8);
                Map<String, JSONObject> peers = peers(r.payload);
                List<String> ids = gameLines(r.name);
                String pick = ids.contains(r.source) ? r.source : fastest(ids, peers);
                TaggedBlob2 t = new TaggedBlob2();
                t.flags = versions.get("template");
                t.source = pick;
                t.tag = pick;
                if (pick.length() > 0) t.payload = new JSONObject().put("delay", delay(pick, peers)).toString().getBytes();
                info.append("opt line game=" + r.name + " asked=" + r.source + " -> " + pick);
                return t;
            }
            case 10018: { // config JSON in, config file list out
                HostInfo r = new HostInfo();
                r.parseEncrypted(frame, 8);
                CountedBlob c = new CountedBlob();
                c.size = versions.get("template");
                if (games.containsKey(r.subtitle) && r.extra != null) {
                    lastConfig.put(r.title, new String(r.extra));
                    JSONArray files = new JSONArray();
                    for (String f : templates.keySet()) files.put(new JSONObject().put("file", f));
                    c.data = new JSONObject().put("file_prefix", r.subtitle).put("files", files).toString().getBytes();
                } else {
                    c.kind = 1;
                }
                info.append("config user=" + r.title + " game=" + r.subtitle + " kind=" + c.kind);
                return c;
            }
            case 10020: { // one config file, filled
                ThreeStringRecord r = new ThreeStringRecord();
                r.parseEncrypted(frame, 8);
                String tpl = templates.get(r.thirdText), json = lastConfig.get(r.firstText);
                TaggedBlob t = new TaggedBlob();
                if (tpl == null || json == null) {
                    t.tagValue = 1;
                } else {
                    JSONObject vars = new JSONObject(json);
                    Matcher m = Pattern.compile("\\$\\{([^}]+)\\}").matcher(tpl);
                    StringBuffer sb = new StringBuffer();
                    while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(vars.optString(m.group(1), "")));
                    m.appendTail(sb);
                    t.payload = sb.toString().getBytes();
                }
                info.append("config file user=" + r.firstText + " " + r.secondText + "/" + r.thirdText + " tag=" + t.tagValue);
                return t;
            }
            default:
                return null;
        }
    }

    static List<String> gameLines(String gameId) {
        JSONObject c = configs.get(gameId);
        List<String> ids = new ArrayList<>();
        if (c != null && c.optString("lines").length() > 0) ids.addAll(Arrays.asList(c.optString("lines").split(",")));
        return ids;
    }

    static byte[] gamesJson(Iterable<String> ids) throws Exception {
        JSONObject all = new JSONObject();
        for (String id : ids) {
            String[] g = games.get(id);
            all.put(id, new JSONObject().put("name", g[0]).put("logo", g[1]).put("package", g[2])
                    .put("update_time", configs.get(id).getString("update_time")));
        }
        return all.toString().getBytes();
    }

    static KeyedBlob keyed(String id) {
        KeyedBlob k = new KeyedBlob();
        k.text = id;
        k.data = configs.containsKey(id) ? configs.get(id).toString().getBytes() : null;
        return k;
    }

    /** The client's ping JSON {"peers":[{"ip","ping_packet_loss","ping_delay_mean",..}]} by ip. */
    static Map<String, JSONObject> peers(byte[] json) {
        Map<String, JSONObject> peers = new HashMap<>();
        try {
            JSONArray arr = new JSONObject(new String(json)).getJSONArray("peers");
            for (int i = 0; i < arr.length(); i++) peers.put(arr.getJSONObject(i).getString("ip"), arr.getJSONObject(i));
        } catch (Exception e) {
            // no or bad ping data: no peer results
        }
        return peers;
    }

    /** The line's best node as the client measured it: {delay ms, loss %}, {-1, 100} when none. */
    static int[] access(String lineId, Map<String, JSONObject> peers) {
        int[] best = {-1, 100};
        for (String ip : lines.get(lineId)[1].split(",")) {
            JSONObject p = peers.get(ip);
            int d = p == null ? -1 : p.optInt("ping_delay_mean", -1);
            if (d >= 0 && (best[0] < 0 || d < best[0])) best = new int[] {d, p.optInt("ping_packet_loss", 100)};
        }
        return best;
    }

    /** The line with the smallest measured delay; the first line when none is measured, "" when none. */
    static String fastest(List<String> ids, Map<String, JSONObject> peers) {
        String pick = ids.isEmpty() ? "" : ids.get(0);
        int best = -1;
        for (String id : ids) {
            int d = Integer.parseInt(delay(id, peers).split("\\|")[0]);
            if (d >= 0 && (best < 0 || d < best)) {
                pick = id;
                best = d;
            }
        }
        return pick;
    }

    /** "ms|loss" through the line: the best node's ping plus the line's own leg to the game server. */
    static String delay(String lineId, Map<String, JSONObject> peers) {
        int[] a = access(lineId, peers);
        return (a[0] < 0 ? -1 : a[0] + Integer.parseInt(lines.get(lineId)[2])) + "|" + a[1];
    }

    // ---- HTTP: the ping node's /speed.txt and the local exe's /_exe_status_ ----

    static void serveHttp(Socket s, int port, boolean exe) throws IOException {
        InputStream in = s.getInputStream();
        ByteArrayOutputStream req = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            req.write(c);
            if (req.size() >= 4 && new String(req.toByteArray()).endsWith("\r\n\r\n")) break;
        }
        String[] first = new String(req.toByteArray()).split("\r\n")[0].split(" ");
        String path = first.length > 1 ? first[1] : "";
        String body = null;
        if (!exe && path.equals("/speed.txt")) {
            char[] fill = new char[16 * 1024];
            Arrays.fill(fill, 'x');
            body = new String(fill);
        }
        if (exe) {
            exeRecv.addAndGet(req.size());
        }
        if (exe && path.equals("/_exe_status_")) {
            File[] conf = new File(EXE_CONF_DIR).listFiles();
            body = "sent:" + exeSent.get() + " recv:" + exeRecv.get() + " conn:" + (conf == null ? 0 : conf.length);
        }
        String status = body == null ? "404 Not Found" : "200 OK";
        body = body == null ? "not found" : body;
        byte[] out = ("HTTP/1.1 " + status + "\r\nContent-Type: text/plain\r\nContent-Length: " + body.length()
                + "\r\nConnection: close\r\n\r\n" + body).getBytes();
        s.getOutputStream().write(out);
        s.getOutputStream().flush();
        if (exe) {
            exeSent.addAndGet(out.length);
        }
        log("http " + port + " " + path + " " + status + (exe && body.startsWith("sent:") ? " " + body : ""));
    }
}
