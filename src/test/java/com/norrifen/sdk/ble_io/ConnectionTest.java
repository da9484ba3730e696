/*
 * Follows one connection through its life. It covers the values read on connect and an unrequested
 * drop that brings a reconnect scan and a second GATT. It also covers a requested disconnect that
 * brings no scan, and a connect that fails after shutdown.
 */
package com.norrifen.sdk.ble_io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.norrifen.standin.StandInBand;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class ConnectionTest extends BandFixture {

    @Test
    public void connectsReadsTheBandAndReconnectsOnlyAfterADropItDidNotAskFor() throws Exception {
        assertTrue(presenter.isConnected());
        assertEquals(StandInBand.ADDRESS, presenter.getAddress());
        assertEquals("NB-2", presenter.getModelNumber());
        assertEquals("1.0.7", presenter.getFirmwareRevision());
        // 2a19 and the eight vendor TX characteristics have their notifications switched on.
        assertEquals(Collections.nCopies(9, "0100"), band.written(StandInBand.CLIENT_CONFIG));

        band.drop();
        assertFalse(presenter.isConnected());
        // An unrequested drop starts a scan. The band must advertise before the presenter opens a
        // new GATT, the second one on this device.
        waitFor(() -> !shadowOf(band.adapter).getLeScanCallbacks().isEmpty());
        band.advertise();
        waitFor(() -> shadowOf(band.device).getBluetoothGatts().size() == 2);
        band.linkUp();
        assertTrue(presenter.isConnected());
        assertEquals(Arrays.asList("onDisconnected(" + band.device + ")",
                "onConnectSuccess(" + band.device + ")"), events);

        events.clear();
        presenter.disconnect(null);
        band.drop();
        // This gives any reconnect scan time to start, and none does.
        Thread.sleep(1500);
        assertTrue(shadowOf(band.adapter).getLeScanCallbacks().isEmpty());
        assertEquals(Arrays.asList("onDisconnected(" + band.device + ")"), events);

        // events still holds the earlier onDisconnected. shutdown with no link adds
        // onOperationFailedDeviceDisconnected, and failConnect then adds onConnectFaild.
        presenter.shutdown();
        presenter.connect(StandInBand.ADDRESS);
        band.failConnect();
        assertEquals(Arrays.asList("onDisconnected(" + band.device + ")", "onOperationFailedDeviceDisconnected()",
                "onConnectFaild(" + band.device + ")"), events);
    }
}
