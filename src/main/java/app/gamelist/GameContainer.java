/*
 * Acts as the single entry point the native module calls into. One lazily created instance holds
 * the shared WorkSharedData, the game list loader and the Context. Each long action runs on its
 * own new Thread: login with a LoginKeepRun, list loading with the loader, and line work with a
 * LineConnectTask. These workers and the UI talk through flag fields in the shared state, such as
 * stopKeepIn, stopRequested, accRunning and listChanged. A task started by startService calls
 * onStart, which marks the acceleration running and starts the VPN service; showStatusDialog
 * reverses that and offers a reconnect.
 */
package app.gamelist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.drarerix.acdream.MainActivity;
import com.drarerix.acdream.VwsNativeModule;

import app.pkg.PackageHelper;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * One per process: the shared state, the game list loader and the actions the native module
 * starts (login, loading, line tests, connecting).
 */
public class GameContainer implements Callback2 {
    public static final String TAG = "DRARERIX.GameContainer";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static GameContainer instance = null;

    /** One WorkSharedData under the two names the callers use. */
    public WorkSharedData state;
    public WorkSharedData workSharedData;
    public GameListWorker loader;
    private Context context;

    /**
     * synchronized so that two threads calling first at the same moment still build only one
     * instance. Only the first caller's context is kept; the context passed by later calls is
     * ignored.
     */
    public static synchronized GameContainer getInstance(Context context) {
        if (instance == null) {
            instance = new GameContainer(context);
        }
        return instance;
    }

    private GameContainer(Context context) {
        this.context = context;
        this.state = new WorkSharedData();
        this.workSharedData = this.state;
        this.loader = new GameListWorker();
        // The loader gets this container through its context field before it runs.
        this.loader.context = this;

        this.state.loadFromPreferences();
        // A test machine points the app at its own server with an address list such as
        // "127.0.0.1:9000" in logo/test_srv.conf. parseAddrList ignores null or empty text.
        this.state.parseAddrList(this.state.readTestServerConfig());
    }

    /**
     * Each call starts a separate login thread with the given credentials. The runner reaches the
     * shared state through workContainer.
     */
    public void startRunner(String user, String pass) {
        LoginKeepRun runner = new LoginKeepRun();
        runner.username = user;
        runner.password = pass;
        runner.workContainer = this;
        new Thread(runner).start();
    }

    public void logout() {
        // stopKeepIn 1 ends the keep-in loop of the login thread.
        this.state.stopKeepIn = 1;
        // savePreferences persists autoLogin 0 and connectMode -1, so they still hold after a
        // restart.
        this.state.autoLogin = 0;
        this.state.connectMode = -1;
        this.state.savePreferences();
    }

    /**
     * caInstalled is 1 when the bundled ca/ca.crt is in the AndroidCAStore, else 0 (also when the
     * store cannot be read). listChanged is raised when the value changes.
     */
    public void checkCaInstalled() {
        // Starts at 0 so that any failure below, including a missing asset, reports the
        // certificate as not installed.
        int installed = 0;
        try {
            InputStream input = this.context.getAssets().open("ca/ca.crt");
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(input);
            input.close();
            KeyStore store = KeyStore.getInstance("AndroidCAStore");
            // load(null) opens the Android CA store, which holds both system and user-installed
            // certificates.
            store.load(null);
            // getCertificateAlias returns null when no entry holds an equal certificate.
            if (store.getCertificateAlias(cert) != null) {
                installed = 1;
            }
        } catch (IOException | GeneralSecurityException e) {
            Logger.logError(TAG, "checkCaInstalled exception:" + e.toString());
        }
        // The value is written only when it changes, so listChanged is not raised on every check.
        if (this.state.caInstalled != installed) {
            this.state.caInstalled = installed;
            this.state.listChanged = 1;
        }
    }

    public void clearCacheDirs() {
        // Each call passes a directory and a file name wrapped in semicolons. gameConfigs is then
        // cleared, so later reads do not reuse configs loaded before the clear.
        WorkSharedData.deleteFilesExcept("/data/data/com.drarerix.acdream/adata", ";local_config.json;");
        WorkSharedData.deleteFilesExcept("/data/data/com.drarerix.acdream/logo", ";test_srv.conf;");
        this.state.gameConfigs.clear();
    }

    public void startLoader() {
        // The local app list that syncGames compares and sends.
        this.state.nowLocalApps = PackageHelper.getUserPackageNames();
        // The app list is set before the thread starts, so the loader sees it from its first step.
        new Thread(this.loader).start();
    }

    public void connectGame(String gameId) {
        // Runs a LineConnectTask for the given game on a new thread. This constructor takes a
        // flag, true here, and no Callback2, unlike the one startService uses.
        new Thread(new LineConnectTask(this, gameId, true)).start();
    }

    public void startService() {
        // Resets the stop flag that showStatusDialog sets to 1, so a reconnect from its dialog can
        // go ahead.
        this.state.stopRequested = 0;
        // The picked line id is the one the user chose ("" for none).
        GameConfig config = this.state.getLocalConfig(this.state.curGameId);
        // This container is passed as the Callback2, so the task calls onStart here once the
        // config is in place.
        new Thread(new LineConnectTask(this, this.state.curGameId, config.lineId, this)).start();
    }

    @Override
    public void onStart(LineConnectTask task) {
        // The keep-in loop polls the local exe while accRunning is 1.
        this.state.accRunning = 1;
        // MainActivity.getInstance() is used without a null check, so an activity instance must
        // exist when the task calls back.
        MainActivity.getInstance().startVpnService();
    }

    public void showStatusDialog() {
        // Tears the acceleration down before showing anything. It raises the stop flag, clears
        // accRunning, stops the VPN service and sends the UI an EXE_DISCONNECT event carrying
        // lastError.
        this.state.stopRequested = 1;
        this.state.accRunning = 0;
        this.state.exeStatus = "EXE_DISCONNECT";
        MainActivity.getInstance().stopVpnService();
        VwsNativeModule.getInstance().sendUIEvent("UIConnect", "EXE_DISCONNECT", this.state.lastError);

        final Activity activity = MainActivity.getInstance();
        // lastError is copied now because the Runnable runs later on the UI thread, when the field
        // may hold another value.
        final String message = this.state.lastError;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog's one button calls startService, which clears stopRequested and
                // starts a new CONNECT task.
                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton("重新连接", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startService();
                            }
                        })
                        .show();
            }
        });
    }

    public void selectLine(String lineId) {
        // The line is always set on the config of the current game, curGameId.
        GameConfig config = this.state.getLocalConfig(this.state.curGameId);
        config.lineId = lineId;
        // A line missing from the cache ("" for none) gets an empty name.
        config.lineName = this.state.lineInfos.containsKey(lineId) ? this.state.lineInfos.get(lineId).lineName : "";
        // Saves the choice at once; startService reads config.lineId for its next task.
        this.state.saveLocalConfig(this.state.curGameId);
    }

    public void openGame() {
        // curGameId must be a key of games, because the result is used without a null check.
        GameInfo game = this.state.games.get(this.state.curGameId);
        Intent intent = this.context.getPackageManager().getLaunchIntentForPackage(game.packageName);
        // null when the package is not installed or has no launcher activity.
        if (intent != null) {
            // NEW_TASK is needed to start an activity from a Context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        }
    }

    /** Opens this app's page in system settings, where the user grants permissions. */
    public void showHome() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + this.context.getPackageName()));
        // As in openGame, NEW_TASK lets the start work from any Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }
}
