/*
 * Refreshes a game list from a game server on a worker thread. run picks a server by trying a
 * login at each cached address in turn, with a resolved domain on port 8090 as the fallback. It
 * then stores the chosen host and port and calls syncGames. Login records the server's games
 * version and message marker in the shared context.state. syncGames compares these with the stored
 * values to decide whether to refetch the list through requestGamesV2 and the messages through
 * requestMessages. Listing and search both parse games into context.state and then fetch missing
 * logos and stale configs in batches.
 */
package app.gamelist;

import com.drarerix.acdream.VwsNativeModule;

import app.packet.BinaryCodec;
import app.packet.BinaryMessage;
import app.packet.DataBlock;
import app.packet.GameClient;
import app.packet.GameListResponse;
import app.packet.IndexedBlock;
import app.packet.KeyedBlob;
import app.packet.LabeledText;
import app.packet.MessageList;
import app.packet.PairRecord;
import app.packet.RecordList;
import app.packet.SessionRecord;
import app.packet.StatsRecord;
import app.packet.TaggedBlob;
import app.packet.TextEntry;
import app.packet.ThreeStringRecord;
import app.pkg.PackageHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GameListWorker implements Runnable {

    public static String TAG = "DRARERIX.WorkGetSLoginRun";

    /**
     * Shared container whose state holds the user identity, cached games, logos, configs and
     * update markers. It must be set before run, because every request reads context.state.
     */
    public GameContainer context = null;
    /**
     * Server used by every request except requestLogin, which takes its own address. run sets host
     * and port from the address it logged into before calling syncGames, so the later requests go
     * to that same server.
     */
    public String host;
    public int port;
    /**
     * Games version from the latest login reply. It is copied into gamesUpdateTime only after page
     * 0 of the list has been fetched with games in it, so the stored version does not advance when
     * the list fetch fails or returns no games.
     */
    public int pendingGamesVersion = 0;

    /** Descarga las imágenes de logo de juegos faltantes desde el servidor. */
    public boolean requestGameLogos(Vector<String> games) {
        GameClient client = new GameClient();
        client.host = this.host;
        client.port = this.port;

        // All entries go out as one comma-joined string. The reply is matched back to them by
        // position only.
        ThreeStringRecord req = new ThreeStringRecord();
        req.firstText = context.state.user;
        req.secondText = "androidlogo";
        req.thirdText = WorkSharedData.joinWithSeparator(",", games);

        RecordList rsp = client.getGameConfigFiles(req);
        if (rsp == null) {
            Logger.logError(TAG, "clientRequestGamelogos: client_get_game_config_files error");
            return false;
        }

        // On a count mismatch the whole batch is rejected and nothing is saved, because items
        // cannot be paired with entries any other way.
        if (rsp.count != games.size()) {
            Logger.logError(TAG, "clientRequestGamelogos: client_get_game_config_files return no match file num. req.n = " + games.size() + ", rsp.n: " + rsp.count);
            return false;
        }

        for (int i = 0; i < rsp.count; i++) {
            String game_id = games.get(i);
            TaggedBlob file = rsp.items.get(i);

            // An item is stored only with tagValue 0 and a non-empty payload. A failed item is
            // logged and skipped without failing the batch. For example, three entries with one
            // item at tagValue 3 save two logos, log one error and still return true.
            if (file.tagValue == 0 && file.payload != null && file.payload.length != 0) {
                context.state.saveLogo(game_id, file.payload);
            } else {
                Logger.logError(TAG, "clientRequestGamelogos: request:" + game_id + " error. code = " + file.tagValue);
            }
        }

        return true;
    }

    /** Descarga la configuración JSON de un juego desde el servidor y la parsea. */
    public int requestGameInfo(String gameId) {
        GameClient client = new GameClient();
        client.host = this.host;
        client.port = this.port;

        SessionRecord req = new SessionRecord();
        req.firstText = context.state.user;
        req.version = context.state.visitorId;
        req.secondText = gameId;

        // Returns -1 when no reply arrives and -2 when the JSON does not parse, in which case
        // nothing is cached. Otherwise it returns 0, including for a reply with empty data, which
        // leaves the cache untouched.
        KeyedBlob gameInfoRsp = client.getGameInfo(req);
        if (gameInfoRsp == null) {
            Logger.logError(TAG, "client_get_game_info failed");
            return -1;
        }

        if (gameInfoRsp.data != null && gameInfoRsp.data.length > 0) {
            GameInfo2 gameInfo = new GameInfo2();
            if (gameInfo.deserializeFromJson(new String(gameInfoRsp.data)) != 0) {
                Logger.logError(TAG, "gameInfo.DeSerializeFromJson error");
                return -2;
            }
            // The parsed object is kept in memory and the raw JSON text is saved alongside it.
            context.state.gameConfigs.put(gameId, gameInfo);
            context.state.saveGameConfig(gameId, new String(gameInfoRsp.data));
            Logger.logInfo(TAG, "client_get_game_info rsp:" + new String(gameInfoRsp.data));
        }

        return 0;
    }

    /** Descarga las configuraciones JSON de múltiples juegos en una sola petición batch. */
    public int requestGameInfos(Vector<String> games) {
        GameClient client = new GameClient();
        client.host = this.host;
        client.port = this.port;

        StatsRecord req = new StatsRecord();
        req.label = context.state.user;
        req.version = context.state.visitorId;
        // Ids are sent as one comma-joined string. Callers in this class cap a batch at 30 ids.
        req.description = WorkSharedData.joinWithSeparator(",", games);

        MessageList rsp = client.getGameInfos(req);
        if (rsp == null) {
            Logger.logError(TAG, "client_get_game_infos failed");
            return -1;
        }

        // Each reply item carries its own id in text, so items are stored by that id rather than
        // by request order. An item with no data or an empty id is skipped.
        for (int i = 0; i < rsp.count; i++) {
            KeyedBlob one_rsp = rsp.items.get(i);
            if (one_rsp.data == null || one_rsp.data.length <= 0 || one_rsp.text.length() <= 0) {
                Logger.logError(TAG, "client_get_game_infos: one_rsp game_info is null. game_id:" + one_rsp.text);
                continue;
            }

            GameInfo2 gameInfo = new GameInfo2();
            if (gameInfo.deserializeFromJson(new String(one_rsp.data)) != 0) {
                Logger.logError(TAG, "client_get_game_infos: DeSerializeFromJson error. game_id:" + one_rsp.text);
                continue;
            }

            context.state.gameConfigs.put(one_rsp.text, gameInfo);
            context.state.saveGameConfig(one_rsp.text, new String(one_rsp.data));
        }

        // Returns 0 whenever a reply arrives, even if every item was skipped. Only a missing reply
        // gives -1.
        return 0;
    }

    /** Descarga la lista de juegos del servidor (paginada). Parsea categorías, orden de presentación, logos y configs de juego. */
    public int requestGamesV2(String localApps, int offset, Vector<String> displayGameIds) {
        GameClient client = new GameClient();
        client.host = this.host;
        client.port = this.port;

        BinaryMessage req = new BinaryMessage();
        req.label = context.state.user;
        req.type = context.state.visitorId;
        // offset is the list position of the requested page. Only offset 0, the first page, caches
        // the raw category and games text, the has-more flag and the games version.
        req.flags = offset;
        if (localApps != null && localApps.length() > 0) {
            req.payload = localApps.getBytes();
        } else {
            req.payload = null;
        }
        Logger.logInfo(TAG, "clientRequestGetGamesV2: listPos:" + offset + ", localApps(len=" + (localApps == null ? 0 : localApps.length()) + "):" + (localApps == null ? "null" : localApps));
        GameListResponse rsp = client.getGamesV2(req);

        if (rsp == null) {
            Logger.logError(TAG, "client_get_games_v2 failed");
            return -1;
        }

        // Used as a sorted set of every id seen on this page, both local and displayed, without
        // repeats. The logo and config passes below walk it in string order, not display order.
        TreeMap<String, Integer> advIds = new TreeMap<>();

        // Parse categories and display order from rsp.key
        if (rsp.key != null && rsp.key.length > 0) {
            if (offset == 0) {
                context.state.gamesCategory = new String(rsp.key);
                context.state.listChanged = 1;
            }

            String displayGameIdsStr = null;
            String localGameIdsStr = null;
            String hasMoreGames = null;
            try {
                JSONTokener jsonTokener = new JSONTokener(new String(rsp.key));
                JSONObject jsonObj = (JSONObject) jsonTokener.nextValue();
                // getString throws when a key is missing, and the catch leaves every value read
                // after that point null. Without disp_game_ids nothing is kept; without
                // has_more_games the display ids survive but the local ids are never read.
                displayGameIdsStr = jsonObj.getString("disp_game_ids");
                hasMoreGames = jsonObj.getString("has_more_games");
                if (jsonObj.has("local_game_ids")) {
                    localGameIdsStr = jsonObj.getString("local_game_ids");
                    Logger.logInfo(TAG, "clientRequestGetGamesV2: local_game_ids:" + localGameIdsStr);
                }
            } catch (JSONException e) {
                Logger.logError(TAG, "clientRequestGetGamesV2: parse json exception:" + e.toString());
            }

            if (localGameIdsStr != null && localGameIdsStr.length() > 0) {
                // A non-empty local id list replaces the cached one wholesale. An empty or absent
                // one leaves the previous list in place.
                context.state.localGameIds.clear();
                String[] localIds = localGameIdsStr.split(",");
                for (int i = 0; i < localIds.length; i++) {
                    context.state.localGameIds.add(localIds[i]);
                    if (!advIds.containsKey(localIds[i])) {
                        advIds.put(localIds[i], 1);
                    }
                }
                context.state.listChanged = 1;
                Logger.logInfo(TAG, "clientRequestGetGamesV2: _x_cache_local_game_ids.size():" + context.state.localGameIds.size());
            }

            if (displayGameIdsStr != null && displayGameIdsStr.length() > 0) {
                String[] displayIds = displayGameIdsStr.split(",");
                for (int i = 0; i < displayIds.length; i++) {
                    // displayOrder is appended to rather than replaced, so pages build up in
                    // order: page 0 with a,b followed by page 1 with c gives a,b,c. syncGames
                    // clears it before it fetches page 0.
                    context.state.displayOrder.add(displayIds[i]);
                    // The caller's collector is optional; syncGames passes null.
                    if (displayGameIds != null) {
                        displayGameIds.add(displayIds[i]);
                    }
                    if (!advIds.containsKey(displayIds[i])) {
                        advIds.put(displayIds[i], 1);
                    }
                }
            }

            if (hasMoreGames != null && hasMoreGames.length() > 0) {
                try {
                    // On a parse failure, stage keeps its old value. On the first page that old
                    // value is still copied into cachedGamesHasMore.
                    context.state.gamesHasMore = Integer.valueOf(hasMoreGames);
                } catch (NumberFormatException e) {
                    Logger.logError(TAG, "clientRequestGetGamesV2: convert hasMoreGames to int exception:" + e.toString());
                }
                if (offset == 0) {
                    context.state.cachedGamesHasMore = context.state.gamesHasMore;
                    context.state.listChanged = 1;
                }
            }
        }

        // Parse games JSON from rsp.value
        if (rsp.value != null && rsp.value.length > 0) {
            if (offset == 0) {
                context.state.gamesJson = new String(rsp.value);
                context.state.listChanged = 1;
            }

            // Every page is parsed into the games map, not only the first.
            context.state.parseGames(new String(rsp.value));

            // Download logos for games that don't have local cache
            Vector<String> logos = new Vector<>();
            // Missing logos are collected without repeats and sent in batches of 10. With 23
            // distinct missing logos, requests go out with 10 and 10 inside the loop and the last
            // 3 after it. Ids that are not in the games map are skipped.
            for (String key : advIds.keySet()) {
                GameInfo game = context.state.games.get(key);
                if (game == null) {
                    continue;
                }

                if (context.state.hasLogo(game.logo)) {
                    continue;
                }

                if (!logos.contains(game.logo)) {
                    logos.add(game.logo);
                }

                if (logos.size() >= 10) {
                    requestGameLogos(logos);
                    logos.clear();
                }
            }

            if (logos.size() > 0) {
                requestGameLogos(logos);
                logos.clear();
            }

            // Download game configs for games with outdated or missing config
            Vector<String> gameIdsToUpdate = new Vector<>();
            for (String key : advIds.keySet()) {
                GameInfo game = context.state.games.get(key);
                if (game == null) {
                    continue;
                }

                GameInfo2 gameInfo = context.state.loadGameConfig(key);
                // A config is refetched when none is stored or when its updateTime differs from
                // the listed game's in either direction. Batches hold at most 30 ids, so 65 stale
                // games give requests of 30, 30 and 5.
                if (gameInfo == null || gameInfo.updateTime != game.updateTime) {
                    Logger.logInfo(TAG, "GetGamesV2: gameInfo.update_time:" + (gameInfo == null ? "null" : gameInfo.updateTime) + ", game.update_time:" + game.updateTime + ", game_id:" + key);
                    gameIdsToUpdate.add(key);
                }

                if (gameIdsToUpdate.size() >= 30) {
                    requestGameInfos(gameIdsToUpdate);
                    gameIdsToUpdate.clear();
                }
            }

            if (gameIdsToUpdate.size() > 0) {
                requestGameInfos(gameIdsToUpdate);
                gameIdsToUpdate.clear();
            }

            if (offset == 0) {
                // Marks the login's games version as applied, so a later login reporting the same
                // version does not set gamesNeedUpdate again.
                context.state.gamesUpdateTime = pendingGamesVersion;
                context.state.listChanged = 1;
            }
        }

        // Resolve app info of the games against the local apps
        if (localApps != null && localApps.length() > 0) {
            // This runs whenever localApps is non-empty, even if the response had no games.
            // cachedLocalApps lets syncGames detect a changed local app list.
            PackageHelper.resolveAppInfo(context.state.games, context.state.installedPackages);
            context.state.cachedLocalApps = localApps;
            context.state.listChanged = 1;
        }

        // Returns 0 whenever a reply arrives, even one with no categories or games.
        return 0;
    }

    /** Descarga mensajes/anuncios de texto desde el servidor. */
    public int requestMessages() {
        GameClient client = new GameClient();
        client.host = this.host;
        client.port = this.port;

        TextEntry req = new TextEntry();
        // Platform string, user, visitor id and last message marker identify what the client
        // already has.
        req.key = "android";
        req.value = context.state.user;
        req.offset = context.state.visitorId;
        // The marker from the last successful fetch is sent back. syncGames compares it with
        // loginAdvsUpdateTime from login.
        req.length = context.state.advsUpdateTime;

        DataBlock rsp = client.getMsg(req);
        if (rsp == null) {
            Logger.logError(TAG, "client_get_msg failed");
            return -1;
        }

        // An empty payload leaves the marker unchanged, so the next sync whose login marker
        // differs asks again. After a non-empty payload, the reply's flags become the new marker,
        // and fetches stop until login reports a different value.
        if (rsp.payload != null && rsp.payload.length > 0) {
            context.state.parseMessages(new String(rsp.payload));
            context.state.saveMessages(new String(rsp.payload));
            context.state.advsUpdateTime = rsp.flags;
            context.state.listChanged = 1;
        }

        return 0;
    }

    /** Envía login al servidor con usuario y versión de cliente, parsea opciones y guarda el timestamp de actualización de juegos. */
    public int requestLogin(String host, int port) {
        GameClient client = new GameClient();
        client.host = host;
        client.port = port;

        LabeledText req = new LabeledText();
        // Fixed client identity: app name, platform string and client version text, followed by
        // the user.
        req.label = GameClient.appName;
        req.text = "android";
        req.note = "1.22";
        req.extra = context.state.user;
        req.rank = 0;
        // rank carries the stored server version only when one is known and cached addresses
        // exist. Otherwise 0 is sent.
        if (context.state.version != 0 && context.state.serverAddrs.size() > 0) {
            req.rank = context.state.version;
        }

        IndexedBlock rsp = client.getSloginInfo(req);
        if (rsp == null) {
            Logger.logInfo(TAG, "try addr[" + host + ":" + port + "] failed");
            return -1;
        }

        if (rsp.data != null && rsp.data.length > 0) {
            // The options body is decrypted before it is parsed. When the cache_list option is
            // present it refreshes the cached server addresses, and the preferences are then
            // saved.
            String options = new String(BinaryCodec.decryptBody(rsp.data));
            context.state.parseOptions(options);
            // The reply's type becomes the stored version that later logins send back as rank.
            context.state.version = rsp.type;
            String cacheList = context.state.options.get("cache_list");
            if (cacheList != null) {
                context.state.parseAddrList(cacheList);
            }
            context.state.savePreferences();
        }

        // The games version is held in pendingGamesVersion. When it differs from the stored one
        // the connected flag is set, which makes syncGames refetch the list.
        pendingGamesVersion = rsp.index;
        if (rsp.index != context.state.gamesUpdateTime) {
            context.state.gamesNeedUpdate = true;
            Logger.logInfo(TAG, "clientRequestGetSlogin: _login_games_need_update = true");
        }

        // Compared with advsUpdateTime in syncGames to decide whether messages are fetched.
        context.state.loginAdvsUpdateTime = rsp.count;

        // Any reply counts as success, even one with empty data. Only a missing reply returns -1
        // and lets run try the next address.
        return 0;
    }

    /** Busca juegos en el servidor por palabra clave. Descarga categorías, configuraciones y logos de los resultados. */
    public int requestSearchGames(String keyword, Vector<String> gameIds) {
        GameClient client = new GameClient();
        client.host = this.host;
        client.port = this.port;

        PairRecord req = new PairRecord();
        req.name = context.state.user;
        req.kind = context.state.visitorId;
        // The keyword is sent as is, together with the user and visitor id.
        req.value = keyword;

        Logger.logInfo(TAG, "clientRequestSearchGames: search word:" + keyword);
        GameListResponse rsp = client.searchGames(req);
        if (rsp == null) {
            Logger.logError(TAG, "client_search_games failed");
            return -1;
        }

        // Parse game IDs from rsp.key
        if (rsp.key != null && rsp.key.length > 0) {
            Logger.logInfo(TAG, "clientRequestSearchGames: rsp.game_cates: " + new String(rsp.key));

            String gamesStr = null;
            try {
                JSONTokener jsonTokener = new JSONTokener(new String(rsp.key));
                JSONObject jsonObj = (JSONObject) jsonTokener.nextValue();
                gamesStr = jsonObj.getString("games");
            } catch (JSONException e) {
                Logger.logError(TAG, "clientRequestSearchGames: parse json exception:" + e.toString());
            }

            // Result ids are appended to the caller's gameIds, which must be non-null and is not
            // cleared first. The passes below therefore cover every id in it, including any that
            // the caller already had.
            if (gamesStr != null && gamesStr.length() > 0) {
                String[] games = gamesStr.split(",");
                for (int i = 0; i < games.length; i++) {
                    gameIds.add(games[i]);
                }
            }
        }

        // Parse games JSON from rsp.value
        if (rsp.value != null && rsp.value.length > 0) {
            // Unlike requestGamesV2, no raw text is cached and listChanged is not set. Logos and
            // configs are fetched in gameIds order, with the same batches of 10 and 30.
            context.state.parseGames(new String(rsp.value));

            // Download logos for games that don't have local cache
            Vector<String> logos = new Vector<>();
            for (int i = 0; i < gameIds.size(); i++) {
                String gameId = gameIds.get(i);
                GameInfo game = context.state.games.get(gameId);
                if (game == null) {
                    continue;
                }

                if (context.state.hasLogo(game.logo)) {
                    continue;
                }

                if (!logos.contains(game.logo)) {
                    logos.add(game.logo);
                }

                if (logos.size() >= 10) {
                    requestGameLogos(logos);
                    logos.clear();
                }
            }

            if (logos.size() > 0) {
                requestGameLogos(logos);
                logos.clear();
            }

            // Download game configs for games with outdated or missing config
            Vector<String> gameIdsToUpdate = new Vector<>();
            for (int i = 0; i < gameIds.size(); i++) {
                String gameId = gameIds.get(i);
                GameInfo game = context.state.games.get(gameId);
                if (game == null) {
                    continue;
                }

                GameInfo2 gameInfo = context.state.loadGameConfig(gameId);
                if (gameInfo == null || gameInfo.updateTime != game.updateTime) {
                    Logger.logInfo(TAG, "clientRequestSearchGames: gameInfo.update_time:" + (gameInfo == null ? "null" : gameInfo.updateTime) + ", game.update_time:" + game.updateTime + ", game_id:" + gameId);
                    gameIdsToUpdate.add(gameId);
                }

                if (gameIdsToUpdate.size() >= 30) {
                    requestGameInfos(gameIdsToUpdate);
                    gameIdsToUpdate.clear();
                }
            }

            if (gameIdsToUpdate.size() > 0) {
                requestGameInfos(gameIdsToUpdate);
                gameIdsToUpdate.clear();
            }
        }

        return 0;
    }

    /** Actualiza la lista de juegos si hace falta, descarga los logos que faltan y, si cambiaron, los mensajes. */
    public void syncGames() {
        boolean found_games = false;
        // The list is refetched from page 0 in any of four cases: login flagged a new games
        // version, no games are cached, the current local apps differ from those sent with the
        // last fetch, or no local game ids are known.
        if (context.state.gamesNeedUpdate || context.state.games.size() == 0 || !context.state.nowLocalApps.equals(context.state.cachedLocalApps) || context.state.localGameIds.size() == 0) {
            Logger.logInfo(TAG, "_login_games_need_update:" + context.state.gamesNeedUpdate + ", _now_local_all_apps == _x_cache_local_all_apps? " + (context.state.nowLocalApps.equals(context.state.cachedLocalApps) ? "true" : "false"));

            // Cleared first because requestGamesV2 appends each page's display ids.
            context.state.displayOrder.clear();

            // Only the first page is fetched here, and no display id list is collected.
            requestGamesV2(context.state.nowLocalApps, 0, null);

            // let view refresh
            VwsNativeModule.getInstance().sendUIEvent("Broadcast", "GAMES_UPDATE", "");
        }

        context.checkCaInstalled();

        // Every cached game is checked for a missing logo, not only those on the page just
        // fetched, using the same batches of 10.
        Vector<String> games = new Vector<>();
        for (String gameId : context.state.games.keySet()) {
            GameInfo game = context.state.games.get(gameId);
            if (game == null) {
                continue;
            }

            if (context.state.hasLogo(game.logo)) {
                continue;
            }

            if (!games.contains(game.logo)) {
                games.add(game.logo);
            }

            if (games.size() >= 10) {
                requestGameLogos(games);
                games.clear();
                // found_games records that a logo request was sent, whatever its result, so that
                // the view is told to refresh.
                found_games = true;
            }
        }

        if (games.size() > 0) {
            requestGameLogos(games);
            games.clear();
            found_games = true;
        }

        if (found_games) {
            // let view refresh
            VwsNativeModule.getInstance().sendUIEvent("Broadcast", "GAMES_UPDATE", "");
        }

        Logger.logInfo(TAG, "_login_advs_update_time:" + context.state.loginAdvsUpdateTime + ", _x_cache_advs_update_time:" + context.state.advsUpdateTime);
        if (context.state.loginAdvsUpdateTime != context.state.advsUpdateTime) {
            requestMessages();
        }

        Logger.logInfo(TAG, "exit thread");
    }

    /** Determina el host del servidor (direcciones en caché o DNS), ejecuta requestLogin y luego syncGames. */
    @Override
    public void run() {
        Logger.logInfo(TAG, "in run ...");

        int ret;

        // The cached addresses are copied into a separate list, so the attempts walk them as they
        // stood, even if a login reply changes serverAddrs.
        List<SlotRanking> addrs = new ArrayList<SlotRanking>();
        if (context.state.serverAddrs.size() > 0) {
            for (int i = 0; i < context.state.serverAddrs.size(); i++) {
                addrs.add(context.state.serverAddrs.get(i));
            }
            for (int i = 0; i < addrs.size(); i++) {
                SlotRanking addr = addrs.get(i);
                Logger.logInfo(TAG, "try addr:" + addr.host + ":" + addr.port);
                // Addresses are tried in stored order, and the first that answers is used. A
                // failed address is skipped with no retry.
                ret = requestLogin(addr.host, addr.port);
                if (ret < 0) {
                    continue;
                }
                Logger.logInfo(TAG, "clientRequestGetSlogin success");
                this.host = addr.host;
                this.port = addr.port;
                syncGames();
                return;
            }
        }

        // Reached only when there are no cached addresses or none of them answered.
        String domain = context.state.resolveClientDomain();
        if (domain == "") {
            Logger.logError(TAG, "tryDnsLookupClientDomain error. exit");
            return;
        }

        // The fallback domain uses the fixed port 8090.
        requestLogin(domain, 8090);
        this.host = domain;
        this.port = 8090;
        syncGames();
    }
}
