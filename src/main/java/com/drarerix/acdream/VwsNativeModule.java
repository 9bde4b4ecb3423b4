package com.drarerix.acdream;

import android.app.Activity;
import android.content.Intent;
import android.security.KeyChain;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import app.gamelist.GameConfig;
import app.gamelist.GameContainer;
import app.gamelist.GameInfo;
import app.gamelist.GameInfo2;
import app.gamelist.GameOption;
import app.gamelist.LineInfo;
import app.gamelist.LoginInfo;
import app.gamelist.Logger;
import app.gamelist.WorkSharedData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class VwsNativeModule extends ReactContextBaseJavaModule {
    public static final String LOG_TAG = "RNVWS.########";

    /**
     * This holds the most recently constructed module. getInstance returns null until the
     * constructor has run.
     */
    private static VwsNativeModule instance = null;
    private ReactApplicationContext mContext;

    public GameContainer workContainer = null;

    public VwsNativeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        instance = this;
        this.mContext = reactContext;
        this.workContainer = GameContainer.getInstance(reactContext);
    }

    /**
     * Returns "" for null. Otherwise it returns the full stack trace text, including causes, as
     * printStackTrace writes it.
     */
    public static String getExceptionToString(Throwable e) {
        if (e == null) {
            return "";
        }

        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    static public VwsNativeModule getInstance() {

        return instance;
    }

    /**
     * Send UI event to RN app via sendEvent
     */
    public void sendUIEvent(String eventTarget, String type, String value) {
        WritableMap payload = new WritableNativeMap();
        // Concatenating with "" turns a null type into the string "null" rather than a null value.
        payload.putString("type", "" + type);
        payload.putString("value", value);

        sendEvent(mContext, eventTarget, payload);
    }

    public void sendNativeLog(String type, String value) {
        WritableMap payload = new WritableNativeMap();
        payload.putString("type", "nativelog");
        // The value is sent as "type:value" under the fixed type "nativelog" on the "log" event.
        payload.putString("value", "" + type + ":" + value);

        sendEvent(mContext, "log", payload);
    }

    public void sendRequestCertResult(String value) {
        WritableMap payload = new WritableNativeMap();
        payload.putString("type", "requestCert");
        payload.putString("value", value);

        sendEvent(mContext, "Broadcast", payload);
    }

    public static void sendEvent(ReactContext reactContext, String eventName, WritableMap params) {

        // With a null context the event is dropped silently.
        if (reactContext != null) {
            DeviceEventManagerModule.RCTDeviceEventEmitter emitter = reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
            emitter.emit(eventName, params);
        }
    }

    @Override
    public String getName() {
        return "VwsNativeModule";
    }

    /**
     * This is the callback form of rnGetUserInfo, with ca_installed and new_msg added.
     * vip_valid_time_str formats timeOffset as "yyyy-MM-dd HH:mm".
     */
    @ReactMethod
    public void rnGetUserLocalInfo(Callback callback) {
        WritableMap userInfo = Arguments.createMap();
        userInfo.putString("x_cache_user", workContainer.state.user);
        userInfo.putString("x_cache_pass", workContainer.state.password);
        userInfo.putDouble("vip_valid_time", workContainer.state.timeOffset);
        userInfo.putString("vip_valid_time_str",
                WorkSharedData.formatTimestamp(workContainer.state.timeOffset + "", "yyyy-MM-dd HH:mm"));
        userInfo.putString("www_domain", workContainer.state.domain);
        userInfo.putString("login_event_status", workContainer.state.loginEventStatus);
        userInfo.putInt("login_status", workContainer.state.connectMode);
        userInfo.putString("local_port", workContainer.state.localPort + "");
        userInfo.putInt("ca_installed", workContainer.state.caInstalled);
        int newMsg = 0;
        // new_msg is 1 while advsUpdateTime exceeds msgsReadTime. rnUpdateMsgsReadedTime sets
        // the two equal, which turns the flag back to 0.
        if (workContainer.state.advsUpdateTime > workContainer.state.msgsReadTime)
            newMsg = 1;
        userInfo.putInt("new_msg", newMsg);

        callback.invoke(userInfo);
    }

    @ReactMethod
    public void rnGetUserInfo(Promise promise) {
        WritableMap userInfo = Arguments.createMap();
        userInfo.putString("x_cache_user", workContainer.state.user);
        userInfo.putString("x_cache_pass", workContainer.state.password);
        userInfo.putDouble("vip_valid_time", workContainer.state.timeOffset);
        userInfo.putString("vip_valid_time_str", WorkSharedData.formatTimestamp(workContainer.state.timeOffset + "", "yyyy-MM-dd HH:mm"));
        userInfo.putString("www_domain", workContainer.state.domain);
        userInfo.putString("login_event_status", workContainer.state.loginEventStatus);
        userInfo.putInt("login_status", workContainer.state.connectMode);
        userInfo.putString("local_port", workContainer.state.localPort + "");

        promise.resolve(userInfo);
    }


    @ReactMethod
    public void rnLogout() {
        workContainer.logout();
    }


    /**
     * This runs synchronously on the JS thread. checkCaInstalled runs first so the value returned
     * is fresh, not cached.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public int rnCheckRootCaInstall() {
        workContainer.checkCaInstalled();
        return workContainer.state.caInstalled;
    }

    @ReactMethod
    public void rnClearLocalCache() {
        workContainer.clearCacheDirs();
    }

    @ReactMethod
    public void rnGetGameInfo(String gameId, Callback callback) {
        Logger.logInfo(LOG_TAG, "rnGetGameInfo: gameId:"+gameId);

        // Only null falls back to the current game here. An empty string is looked up as is,
        // unlike rnGetGameLines.
        if(gameId == null) {
            gameId = workContainer.state.curGameId;
        }
        if (! workContainer.state.games.containsKey(gameId))
        {
            callback.invoke();
            return;
        }
        GameInfo game = workContainer.state.games.get(gameId);

        // If detail config is absent, requestGameInfo is called and the config is read again. If it
        // is still absent, the callback fires with no arguments, the same as for an unknown id.
        GameInfo2 gameDetail = workContainer.state.getGameConfig(gameId);
        if (gameDetail == null) {
            workContainer.loader.requestGameInfo(gameId);
            gameDetail = workContainer.state.getGameConfig(gameId);
        }

        if (gameDetail == null)
        {
            callback.invoke();
            return;
        }
        GameConfig gameConfig = workContainer.state.getLocalConfig(gameId);
        WritableMap data = Arguments.createMap();
        data.putBoolean("installed", game.installed);
        data.putInt("ca_installed", workContainer.state.caInstalled);
        if (game.installed) {
            data.putString("title", game.title);
            data.putString("game_id", game.gameId);
            data.putString("logo_local", WorkSharedData.bitmapToBase64(WorkSharedData.drawableToBitmap(game.icon)));
            data.putString("logo", "");
            data.putString("package", game.packageName);
        }
        else
        {
            // A game with no package name is reported as installed even though game.installed is
            // false. Entries like this need no app on the device. The same rule is repeated in
            // every list builder below.
            if(game.packageName.length() == 0)
                data.putBoolean("installed", true);

            data.putString("title", game.name);
            data.putString("game_id", game.gameId);
            data.putString("logo_local", "");
            data.putString("logo", game.getLogoUrl());
        }
        data.putString("line_id", gameConfig.lineId);
        data.putString("line_name", gameConfig.lineName);
        int needCa = 0;
        String needCaDesc = "";
        if (gameDetail.optionKeys.size() > 0) {
            WritableArray options = Arguments.createArray();
            gameConfig = workContainer.state.getLocalConfig(gameId);
            for (int j = 0; j < gameDetail.optionKeys.size(); j++) {

                String key = gameDetail.optionKeys.elementAt(j);
                GameOption opt = gameDetail.options.get(key);
                WritableMap option = Arguments.createMap();
                option.putString("key", opt.key);
                option.putString("name", opt.name);
                option.putString("type", opt.type);
                option.putString("desc", opt.description);
                String val = opt.defaultValue;
                // A saved value for the key overrides the option default. Keys with nothing saved
                // fall back to defaultValue.
                if(gameConfig != null) {
                    if (gameConfig.options.containsKey(key))
                        val = gameConfig.options.get(key);
                }
                if(key.contains("selfsign")) {
                    // Without an installed CA (caInstalled not 1), a self-sign option is reported
                    // as "0", whatever was saved for it.
                    if(workContainer.state.caInstalled != 1) {
                        val = "0";
                    }
                    // parseInt throws NumberFormatException, so every option whose key contains
                    // "selfsign" needs an integer default. need_ca takes the last positive default
                    // among such options. It comes from the default, not from the saved or forced
                    // value.
                    if(Integer.parseInt(opt.defaultValue) > 0) {
                        needCa = Integer.parseInt(opt.defaultValue);
                        needCaDesc = opt.description;
                    }
                }

                option.putString("value", val);

                options.pushMap(option);
            }
            data.putArray("options", options);
        }
        data.putInt("need_ca", needCa);
        data.putString("need_ca_desc", needCaDesc);
        callback.invoke(data);
    }

    @ReactMethod
    public void rnGetExeStatus(Callback callback) {
        WritableMap exeStatus = Arguments.createMap();
        exeStatus.putString("exe_status", workContainer.state.exeStatus);
        // Only CONNECTED and CONNECTING carry a current game. Every other status sends blanks and
        // zeros under the same keys, so JS always gets a full set of keys.
        if(!workContainer.state.exeStatus.equals("EXE_CONNECTED")
                && !workContainer.state.exeStatus.equals("EXE_CONNECTING")) {
            exeStatus.putString("cur_game", "");
            exeStatus.putInt("acc_time", 0);
            exeStatus.putString("line_id", "");
            exeStatus.putString("line_name", "");
            exeStatus.putInt("line_delay",0);
        }
        else {
            exeStatus.putString("cur_game", workContainer.state.curGameId);
            if(workContainer.state.exeStatus.equals("EXE_CONNECTED")) {
                // accStartTime must be in epoch seconds, because now is converted from
                // milliseconds to seconds. If the last ping was 60 seconds ago, acc_time is 60.
                // The difference is narrowed to int.
                long timeNow = System.currentTimeMillis() / 1000L;
                long accTime = timeNow - workContainer.state.accStartTime;
                exeStatus.putInt("acc_time", (int) accTime);
            }
            else {
                exeStatus.putInt("acc_time", 0);
            }
            GameConfig gameConfig = workContainer.state.getLocalConfig(workContainer.state.curGameId);
            exeStatus.putString("line_id", gameConfig.lineId);
            exeStatus.putString("line_name", gameConfig.lineName);
            // line_delay is taken from the config's lineDelay.
            exeStatus.putInt("line_delay", gameConfig.lineDelay);
        }
        Logger.logInfo(LOG_TAG, "rnGetExeStatus: exe_status:"+workContainer.state.exeStatus);
        callback.invoke(exeStatus);
    }

    @ReactMethod
    public void rnGetAdvsList(Callback callback) {
        WritableMap notify = Arguments.createMap();
        WritableArray notify_arr = Arguments.createArray();
        // Null entries are skipped.
        for(int i =0; i< workContainer.state.messages.size(); i++) {
            LoginInfo info = workContainer.state.messages.get(i);
            if(info == null)
                continue;
            WritableMap item = Arguments.createMap();
            item.putString("_date", info.date);
            item.putString("_title", info.title);
            item.putString("_text", info.text);
            item.putString("_url", info.url);
            notify_arr.pushMap(item);
        }
        notify.putArray("advs", notify_arr);

        callback.invoke(notify);
    }


    @ReactMethod
    public void rnGetAllGames(Callback callback) {

        WritableMap notify = Arguments.createMap();
        WritableArray games = Arguments.createArray();
        for (int i = 0;i< workContainer.state.displayOrder.size();i++) {
            String gameId = workContainer.state.displayOrder.elementAt(i);
            if (! workContainer.state.games.containsKey(gameId))
                continue;
            GameInfo game = workContainer.state.games.get(gameId);
            WritableMap item = Arguments.createMap();
            item.putBoolean("installed", game.installed);
            if(game.installed) {
                item.putString("title", game.title);
                item.putString("game_id", game.gameId);
                item.putString("logo_local", WorkSharedData.bitmapToBase64(WorkSharedData.drawableToBitmap(game.icon)));
                item.putString("logo", "");
                item.putString("package", game.packageName);
            }
            else {
                if(game.packageName.length() == 0)
                    item.putBoolean("installed", true);
                item.putString("title", game.name);
                item.putString("game_id", game.gameId);
                item.putString("logo", game.getLogoUrl());
                item.putString("logo_local", "");

            }
            games.pushMap(item);
        }
        notify.putArray("games", games);
        // games_has_more carries the value of state.gamesHasMore.
        notify.putInt("games_has_more", workContainer.state.gamesHasMore);
        // acc_game is attached only while connected or connecting. In any other state the key is
        // absent from the result, not empty.
        if(workContainer.state.exeStatus.equals("EXE_CONNECTED")
                || workContainer.state.exeStatus.equals("EXE_CONNECTING")) {

            WritableMap item = Arguments.createMap();
            item.putString("exe_status", workContainer.state.exeStatus);
            if(workContainer.state.exeStatus.equals("EXE_CONNECTED")) {
                long timeNow = System.currentTimeMillis() / 1000L;
                long accTime = timeNow - workContainer.state.accStartTime;
                item.putInt("acc_time", (int) accTime);
            }
            else {
                item.putInt("acc_time", 0);
            }
            GameConfig gameConfig = workContainer.state.getLocalConfig(workContainer.state.curGameId);
            item.putInt("line_delay", gameConfig.lineDelay);
            item.putString("cur_game", workContainer.state.curGameId);
            item.putString("line_id", gameConfig.lineId);
            item.putString("line_name", gameConfig.lineName);

            notify.putMap("acc_game", item);
        }
        callback.invoke(notify);
    }

    @ReactMethod
    public void rnGetLocalGames(Boolean refresh, Callback callback) {
        WritableMap notify = Arguments.createMap();
        WritableArray games = Arguments.createArray();
        Logger.logInfo(LOG_TAG, "rnGetLocalGames: _x_cache_local_game_ids.size() = "+ workContainer.state.localGameIds.size());
        for (int i = 0;i < workContainer.state.localGameIds.size();i++) {
            String gameId = workContainer.state.localGameIds.elementAt(i);
            if (! workContainer.state.games.containsKey(gameId)) {
                Logger.logInfo(LOG_TAG, "rnGetLocalGames: not found in _games_map, game_id =  "+ gameId);
                continue;
            }
            GameInfo game = workContainer.state.games.get(gameId);
            WritableMap item = Arguments.createMap();
            if(game.installed) {
                item.putString("title", game.title);
                item.putString("game_id", game.gameId);
                item.putString("logo_local", WorkSharedData.bitmapToBase64(WorkSharedData.drawableToBitmap(game.icon)));
                item.putString("logo", "");
                item.putString("package", game.packageName);
            }
            else {
                // The local list differs from the other lists. Uninstalled games that do have a
                // package are dropped, not shown, and no "installed" key is written at all.
                if(game.packageName.length() != 0)
                    continue;

                item.putString("title", game.name);
                item.putString("game_id", game.gameId);
                item.putString("logo", game.getLogoUrl());
                item.putString("logo_local", "");

            }
            Logger.logInfo(LOG_TAG, "rnGetLocalGames: game_id:"+game.gameId+", title:"+game.name);
            games.pushMap(item);
        }

        Logger.logInfo(LOG_TAG, "rnGetLocalGames: game_arr.size() = "+ games.size());

        notify.putArray("games", games);

        if(workContainer.state.exeStatus.equals("EXE_CONNECTED")
                || workContainer.state.exeStatus.equals("EXE_CONNECTING")) {

            WritableMap item = Arguments.createMap();
            item.putString("exe_status", workContainer.state.exeStatus);
            if(workContainer.state.exeStatus.equals("EXE_CONNECTED")) {
                long timeNow = System.currentTimeMillis() / 1000L;
                long accTime = timeNow - workContainer.state.accStartTime;
                item.putInt("acc_time", (int) accTime);
            }
            else {
                item.putInt("acc_time", 0);
            }
            GameConfig gameConfig = workContainer.state.getLocalConfig(workContainer.state.curGameId);
            item.putInt("line_delay", gameConfig.lineDelay);
            item.putString("cur_game", workContainer.state.curGameId);
            item.putString("line_id", gameConfig.lineId);
            item.putString("line_name", gameConfig.lineName);
            notify.putMap("acc_game", item);
        }

        callback.invoke(notify);

        // The cached list is returned first. The loader starts after the callback, so this call
        // never waits for a refresh.
        if(refresh) {
            workContainer.startLoader();
        }
    }

    @ReactMethod
    public void rnGetMoreGames(Callback callback) {

        WritableMap notify = Arguments.createMap();
        WritableArray games = Arguments.createArray();
        Vector<String> gameIds = new Vector<String>();
        // The number of ids already in displayOrder is passed along with an id vector that
        // requestGamesV2 fills. Ids it returns that are not in games are skipped.
        workContainer.loader.requestGamesV2(null, workContainer.state.displayOrder.size(), gameIds);
        for (int i = 0;i< gameIds.size();i++) {
            String gameId = gameIds.elementAt(i);
            if (! workContainer.state.games.containsKey(gameId))
                continue;
            GameInfo game = workContainer.state.games.get(gameId);
            WritableMap item = Arguments.createMap();
            item.putBoolean("installed", game.installed);
            if(game.installed) {
                item.putString("title", game.title);
                item.putString("game_id", game.gameId);
                item.putString("logo_local", WorkSharedData.bitmapToBase64(WorkSharedData.drawableToBitmap(game.icon)));
                item.putString("logo", "");
                item.putString("package", game.packageName);
            }
            else {
                if(game.packageName.length() == 0)
                    item.putBoolean("installed", true);
                item.putString("title", game.name);
                item.putString("game_id", game.gameId);
                item.putString("logo", game.getLogoUrl());
                item.putString("logo_local", "");

            }
            games.pushMap(item);
        }
        notify.putArray("more_games", games);
        notify.putInt("games_has_more", workContainer.state.gamesHasMore);
        if(workContainer.state.exeStatus.equals("EXE_CONNECTED")
                || workContainer.state.exeStatus.equals("EXE_CONNECTING")) {

            WritableMap item = Arguments.createMap();
            item.putString("exe_status", workContainer.state.exeStatus);
            if(workContainer.state.exeStatus.equals("EXE_CONNECTED")) {
                long timeNow = System.currentTimeMillis() / 1000L;
                long accTime = timeNow - workContainer.state.accStartTime;
                item.putInt("acc_time", (int) accTime);
            }
            else {
                item.putInt("acc_time", 0);
            }
            GameConfig gameConfig = workContainer.state.getLocalConfig(workContainer.state.curGameId);
            item.putInt("line_delay", gameConfig.lineDelay);
            item.putString("cur_game", workContainer.state.curGameId);
            item.putString("line_id", gameConfig.lineId);
            item.putString("line_name", gameConfig.lineName);

            notify.putMap("acc_game", item);
        }
        callback.invoke(notify);
    }

    @ReactMethod
    public void rnGetGameLines(String gameId, boolean connect, Callback callback) {
        // Both null and empty gameId fall back to the current game (curGameId).
        if(gameId == null || gameId.length() == 0)
            gameId = workContainer.state.curGameId;
        if (! workContainer.state.games.containsKey(gameId)) {
            callback.invoke();
            return;
        }
        GameInfo2 gameDetail = workContainer.state.getGameConfig(gameId);
        if (gameDetail == null) {
            workContainer.loader.requestGameInfo(gameId);
            gameDetail = workContainer.state.getGameConfig(gameId);
        }
        if (gameDetail == null) {
            callback.invoke();
            return;
        }

        WritableMap groups = Arguments.createMap();
        WritableArray lines = Arguments.createArray();

        for(int i =0; i < gameDetail.lineIds.size(); i++) {
            String lineId = gameDetail.lineIds.elementAt(i);
            // Line ids missing from the cache are logged and left out, so the list can be shorter
            // than lineIds.
            if(! workContainer.state.lineInfos.containsKey(lineId)) {
                Logger.logError(LOG_TAG, "rnGetGameLines: lineId:"+lineId+" not found in groups_map");
                continue;
            }
            LineInfo line = workContainer.state.lineInfos.get(lineId);

            WritableMap ping = Arguments.createMap();
            ping.putString("lineId", line.lineId);
            ping.putString("lineName", line.lineName);
            // Float.valueOf(...).intValue() drops the fractional part, so a delay of 23.8 is sent
            // as 23.
            ping.putInt("delay", Float.valueOf(line.delay).intValue());
            ping.putInt("access_delay", Float.valueOf(line.accessDelay).intValue());
            lines.pushMap(ping);

            Logger.logInfo(LOG_TAG, "rnGetGameLines: lineId:"+line.lineId+", group_name:"+line.lineName+", delay:"+line.delay+", access_delay:"+line.accessDelay);
        }

        groups.putArray("lines", lines);

        callback.invoke(groups);

        // The line list reaches JS first; the connection starts only after the callback.
        if(connect) {
            workContainer.connectGame(gameId);
        }
    }

    @ReactMethod
    public void rnLogin(String username, String password) {

        workContainer.startRunner(username,password);

        // The runner is started before the pending flag is checked. The flag is cleared after
        // startVpnService, so a pending start runs only once.
        if(workContainer.state.pendingVpnStart == 1) {
            MainActivity.getInstance().startVpnService();
            workContainer.state.pendingVpnStart = 0;
        }
    }

    @ReactMethod
    public void rnOpenCurGame() {
        workContainer.openGame();
    }

    @ReactMethod
    public void rnRequestPermission() {
        workContainer.showHome();
    }


    @ReactMethod
    public void rnSaveGameOptions(String gameId, ReadableMap options) {

        GameConfig gameConfig = workContainer.state.getLocalConfig(gameId);
        ReadableMapKeySetIterator iterator = options.keySetIterator();
        boolean newVal = false;
        while(iterator.hasNextKey()) {
            String key = iterator.nextKey();
            String val = options.getString(key);
            // A key that is new, or whose value differs from the stored one, resets templateUpdateTime
            // to 0. Values are read with getString, so every option must come from JS as a string.
            // The config is saved even when nothing changed.
            if(! gameConfig.options.containsKey(key))
                newVal = true;
            else if(! gameConfig.options.get(key).equals(val))
                newVal = true;
            gameConfig.options.put(key,val);
            Logger.logInfo(LOG_TAG, "gameId:"+gameId+" saveGameOptions: key:"+key+", val:"+val);
        }
        if(newVal)
            gameConfig.templateUpdateTime = 0;
        workContainer.state.saveLocalConfig(gameId);

    }

    @ReactMethod
    public void rnSearchGames(String key, Callback callback) {
        WritableMap notify = Arguments.createMap();
        WritableArray games = Arguments.createArray();
        for (int i = 0;i < workContainer.state.displayOrder.size();i++) {
            String gameId = workContainer.state.displayOrder.elementAt(i);
            if (! workContainer.state.games.containsKey(gameId))
                continue;

            GameInfo game = workContainer.state.games.get(gameId);
            // String.contains does a case-sensitive substring match, tried against both name and
            // title.
            if(game.name.contains(key) || game.title.contains(key)) {
                WritableMap item = Arguments.createMap();
                item.putBoolean("installed", game.installed);
                if(game.installed) {
                    item.putString("title", game.title);
                    item.putString("game_id", game.gameId);
                    item.putString("logo_local", WorkSharedData.bitmapToBase64(WorkSharedData.drawableToBitmap(game.icon)));
                    item.putString("logo", "");
                    item.putString("package", game.packageName);
                }
                else {
                    if(game.packageName.length() == 0)
                        item.putBoolean("installed", true);
                    item.putString("title", game.name);
                    item.putString("game_id", game.gameId);
                    item.putString("logo_local", "");
                    item.putString("logo", game.getLogoUrl());
                }
                games.pushMap(item);
            }
        }
        notify.putArray("games", games);
        if(workContainer.state.exeStatus.equals("EXE_CONNECTED")
                || workContainer.state.exeStatus.equals("EXE_CONNECTING")) {

            WritableMap item = Arguments.createMap();
            item.putString("exe_status", workContainer.state.exeStatus);
            if(workContainer.state.exeStatus.equals("EXE_CONNECTED")) {
                long timeNow = System.currentTimeMillis() / 1000L;
                long accTime = timeNow - workContainer.state.accStartTime;
                item.putInt("acc_time", (int) accTime);
            }
            else {
                item.putInt("acc_time", 0);
            }
            GameConfig gameConfig = workContainer.state.getLocalConfig(workContainer.state.curGameId);
            item.putInt("line_delay", gameConfig.lineDelay);
            item.putString("cur_game", workContainer.state.curGameId);
            item.putString("line_id", gameConfig.lineId);
            item.putString("line_name", gameConfig.lineName);
            notify.putMap("acc_game", item);
        }

        callback.invoke(notify);
    }

    @ReactMethod
    public void rnSearchGamesV2(String key, Callback callback) {
        WritableMap notify = Arguments.createMap();
        WritableArray games = Arguments.createArray();
        Vector<String> gameIds = new Vector<String>();
        // Matching is left to the loader. Only ids that are also present in games are listed.
        workContainer.loader.requestSearchGames(key, gameIds);

        for (int i = 0;i< gameIds.size();i++) {
            String gameId = gameIds.elementAt(i);
            if (! workContainer.state.games.containsKey(gameId))
                continue;
            GameInfo game = workContainer.state.games.get(gameId);
            WritableMap item = Arguments.createMap();
            item.putBoolean("installed", game.installed);
            if(game.installed) {
                item.putString("title", game.title);
                item.putString("game_id", game.gameId);
                item.putString("logo_local", WorkSharedData.bitmapToBase64(WorkSharedData.drawableToBitmap(game.icon)));
                item.putString("logo", "");
                item.putString("package", game.packageName);
            }
            else {
                if(game.packageName.length() == 0)
                    item.putBoolean("installed", true);

                item.putString("title", game.name);
                item.putString("game_id", game.gameId);
                item.putString("logo_local", "");
                item.putString("logo", game.getLogoUrl());
            }
            games.pushMap(item);
        }
        notify.putArray("games", games);
        if(workContainer.state.exeStatus.equals("EXE_CONNECTED")
                || workContainer.state.exeStatus.equals("EXE_CONNECTING")) {

            WritableMap item = Arguments.createMap();
            item.putString("exe_status", workContainer.state.exeStatus);
            if(workContainer.state.exeStatus.equals("EXE_CONNECTED")) {
                long timeNow = System.currentTimeMillis() / 1000L;
                long accTime = timeNow - workContainer.state.accStartTime;
                item.putInt("acc_time", (int) accTime);
            }
            else {
                item.putInt("acc_time", 0);
            }
            GameConfig gameConfig = workContainer.state.getLocalConfig(workContainer.state.curGameId);
            item.putInt("line_delay", gameConfig.lineDelay);
            item.putString("cur_game", workContainer.state.curGameId);
            item.putString("line_id", gameConfig.lineId);
            item.putString("line_name", gameConfig.lineName);
            notify.putMap("acc_game", item);
        }

        callback.invoke(notify);
    }

    @ReactMethod
    public void rnSetCurGame(String gameId, Boolean reset) {
        if (! workContainer.state.games.containsKey(gameId))
            return;

        // curGameId changes only for ids present in games. It changes whether or not reset is
        // set, and before the trimming below.
        workContainer.state.curGameId = gameId;
        GameInfo game = workContainer.state.games.get(gameId);
        if(game.packageName.length() == 0) {
            // keep at most 10 local games without a package
            int j = 0;
            int i = 0;
            while (i < workContainer.state.localGameIds.size()) {
                String g = workContainer.state.localGameIds.elementAt(i);
                GameInfo gameInfo = workContainer.state.games.get(g);
                // Keeps at most 10 package-less entries in localGameIds, in their current order. j
                // counts those entries; past 10 the element is removed and i stays put, because
                // the next element shifts into slot i. j is stepped back so it stays at 10. With
                // 12 package-less ids, the 11th and 12th are dropped. Entries with a package are
                // never counted or removed. Each id here is looked up in games without a check, so
                // the two collections must stay in step.
                if(gameInfo.packageName.length() == 0 && ++j > 10) {
                    workContainer.state.localGameIds.removeElementAt(i);
                    j--;
                    continue;
                }
                i++;
            }
        }
        if(reset)
            workContainer.startService();
    }

    @ReactMethod
    public void rnSetCurGameLineId(String lineId) {
        workContainer.selectLine(lineId);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String rnGetClientRedirectUrl(String url) {
        return workContainer.state.buildUrl(url);
    }

    @ReactMethod
    public void rnSetLocalPort(int port) {
        // updateConfigType is set to 2 only when the port actually changes. Sending the same port
        // again does nothing.
        if(port != workContainer.state.localPort) {
            workContainer.state.localPort = port;
            workContainer.state.updateConfigType = 2;
        }
    }
    @ReactMethod
    public void rnToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    @ReactMethod
    public void rnStartVpnService() {
        workContainer.startService();
    }

    @ReactMethod
    public void rnStopVpnService() {
        // lastError is set before showStatusDialog so the dialog can show this text.
        workContainer.state.lastError = "已断开，点击重新连接";
        workContainer.showStatusDialog();
    }

    @ReactMethod
    public void rnUpdateMsgsReadedTime() {
        // Making the two values equal clears new_msg in rnGetUserLocalInfo. listChanged is raised,
        // and UIHome is told there are no new messages.
        workContainer.state.msgsReadTime = workContainer.state.advsUpdateTime;
        workContainer.state.listChanged=1;
        getInstance().sendUIEvent("UIHome", "NO_NEW_MSG", "");
    }

    @ReactMethod
    public void rnAddSearchHistory(String name, Callback callback) {

        // An empty name is not stored, but the full history is still returned.
        if(name.length() > 0)
            workContainer.state.pushSearchHistory(name);
        WritableMap notify = Arguments.createMap();
        WritableArray history = Arguments.createArray();
        for(int i = 0;i<workContainer.state.searchHistory.size();i++) {
            history.pushString(workContainer.state.searchHistory.elementAt(i));
        }
        notify.putArray("history", history);
        callback.invoke(notify);

    }
    @ReactMethod
    public void rnGetSearchHistory(Callback callback) {

        WritableMap notify = Arguments.createMap();
        WritableArray history = Arguments.createArray();
        for(int i = 0;i<workContainer.state.searchHistory.size();i++) {
            history.pushString(workContainer.state.searchHistory.elementAt(i));
        }
        notify.putArray("history", history);
        callback.invoke(notify);

    }

    @ReactMethod
    public void rnShowCAInstallationDialog() {
        try {
            InputStream inputStream = mContext.getAssets().open("ca/ca.crt");
            if (inputStream == null) {
                sendNativeLog(LOG_TAG,"Error occurred while reading CA");
                return;
            }

            byte[] cert = new byte[inputStream.available()];
            inputStream.read(cert);
            inputStream.close();

            // Create a x509 certificate from received bytes.
            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert));
            // Parsing and re-encoding means only bytes that decode as an X.509 certificate reach
            // the install intent. A parse failure lands in the CertificateException branch.
            byte[] certBytes = certificate.getEncoded();

            // Create an intent and initialize with certificate attributes.
            Intent installCaIntent = KeyChain.createInstallIntent();
            // "name" and "CERT" are the keys KeyChain's install intent reads. The result comes
            // back to the current activity with request code 2.
            installCaIntent.putExtra("name", "自签证书_CA");
            installCaIntent.putExtra("CERT", certBytes);

            // Open CA installation UI by starting intent.
            mContext.getCurrentActivity().startActivityForResult(installCaIntent, 2);
        } catch (IOException | CertificateException e) {
            sendNativeLog(LOG_TAG,"rnShowCAInstallationDialog exception:"+ getExceptionToString(e));
        }


    }

    @ReactMethod
    public void startActivityFromJS(String activityOne, String param) {
        try {
            Activity current = getCurrentActivity();
            if (current != null) {
                // activityOne must be a fully qualified class name. Any failure, including a
                // missing class, is only sent as a native log. With no current activity, nothing
                // happens.
                Class activityClass = Class.forName(activityOne);
                Intent intent = new Intent(current, activityClass);
                intent.putExtra("params", param);
                current.startActivity(intent);
            }
        } catch (Exception e) {
            sendNativeLog(LOG_TAG,"startActivityFromJS exception:"+ getExceptionToString(e));
        }
    }
}
