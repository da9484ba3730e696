/*
 * Callback that receives a byte payload from a Bluetooth device, along with the UUID string that
 * identifies its source.
 */
package com.norrifen.sdk.blesdk;

import android.bluetooth.BluetoothDevice;

public interface BleDataDemander {
	public void onGetData(BluetoothDevice device, String characteristicUuid, byte[] data);
}
