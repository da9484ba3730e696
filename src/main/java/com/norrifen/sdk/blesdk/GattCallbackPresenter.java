/*
 * Receives the GATT callbacks for one device address and runs its operations one at a time through
 * a CommandManager. After the link reports connected, it discovers services; it then builds the
 * manager, maps every characteristic by UUID string, and queues notification and indication setup
 * followed by two identification reads, the second of which announces a successful connection.
 * mWorker issues each queued command, and every completion callback ends in
 * confirmOperationFinished, which calls unlock() on the manager. A drop or failed connect clears
 * state, discards the manager, reports the event to BaseBleManager and, if the persistent flag is
 * set, asks ReconnectCallback to connect again.
 */
package com.norrifen.sdk.blesdk;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.norrifen.sdk.blesdk.base.BaseBleManager;
import com.norrifen.sdk.blesdk.base.CommandInfo;
import com.norrifen.sdk.blesdk.base.CommandManager;
import com.norrifen.sdk.blesdk.base.Constants;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

class GattCallbackPresenter extends BluetoothGattCallback {
	// 设备地址
	private String address;
	/**
	 * Set only on STATE_CONNECTED; setNotifi and mWorker use this field rather than the callback
	 * argument.
	 */
	private BluetoothGatt gatt;
	/**
	 * Exists only from service discovery until the next drop; while it is null, execute cannot
	 * queue commands.
	 */
	private CommandManager mBleWorkManager;
	// 0：已断开；2：服务已发现
	private int gattState = BluetoothProfile.STATE_DISCONNECTED;
	/**
	 * Read when the link drops: true asks for a reconnect.
	 */
	private boolean persistently;
	private ReconnectCallback mReconnectCallback;
	/**
	 * Keys come from UUID.toString(), which writes lower-case hex, so command lookups must use
	 * lower-case UUID strings because HashMap matching is exact.
	 */
	HashMap<String, BluetoothGattCharacteristic> characteristicMap;
	private String mModelNumber;
	private String mFirmwareRevision;
	private BaseBleManager mBaseBleManager;
	private static final String TAG = "ble";



	/**
	 * Called with the address after a drop or a failed connect while the persistent flag is set.
	 */
	public interface ReconnectCallback {
		
		public void reconnect(String address);
	}

	public GattCallbackPresenter(String address, ReconnectCallback callback, BaseBleManager baseBleManager) {
		this.address = address;
		this.mReconnectCallback = callback;
		this.mBaseBleManager = baseBleManager;
	}

	String getConnectedDeviceAddress() {
		return address;
	}

	// 操作完成后调用它。
	private void confirmOperationFinished() {
		// The 200 ms sleep blocks the calling thread before unlock(). Every path that issues or
		// skips a command ends here, so unlock() runs once per command while its queue exists.
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		CommandManager manager = mBleWorkManager;
		if (manager != null) {
			manager.unlock();
		}
	}

	public void disconnect() {
		// Only requests disconnection; the gatt is closed later in onConnectionStateChange.
		if (gatt != null) {
			gatt.disconnect();
		}
	}

	public void close() {
		// With no gatt yet, the state is left unchanged.
		if (gatt != null) {
			gatt.close();
			gattState = BluetoothProfile.STATE_DISCONNECTED;
		}
	}

	/**
	 * Before discovery or after a drop the manager is null, so the command is dropped and reported
	 * as disconnected when it carries a monitor.
	 */
	public synchronized void execute(CommandInfo bleWriteInfo) {
		// Read once: a drop on the callback thread may null the field after the check.
		CommandManager manager = mBleWorkManager;
		if (manager != null) {
			Log.i(TAG, Thread.currentThread().getName() + "  " + "GattCallback execute() add任务:" + DataTool.byteArray2HexString(bleWriteInfo.getData()));
			manager.add(bleWriteInfo);
		} else if ((gatt == null || gattState != BluetoothProfile.STATE_CONNECTED)
				&& bleWriteInfo.getOperationMonitor() != null) {
			bleWriteInfo.getOperationMonitor()
					.onOperationFailedDeviceDisconnected();
		}
	}

	public int getState() {
		return gattState;
	}

	public boolean isPersistently() {
		return persistently;
	}

