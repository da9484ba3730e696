/*
 * Checks how the presenter reacts to the adapter's state and to BLE support. openBle, scanning and
 * plain commands are each refused with one OperationMonitor call when BLE is missing or the
 * adapter is off.
 */
package com.norrifen.sdk.ble_io;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

public class BluetoothTest extends BandFixture {

    @Test
    public void openBleSwitchesTheAdapterOnOrAsksTheUserUnlessBleIsUnsupported() {
        shadowOf(band.adapter).setState(BluetoothAdapter.STATE_OFF);
        // true switches the adapter on directly, so no activity or request code is needed.
        presenter.openBle(true, null, 0);
        assertEquals(BluetoothAdapter.STATE_ON, band.adapter.getState());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // false asks the user instead, starting ACTION_REQUEST_ENABLE for a result with the given
        // request code 7.
        presenter.openBle(false, activity, 7);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, started.intent.getAction());
        assertEquals(7, started.requestCode);

        // With BLE reported missing, both openBle and startScan give
        // onOperationFailedByUnsupportBle, and the scan callback never runs.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        presenter.openBle(true, null, 0);
        presenter.startScan((device, rssi, scanRecord) -> events.add("seen"));
        assertEquals(Arrays.asList("onOperationFailedByUnsupportBle()", "onOperationFailedByUnsupportBle()"), events);
    }

    @Test
    public void scanHandsOnAdvertisementsWhileBluetoothIsOn() {
        BluetoothAdapter.LeScanCallback scan = (device, rssi, scanRecord) -> events.add("seen " + device.getAddress());
        presenter.startScan(scan);
        band.advertise();
        presenter.stopScan(scan);
        // The advertisement after stopScan is not seen, which leaves a single "seen" entry.
        band.advertise();

        shadowOf(band.adapter).setState(BluetoothAdapter.STATE_OFF);
        presenter.startScan(scan);
        // With the adapter off, a plain setting fails the same way a scan does, with
        // onOperationFailedByStateOFF.
        presenter.setLanguage(1);
        assertEquals(Arrays.asList("seen " + band.device.getAddress(), "onOperationFailedByStateOFF()",
                "onOperationFailedByStateOFF()"), events);
    }
}
