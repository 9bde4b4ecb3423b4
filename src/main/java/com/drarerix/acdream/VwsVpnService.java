/*
 * Runs an Android VpnService that opens a single tunnel on its first start and closes it when
 * destroyed.
 */
package com.drarerix.acdream;

import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

/**
 * Holds the VPN tunnel while the acceleration runs: one address and one route, closed when the
 * service is destroyed.
 */
public class VwsVpnService extends VpnService {

    private ParcelFileDescriptor tunnel = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start commands reuse the open tunnel. establish returns null without VPN
        // consent, which leaves tunnel null, so the next start tries again.
        if (tunnel == null) {
            tunnel = new Builder()
                    .setSession("AcDream")
                    .addAddress("10.8.0.2", 24)
                    .addRoute("10.8.0.0", 24)
                    .establish();
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (tunnel != null) {
            try {
                // A failure while closing is ignored and the field is still cleared, so destroy
                // always ends with no tunnel held.
                tunnel.close();
            } catch (IOException e) {
            }
            tunnel = null;
        }
        super.onDestroy();
    }
}
