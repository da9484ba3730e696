/*
 * Callback interface for the outcome of a BLE connection: success, failure, or loss of an
 * established link.
 */
package com.norrifen.sdk.blesdk;

import android.bluetooth.BluetoothDevice;

public interface BleConnectionObserver {
	public void onConnectSuccess(BluetoothDevice device);
	
	public void onConnectFaild(BluetoothDevice device);
	
	public void onDisconnected(BluetoothDevice device);
}
