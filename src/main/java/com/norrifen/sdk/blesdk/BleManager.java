/*
 * Front end for scanning, connecting to and exchanging data with BLE devices through the Android
 * Bluetooth adapter. Each device address owns one GattCallbackPresenter in gattCallbacks: connect
 * creates it and hands it to connectGatt, and the read and write methods queue commands on it.
 * Every public operation first passes isBleStateOn or isUsable, which tell the OperationMonitor
 * why an operation was refused. When a presenter whose persistent flag is set loses its link, it
 * calls reconnect here, which rescans for the address and connects again.
 */
package com.norrifen.sdk.blesdk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.norrifen.sdk.blesdk.base.BaseBleManager;
import com.norrifen.sdk.blesdk.base.CommandInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BleManager extends BaseBleManager implements GattCallbackPresenter.ReconnectCallback {
	// 蓝牙api层
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Holds the application context rather than the passed one, so a caller's Activity is not held
	 * for the life of this manager.
	 */
	private Context context;
	/**
	 * Keyed by device address. An entry lives from connect until disconnect removes it or a later
	 * connect for the same address replaces it.
	 */
	private Map<String, GattCallbackPresenter> gattCallbacks;
	private static final String TAG = "ble";


	/**
	 * Only the adapter is fetched here. On hardware without Bluetooth it can be null, and isUsable
	 * then rejects every operation.
	 */
	public BleManager(Context context) {
		this.context = context.getApplicationContext();
		BluetoothManager bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		gattCallbacks = Collections.synchronizedMap(new HashMap<String, GattCallbackPresenter>());
	}

	/**
	 * 开始扫描蓝牙设备。
	 * 
	 * @param callback
	 *            扫描结果回调接口
	 * @param om
	 *            操作监听者
	 */
	public void startScanBle(BluetoothAdapter.LeScanCallback callback, OperationMonitor om) {
		// Scanning starts only when BLE is supported and switched on; otherwise om is told why and
		// nothing is scanned.
		if (isBleStateOn(om)) {
			mBluetoothAdapter.startLeScan(callback);
		}
	}

	/**
	 * 停止扫描蓝牙设备。
	 * 
	 * @param callback
	 *            扫描结果回调接口
	 */
	public void stopScanBle(BluetoothAdapter.LeScanCallback callback) {
		// Passing null suppresses the failure callbacks, so stopping while Bluetooth is off does
		// nothing and reports nothing.
		if (isBleStateOn(null)) {
			mBluetoothAdapter.stopLeScan(callback);
		}
	}

	/**
	 * 连接蓝牙设备。
	 * 
	 * @param address
	 *            设备地址
	 * @param persistently
	 *            是否持续连接
	 * @param om
	 *            操作监听者
	 */
	public void connect(String address, boolean persistently,
			OperationMonitor om) {
		// A first connect: the persistent flag is only staged here and takes effect once the link
		// reports connected.
		connect(address, persistently, om, false);
	}

	/**
	 * With isReconnect the persistent flag is set at once, so even a failed attempt calls
	 * reconnect again. Otherwise the flag waits in prePersistently until STATE_CONNECTED, so a
	 * first attempt that fails before connecting is never retried.
	 */
	public void connect(String address, boolean persistently,
			OperationMonitor om, boolean isReconnect) {
		if (isBleStateOn(om)) {
			synchronized (gattCallbacks) {
				BluetoothDevice mBluetoothDevice = mBluetoothAdapter
						.getRemoteDevice(address);
				GattCallbackPresenter callback = gattCallbacks.get(address);
				if (callback != null) {
					// Any older presenter for the same address is shut down and removed first, so
					// the new presenter alone owns the entry.
					callback.disconnect();
					callback.close();
					gattCallbacks.remove(address);
				}
				callback = new GattCallbackPresenter(address, this, this);
				if (isReconnect) {
					callback.setPersistently(persistently);
				}
				// 暂存持续连接标志
				callback.setPrePersistently(persistently);
				gattCallbacks.put(address, callback);

				// autoConnect is false, so this is a direct attempt; the presenter passed here
				// receives every GATT callback for this device.
				mBluetoothDevice.connectGatt(context, false, callback);
			}
		}
	}

	/**
	 * Changes the reconnect flag of the live presenter; does nothing when no entry exists for the
	 * address.
	 */
	public void setPersistently(String address, boolean persistently) {
		GattCallbackPresenter callback = gattCallbacks.get(address);
		if (callback != null) {
			callback.setPersistently(persistently);
		}
	}

	/**
	 * 断开某个蓝牙设备的连接。<br/>
	 * 
	 * @param address
	 *            设备地址
	 * 
	 */
	public void disconnect(String address) {
		if (isBleStateOn(null)) {
			GattCallbackPresenter callback = gattCallbacks.get(address);
			// State stays 0 until services are discovered, so a device still connecting, or
			// already dropped, is left untouched and keeps its entry.
			if (callback != null && callback.getState() != BluetoothProfile.STATE_DISCONNECTED) {
				GattCallbackPresenter gattPresenter = gattCallbacks
						.remove(address);
				// The flag is cleared before disconnecting so that the resulting disconnect
				// callback does not start a reconnect.
				gattPresenter.setPersistently(false);
				gattPresenter.disconnect();
			}
		}
	}

	/**
	 * 向BLE设备的某个特征写数据。
	 * 
	 * @param address
	 *            BLE设备的地址
	 * @param characteristicUuid
	 *            该特征的uuid
	 * @param data
	 *            要发送的数据
	 * @param om
	 *            操作监听者
	 */
	public synchronized void writeCharacteristic(String address,
			String characteristicUuid, byte[] data, OperationMonitor om) {
		Log.i(TAG, Thread.currentThread().getName() + "  " + "BleManager writeCharacteristic() :" + DataTool.byteArray2HexString(data));
		if (isBleStateOn(om)) {
			GattCallbackPresenter callback = gattCallbacks.get(address);
			// A missing entry is reported as disconnected right away; a presenter that exists but
			// is not ready yet decides inside execute.
			if (callback != null) {
				callback.execute(CommandInfo.operateCharacteristic(
						CommandInfo.TYPE_WRITE, characteristicUuid, data, om));
			} else {
				if (om != null) {
					om.onOperationFailedDeviceDisconnected();
				}
			}
		}
	}

	/**
	 * 读取BLE设备的某个特征的值。
	 * 
	 * @param address
	 *            BLE设备的地址
	 * @param characteristicUuid
	 *            该特征的uuid
	 * @param om
	 *            操作监听者
	 */
	public synchronized void readCharacteristic(String address,
			String characteristicUuid, OperationMonitor om) {
		if (isBleStateOn(om)) {
			GattCallbackPresenter callback = gattCallbacks.get(address);
			if (callback != null) {
				callback.execute(CommandInfo.operateCharacteristic(
						CommandInfo.TYPE_READ, characteristicUuid, null, om));
			} else {
				if (om != null) {
					om.onOperationFailedDeviceDisconnected();
				}
			}
		}
	}

	/**
	 * 写BLE设备的某个特征的描述符。
	 * 
	 * @param address
	 *            BLE设备的地址
	 * @param characteristicUuid
	 *            该特征的uuid
	 * @param descriptorUuid
	 *            该特征描述符的uuid
	 * @param data
	 *            要写入的数据
	 * @param om
	 *            操作监听者
	 */
	public synchronized void writeDescriptor(final String address,
			final String characteristicUuid, final String descriptorUuid,
			byte[] data, OperationMonitor om) {
		Log.i(TAG, Thread.currentThread().getName() + "  " + "BleManager writeDescriptor() :" + DataTool.byteArray2HexString(data));
		if (isBleStateOn(om)) {
			GattCallbackPresenter callback = gattCallbacks.get(address);
			if (callback != null) {
				// The same write as writeCharacteristic, here aimed at a descriptor under the named
				// characteristic.
				callback.execute(CommandInfo.operateDescriptor(
						CommandInfo.TYPE_WRITE, characteristicUuid,
						descriptorUuid, data, om));
			} else {
				if (om != null) {
					om.onOperationFailedDeviceDisconnected();
				}
			}
		}
	}

	/**
	 * 读取BLE设备的某个特征的描述符的值。
	 * 
	 * @param address
	 *            BLE设备的地址
	 * @param characteristicUuid
	 *            该特征的uuid;
	 * @param descriptorUuid
	 *            该特征描述符的uuid;
	 * @param om
	 *            操作监听者
	 */
	public synchronized void readDescriptor(String address,
			String characteristicUuid, String descriptorUuid,
			OperationMonitor om) {
		if (isBleStateOn(om)) {
			GattCallbackPresenter callback = gattCallbacks.get(address);
			if (callback != null) {
				callback.execute(CommandInfo.operateDescriptor(
						CommandInfo.TYPE_READ, characteristicUuid,
						descriptorUuid, null, om));
			} else {
				if (om != null) {
					om.onOperationFailedDeviceDisconnected();
				}
			}
		}
	}

	/**
	 * 弹出一个交互框让用户选择是否打开蓝牙。
	 * 
	 * @param activity
	 *            所调用该方法所在的Activity
	 * @param requestCode
	 *            这个请求码会在结果回调接口onActivityResult中回传，以便调用者能区分
	 * @param om
	 *            操作监听者
	 */
	public void openBleByUser(Activity activity, int requestCode,
			OperationMonitor om) {
		// Only support is checked, not the on state, because this dialog is how the user switches
		// Bluetooth on; the answer comes back through onActivityResult with requestCode.
		if (isUsable(om)) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			activity.startActivityForResult(enableBtIntent, requestCode);
		}
	}

	/**
	 * 自动打开蓝牙。
	 * 
	 * @param om
	 *            操作监听者
	 */
	public void openBleAutomatically(OperationMonitor om) {
		if (isUsable(om)) {
			// Switches the adapter on without asking the user; the outcome is not reported to om.
			mBluetoothAdapter.enable();
		}
	}

	/**
	 * 获得与BLE设备的连接状态。
	 * 
	 * @param address
	 *            BLE设备的地址
	 */
	public int getState(String address) {
		// Returns 0 for unknown addresses, the same value a presenter holds before service
		// discovery or after a drop, and 2 once services are discovered.
		GattCallbackPresenter callback = gattCallbacks.get(address);
		if (callback != null) {
			return callback.getState();
		} 
		return BluetoothProfile.STATE_DISCONNECTED;
	}

	/**
	 * Requires both the system BLE feature and a non-null adapter; only a failure is reported to
	 * om.
	 */
	private boolean isUsable(OperationMonitor om) {
		// Use this check to determine whether BLE is supported on the device.
		// Then you can selectively disable BLE-related features.
		boolean isUsable = context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)
				&& mBluetoothAdapter != null;

		if (!isUsable && om != null) {
			om.onOperationFailedByUnsupportBle();
		}

		return isUsable;
	}

	/**
	 * With a null om this is a silent check. The state-off callback fires only when BLE is
	 * supported but the adapter is not STATE_ON.
	 */
	private boolean isBleStateOn(OperationMonitor om) {
		if (isUsable(om)) {
			boolean isOn = mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON;
			if (!isOn && om != null) {
				om.onOperationFailedByStateOFF();
			}
			return isOn;
		} else {
			return false;
		}
	}

	/**
	 * Null when no presenter exists, or when the model-number read has not succeeded since the
	 * last connection.
	 */
	public String getModelNumber(String address) {
		GattCallbackPresenter callback = gattCallbacks.get(address);
		if (callback != null) {
			return callback.getModelNumber();
		}
		return null;
	}
	
	/**
	 * Null under the same conditions as getModelNumber, for the firmware-revision read.
	 */
	public String getFirmwareRevision(String address) {
		GattCallbackPresenter callback = gattCallbacks.get(address);
		if (callback != null) {
			return callback.getFirmwareRevision();
		}
		return null;
	}

	/**
	 * Runs on its own thread so the GATT callback that triggered it returns at once. It waits 1 s,
	 * scans until the same address is seen, stops that scan, waits another 1 s, then connects with
	 * isReconnect true, which keeps the flag set for further retries.
	 */
	@Override
	public void reconnect(final String address) {
			
		Log.i(TAG, "startScan");

		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				startScanBle(new BluetoothAdapter.LeScanCallback() {

					@Override
					public void onLeScan(BluetoothDevice device, int rssi,
							byte[] scanRecord) {
						// Other advertisers are ignored and the scan keeps running until this
						// address appears. If Bluetooth is off, startScanBle does nothing and no
						// retry follows, because the monitor is null.
						if (address.equals(device.getAddress())) {
							stopScanBle(this);
							

							new Thread() {
								@Override
								public void run() {
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									// The null monitor means a refusal from this connect goes
									// unreported.
									connect(address, true, null, true);
								}
							}.start();
							
							
						}
					}
				}, null);
			}
		}.start();
	
	
	}
	

}
