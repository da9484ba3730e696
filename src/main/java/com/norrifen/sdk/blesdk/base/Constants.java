/*
 * Event codes for notifiConnectionEvent, plus the standard GATT model-number and firmware-revision
 * characteristic UUIDs.
 */
package com.norrifen.sdk.blesdk.base;

public interface Constants {

	int GATT_CURRENT_CONNECT_SUCCESS=1;
	/**当前服务器连接失败。*/
	int GATT_CURRENT_CONNECT_FAILD=2;
	/**当前服务器断开连接。*/
	int GATT_CURRENT_DISCONNECT=3;

	String UUID_BLE_MODLE_NUMBER="00002a24-0000-1000-8000-00805f9b34fb";
	String UUID_BLE_FIRMWARE_REVISION="00002a26-0000-1000-8000-00805f9b34fb";
}
