/*
 * Callbacks that tell a caller why a requested BLE operation was refused or failed.
 */
package com.norrifen.sdk.blesdk;

public interface OperationMonitor {
	/**
	 * 操作失败，且原因是由于蓝牙功能不可用。
	 */
	public void onOperationFailedByUnsupportBle();
	/**
	 * 操作失败，且原因是由于蓝牙开关未开启。
	 */
	public void onOperationFailedByStateOFF();
	/**
	 * 操作失败，且原因是设备连接已断开。
	 */
	public void onOperationFailedDeviceDisconnected();
}
