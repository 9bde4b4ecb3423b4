/*
 * Tests session flows against the local test server: login and auto-login, game lists and search,
 * messages, per-game options, cache clearing, line choice, and starting and stopping the VPN
 * service. read loads files under the app's data tree, and localConfig decodes a game's
 * local_config.json with WorkSharedData.decodeString before parsing it. installGame registers a
 * package with a launcher activity in Robolectric's package manager, so the app sees it as
 * installed and can start it. Expected users, game ids and lines are the server's data.
 */
package com.drarerix.acdream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import app.gamelist.WorkSharedData;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest extends AppHarness {

    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(DATA + path).toPath()));
    }

    private static JSONObject localConfig(String gameId) throws Exception {
        // local_config.json is stored encoded, so it is decoded before parsing.
        return new JSONObject(WorkSharedData.decodeString(read("/adata/" + gameId + "/local_config.json")));
    }

    private static void installGame(String pkg, String label) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // The launcher activity is named pkg + ".Main" and carries a MAIN/LAUNCHER filter, so a
        // launch intent for the package resolves to it.
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    @Test
    public void loginGivesUserInfoAndRedirectUrl() {
        login("demo", "demo123");
        Map<String, Object> local = result(module::rnGetUserLocalInfo);
        assertEquals("demo", local.get("x_cache_user"));
        assertEquals(0, local.get("login_status"));
        assertEquals("LOGIN_STATUS_OK", local.get("login_event_status"));
        assertEquals(2000000000.0, local.get("vip_valid_time"));
        Object[] resolved = new Object[1];
        module.rnGetUserInfo(value -> resolved[0] = value);
        Map<String, Object> info = ((WritableMap) resolved[0]).toHashMap();
        assertEquals("demo", info.get("x_cache_user"));
        assertEquals("http://127.0.0.1:9000", info.get("www_domain"));
        // cli_url carries the path URL-encoded, "/pay?item=3&n=1" becoming
        // "%2Fpay%3Fitem%3D3%26n%3D1"; the value after r= is not checked, hence startsWith.
        assertTrue(module.rnGetClientRedirectUrl("/pay?item=3&n=1").startsWith(
                "http://127.0.0.1:9000/cdran?cli_user=demo&cli_vid=7001&cli_url=%2Fpay%3Fitem%3D3%26n%3D1&r="));
    }

    @Test
    public void wrongPasswordAndExpiredVipAreRefused() {
        module.rnLogin("demo", "nope");
        // Element 2 of an event is its value, here the error text.
        assertEquals("账号或密码错误", waitFor("LOGIN_STATUS_ERR")[2]);
        module.rnLogin("expired", "expired123");
        waitFor("LOGIN_VIP_EXPIRE");
        // An expired VIP leaves login_status at 5.
        assertEquals(5, result(module::rnGetUserLocalInfo).get("login_status"));
    }

    @Test
    public void autoLoginFromSavedPreferencesUntilLogout() throws Exception {
        login("demo", "demo123");
        // The saved login must reach the x.cache preferences under key U before the restart.
        until(() -> activity.getSharedPreferences("x.cache", 0).contains("U"));
        // the process ends without a logout, which would clear auto_login
        state().stopKeepIn = 1;
        restart();
        // Empty credentials make the module log in from the saved preferences.
        module.rnLogin("", "");
        waitFor("LOGIN_STATUS_OK");
        assertEquals("demo", result(module::rnGetUserLocalInfo).get("x_cache_user"));
        module.rnLogout();
        // login_status drops to -1 at once on logout.
        assertEquals(-1, result(module::rnGetUserLocalInfo).get("login_status"));
        Thread.sleep(1200);
        restart();
        // Old events are cleared so the check below sees only what the empty login produces.
        events.clear();
        module.rnLogin("", "");
        Thread.sleep(1000);
        // After a logout and a restart, an empty login emits nothing within a second.
        assertTrue(events.isEmpty());
    }

    @Test
    public void homeListsSearchesAndOpensGame() {
        // The package is installed before refresh so the scan finds it; the reported title then
        // comes from the installed label.
        installGame("com.example.starracer", "Star Racer HD");
        refresh();
        List<Map<String, Object>> local = list(result(cb -> module.rnGetLocalGames(false, cb)), "games");
        assertEquals(Arrays.asList("1001"), column(local, "game_id"));
        assertEquals("Star Racer HD", local.get(0).get("title"));
        assertEquals("com.example.starracer", local.get(0).get("package"));
        Map<String, Object> all = result(module::rnGetAllGames);
        assertEquals(Arrays.asList("1001", "1002", "1003"), column(list(all, "games"), "game_id"));
        // Games 1001 and 1002 are reported installed and 1003 is not.
        assertEquals(Arrays.asList(true, true, false), column(list(all, "games"), "installed"));
        // The first page flags more games; rnGetMoreGames returns 1004 to 1006 and the flag drops
        // to 0.
        assertEquals(1, all.get("games_has_more"));
        assertEquals(Arrays.asList("1002"), column(list(result(cb -> module.rnSearchGames("Quest", cb)), "games"), "game_id"));
        assertEquals(Arrays.asList("Sky Legends"), column(list(result(cb -> module.rnSearchGamesV2("Sky", cb)), "games"), "title"));
        Map<String, Object> more = result(module::rnGetMoreGames);
        assertEquals(Arrays.asList("1004", "1005", "1006"), column(list(more, "more_games"), "game_id"));
        assertEquals(0, more.get("games_has_more"));
        module.rnSetCurGame("1001", false);
        module.rnOpenCurGame();
        assertEquals(new ComponentName("com.example.starracer", "com.example.starracer.Main"),
                app().getNextStartedActivity().getComponent());
    }

    @Test
    public void messagesAreListedAndMarkedRead() {
        refresh();
        Map<String, Object> first = list(result(module::rnGetAdvsList), "advs").get(0);
        assertEquals("Welcome", first.get("_title"));
        assertEquals("http://127.0.0.1:9000/news/1", first.get("_url"));
        assertEquals(2, list(result(module::rnGetAdvsList), "advs").size());
        assertEquals(1, result(module::rnGetUserLocalInfo).get("new_msg"));
        module.rnUpdateMsgsReadedTime();
        waitFor("NO_NEW_MSG");
        assertEquals(0, result(module::rnGetUserLocalInfo).get("new_msg"));
    }

    @Test
    public void gameInfoListsOptionsWithSelfsignOffWithoutCa() {
        refresh();
        WritableMap saved = Arguments.createMap();
        saved.putString("selfsign_cert", "1");
        // selfsign_cert is saved as "1" but read back as "0" with need_ca 1, since a clean app has
        // no CA installed.
        module.rnSaveGameOptions("1003", saved);
        Map<String, Object> info = result(cb -> module.rnGetGameInfo("1003", cb));
        assertEquals("Dragon Arena", info.get("title"));
        assertEquals(Arrays.asList("selfsign_cert", "var_log_open", "var_udp_mode"), column(list(info, "options"), "key"));
        assertEquals(Arrays.asList("0", "0", "1"), column(list(info, "options"), "value"));
        assertEquals(1, info.get("need_ca"));
    }

    @Test
    public void clearCacheKeepsLocalConfigAndServerConf() throws Exception {
        refresh();
        WritableMap options = Arguments.createMap();
        options.putString("var_log_open", "1");
        module.rnSaveGameOptions("1001", options);
        assertTrue(new File(DATA + "/adata/1001/1001.json").exists());
        // The cache clear removes game data, msgs.json and logo images, but keeps
        // local_config.json and test_srv.conf.
        module.rnClearLocalCache();
        assertFalse(new File(DATA + "/adata/1001/1001.json").exists());
        assertFalse(new File(DATA + "/adata/msgs.json").exists());
        assertFalse(new File(DATA + "/logo/red.png").exists());
        assertEquals("1", localConfig("1001").getJSONObject("options").getString("var_log_open"));
        assertEquals("127.0.0.1:9000", read("/logo/test_srv.conf"));
    }

    @Test
    public void pickedLineConnectsAndStopsWithDialog() throws Exception {
        login("demo", "demo123");
        refresh();
        module.rnSetCurGame("1002", false);
        // Passing true fetches the lines and emits GET_LINES_OK; passing false then returns them
        // without a new fetch.
        module.rnGetGameLines("1002", true, args -> { });
        waitFor("GET_LINES_OK");
        Map<String, Object> lines = result(cb -> module.rnGetGameLines("1002", false, cb));
        assertEquals(Arrays.asList("Tokyo B", "Hong Kong"), column(list(lines, "lines"), "lineName"));
        // Picking a line writes its name into the game's local config.
        module.rnSetCurGameLineId("l3");
        assertEquals("Hong Kong", localConfig("1002").getString("line_name"));

        module.rnStartVpnService();
        waitFor("EXE_CONNECTED");
        // The consent request is taken after EXE_CONNECTED arrives.
        IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        // With a null prepare result, VpnService.prepare reports consent already given, and the
        // RESULT_OK below then starts VwsVpnService.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null);
        assertEquals(VwsVpnService.class.getName(), app().getNextStartedService().getComponent().getClassName());
        Map<String, Object> status = result(module::rnGetExeStatus);
        assertEquals("EXE_CONNECTED", status.get("exe_status"));
        assertEquals("1002", status.get("cur_game"));
        assertEquals("l3", status.get("line_id"));
        assertEquals("Hong Kong", status.get("line_name"));

        module.rnStopVpnService();
        // The disconnect text arrives both as the event value and as the dialog message.
        assertEquals("已断开，点击重新连接", waitFor("EXE_DISCONNECT")[2]);
        assertEquals(VwsVpnService.class.getName(), app().getNextStoppedService().getComponent().getClassName());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("已断开，点击重新连接", shadowOf(dialog).getMessage().toString());
        assertEquals("EXE_DISCONNECT", result(module::rnGetExeStatus).get("exe_status"));
    }

    @Test
    public void savedOptionsAndNewPortReachTheNextConfig() throws Exception {
        // Set before the start, so no consent step stands between the start and the service.
        ShadowVpnService.setPrepareResult(null);
        login("demo", "demo123");
        refresh();
        module.rnSetCurGame("1002", false);
        module.rnStartVpnService();
        waitFor("EXE_CONNECTED");
        module.rnStopVpnService();
        // The connection leaves update_time at "4"; saving options resets it to "0".
        assertEquals("4", localConfig("1002").getString("update_time"));
        WritableMap options = Arguments.createMap();
        options.putString("var_log_open", "1");
        module.rnSaveGameOptions("1002", options);
        assertEquals("0", localConfig("1002").getString("update_time"));
        assertEquals("1", localConfig("1002").getJSONObject("options").getString("var_log_open"));

        module.rnSetLocalPort(8300);
        // The port is reported back as the string "8300".
        assertEquals("8300", result(module::rnGetUserLocalInfo).get("local_port"));
        // Clearing the started services lets the poll below see only the new start.
        app().clearStartedServices();
        module.rnStartVpnService();
        // vws.conf is read only after the service start, by which time it holds the new port and
        // the saved log option.
        until(() -> app().peekNextStartedService() != null);
        String conf = read("/vws/conf/vws.conf");
        assertTrue(conf, conf.contains("port_http=8300\n"));
        assertTrue(conf, conf.contains("log_open=1\n"));
    }
}
