/*
 * Hosts the React Native screen named AcDream and publishes itself through a static field, so
 * native code can start and stop the VPN service. startVpnService either opens the system consent
 * screen, marking the start as pending in the shared GameContainer state, or starts the service
 * directly. onActivityResult retries the start after consent. For the certificate install screen,
 * it rechecks the CA status and reports it to the native module.
 */
package com.drarerix.acdream;

import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import com.facebook.react.ReactActivity;

import app.gamelist.GameContainer;

public class MainActivity extends ReactActivity {

    /** Result of the VPN consent screen. 2 is taken by the CA install screen. */
    private static final int VPN_REQUEST_CODE = 1;

    /**
     * Holds the most recently created activity. It stays null until onCreate runs and is never
     * cleared on destroy.
     */
    private static MainActivity instance = null;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate: the native module is created there, and GameContainer reads
        // preferences through this activity.
        instance = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getMainComponentName() {
        // Must match the component name registered on the JavaScript side.
        return "AcDream";
    }

    /**
     * Asks for VPN consent first when the system wants it (the start is then left pending), else
     * starts the VPN service.
     */
    public void startVpnService() {
        // prepare returns null once consent has already been granted, so the else branch starts
        // the service without asking.
        Intent consent = VpnService.prepare(this);
        if (consent != null) {
            GameContainer.getInstance(this).state.pendingVpnStart = 1;
            startActivityForResult(consent, VPN_REQUEST_CODE);
        } else {
            startService(new Intent(this, VwsVpnService.class));
        }
    }

    public void stopVpnService() {
        stopService(new Intent(this, VwsVpnService.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VPN_REQUEST_CODE && resultCode == RESULT_OK) {
            // After approval, prepare returns null, so this second call goes straight to
            // startService. A refusal falls through without starting anything.
            startVpnService();
        }
        // 2 is the request code of rnShowCAInstallationDialog's install intent.
        if (requestCode == 2) {
            GameContainer container = GameContainer.getInstance(this);
            container.checkCaInstalled();
            // caInstalled is sent as its decimal text, for example "1".
            VwsNativeModule.getInstance().sendRequestCertResult("" + container.state.caInstalled);
        }
    }
}