	public void setPersistently(boolean persistently) {
		this.persistently = persistently;
	}
	
	// this method will be called when a device connected or disconnected.
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        Log.i(TAG, "onConnectionStateChange status=" + status + "  newState=" + newState);
		// Any non-success status takes the else branch, whatever newState says.
		if (status == BluetoothGatt.GATT_SUCCESS) {
			switch (newState) {
			case BluetoothProfile.STATE_DISCONNECTED:
				
				gattState = BluetoothProfile.STATE_DISCONNECTED;
				gatt.disconnect();
				gatt.close();
				mModelNumber = null;
				mFirmwareRevision = null;
				if (mBleWorkManager != null) {
					mBleWorkManager.cleanTask();
					// 及时释放资源
					mBleWorkManager = null;
				}
				mBaseBleManager.notifiConnectionEvent(gatt.getDevice(), Constants.GATT_CURRENT_DISCONNECT);
				Log.i(TAG, "isPersistenly=" + isPersistently());
				// BleManager.disconnect clears the flag before disconnecting, so only drops it did
				// not request reach here with the flag set.
				if (mReconnectCallback != null && isPersistently()) {
					Log.i(TAG, "reconnect NOW!!!!!!");
					mReconnectCallback.reconnect(address);
				}
				
				break;
			case BluetoothProfile.STATE_CONNECTED:
				// The callback's gatt becomes the field used for all later operations; the staged
				// persistent flag is applied only at this point.
				this.gatt = gatt;
				// 连接成功后开始发现服务
				gatt.discoverServices();
				// 设置持续连接标志
				setPersistently(prePersistently);

				break;
			default:
				break;
			}
		} else {
			// Uses the callback argument, which also covers a failure before the field was ever
			// set.
			gatt.disconnect();
			gatt.close();
			mModelNumber = null;
			mFirmwareRevision = null;
			gattState = BluetoothProfile.STATE_DISCONNECTED;
			if (mBleWorkManager != null) {
				mBleWorkManager.cleanTask();
				// 及时释放资源
				mBleWorkManager = null;
			}
			// 状态码133表示连接失败
			if (status == 133) {
				mBaseBleManager.notifiConnectionEvent(gatt.getDevice(), Constants.GATT_CURRENT_CONNECT_FAILD);
			} else {
				mBaseBleManager.notifiConnectionEvent(gatt.getDevice(), Constants.GATT_CURRENT_DISCONNECT);
			}
			Log.i(TAG, "isPersistenly=" + isPersistently());
			// After a connect with isReconnect the flag is already set, so each failed reconnect
			// attempt schedules another.
			if (mReconnectCallback != null && isPersistently()) {
				Log.i(TAG, "reconnect NOW!!!!!!");
				mReconnectCallback.reconnect(address);
			}
		}
	}

    // New services discovered
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        // On a failed discovery nothing is built and the state stays 0, so every later command is
        // refused as disconnected.
        if (status == BluetoothGatt.GATT_SUCCESS) {
			gattState = BluetoothProfile.STATE_CONNECTED;
			// The manager must exist before saveCharacteristic, which queues descriptor writes on
			// it.
			mBleWorkManager = new CommandManager(mWorker);
			// 保存本次连接中所有的特征，方便以后操作
			characteristicMap = new HashMap<String, BluetoothGattCharacteristic>();
			saveCharacteristic(gatt);

			// 读取设备型号和固件版本
			mBleWorkManager.add(CommandInfo.operateCharacteristic(
					CommandInfo.TYPE_READ, Constants.UUID_BLE_MODLE_NUMBER
					, null, null));
			// Queued after the model-number read and all notification setup. Its successful result
			// in onCharacteristicRead fires event 1, so if this read fails no success event
			// follows.
			mBleWorkManager.add(CommandInfo.operateCharacteristic(
					CommandInfo.TYPE_READ, Constants.UUID_BLE_FIRMWARE_REVISION
					, null, null));
        }
    }
    
    /**  
     * 扫描特征并保存引用，如果需要用到这些特征，直接从characteristicMap里面取。 并主动打开所有开放通知功能的特征的通知。
     * @param gatt  
     */  
    private void saveCharacteristic(BluetoothGatt gatt) {  
        List<BluetoothGattService> gattServices = gatt.getServices();  
        for (BluetoothGattService service : gattServices) {  
            List<BluetoothGattCharacteristic> charalist = service  
                    .getCharacteristics();  
            for (BluetoothGattCharacteristic chara : charalist) {  
                String charaUuid = chara.getUuid().toString();  
                // A UUID found in two services keeps only the characteristic seen last.
                characteristicMap.put(charaUuid, chara);  
                
                setNotifi(chara, charaUuid);  
            }  
        }  
    }  
    
    private void setNotifi(BluetoothGattCharacteristic chara, String charaUuid) {  
    	// 服务变更特征，跳过
    	if (charaUuid.equals("00002a05-0000-1000-8000-00805f9b34fb")){
    		return ;
    	}
        // 若存在通知特征
        int charaProp = chara.getProperties();  
        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {  
            Log.d("noti", "通知：" + charaUuid);  
            // Enabling notifications locally is not enough; the 2902 descriptor write queued next
            // tells the device to send them.
            gatt.setCharacteristicNotification(chara, true);  
            CommandInfo bleWriteInfo = CommandInfo.operateDescriptor(CommandInfo.TYPE_WRITE, charaUuid,
            		"00002902-0000-1000-8000-00805f9b34fb", 
            		BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, null);
            mBleWorkManager.add(bleWriteInfo);  
        }  
        
        // A characteristic with both properties gets two descriptor writes, with the indication
        // value queued last.
        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_INDICATE) == BluetoothGattCharacteristic.PROPERTY_INDICATE) {  
            Log.d("noti", "通知：" + charaUuid);  
            gatt.setCharacteristicNotification(chara, true);  
            CommandInfo bleWriteInfo = CommandInfo.operateDescriptor(CommandInfo.TYPE_WRITE, charaUuid,
            		"00002902-0000-1000-8000-00805f9b34fb", 
            		BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, null);
            mBleWorkManager.add(bleWriteInfo);  
        }  
    } 
    
	// Characteristic notification
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		// Notifications bypass the command queue, so no unlock is needed here.
		mBaseBleManager.postData(gatt.getDevice(),
				characteristic.getUuid().toString(),
				characteristic.getValue());
	}

    // Characteristic read operation results 
	@Override
	public void onCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		// Characteristic有数据回馈时触发(成功)
		if (status == BluetoothGatt.GATT_SUCCESS) {
			// Compared with equalsIgnoreCase, unlike the exact-match map lookup. A failed read
			// leaves the stored value as it is and posts nothing.
			if (characteristic.getUuid().toString()
					.equalsIgnoreCase(Constants.UUID_BLE_MODLE_NUMBER)) {
				mModelNumber = new String(characteristic.getValue());
			} else if(characteristic.getUuid().toString().equalsIgnoreCase(Constants.UUID_BLE_FIRMWARE_REVISION)) {
				mFirmwareRevision = new String(characteristic.getValue());
				mBaseBleManager.notifiConnectionEvent(gatt.getDevice(), Constants.GATT_CURRENT_CONNECT_SUCCESS);
			} else {
				// Reads that callers request are delivered through postData under the
				// characteristic UUID.
				mBaseBleManager.postData(gatt.getDevice(), characteristic
						.getUuid().toString(), characteristic.getValue());
			}
		}
		// Runs for failed reads too, so every issued read is matched by one unlock().
		confirmOperationFinished();
	}
	
	// Characteristic write operation results
	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		// Status is not checked; a failed write still unlocks, and nothing is reported.
		Log.i(TAG, Thread.currentThread().getName() + "  " + "数据已发送");
		confirmOperationFinished();
	}


    // Descriptor read operation results
	@Override
	public void onDescriptorRead(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
		// Descriptor values are posted under the descriptor UUID, not the characteristic's.
		if (status == BluetoothGatt.GATT_SUCCESS) {
			mBaseBleManager.postData(gatt.getDevice(), descriptor.getUuid()
					.toString(), descriptor.getValue());
		}
		confirmOperationFinished();
	}

    // Descriptor write operation results
	@Override
	public void onDescriptorWrite(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
		confirmOperationFinished();
	}

	CommandManager.IWorker mWorker = new CommandManager.IWorker() {

		@Override
		public synchronized void write(CommandInfo bleWriteInfo) {
			// Commands are issued only while the gatt is set and services have been discovered.
			if ((gatt != null)
					&& (gattState == BluetoothProfile.STATE_CONNECTED)) {
				BluetoothGattCharacteristic characteristic = characteristicMap
						.get(bleWriteInfo.getCharacteristicUuid());

				switch (bleWriteInfo.getObject()) {
				case CommandInfo.OBJECT_CHARACTERISTIC: {
					Log.i(TAG, Thread.currentThread().getName() + "  " + "GattCallback IWorker.write() :" + DataTool.byteArray2HexString(bleWriteInfo.getData()));
					// A missing characteristic or null data skips the GATT call but still unlocks,
					// without telling the monitor.
					if (characteristic != null
							&& bleWriteInfo.getData() != null) {
						characteristic.setValue(bleWriteInfo.getData());
						gatt.writeCharacteristic(characteristic);
					} else {
						confirmOperationFinished();
					}
				}

					break;

				case CommandInfo.OBJECT_DESCRIPTOR: {
					// The descriptor UUID is parsed only when the characteristic exists; a
					// malformed string makes UUID.fromString throw IllegalArgumentException.
					BluetoothGattDescriptor descriptor = characteristic == null ? null
							: characteristic.getDescriptor(UUID.fromString(bleWriteInfo
									.getDescriptorUuid()));
					if (descriptor != null && bleWriteInfo.getData() != null) {
						descriptor.setValue(bleWriteInfo.getData());
						gatt.writeDescriptor(descriptor);
					} else {
						confirmOperationFinished();
					}
				}
				default:
					break;
				}
			} else {
				// Commands queued internally carry no monitor, so for them this branch does
				// nothing.
				if (bleWriteInfo.getOperationMonitor() != null) {
					// 如果没有可用连接，需要立即清理任务队列。A drop may already have discarded it.
					CommandManager manager = mBleWorkManager;
					if (manager != null) {
						manager.cleanTask();
					}
					// 及时释放资源
					mBleWorkManager = null;
					bleWriteInfo.getOperationMonitor()
							.onOperationFailedDeviceDisconnected();
				}
			}
		}

		@Override
		public synchronized void read(CommandInfo bleWriteInfo) {
			if ((gatt != null)
					&& (gattState == BluetoothProfile.STATE_CONNECTED)) {
				BluetoothGattCharacteristic characteristic = characteristicMap
						.get(bleWriteInfo.getCharacteristicUuid());
				switch (bleWriteInfo.getObject()) {
				case CommandInfo.OBJECT_CHARACTERISTIC:
					if (characteristic != null) {
						// The result arrives in onCharacteristicRead, which calls
						// confirmOperationFinished.
						gatt.readCharacteristic(characteristic);
					} else {
						confirmOperationFinished();
					}
					break;

				case CommandInfo.OBJECT_DESCRIPTOR: {
					BluetoothGattDescriptor descriptor = characteristic == null ? null
							: characteristic.getDescriptor(UUID.fromString(bleWriteInfo
									.getDescriptorUuid()));
					if (descriptor != null) {
						gatt.readDescriptor(descriptor);
					} else {
						confirmOperationFinished();
					}
				}

				default:
					break;
				}
			} else {
				if (bleWriteInfo.getOperationMonitor() != null) {
					// 如果没有可用连接，需要立即清理任务队列。A drop may already have discarded it.
					CommandManager manager = mBleWorkManager;
					if (manager != null) {
						manager.cleanTask();
					}
					// 及时释放资源
					mBleWorkManager = null;
					bleWriteInfo.getOperationMonitor()
							.onOperationFailedDeviceDisconnected();
				}
			}
		}

	};

	// 暂存持续连接标志
	private boolean prePersistently;

	public String getModelNumber() {
		return mModelNumber;
	}
	
	public String getFirmwareRevision() {
		return mFirmwareRevision;
	}

	/**
	 * Staged by BleManager.connect and copied into persistently on STATE_CONNECTED.
	 */
	public void setPrePersistently(boolean persistently) {
		this.prePersistently = persistently;
	}


	
}
