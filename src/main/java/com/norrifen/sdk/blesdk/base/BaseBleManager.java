/*
 * Keeps two listener lists, connection observers and data demanders, and passes events out to
 * them. notifiConnectionEvent maps a Constants event code to the matching observer callback for
 * each registered observer. postData forwards a device, UUID and payload to every demander in
 * registration order. Both lists are plain ArrayLists with no synchronization in this class.
 */
package com.norrifen.sdk.blesdk.base;

import android.bluetooth.BluetoothDevice;

import com.norrifen.sdk.blesdk.BleConnectionObserver;
import com.norrifen.sdk.blesdk.BleDataDemander;

import java.util.ArrayList;
import java.util.List;

public class BaseBleManager {
	protected List<BleConnectionObserver> mBleConnectionObservers=new ArrayList<BleConnectionObserver>();
	protected List<BleDataDemander> mBleDataDemanders=new ArrayList<BleDataDemander>();

	/**
	 * Duplicates are not rejected, so an observer registered twice receives each event twice.
	 */
	public void registerBleConnectionObserver(BleConnectionObserver obser){
		mBleConnectionObservers.add(obser);
	}

	public void unregisterBleConnectionObserver(BleConnectionObserver obser){
		// remove drops only the first matching entry, so a doubly registered observer stays
		// registered once.
		if(mBleConnectionObservers.contains(obser)){
			mBleConnectionObservers.remove(obser);
		}
	}

	public void unregisterAllBleConnectionObservers(){
		mBleConnectionObservers.clear();
	}
	

	public void notifiConnectionEvent(BluetoothDevice mCurrentBluetoothDevice,int event) {

		for (BleConnectionObserver observer : mBleConnectionObservers) {
			// An unknown event code matches no case and is ignored, so observers receive nothing.
			switch (event) {
			case Constants.GATT_CURRENT_CONNECT_FAILD:
				//当前设备连接失败。
				observer.onConnectFaild(mCurrentBluetoothDevice);
				break;
			case Constants.GATT_CURRENT_CONNECT_SUCCESS:
				//当前设备连接成功。
				observer.onConnectSuccess(mCurrentBluetoothDevice);
				break;
			case Constants.GATT_CURRENT_DISCONNECT:
				//当前设备已断开连接。
				observer.onDisconnected(mCurrentBluetoothDevice);
				break;
			}
			
		}
	}
	
	
	
	public void registerBleDataDemander(BleDataDemander obser){
		mBleDataDemanders.add(obser);
	}

	public void unregisterBleDataDemander(BleDataDemander obser){
		if(mBleDataDemanders.contains(obser)){
			mBleDataDemanders.remove(obser);
		}
	}

	public void unregisterAllBleDataDemanders(){
		mBleDataDemanders.clear();
	}

	public void postData(BluetoothDevice bluetoothDevice, String uuid, byte[] values) {
		for (BleDataDemander demander : mBleDataDemanders) {
			demander.onGetData(bluetoothDevice, uuid, values);
		}
	}
}
