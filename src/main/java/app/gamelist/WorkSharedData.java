/*
 * Holds the app's shared runtime state in public fields and persists part of it. savePreferences
 * writes options, server addresses, login fields, local port settings, template variables, the
 * game list and counters into a private SharedPreferences store, and loadFromPreferences reads
 * them back through the matching parse methods. Most stored strings pass through encodeString
 * (BinaryCodec.encryptBody, then lowercase hex) and come back through decodeString. Per-game
 * configs, local configs, logos and messages live in files under the app's data directory, and the
 * game configs and local configs read from those files are cached in TreeMaps. Static helpers
 * convert between hex, bitmaps, Base64 and formatted timestamps.
 */
package app.gamelist;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;

import com.drarerix.acdream.MainActivity;

import app.packet.BinaryCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WorkSharedData {
   public static final String[] BROWSER_PACKAGES = {"com.android.chrome", "com.android.browser", "com.UCMobile"};
   public static final String[] XIAOMI_PACKAGES = {"com.xiaomi.xmsf"};
   public String loginHost = "";
   public int loginPort = 0;
   public int version = 0;
   public Map<String, String> options = new HashMap<>();
   public String domain = "";
   public String client = "";
   /**
    * Each SlotRanking holds a host, a port and SLOT_COUNT timing slots. parseXCacheAddrList and
    * savePreferences sort this list in place by SlotRanking's natural order, but parseAddrList
    * leaves it in input order.
    */
   public List<SlotRanking> serverAddrs = new ArrayList<>();
   public String user = "";
   public String password = "";
   public int autoLogin = 0;
   /**
    * Persisted comma-joined under LOCAL_GAME_IDS and split on commas when loaded, so ids must not
    * contain commas.
    */
   public Vector<String> localGameIds = new Vector<>();
   /**
    * Most recent first and capped at seven entries by pushSearchHistory. It is stored comma-joined
    * like localGameIds.
    */
   public Vector<String> searchHistory = new Vector<>();
   public Set<String> installedPackages = new HashSet<>();
   /**
    * Rebuilt by parseGameOrder: the disp_order ids come first, followed by the disp_game_ids ids.
    */
   public Vector<String> displayOrder = new Vector<>();
   public int gamesHasMore = 1;
   public long startTime;
   public String nowLocalApps;
   /**
    * Keyed by game id. When an id is already present, parseGames refreshes only its updateTime.
    */
   public TreeMap<String, GameInfo> games = new TreeMap<>();
   /**
    * Cache filled by loadGameConfig, and only with configs whose deserializeFromJson returned 0.
    */
   public TreeMap<String, GameInfo2> gameConfigs = new TreeMap<>();
   /**
    * Cache filled by getLocalConfig, with a default GameConfig when the file is absent.
    * saveLocalConfig can only write ids already present here.
    */
   public TreeMap<String, GameConfig> localConfigs = new TreeMap<>();
   public int gamesUpdateTime = 0;
   public String curGameId = "";
   /**
    * The JSON text last loaded from preferences, written back unchanged under GAMES by
    * savePreferences.
    */
   public String gamesJson = "";
   public String gamesCategory = "";
   public int cachedGamesHasMore = 1;
   public String cachedLocalApps = "";
   public TreeMap<String, LineInfo> lineInfos = new TreeMap<>();
   /**
    * Keyed by IP and read by genPingJson, which reports only the IPs it is asked for.
    */
   public TreeMap<String, StatusRecord> pingResults = new TreeMap<>();
   public int connecting = 0;
   public Vector<String> operatorQueue = new Vector<>();
   public long timeOffset = 0L;
   public int visitorId = 0;
   /**
    * buildUrl wraps URLs through the domain's redirect endpoint for modes 0 and 5, and only
    * prefixes the domain for every other mode, including the initial -1.
    */
   public int connectMode = -1;
   public boolean gamesNeedUpdate = false;
   public boolean loginPending;
   public int localPort = 0;
   /**
    * Stays -1 until parseLocalConfig reads ca_installed. savePreferences writes it under L in
    * every case.
    */
   public int caInstalled = -1;
   public String exeStatus = "EXE_DISCONNECT";
   public String lastError = "";
   public long accStartTime = 0L;
   public int connCount = -1;
   public int exeStatusCount = 0;
   public int sessionCount = 0;
   public int recvCount = 0;
   public int trafficTotal = 0;
   public long lastUpdateTime;
   /**
    * parseTemplateVars adds cache_space_size with the value 512 when the parsed text does not
    * supply it.
    */
   public Map<String, String> templateVars = new HashMap<>();
   public int advsUpdateTime = 0;
   public int loginAdvsUpdateTime = 0;
   public int msgsReadTime = 0;
   public ArrayList<LoginInfo> messages = new ArrayList<>();
   public int listChanged = 0;
   public int updateConfigType = 0;
   public int accRunning = 0;
   public int stopRequested = 0;
   public String loginEventStatus = "";
   public int stopKeepIn = 0;
   public Vector<String> pendingUrls = new Vector<>();
   public int pendingVpnStart = 0;
   public int sentCount = 0;
   /**
    * Reassigned at the start of both loadFromPreferences and savePreferences from
    * MainActivity.getInstance(), so both calls need that instance to exist.
    */
   private SharedPreferences prefs = null;

   /**
    * Turns each byte into two lowercase hex digits, so {0x0A, 0xFF} gives "0aff". A null or empty
    * array returns null, not an empty string.
    */
   public static String bytesToHex(byte[] bytes) {
      StringBuilder builder = new StringBuilder("");
      if (bytes != null && bytes.length > 0) {
         for(int index = 0; index < bytes.length; ++index) {
            // Masking with 255 turns the signed byte -1 into 255, so it prints as "ff" rather than
            // "ffffffff". A value below 16 yields a single digit, which the next step pads.
            String hex = Integer.toHexString(bytes[index] & 255);
            if (hex.length() < 2) {
               builder.append(0);
            }

            builder.append(hex);
         }

         return builder.toString().toLowerCase();
      } else {
         return null;
      }
   }

   /**
    * Both paths are canonicalized first, which resolves ".." segments and symbolic links before
    * the prefix test. For example, "adata/../logo/x" resolves outside adata and yields false. An
    * IOException during canonicalization also yields false.
    */
   private static boolean isInsideDir(String dir, String path) {
      try {
         // The trailing separator keeps a sibling such as "adata2/x" from matching the directory
         // "adata". It also means the directory itself is not counted as inside.
         String base = new File(dir).getCanonicalPath() + File.separator;
         return new File(path).getCanonicalPath().startsWith(base);
      } catch (IOException e) {
         return false;
      }
   }

   /**
    * A null bitmap throws on compress, which is why localImageToBase64 checks for null before
    * calling this.
    */
   public static String bitmapToBase64(Bitmap bitmap) {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      // PNG is lossless, so the quality argument 100 has no effect. Base64's DEFAULT inserts line
      // breaks.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
      return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
   }

   /**
    * Inverse of encodeString: the hex is turned back into bytes, BinaryCodec.decryptBody is
    * applied, and the result is read as a String in the platform default charset.
    */
   public static String decodeString(String hex) {
      byte[] bytes = hexToBytes(hex);
      return new String(BinaryCodec.decryptBody(bytes));
   }

   /**
    * keepNames is a semicolon-delimited list with semicolons at both ends, e.g. ";a.json;logo;". A
    * child is kept when its exact name matches, at any depth. A directory with a kept direct child
    * returns without deleting itself. A directory whose kept entries sit deeper stays in place
    * because File.delete does not remove a non-empty directory. A plain file given as path is
    * deleted whatever keepNames holds.
    */
   public static void deleteFilesExcept(String path, String keepNames) {
      File file = new File(path);
      if (file.exists()) {
         boolean deleteSelf = true;
         if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null && children.length > 0) {
               for(int index = 0; index < children.length; ++index) {
                  String name = children[index].getName();
                  if (!name.equals(".") && !name.equals("..")) {
                     if (keepNames.contains(";" + name + ";")) {
                        deleteSelf = false;
                     } else {
                        deleteFilesExcept(path + "/" + name, keepNames);
                     }
                  }
               }
            }

            if (!deleteSelf) {
               return;
            }
         }

         file.delete();
      }

   }

   /**
    * Returns the address text from InetAddress.getByName; an IP literal comes back as is. On
    * failure it returns an empty string, which resolveClientDomain treats as the signal to try
    * again.
    */
   public static String dnsLookup(String host) {
      try {
         return InetAddress.getByName(host).getHostAddress();
      } catch (UnknownHostException e) {
         Logger.logInfo("DRARERIX.WorkSharedData", "dnsLookup for[" + host + "] error:" + e.toString());
         return "";
      }
   }

   /**
    * seconds is a decimal count of epoch seconds; "90" becomes 90000 ms. The literal text "null"
    * is treated like an empty value and returns "". Non-numeric input throws
    * NumberFormatException. Formatting uses the default time zone and locale.
    */
   public static String formatTimestamp(String seconds, String pattern) {
      if (seconds == null || seconds.isEmpty() || seconds.equals("null")) {
         return "";
      }
      if (pattern == null || pattern.isEmpty()) {
         pattern = "yyyy-MM-dd HH:mm:ss";
      }
      // Appending three zeros multiplies by 1000 without overflow in the string step; Long.valueOf
      // then parses the millisecond value.
      String millis = seconds + "000";
      Date date = new Date(Long.valueOf(millis));
      SimpleDateFormat format = new SimpleDateFormat(pattern);
      return format.format(date);
   }

   /**
    * A BitmapDrawable that holds a bitmap returns the object from getBitmap. Any other drawable is
    * drawn into a new ARGB_8888 bitmap of its intrinsic size. setBounds is changed on the passed
    * drawable as a side effect.
    */
   public static Bitmap drawableToBitmap(Drawable drawable) {
      Bitmap bitmap;
      if (drawable instanceof BitmapDrawable) {
         BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
         if (bitmapDrawable.getBitmap() != null) {
            return bitmapDrawable.getBitmap();
         }
      }

      if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
         bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
      } else {
         // Drawables with no intrinsic size, which report -1 or 0, get a 1x1 bitmap so
         // createBitmap receives positive dimensions.
         bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
      }

      Canvas canvas = new Canvas(bitmap);
      drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
      drawable.draw(canvas);
      return bitmap;
   }

   /**
    * Uses text.getBytes in the platform default charset. The encrypted bytes come out as lowercase
    * hex, the form decodeString expects.
    */
   public static String encodeString(String text) {
      byte[] encrypted = BinaryCodec.encryptBody(text.getBytes());
      return bytesToHex(encrypted);
   }

   /**
    * Expects an even-length hex string, two characters per byte. "0aff" fills bytes[0]=0x0a and
    * bytes[1]=0xff, then at index 2 position is 4, past the last character, and the filled array
    * is returned. A null or empty string returns null.
    */
   public static byte[] hexToBytes(String hex) {
      if (hex != null && hex.length() != 0) {
         String lower = hex.toLowerCase();
         // Shifting right by one halves the length, since each byte takes two hex characters.
         byte[] bytes = new byte[lower.length() >> 1];
         int position = 0;

         for(int index = 0; index < lower.length(); ++index) {
            if (position > lower.length() - 1) {
               return bytes;
            }

            byte high = (byte)(Character.digit(lower.charAt(position), 16) & 255);
            byte low = (byte)(Character.digit(lower.charAt(position + 1), 16) & 255);
            // The high nibble is shifted into the top four bits and combined with the low nibble:
            // 'f','f' gives 0xF0 | 0x0F.
            bytes[index] = (byte)(high << 4 | low);
            position += 2;
         }

         return bytes;
      } else {
         return null;
      }
   }

   /**
    * A separator is added only once joined is non-empty, so leading empty items vanish while later
    * ones keep their place. For example, ["", "a", "", "b"] with "," gives "a,,b".
    */
   public static String joinWithSeparator(String separator, Vector<String> items) {
      String joined = "";

      for(int index = 0; index < items.size(); ++index) {
         if (joined.length() > 0) {
            joined = joined + separator;
         }

         joined = joined + items.get(index);
      }

      return joined;
   }

   /**
    * Returns "" when the file cannot be decoded into a bitmap or decoding throws a
    * RuntimeException. Otherwise it returns the PNG Base64 text from bitmapToBase64.
    */
   public static String localImageToBase64(String imagePath) {
      try {
         Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
         if (bitmap == null) {
            Logger.logError("DRARERIX.WorkSharedData", "localImageToString: load imagePath:" + imagePath + " error");
            return "";
         } else {
            return bitmapToBase64(bitmap);
         }
      } catch (RuntimeException e) {
         Logger.logError("DRARERIX.WorkSharedData", "localImageToString: imagePath:" + imagePath + ", exception:" + e.toString());
         return "";
      }
   }

   /**
    * Returns null when the file does not exist. Otherwise it reads the whole file in 4096-byte
    * chunks into memory.
    */
   public byte[] readRawFile(String path) {
      File file = new File(path);
      if (!file.exists()) {
         return null;
      }

      byte[] data = null;
      FileInputStream input = null;
      ByteArrayOutputStream output = null;

      try {
         input = new FileInputStream(file);
         output = new ByteArrayOutputStream();
         byte[] buffer = new byte[4096];

         while(true) {
            int read = input.read(buffer);
            if (read == -1) {
               break;
            }

            output.write(buffer, 0, read);
         }
      } catch (IOException e) {
         Logger.logError("DRARERIX.WorkSharedData", "read_raw_file exception:" + e.toString());
      } finally {
         if (input != null) {
            try {
               input.close();
            } catch (IOException e) {
            }
         }
      }

      // On a read error whatever was read so far is still returned
      if (output != null) {
         try {
            data = output.toByteArray();
            output.close();
         } catch (IOException e) {
         }
      }

      return data;
   }

   /**
    * Returns the trimmed text of the test server config file in the logo directory. It returns
    * null when that path is missing, is not a regular file, or cannot be read.
    */
   public String readTestServerConfig() {
      File file = new File("/data/data/com.drarerix.acdream/logo/test_srv.conf");
      String config;
      if (file.exists() && file.isFile()) {
         byte[] content = this.readRawFile("/data/data/com.drarerix.acdream/logo/test_srv.conf");
         if (content == null) {
            config = null;
         } else {
            config = (new String(content)).trim();
         }
      } else {
         config = null;
      }

      return config;
   }

   /**
    * Merges stored values into the current fields rather than replacing them. localGameIds,
    * searchHistory and serverAddrs are appended to, so loading twice duplicates their entries. The
    * values under VV, A, U, L, TV, GAMES_CATE, GAMES and LAS are stored encoded and pass through
    * decodeString. The numeric keys are plain decimal text read with Integer.parseInt, which
    * throws on malformed data.
    */
   public void loadFromPreferences() {
      this.prefs = MainActivity.getInstance().getSharedPreferences("x.cache", Context.MODE_PRIVATE);
      String value = this.prefs.getString("VT", "");
      if (value.length() > 0) {
         this.version = Integer.parseInt(value);
      }

      value = this.prefs.getString("VV", "");
      if (value != null && value.length() > 0) {
         // parseOptions also sets domain and client from the options it reads.
         this.parseOptions(decodeString(value));
      }

      value = this.prefs.getString("A", "");
      if (value != null && value.length() > 0) {
         this.parseXCacheAddrList(decodeString(value));
      }

      value = this.prefs.getString("U", "");
      if (value != null && value.length() > 0) {
         value = decodeString(value);
         this.parseUserConfig(value);
      }

      value = this.prefs.getString("L", "");
      if (value != null && value.length() > 0) {
         value = decodeString(value);
         this.parseLocalConfig(value);
      }

      value = this.prefs.getString("TT", "");
      if (value.length() > 0) {
         this.trafficTotal = Integer.parseInt(value);
      }

      value = this.prefs.getString("TV", "");
      if (value.length() > 0) {
         value = decodeString(value);
         this.parseTemplateVars(value);
      }

      value = this.prefs.getString("DT", "");
      if (value.length() > 0) {
         this.advsUpdateTime = Integer.parseInt(value);
      }

      value = this.prefs.getString("DTR", "");
      if (value.length() > 0) {
         this.msgsReadTime = Integer.parseInt(value);
      }

      value = this.prefs.getString("GAMES_UPDATE_TIME", "");
      if (value.length() > 0) {
         this.gamesUpdateTime = Integer.parseInt(value);
      }

      // The decoded text is kept verbatim in gamesCategory so that savePreferences can write it
      // back. It is also parsed into displayOrder.
      value = this.prefs.getString("GAMES_CATE", "");
      if (value.length() > 0) {
         value = decodeString(value);
         this.gamesCategory = value;
         this.parseGameOrder(value);
      }

      // Like GAMES_CATE, the decoded JSON is kept in gamesJson for rewriting and is parsed into
      // games.
      value = this.prefs.getString("GAMES", "");
      if (value.length() > 0) {
         value = decodeString(value);
         this.gamesJson = value;
         this.parseGames(value);
      }

      value = this.prefs.getString("LOCAL_GAME_IDS", "");
      if (value.length() > 0) {
         String[] ids = value.split(",");

         for(int index = 0; index < ids.length; ++index) {
            this.localGameIds.add(ids[index]);
         }
      }

      value = this.prefs.getString("SEARCH_HISTORY", "");
      if (value.length() > 0) {
         String[] entries = value.split(",");

         for(int index = 0; index < entries.length; ++index) {
            this.searchHistory.add(entries[index]);
         }
      }

      value = this.prefs.getString("MG", "");
      if (value.length() > 0) {
         this.cachedGamesHasMore = Integer.parseInt(value);
      }

      value = this.prefs.getString("LAS", "");
      if (value.length() > 0) {
         value = decodeString(value);
         this.cachedLocalApps = value;
      }

      // Messages are not stored in preferences. They are read from the encoded messages file that
      // saveMessages writes.
      value = this.loadMessagesJson();
      if (value != null) {
         this.parseMessages(value);
      }

      // Applies the default port 8235 also when no L value was stored, since parseLocalConfig sets
      // that default only when it runs.
      if (this.localPort <= 0) {
         this.localPort = 8235;
      }

   }

   /**
    * Writes the encoded JSON as hex text to the same per-game path that loadGameConfig reads.
    * gameConfigs is left unchanged, so an entry already cached there keeps its earlier contents.
    */
   public boolean saveGameConfig(String gameId, String json) {
      String path = "/data/data/com.drarerix.acdream/adata/" + gameId + "/" + gameId + ".json";
      // A gameId containing ".." segments can resolve outside the data directory; such ids are
      // rejected with false before anything is written.
      if (!isInsideDir("/data/data/com.drarerix.acdream/adata", path)) {
         Logger.logError("DRARERIX.WorkSharedData", "game[" + gameId + "] invalid config path");
         return false;
      }
      json = encodeString(json);
      return this.saveRawFile(path, json.getBytes());
   }

   /**
    * Only a game whose GameConfig is already in localConfigs can be saved; that entry usually
    * comes from getLocalConfig. The file is written encoded, the form getLocalConfig decodes.
    */
   public boolean saveLocalConfig(String gameId) {
      if (!this.localConfigs.containsKey(gameId)) {
         Logger.logError("DRARERIX.WorkSharedData", "game[" + gameId + "] local config not exists");
         return false;
      } else {
         GameConfig config = this.localConfigs.get(gameId);
         String path = "/data/data/com.drarerix.acdream/adata/" + gameId + "/local_config.json";
         if (!isInsideDir("/data/data/com.drarerix.acdream/adata", path)) {
            Logger.logError("DRARERIX.WorkSharedData", "game[" + gameId + "] invalid local config path");
            return false;
         }
         String json = config.serializeToJson();
         Logger.logInfo("DRARERIX.WorkSharedData", "game[" + gameId + "] local_config json:" + json);
         json = encodeString(json);
         return this.saveRawFile(path, json.getBytes());
      }
   }

   /**
    * The logo bytes are written raw, without encodeString, into the logo directory that hasLogo
    * checks.
    */
   public boolean saveLogo(String name, byte[] data) {
      String path = "/data/data/com.drarerix.acdream/logo/" + name;
      if (!isInsideDir("/data/data/com.drarerix.acdream/logo", path)) {
         Logger.logError("DRARERIX.WorkSharedData", "invalid logo name:" + name);
         return false;
      }
      Logger.logInfo("DRARERIX.WorkSharedData", "save logo in path:" + path);
      return this.saveRawFile(path, data);
   }

   /**
    * Uses a fixed path, so there is no directory check. The encoded text is what loadMessagesJson
    * decodes.
    */
   public boolean saveMessages(String json) {
      String path = "/data/data/com.drarerix.acdream/adata/msgs.json";
      json = encodeString(json);
      return this.saveRawFile(path, json.getBytes());
   }

   /**
    * Creates missing parent directories, then overwrites any existing contents, because
    * FileOutputStream truncates the file. Any IOException, including a failed file creation, is
    * logged and returns false.
    */
   public boolean saveRawFile(String path, byte[] data) {
      File file = new File(path);

      try {
         if (!file.exists()) {
            file.getParentFile().mkdirs();
            file.createNewFile();
         }

         try (FileOutputStream stream = new FileOutputStream(file)) {
            stream.write(data);
         }
         return true;
      } catch (IOException e) {
         StringBuilder builder = new StringBuilder();
         builder = builder.append("save_raw_file exception:").append(e.toString());
         Logger.logError("DRARERIX.WorkSharedData", builder.toString());
         return false;
      }
   }

   /**
    * Writes every persisted field in one editor and always returns 0. Options and template
    * variables are stored as comma-separated "name:value" pairs. The parsers split on commas and
    * on the first colon, so names must not contain colons and values must not contain commas.
    */
   public int savePreferences() {
      this.prefs = MainActivity.getInstance().getSharedPreferences("x.cache", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putString("VT", "" + this.version);
      String text = "";
      Iterator<String> keys = this.options.keySet().iterator();

      String key;
      while(keys.hasNext()) {
         key = keys.next();
         if (text.length() > 0) {
            text = text + ",";
         }

         text = text + key + ":" + this.options.get(key);
      }

      text = encodeString(text);
      editor.putString("VV", text);
      // Sorting happens before the addresses are written, so the stored order and the in-memory
      // list both follow SlotRanking's ordering afterwards.
      Collections.sort(this.serverAddrs);
      text = "";

      for(int index = 0; index < this.serverAddrs.size(); ++index) {
         if (text.length() > 0) {
            text = text + "\n";
         }

         SlotRanking addr = this.serverAddrs.get(index);
         // Each line is "host:port" followed by SLOT_COUNT tab-separated slot values, the layout
         // parseXCacheAddrList reads back.
         text = text + addr.host + ":" + addr.port;

         for(int slot = 0; slot < SlotRanking.SLOT_COUNT; ++slot) {
            text = text + "\t" + addr.slots[slot];
         }
      }

      text = encodeString(text);
      editor.putString("A", text);
      text = "";
      if (this.user.length() > 0) {
         text = "user:" + this.user;
      }

      if (this.password.length() > 0) {
         if (text.length() > 0) {
            text = text + ",";
         }

         text = text + "pass:" + this.password;
      }

      if (this.autoLogin > 0) {
         if (text.length() > 0) {
            text = text + ",";
         }

         text = text + "auto_login:" + this.autoLogin;
      }

      text = encodeString(text);
      editor.putString("U", text);
      // The comma is added only after a local_port entry. localPort 8235 with caInstalled -1 gives
      // "local_port:8235,ca_installed:-1", and localPort 0 gives just "ca_installed:-1".
      text = "";
      if (this.localPort != 0) {
         text = "local_port:" + this.localPort;
      }

      if (text.length() > 0) {
         text = text + ",";
      }

      text = text + "ca_installed:" + this.caInstalled;
      text = encodeString(text);
      editor.putString("L", text);
      editor.putString("TT", "" + this.trafficTotal);
      text = "";
      keys = this.templateVars.keySet().iterator();

      while(keys.hasNext()) {
         key = keys.next();
         if (text.length() > 0) {
            text = text + ",";
         }

         text = text + key + ":" + this.templateVars.get(key);
      }

      text = encodeString(text);
      editor.putString("TV", text);
      editor.putString("DT", "" + this.advsUpdateTime);
      editor.putString("DTR", "" + this.msgsReadTime);
      editor.putString("GAMES_UPDATE_TIME", "" + this.gamesUpdateTime);
      key = encodeString(this.gamesCategory);
      editor.putString("GAMES_CATE", key);
      key = encodeString(this.gamesJson);
      editor.putString("GAMES", key);
      int index;
      if (this.localGameIds.size() > 0) {
         key = "";

         for(index = 0; index < this.localGameIds.size(); ++index) {
            if (index != 0) {
               key = key + ",";
            }

            key = key + this.localGameIds.elementAt(index);
         }

         editor.putString("LOCAL_GAME_IDS", key);
      }

      if (this.searchHistory.size() > 0) {
         key = "";

         for(index = 0; index < this.searchHistory.size(); ++index) {
            if (index != 0) {
               key = key + ",";
            }

            key = key + this.searchHistory.elementAt(index);
         }

         editor.putString("SEARCH_HISTORY", key);
      }

      editor.putString("MG", "" + this.cachedGamesHasMore);
      key = encodeString(this.cachedLocalApps);
      editor.putString("LAS", key);
      // commit writes synchronously on the calling thread, so the stored values are in place when
      // this method returns.
      editor.commit();
      return 0;
   }

   /**
    * Candidates are the configured client host, when one is set, and then a fixed fallback host.
    * The method returns the first address found, or "" if every attempt fails.
    */
   public String resolveClientDomain() {
      String address = "";
      List<String> hosts = new ArrayList<>();
      if (this.client.length() > 0) {
         hosts.add(this.client);
      }

      hosts.add("client.example");

      // Up to four attempts, cycling through the candidate hosts
      for(int attempt = 0; address.length() == 0 && attempt < 4; ++attempt) {
         // With two candidates the four attempts go client, fallback, client, fallback. With only
         // the fallback, it is tried four times.
         address = dnsLookup(hosts.get(attempt % hosts.size()));
      }

      Logger.logInfo("DRARERIX.WorkSharedData", "try dnsLookup client_domain result:" + address);
      return address;
   }

   /**
    * Shifts the slots one place toward the end, dropping the last value, and puts timeMs in slot
    * 0: [a, b, c] becomes [timeMs, a, b]. An index outside serverAddrs is ignored.
    */
   public void shiftPingTime(int index, long timeMs) {
      if (index >= 0 && index < this.serverAddrs.size()) {
         SlotRanking addr = this.serverAddrs.get(index);

         for(int slot = SlotRanking.SLOT_COUNT - 1; slot > 0; --slot) {
            addr.slots[slot] = addr.slots[slot - 1];
         }

         addr.slots[0] = (int)timeMs;
      }

   }

   /**
    * Removing the keyword first keeps it unique, so a repeated search moves to the front instead
    * of appearing twice. listChanged is raised so the change can be noticed elsewhere.
    */
   public void pushSearchHistory(String keyword) {
      this.searchHistory.remove(keyword);
      this.searchHistory.insertElementAt(keyword, 0);

      // Drops from the end, which keeps the seven most recent keywords.
      while(this.searchHistory.size() > 7) {
         this.searchHistory.remove(this.searchHistory.size() - 1);
      }

      this.listChanged = 1;
   }

   /**
    * True only for an existing regular file whose canonical path stays inside the logo directory.
    * In every other case it logs and returns false.
    */
   public boolean hasLogo(String name) {
      File file = new File("/data/data/com.drarerix.acdream/logo/" + name);
      if (isInsideDir("/data/data/com.drarerix.acdream/logo", file.getPath()) && file.exists() && file.isFile()) {
         return true;
      } else {
         Logger.logInfo("DRARERIX.WorkSharedData", "logoFile:" + name + " not exists");
         return false;
      }
   }

   /**
    * In modes 0 and 5 the target URL is carried as the cli_url query parameter of the domain's
    * /cdran endpoint, along with user and visitor id. Other modes return the URL unchanged when it
    * already starts with domain, and otherwise prepend domain: domain D with url "/list" gives D +
    * "/list".
    */
   public String buildUrl(String url) {
      int mode = this.connectMode;
      StringBuilder builder;
      if (mode != 0 && mode != 5) {
         if (url.startsWith(this.domain)) {
            return url;
         }

         builder = new StringBuilder();
         builder = builder.append(this.domain).append(url);
         return builder.toString();
      }

      builder = new StringBuilder();
      StringBuilder query = builder.append(this.domain).append("/cdran");
      query = query.append("?cli_user=").append(this.user);
      query = query.append("&cli_vid=").append(this.visitorId);
      // Uri.encode escapes the target URL so its own "?" and "&" do not split the outer query. The
      // user value is appended without encoding.
      query = query.append("&cli_url=").append(Uri.encode(url));
      // A random r between 0 and 999 makes repeated requests for the same URL differ.
      query = query.append("&r=").append((new Random()).nextInt(1000));
      return query.toString();
   }

   /**
    * Builds {"peers":[...]} with one object per listed IP that has a usable ping result. It
    * returns "" if building the JSON throws.
    */
   public String genPingJson(Vector<String> ips) {
      JSONObject root = new JSONObject();
      JSONArray peers = new JSONArray();

      try {
         for(int index = 0; index < ips.size(); ++index) {
            String ip = ips.get(index);
            if (this.pingResults.containsKey(ip)) {
               StatusRecord record = this.pingResults.get(ip);
               JSONObject peer = new JSONObject();
               // A record is sent only when pingDelay or httpDelay is non-negative. IPs without a
               // record in pingResults are skipped, and the output keeps the order of ips.
               if (record.pingDelay >= 0 || record.httpDelay >= 0) {
                  peer.put("ip", record.ip);
                  peer.put("ping_packet_loss", record.packetLoss);
                  peer.put("ping_delay_mean", record.pingDelay);
                  peer.put("http_status", record.httpStatus);
                  peer.put("http_delay", record.httpDelay);
                  peers.put(peer);
               }
            }
         }

         root.put("peers", peers);
      } catch (JSONException e) {
         StringBuilder builder = new StringBuilder();
         builder = builder.append("gen_ping_json json exception:").append(e.toString());
         Logger.logError("DRARERIX.WorkSharedData", builder.toString());
         return "";
      }

      String json = root.toString();
      Logger.logInfo("DRARERIX.WorkSharedData", "gen_ping_json: json:" + json);
      return json;
   }

   /**
    * Returns the cached config when present; otherwise it reads the file. A null result is not
    * cached, so the next call reads the file again.
    */
   public GameInfo2 getGameConfig(String gameId) {
      return this.gameConfigs.containsKey(gameId) ? this.gameConfigs.get(gameId) : this.loadGameConfig(gameId);
   }

   /**
    * Never returns null. A missing or unreadable file, or a path that resolves outside the data
    * directory, yields a default GameConfig carrying only gameId. That default is cached, so later
    * calls do not retry the file.
    */
   public GameConfig getLocalConfig(String gameId) {
      if (this.localConfigs.containsKey(gameId)) {
         return this.localConfigs.get(gameId);
      } else {
         String path = "/data/data/com.drarerix.acdream/adata/" + gameId + "/local_config.json";
         byte[] content = isInsideDir("/data/data/com.drarerix.acdream/adata", path) ? this.readRawFile(path) : null;
         GameConfig config = new GameConfig();
         config.gameId = gameId;
         if (content != null) {
            String raw = new String(content);
            Logger.logInfo("DRARERIX.WorkSharedData", "get_game_local_config: game_id:" + gameId + ", content:" + decodeString(raw));
            config.deserializeFromJson(decodeString(raw));
         } else {
            Logger.logError("DRARERIX.WorkSharedData", "read game[" + gameId + "] local_config from file error. set to default");
         }

         this.localConfigs.put(gameId, config);
         return config;
      }
   }

   /**
    * Text is "host:port[:port...]" groups joined by "_", and each port gives one entry.
    * "h1:80:81_h2:90" yields h1:80, h1:81 and h2:90. Groups without a port are skipped. Input that
    * splits into nothing, such as "_", returns -1 before the list is cleared.
    */
   public int parseAddrList(String text) {
      if (text != null && text.length() != 0) {
         Logger.logInfo("DRARERIX.WorkSharedData", "get_resp_addr_list: s:" + text);
         String[] hosts = text.split("_");
         if (hosts.length < 1) {
            return -1;
         } else {
            this.serverAddrs.clear();

            for(int hostIndex = 0; hostIndex < hosts.length; ++hostIndex) {
               String[] parts = hosts[hostIndex].split(":");
               if (parts.length >= 2) {
                  for(int portIndex = 1; portIndex < parts.length; ++portIndex) {
                     SlotRanking addr = new SlotRanking();
                     addr.host = parts[0];
                     // A non-numeric port throws NumberFormatException out of this method, after
                     // serverAddrs has already been cleared.
                     addr.port = Integer.parseInt(parts[portIndex]);
                     Logger.logInfo("DRARERIX.WorkSharedData", "index:" + portIndex + ",addr:" + addr.host + ":" + addr.port);
                     this.serverAddrs.add(addr);
                  }
               }
            }

            return 0;
         }
      } else {
         return -1;
      }
   }

   /**
    * Reads the layout savePreferences writes: one address per line, "host:port" and then
    * tab-separated slot values. Entries are appended to serverAddrs, not replacing it. Lines
    * without a port are skipped.
    */
   public int parseXCacheAddrList(String text) {
      if (text != null && text.length() != 0) {
         Logger.logInfo("DRARERIX.WorkSharedData", "get_x_cache_addrlist: s:" + text);
         String[] lines = text.split("\n");

         for(int lineIndex = 0; lineIndex < lines.length; ++lineIndex) {
            String[] fields = lines[lineIndex].split("\t");
            if (fields.length >= 1) {
               String[] hostPort = fields[0].split(":");
               if (hostPort.length >= 2) {
                  SlotRanking addr = new SlotRanking();
                  addr.host = hostPort[0];
                  addr.port = Integer.parseInt(hostPort[1]);
                  Logger.logInfo("DRARERIX.WorkSharedData", "index:" + lineIndex + ", addr:" + addr.host + ":" + addr.port);

                  for(int field = 1; field < fields.length; ++field) {
                     int timeMs = Integer.parseInt(fields[field]);
                     // Fields past SLOT_COUNT are still parsed, so they must be numeric, but their
                     // values are dropped.
                     if (field <= SlotRanking.SLOT_COUNT) {
                        addr.slots[field - 1] = timeMs;
                        Logger.logInfo("DRARERIX.WorkSharedData", "time_ms_recs[" + (field - 1) + "]:" + timeMs);
                     }
                  }

                  this.serverAddrs.add(addr);
               }
            }
         }

         Collections.sort(this.serverAddrs);
         return 0;
      } else {
         return -1;
      }
   }

   /**
    * Returns -1 for empty input and -2 when the JSON cannot be parsed. A top-level value that is
    * not an object throws ClassCastException. When either key is missing, the error is logged and
    * the method still returns 0.
    */
   public int parseGameOrder(String json) {
      if (json != null && json.length() != 0) {
         Logger.logInfo("DRARERIX.WorkSharedData", "get_x_cache_game_order: s:" + json);

         JSONObject root;
         try {
            root = (JSONObject)(new JSONTokener(json)).nextValue();
         } catch (JSONException e) {
            StringBuilder builder = new StringBuilder();
            builder = builder.append("get_x_cache_game_order: parse json exception:").append(e.toString());
            Logger.logError("DRARERIX.WorkSharedData", builder.toString());
            return -2;
         }

         // Cleared only after the JSON parses, so bad input leaves the previous order intact.
         this.displayOrder.clear();

         String value;
         String[] ids;
         int index;
         try {
            value = root.getString("disp_order");
            ids = value.split(",");

            for(index = 0; index < ids.length; ++index) {
               this.displayOrder.add(ids[index]);
            }
         } catch (JSONException e) {
            StringBuilder builder = new StringBuilder();
            builder = builder.append("get_x_cache_game_order: get result error:").append(e.toString());
            Logger.logError("DRARERIX.WorkSharedData", builder.toString());
         }

         try {
            value = root.getString("disp_game_ids");
            ids = value.split(",");

            for(index = 0; index < ids.length; ++index) {
               this.displayOrder.add(ids[index]);
            }
         } catch (JSONException e) {
            StringBuilder builder = new StringBuilder();
            builder = builder.append("get_x_cache_game_order: get result error:").append(e.toString());
            Logger.logError("DRARERIX.WorkSharedData", builder.toString());
         }

         return 0;
      } else {
         return -1;
      }
   }

   /**
    * Returns -1 for empty input, -2 for unparseable JSON and -3 when an entry lacks name, logo,
    * package or update_time. Games read before the failing entry stay in games. update_time
    * arrives as a string and is converted with Integer.parseInt.
    */
   public int parseGames(String json) {
      if (json != null && json.length() != 0) {
         Logger.logInfo("DRARERIX.WorkSharedData", "get_x_cache_games: s:" + json);

         JSONObject root;
         try {
            root = (JSONObject)(new JSONTokener(json)).nextValue();
         } catch (JSONException e) {
            StringBuilder builder = new StringBuilder();
            builder = builder.append("get_x_cache_games: parse json exception:").append(e.toString());
            Logger.logError("DRARERIX.WorkSharedData", builder.toString());
            return -2;
         }

         try {
            Iterator<String> keys = root.keys();

            while(keys.hasNext()) {
               String gameId = keys.next();
               JSONObject entry = root.getJSONObject(gameId);
               String name = entry.getString("name");
               String logo = entry.getString("logo");
               String packageName = entry.getString("package");
               String updateTime = entry.getString("update_time");
               GameInfo game = new GameInfo();
               game.gameId = gameId;
               game.name = name;
               game.logo = logo;
               game.packageName = packageName;
               game.updateTime = Integer.parseInt(updateTime);
               // A game already present keeps its name, logo and package; only its updateTime is
               // replaced.
               if (!this.games.containsKey(game.gameId)) {
                  this.games.put(game.gameId, game);
               } else {
                  this.games.get(game.gameId).updateTime = game.updateTime;
               }
            }

            return 0;
         } catch (JSONException e) {
            StringBuilder builder = new StringBuilder();
            builder = builder.append("get_x_cache_games: get fields from json exception:").append(e.toString());
            Logger.logError("DRARERIX.WorkSharedData", builder.toString());
            return -3;
         }
      } else {
         return -1;
      }
   }

   /**
    * Reads comma-separated "name:value" items and acts only on local_port and ca_installed.
    * Unknown names are logged and ignored.
    */
   public int parseLocalConfig(String text) {
      if (text != null && text.length() != 0) {
         String[] items = text.split(",");

         for(int index = 0; index < items.length; ++index) {
            String item = items[index];
            int colon = item.indexOf(':');
            String value;
            String name;
            // A colon at position 0 means an empty name, so it is rejected together with items
            // that have no colon at all.
            if (colon <= 0) {
               Logger.logError("DRARERIX.WorkSharedData", "get_x_cache_local_config: colon not found in option:" + item);
            } else {
               name = item.substring(0, colon);
               value = item.substring(colon + 1);
               StringBuilder builder = new StringBuilder();
               builder = builder.append("get_x_cache_local_config: name:").append(name).append(", value:").append(value);
               Logger.logInfo("DRARERIX.WorkSharedData", builder.toString());
               if (name.compareTo("local_port") == 0) {
                  this.localPort = Integer.parseInt(value);
               }

               if (name.compareTo("ca_installed") == 0) {
                  this.caInstalled = Integer.parseInt(value);
               }
            }
         }

         // A missing, zero or negative port falls back to 8235.
         if (this.localPort <= 0) {
            this.localPort = 8235;
         }

         return 0;
      } else {
         return -1;
      }
   }

   /**
    * Merges the entries into options without clearing it, so an earlier option missing from text
    * is kept. The domain and client entries are also copied into their own fields.
    */
   public int parseOptions(String text) {
      if (text != null && text.length() != 0) {
         Logger.logInfo("DRARERIX.WorkSharedData", "get_x_cache_options: s:" + text);
         String[] items = text.split(",");

         for(int index = 0; index < items.length; ++index) {
            String item = items[index];
            int colon = item.indexOf(':');
            String value;
            String name;
            if (colon <= 0) {
               Logger.logError("DRARERIX.WorkSharedData", "get_x_cache_options: colon not found in option:" + item);
            } else {
               name = item.substring(0, colon);
               value = item.substring(colon + 1);
               StringBuilder builder = new StringBuilder();
               builder = builder.append("get_x_cache_options: name:").append(name).append(", value:").append(value);
               Logger.logInfo("DRARERIX.WorkSharedData", builder.toString());
               if (name.compareTo("domain") == 0) {
                  this.domain = value;
               }

               if (name.compareTo("client") == 0) {
                  this.client = value;
               }

               this.options.put(name, value);
            }
         }

         return 0;
      } else {
         return -1;
      }
   }

   /**
    * The cache_space_size default is applied only when text is non-empty, because empty input
    * returns -1 first.
    */
   public int parseTemplateVars(String text) {
      if (text != null && text.length() != 0) {
         String[] items = text.split(",");

         for(int index = 0; index < items.length; ++index) {
            String item = items[index];
            int colon = item.indexOf(':');
            String value;
            String name;
            if (colon <= 0) {
               Logger.logError("DRARERIX.WorkSharedData", "get_x_cache_template_vars: colon not found in option:" + item);
            } else {
               name = item.substring(0, colon);
               value = item.substring(colon + 1);
               StringBuilder builder = new StringBuilder();
               builder = builder.append("get_x_cache_template_vars: name:").append(name).append(", value:").append(value);
               Logger.logInfo("DRARERIX.WorkSharedData", builder.toString());
               this.templateVars.put(name, value);
            }
         }

         if (!this.templateVars.containsKey("cache_space_size")) {
            this.templateVars.put("cache_space_size", "512");
         }

         return 0;
      } else {
         return -1;
      }
   }

   /**
    * Sets user, password and autoLogin from the matching names. Missing names leave those fields
    * unchanged, and auto_login must be numeric.
    */
   public int parseUserConfig(String text) {
      if (text != null && text.length() != 0) {
         String[] items = text.split(",");

         for(int index = 0; index < items.length; ++index) {
            String item = items[index];
            int colon = item.indexOf(':');
            String value;
            String name;
            if (colon <= 0) {
               Logger.logError("DRARERIX.WorkSharedData", "get_x_cache_user_config: colon not found in option:" + item);
            } else {
               name = item.substring(0, colon);
               value = item.substring(colon + 1);
               // The password value is never written to the log
               String shownValue = name.compareTo("pass") == 0 ? "***" : value;
               StringBuilder builder = new StringBuilder();
               builder = builder.append("get_x_cache_user_config: name:").append(name).append(", value:").append(shownValue);
               Logger.logInfo("DRARERIX.WorkSharedData", builder.toString());
               if (name.compareTo("user") == 0) {
                  this.user = value;
               }

               if (name.compareTo("pass") == 0) {
                  this.password = value;
               }

               if (name.compareTo("auto_login") == 0) {
                  this.autoLogin = Integer.parseInt(value);
               }
            }
         }

         StringBuilder summary = new StringBuilder();
         // The summary shows "***" when a password is set and nothing otherwise, so the length of
         // the password is not logged either.
         summary = summary.append("user:").append(this.user).append(", pass:").append(this.password.length() > 0 ? "***" : "");
         summary = summary.append(", auto_login:").append(this.autoLogin);
         Logger.logInfo("DRARERIX.WorkSharedData", summary.toString());
         return 0;
      } else {
         return -1;
      }
   }

   /**
    * Fills messages from the "list" array, each entry requiring title, text, url and date. It
    * returns -1 for empty input, -2 for unparseable JSON and -3 for a missing field.
    */
   public int parseMessages(String json) {
      if (json != null && json.length() != 0) {
         JSONObject root;
         try {
            root = (JSONObject)(new JSONTokener(json)).nextValue();
         } catch (JSONException e) {
            StringBuilder builder = new StringBuilder();
            builder = builder.append("parse_msgs_from_json: parse json exception:").append(e.toString());
            Logger.logError("DRARERIX.WorkSharedData", builder.toString());
            return -2;
         }

         try {
            // Cleared before reading the array, so on a -3 return messages holds only the entries
            // before the bad one.
            this.messages.clear();
            JSONArray list = root.getJSONArray("list");

            for(int index = 0; index < list.length(); ++index) {
               JSONObject entry = (JSONObject)list.get(index);
               String title = entry.getString("title");
               String text = entry.getString("text");
               String url = entry.getString("url");
               String date = entry.getString("date");
               LoginInfo message = new LoginInfo();
               message.title = title;
               message.text = text;
               message.url = url;
               message.date = date;
               this.messages.add(message);
               StringBuilder builder = new StringBuilder();
               builder = builder.append("message: ").append(index).append(", title:").append(message.title);
               builder = builder.append(", url:").append(message.url);
               Logger.logInfo("DRARERIX.WorkSharedData", builder.toString());
            }

            return 0;
         } catch (JSONException e) {
            StringBuilder builder = new StringBuilder();
            builder = builder.append("parse_msgs_from_json: get result error:").append(e.toString());
            Logger.logError("DRARERIX.WorkSharedData", builder.toString());
            return -3;
         }
      } else {
         return -1;
      }
   }

   /**
    * Returns null when the path resolves outside the data directory, the file is missing, or
    * deserializeFromJson returns a non-zero result. Only a config that parsed with result 0 is
    * cached.
    */
   public GameInfo2 loadGameConfig(String gameId) {
      String path = "/data/data/com.drarerix.acdream/adata/" + gameId + "/" + gameId + ".json";
      if (!isInsideDir("/data/data/com.drarerix.acdream/adata", path)) {
         return null;
      }
      byte[] content = this.readRawFile(path);
      if (content == null) {
         return null;
      } else {
         String raw = new String(content);
         GameInfo2 config = new GameInfo2();
         int result = config.deserializeFromJson(decodeString(raw));
         if (result == 0) {
            this.gameConfigs.put(gameId, config);
            return config;
         } else {
            return null;
         }
      }
   }

   /**
    * Returns the decoded message JSON, or null when the messages file does not exist.
    */
   public String loadMessagesJson() {
      String path = "/data/data/com.drarerix.acdream/adata/msgs.json";
      byte[] content = this.readRawFile(path);
      String json;
      if (content == null) {
         json = null;
      } else {
         json = new String(content);
         json = decodeString(json);
      }

      return json;
   }
}
