/*
 * Tests module calls that need no login: search history, current-game choice, toasts, the CA check
 * and install flow, and starting activities or the settings screen from JS. Each test runs on the
 * fresh app that AppHarness builds, and results are read from callbacks, started intents or
 * Robolectric shadows.
 */
package com.drarerix.acdream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest extends AppHarness {

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void searchHistoryPutsRepeatedKeywordFirst() {
        module.rnAddSearchHistory("Quest", args -> { });
        module.rnAddSearchHistory("Dragon", args -> { });
        // Adding an empty keyword is used here as a read; the list is newest first.
        assertEquals(Arrays.asList("Dragon", "Quest"), result(cb -> module.rnAddSearchHistory("", cb)).get("history"));
        // Re-adding an existing keyword moves it to the front instead of adding a duplicate.
        module.rnAddSearchHistory("Quest", args -> { });
        assertEquals(Arrays.asList("Quest", "Dragon"), result(module::rnGetSearchHistory).get("history"));
    }

    @Test
    public void setCurGameKeepsTenPackagelessLocalGames() {
        // Game g has a package; the twelve games p1 to p12 have an empty package.
        StringBuilder games = new StringBuilder("{\"g\":{\"name\":\"G\",\"logo\":\"g.png\",\"package\":\"com.example.g\",\"update_time\":\"1\"}");
        for (int i = 1; i <= 12; i++) {
            games.append(",\"p" + i + "\":{\"name\":\"P" + i + "\",\"logo\":\"p.png\",\"package\":\"\",\"update_time\":\"1\"}");
        }
        state().parseGames(games.append("}").toString());
        // Thirteen local ids are seeded; after the call p11 and p12 are gone, leaving g plus the
        // ten package-less games p1 to p10.
        state().localGameIds.addAll(Arrays.asList("p1", "g", "p2", "p3", "p4", "p5", "p6", "p7", "p8", "p9", "p10", "p11", "p12"));
        module.rnSetCurGame("p3", false);
        assertEquals("p3", state().curGameId);
        assertEquals(Arrays.asList("p1", "g", "p2", "p3", "p4", "p5", "p6", "p7", "p8", "p9", "p10"), state().localGameIds);
    }

    @Test
    public void toastShowsMessage() {
        module.rnToast("已复制");
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void caCheckAndInstallResultEvent() {
        // A clean app reports 0 here.
        assertEquals(0, module.rnCheckRootCaInstall());
        // Request code 2 with RESULT_OK makes the module emit requestCert with the value "0".
        activity.onActivityResult(2, Activity.RESULT_OK, null);
        assertArrayEquals(new String[] {"Broadcast", "requestCert", "0"}, waitFor("requestCert"));
    }

    @Test
    public void caInstallIntentCarriesTheCertificate() throws Exception {
        module.rnShowCAInstallationDialog();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // On failure the message shows the first queued event.
        assertNotNull(Arrays.toString(events.peek()), started);
        // Request code 2 is the same one that the result path in the previous test handles.
        assertEquals(2, started.requestCode);
        assertEquals("android.credentials.INSTALL", started.intent.getAction());
        try (InputStream in = app().getAssets().open("ca/ca.crt")) {
            // The extra must be the DER encoding of the asset certificate, whatever form the asset
            // file is stored in.
            byte[] der = CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded();
            assertArrayEquals(der, started.intent.getByteArrayExtra("CERT"));
        }
    }

    @Test
    public void startActivityFromJsPassesParams() {
        module.startActivityFromJS(MainActivity.class.getName(), "{\"tab\":2}");
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("{\"tab\":2}", intent.getStringExtra("params"));
    }

    @Test
    public void requestPermissionOpensAppSettings() {
        module.rnRequestPermission();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings screen opens for the app's own package URI.
        assertEquals(Uri.parse("package:com.drarerix.acdream"), intent.getData());
    }
}
