/*
 * Decodes raw BLE notifications from the watch and turns them into calls on listeners held by the
 * BlePresenter. Each packet is hex-logged to logcat and, when saving is enabled, appended to a
 * per-day text file on a background thread. If a debug callback is set, it receives the packet and
 * nothing else happens. Otherwise the packet is routed by characteristic UUID, then by the opcode
 * in byte 0, and for acknowledgement frames by the command in byte 1, to a handler that reads
 * fixed byte offsets. History transfers pair initTimeout on each data frame with clearTimeout on
 * the closing frame.
 */
package com.norrifen.sdk.a16.internal;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.norrifen.sdk.ble_io.BleConfig;
import com.norrifen.sdk.ble_io.BlePresenter;
import com.norrifen.sdk.blesdk.BleDataDemander;
import com.norrifen.sdk.blesdk.DataTool;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * 解析返回的数据
 */
@SuppressLint("SimpleDateFormat")
public class BleDataReceiver implements BleDataDemander {
	/**
	 * Supplies every callback, the log directory, the save-log switch and the timeout calls; the
	 * receiver's only other state is the two date formatters.
	 */
	BlePresenter mBlePresenter;
	/**
	 * Formats only the day, so every line written on the same day goes to one file named after it.
	 * It is used only inside LogRunnable's synchronized block, so log threads never format with it
	 * at the same time.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	public BleDataReceiver(BlePresenter presenter) {
		this.mBlePresenter = presenter;
	}

	/**
	 * One instance is created per received packet and run on its own thread. The receive time is
	 * captured at construction, so the logged timestamp is the arrival time, not the moment the
	 * thread runs.
	 */
	class LogRunnable implements Runnable {
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss.SSS");
		private String data;
		private long time;

		public LogRunnable(long time, String data) {
			this.time = time;
			this.data = data;
		}

		@Override
		public void run() {
			// Locking on the class object makes all log threads of all receivers run one at a
			// time, so appends to the same file never interleave.
			synchronized (LogRunnable.class) {
				// The file name uses the time when the thread runs rather than the captured time,
				// so a packet received just before midnight can be written to the next day's file.
				String fileName = sdf.format(new Date(System.currentTimeMillis()));
				try {
					File file = new File(mBlePresenter.getSaveLogDir());
					// When the directory already exists, mkdirs just returns false and writing
					// continues.
					file.mkdirs();
					File logFile = new File(file, fileName+".txt");
					// Mode "rw" creates the file if it is absent, and seeking to its length turns
					// each write into an append; try-with-resources closes the file even when
					// writing fails.
					try (RandomAccessFile raf = new RandomAccessFile(logFile, "rw")) {
						raf.seek(raf.length());
						// writeBytes keeps only the low eight bits of each char, which leaves
						// ASCII text intact.
						raf.writeBytes(sdf2.format(new Date(time))+" "+data+"\r\n");
					}
				} catch (IOException e) {
					// A failed write is only printed; dispatch of the packet has already gone on
					// on the receiving thread.
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onGetData(BluetoothDevice device, String uuid, byte[] dataRaw) {
		// The device argument is ignored; routing depends only on the UUID and the payload.
		analyzeCharacteristicData(uuid, dataRaw);

	}

	private void analyzeCharacteristicData(String uuid, byte[] data) {
		// Converted once here; the debug callback below converts the same bytes again.
		String dataHex = DataTool.byteArray2HexString(data);
		Log.i("ble_get", toString() + " " + dataHex);
		if(mBlePresenter.isSaveLog()){
			// A new thread is started per packet, with the timestamp taken now on the receiving
			// thread.
			new Thread(new LogRunnable(System.currentTimeMillis(), dataHex+" UUID:"+uuid)).start();
		}
		// The debug callback takes priority: while it is set, no handler runs, no listener is
		// called and no timeout is started or cleared.
		if (mBlePresenter.getDebugCallback() != null) {
			mBlePresenter.getDebugCallback().onReceived(DataTool.byteArray2HexString(data));
			return;
		}
		// A String switch matches by equals, so a null uuid throws NullPointerException, and
		// unknown UUIDs fall through to default and are ignored.
		switch (uuid) {
		case BleConfig.DATA_GPS_R:
			// Masking with 0xff turns the signed byte into 0..255, so opcode constants above 0x7F
			// can match.
			switch (data[0]&0xff) {
			case BleConfig.BT_ACK_TOTAL_GPS_COUNT:
				// Data frames of a transfer call initTimeout and the closing frame calls
				// clearTimeout; the same pairing recurs for step, sport, sleep and heart-rate
				// history below.
				mBlePresenter.initTimeout();
				handleTotalGpsCount(data);
				break;
			case BleConfig.BT_ACK_ITEM_GPS_INFO:
				mBlePresenter.initTimeout();
				handleItemGpsData(data);
				break;
			case BleConfig.BT_ACK_FINISH_GPS:
				mBlePresenter.clearTimeout();
				handleGetGpsFinished();
				break;
			// AGPS requests and the AGPS finish frame leave the timeout untouched.
			case BleConfig.BT_AGPS_DATA_REQUEST:
				handleAgpsDataRequest(data);
				break;
			case BleConfig.BT_AGPS_DATA_FINISH:
				if (mBlePresenter.getAgpsFileCallback() != null) {
					mBlePresenter.getAgpsFileCallback().onFinished();
				}
				break;
			default:
				break;
			}
			break;
		case BleConfig.DEFAULT_CHANEL_BATTARY_NOTIFY_CHAR_UUID:
			handleBattary(data);
			break;
		case BleConfig.SETTING_TX_CHAR_UUID:
			switch (data[0]&0xff) {
			case BleConfig.BT_RESPONSE_MAC_ADDRESS:
				checkMacAddressResponse(data);
				break;
			case BleConfig.BT_RESPONSE_LAST_CHARGE:
				handleLastCharge(data);
				break;
			// In ack frames, byte 1 names the command being acknowledged, and byte 2 is read as
			// its status by several handlers.
			case BleConfig.BT_ACK_FLAG:
				switch (data[1]&0xff) {
				case BleConfig.BT_CMD_SET_TIME:
					checkTime(data);
					break;
				case BleConfig.BT_CMD_START_DFU:
					handleStartDfuResponse();
					break;
				case BleConfig.BT_CMD_UPWRIST:
					handleUpWristResponse(data);
					break;
				case BleConfig.BT_CMD_SET_SPORT_AIM:
					handleSportAimSetResponse(data);
					break;
				case BleConfig.BT_GET_SETTINGS:
					// The timeout is restarted only for status 3, while handleSettings parses only
					// status 1, so a status-3 frame restarts the timeout and reports nothing.
					if ((data[2]&0xff) == 3) {
						mBlePresenter.initTimeout();
					}
					handleSettings(data);
					break;
				case BleConfig.BT_CMD_SET_USER_INFO:
					handleSetUserInfoResponse();
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			break;
		case BleConfig.SETTING_NOTICE_TX_CHAR_UUID:
			switch (data[0]&0xff) {
			case BleConfig.CLOCK_WARN:
				handleAlarmClockWarning(data);
				break;
			case BleConfig.MEDICINE_WARN:
				handleMedicineWarning(data);
				break;
			case BleConfig.LONG_REST_WARN:
				handleLongTimeSitWarning(data);
				break;
			case BleConfig.CLOCK_WARN_CANCEL:
				handleStopAlarmClockWarn();
				break;
			case BleConfig.MEDICINE_WARN_CANCEL:
				handleStopMedicineWarn();
				break;
			case BleConfig.LONG_REST_CANCEL:
				handleStopLongTimeSitWarn();
				break;
			case BleConfig.BT_NOTIFI_STOP_FIND_DEVICE:
				handleStopFindDevice();
				break;
			// The same ack opcode on this UUID carries a different set of sub-commands than on the
			// settings UUID.
			case BleConfig.BT_ACK_FLAG:
				switch (data[1]&0xff) {
				case BleConfig.CLOCK_WARN_SETTING:
					handleSetAlarmClock();
					break;
				case BleConfig.MEDICINE_WARN_SETTING:
					handleSetMedicine();
					break;
				case BleConfig.LONG_REST_START:
					handleSetLongTimeSit();
					break;
				case BleConfig.BT_FIND_DEVICE:
					// Only a zero status byte on the find-device ack is treated as a stop; other
					// values are ignored.
					if ((data[2]&0xff) == 0x00) {
						handleStopFindDevice();
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			break;
		case BleConfig.HEART_TX_UUID:
			switch (data[0]&0xff) {
			// Three opcodes share handleTestData, which forwards bytes 1 to 18 whatever the opcode
			// was.
			case BleConfig.BT_ACK_HEART_DATA:
				handleTestData(data);
				break;
			case BleConfig.BT_CMD_REQ_PPGECG_DATA:
				handleTestData(data);
				break;
			case BleConfig.BT_PPG_DATA:
				handleTestData(data);
				break;
			case BleConfig.BT_ACK_HEART_DATA_STATE:
				handleTestState(data);
				break;
			case BleConfig.BT_ACK_FLAG:
				switch (data[1]&0xff) {
				// handleTestState decides from data[0], so the three end acks below, which all
				// arrive with the ack opcode in byte 0, go to the ack branch of handleTestState.
				case BleConfig.BT_CMD_TIMEHEART_SET:
					handleSetRealtimeHeartRateSuccess();
					break;
				case BleConfig.BT_SYNC_DATA_HEART_END:
					handleTestState(data);
					break;
				case BleConfig.BT_HEART_BREATHE_END:
					handleTestState(data);
					break;
				case BleConfig.BT_ACK_PPGECG_END:
					handleTestState(data);
					break;
				default:
					break;
				}
				break;

			default:
				break;
			}
			break;
		case BleConfig.RT_DATA_TX_CHAR_UUID:
			switch (data[0]&0xff) {
			case BleConfig.BT_RT_STEP_INFO:
				handleRealtimeStepData(data);
				break;
			case BleConfig.BT_FIND_PHONE:
				handleFindPhone(data);
				break;
			case BleConfig.BT_REALTIME_RATE_TEST:
				handleRealtimeRateTestData(data);
				break;
			// A settings-changed notice on the realtime UUID triggers a fresh settings request,
			// not a parse.
			case BleConfig.BT_GET_SETTINGS_RESPONSE:
				handleSettingsChangedNotifi(data);
				break;
			default:
				break;
			}
			break;
		case BleConfig.DATA_STEP_TX_UUID:
			switch (data[0]&0xff) {
			case BleConfig.BT_ACK_STEP_RECODER_DETAIL:
				mBlePresenter.initTimeout();
				handleStepItemData(data);
				break;
			case BleConfig.BT_ACK_TOTAL_STEP_DATA:
				mBlePresenter.initTimeout();
				handleTotalStepData(data);
				break;
			case BleConfig.BT_CMD_STEP_DATA_FINISH:
				mBlePresenter.clearTimeout();
				handleStepDataFinish();
				break;
			case BleConfig.BT_ACK_TOTAL_SPORT_DATA:
				mBlePresenter.initTimeout();
				handleTotalSportData(data);
				break;
			case BleConfig.BT_ACK_SPORT_RECODER_DETAIL:
				mBlePresenter.initTimeout();
				handleSportItemData(data);
				break;
			case BleConfig.BT_CMD_SPORT_DATA_FINISH:
				mBlePresenter.clearTimeout();
				handleSportDataFinish();
				break;

			default:
				break;
			}
			break;
		case BleConfig.DATA_SLEEP_TX_UUID:
			switch (data[0]&0xff) {
			case BleConfig.BT_ACK_SLEEP_RECODER_DETAIL:
				mBlePresenter.initTimeout();
				handleSleepDataItemData(data);
				break;
			case BleConfig.BT_ACK_SLEEP_SUMMAY_DATA:
				mBlePresenter.initTimeout();
				handleTotalSleepData(data);
				break;
			case BleConfig.BT_CMD_SLEEP_DATA_FINISH:
				mBlePresenter.clearTimeout();
				handleSleepDataFinish();
				break;
			default:
				break;
			}
			break;
		case BleConfig.HEARTTIME_TX_UUID:
			switch (data[0]&0xff) {
			case BleConfig.BT_SYNC_TIMEHEART_DATA:
				mBlePresenter.initTimeout();
				handleRealtimeHeartRateItemData(data);
				break;
			case BleConfig.BT_END_TIMEHEART_DATA:
				mBlePresenter.clearTimeout();
				handleRequestRealtimeheartRateFinish(data);
				break;
			case BleConfig.BT_NUMBER_TIMEHEART_DATA:
				mBlePresenter.initTimeout();
				handleTotalRealtimeHeartRateData(data);
				break;
			case BleConfig.BT_SYNC_SPORT_TIMEHEART_DATA:
				mBlePresenter.initTimeout();
				handleRealtimeSportHeartRateItemData(data);
				break;
			case BleConfig.BT_END_SPORT_TIMEHEART_DATA:
				mBlePresenter.clearTimeout();
				handleRequestRealtimeSportHeartRateFinish(data);
				break;
			case BleConfig.BT_NUMBER_SPORT_TIMEHEART_DATA:
				mBlePresenter.initTimeout();
				handleTotalRealtimeSportHeartRateData(data);
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	private void handleSettingsChangedNotifi(byte[] data) {
		if (mBlePresenter.getSettingsListener() == null) {
			return;
		}
		// Only when bytes 1 and 2 are both 1 are settings requested again, using the same
		// registered listener.
		if (data[1] == 0x01 && data[2] == 0x01) {
			mBlePresenter.getSettings(mBlePresenter.getSettingsListener());
		}
	}

	private void handleSettings(byte[] data) {
		if (mBlePresenter.getSettingsListener() == null) {
			return;
		}
		// Status byte 2 must be 1, and the frame needs at least 20 bytes, or reading byte 19
		// throws ArrayIndexOutOfBoundsException.
		if (data[2] == 0x01) {
			int height = data[3]&0xff;
			// Weight is read from offset 4 by DataTool.byteArray2Int; the next field starts at
			// byte 8.
			int weight = DataTool.byteArray2Int(data, 4);
			int unitType_len_weight = data[8]&0xff;
			int unitType_temp = data[9]&0xff;
			int screen_time = data[10]&0xff;
			// Big-endian 16-bit value from bytes 11 and 12; for example 0x00 0x3C gives 60.
			int long_sit = ((data[11]&0xff) << 8) | (data[12]&0xff);
			int is_upwrist_on = data[13]&0xff;
			int upwrist_start_hour = data[14]&0xff;
			int upwrist_start_minute = data[15]&0xff;
			int upwrist_end_hour = data[16]&0xff;
			int upwrist_end_minute = data[17]&0xff;
			int can_do_not_disturb = data[18]&0xff;
			int HeartRateMonitorRate=data[19]&0xff;
			mBlePresenter.getSettingsListener().onGetSettings(height, weight, unitType_len_weight, unitType_temp,
					screen_time, long_sit, is_upwrist_on, upwrist_start_hour, upwrist_start_minute, upwrist_end_hour,
					upwrist_end_minute, can_do_not_disturb,HeartRateMonitorRate);
		}
	}

	private void handleAgpsDataRequest(byte[] data) {
		// Big-endian section number from bytes 1 and 2, e.g. 0x01 0x02 gives 258; the AGPS
		// callback is passed on without a null check.
		int section = ((data[1]&0xff) << 8) | (data[2]&0xff);
		mBlePresenter.sendAgpsData(section, mBlePresenter.getAgpsFileCallback());
	}

	private void handleLastCharge(byte[] data) {
		if (mBlePresenter.getLastChargeCallback() != null) {
			// Bytes 1 to 4 hold a packed timestamp decoded by computeTime.
			long time = computeTime(data[1], data[2], data[3], data[4]);
			mBlePresenter.getLastChargeCallback().onGetLastChargeTime(time);
		}
	}

	private void handleGetGpsFinished() {
		if (mBlePresenter.getGpsCallback() != null) {
			mBlePresenter.getGpsCallback().onGetGpsFinished();
		}
	}

	private void handleItemGpsData(byte[] data) {
		if (mBlePresenter.getGpsCallback() != null) {
			// Flag bits in byte 1: bit 1 set means north, bit 0 clear means east, bit 2 clear
			// means positive altitude. For example 0x03 gives north, a negated longitude and a
			// positive altitude.
			boolean isNorth = (data[1] & 2) == 2;
			boolean isEast = (data[1] & 1) == 0;
			boolean isAltitudePositive = (data[1] & 4) == 0;
			// Latitude comes from bytes 2 to 5 and longitude from bytes 6 to 9. Each is divided by
			// 600000 and rounded half-up to six places, so a raw 24000000 becomes 40.000000 before
			// its sign is applied.
			int la = DataTool.byteArray2Int(data, 2);
			BigDecimal latitude = new BigDecimal((double) la / 600000).setScale(6,
					BigDecimal.ROUND_HALF_UP);
			latitude = isNorth ? latitude : latitude.negate();
			int lo = DataTool.byteArray2Int(data, 6);
			BigDecimal longitude = new BigDecimal((double) lo / 600000).setScale(6,
					BigDecimal.ROUND_HALF_UP);
			longitude = isEast ? longitude : longitude.negate();
			// Bytes 10 to 13 hold the packed fix time.
			long time = computeTime(data[10], data[11], data[12], data[13]);
			// The three speed bytes 14 to 16 get a leading zero byte to form a four-byte array.
			// The decoded value is scaled by 0.00184 and rounded to five places, so a decoded 1000
			// gives 1.84.
			BigDecimal speed = new BigDecimal(DataTool.byteArray2Int(new byte[] { 0x00,
					data[14], data[15], data[16] }, 0) * 0.00184).setScale(5, BigDecimal.ROUND_HALF_UP);
			// Bytes 17 to 19 are divided by 10 and rounded to one place, so 1234 gives 123.4,
			// which is negated when bit 2 of byte 1 is set; the frame must reach byte 19.
			BigDecimal height = new BigDecimal(
					(double) DataTool
							.byteArray2Int(new byte[] { 0x00, data[17], data[18], data[19] }, 0) / 10)
									.setScale(1, BigDecimal.ROUND_HALF_UP);
			height = isAltitudePositive ? height : height.negate();
			mBlePresenter.getGpsCallback().onGetGps(time, latitude.doubleValue(), longitude
					.doubleValue(), speed.doubleValue(), height.doubleValue());
		}
	}

	private void handleTotalGpsCount(byte[] data) {
		// The count is parsed before the null check, so a short frame throws even when no GPS
		// callback is registered.
		int count = ((data[1]&0xff)<<8) | (data[2]&0xff);
		if (mBlePresenter.getGpsCallback() != null) {
			mBlePresenter.getGpsCallback().onStartReadGps(count);
		}
	}

	private void handleSportAimSetResponse(byte[] data) {
		if (mBlePresenter.getSportAimSetCallback() != null) {
			// A zero status in byte 2 means success; any other value reports false.
			mBlePresenter.getSportAimSetCallback().onResult(data[2] == 0x00);
		}
	}

	private void handleBattary(byte[] data) {
		if (mBlePresenter.getWarnCallback() != null) {
			// The low seven bits are the level and the top bit is the charging flag; for example
			// 0xE4 gives 100 with charging true.
			int quantity = data[0] & 0x7F;
			boolean isElectricizing = (data[0]&0xff) >>> 7 == 1;
			mBlePresenter.getWarnCallback().onGetBattaryQuantity(isElectricizing, quantity);
		}
	}

	private void handleTestData(byte[] data) {
		if (mBlePresenter.getTestCallback() != null) {
			// copyOfRange always returns 18 bytes, padding with zeros when the packet is shorter
			// than 19 bytes.
			mBlePresenter.getTestCallback().onGetTestData(Arrays.copyOfRange(data, 1, 19));
		}
	}

	private void handleTestState(byte[] data) {
		if (mBlePresenter.getTestCallback() != null) {
			//停止测试
			if (data[0] == BleConfig.BT_ACK_FLAG) {
				mBlePresenter.getTestCallback().onTestfinish();
			} else if (data[0] == BleConfig.BT_ACK_HEART_DATA_STATE) {
				//0x00停止测试
				if (data[1] == 0x00) {
					mBlePresenter.getTestCallback().onTestfinish();
				} else {
					mBlePresenter.getTestCallback().onTestStart();
				}
			}
		}
	}

	private void handleSetRealtimeHeartRateSuccess() {
		if (mBlePresenter.getRealtimeHeartRateSetupCallback() != null) {
			mBlePresenter.getRealtimeHeartRateSetupCallback().onSetRealtimeHeartRateSuccess();
		}
	}

	private void handleStopFindDevice() {
		if (mBlePresenter.getFindDeviceCallback() != null) {
			mBlePresenter.getFindDeviceCallback().onStopFindDevice();
		}
	}

	private void handleSetMedicine() {
		if (mBlePresenter.getWarnCallback() != null) {
			mBlePresenter.getWarnCallback().onSetMedicineSuccess();
		}
	}

	private void handleSetLongTimeSit() {
		if (mBlePresenter.getWarnCallback() != null) {
			mBlePresenter.getWarnCallback().onSetLongTimeSitSuccess();
		}
	}

	private void handleStopLongTimeSitWarn() {
		if (mBlePresenter.getWarnCallback() != null) {
			mBlePresenter.getWarnCallback().onNeedStopLongTimeSitWarn();
		}
	}

	private void handleLongTimeSitWarning(byte[] data) {
		if (mBlePresenter.getWarnCallback() != null) {
			// Big-endian 16-bit duration from bytes 1 and 2.
			int longTime = ((data[1]&0xff) << 8) | (data[2]&0xff);
			mBlePresenter.getWarnCallback().onLongTimeSitWarn(longTime);
		}
	}

	private void handleStopMedicineWarn() {
		if (mBlePresenter.getWarnCallback() != null) {
			mBlePresenter.getWarnCallback().onNeedStopMedicineWarn();
		}
	}

	private void handleMedicineWarning(byte[] data) {
		if (mBlePresenter.getWarnCallback() != null) {
			// Hour and minute come from bytes 1 and 2; bytes 3 to 6 are passed through unchanged
			// as four unsigned values.
			int hour = data[1]&0xff;
			int minute = data[2]&0xff;
			int time1 = data[3]&0xff;
			int time2 = data[4]&0xff;
			int time3 = data[5]&0xff;
			int time4 = data[6]&0xff;
			mBlePresenter.getWarnCallback().onMedicineWarn(hour, minute, time1, time2, time3, time4);
		}
	}

	private void handleStopAlarmClockWarn() {
		if (mBlePresenter.getWarnCallback() != null) {
			mBlePresenter.getWarnCallback().onNeedStopAlarmClock();
		}
	}

	private void handleAlarmClockWarning(byte[] data) {
		if (mBlePresenter.getWarnCallback() != null) {
			// The year is stored as an offset from 2015, and the 1-based month is shifted to
			// Calendar's 0-based month, so a wire value of 1 becomes index 0. set leaves the
			// seconds and milliseconds of the current time in place.
			int year = (data[1]&0xff) + 2015;
			int month = (data[2]&0xff) - 1;
			int day = (data[3]&0xff);
			int hour = (data[4]&0xff);
			int minute = (data[5]&0xff);
			Calendar rightNow = Calendar.getInstance();
			rightNow.set(year, month, day, hour, minute);
			mBlePresenter.getWarnCallback().onAlarmclockWarn(rightNow.getTimeInMillis());
		}
	}

	private void handleSetAlarmClock() {
		if (mBlePresenter.getWarnCallback() != null) {
			mBlePresenter.getWarnCallback().onAlarmClockSetSuccess();
		}
	}

	private void handleRealtimeStepData(byte[] data) {
		if (mBlePresenter.getStepDataCallback() != null) {
			// Three big-endian 16-bit values from bytes 1 to 6; for example 0x27 0x10 gives 10000
			// steps.
			int stepCount = ((data[1]&0xff) << 8) | (data[2]&0xff);
			int distance = ((data[3]&0xff) << 8) | (data[4]&0xff);
			int calorie = ((data[5]&0xff) << 8) | (data[6]&0xff);
			mBlePresenter.getStepDataCallback().onGetRealtimeStepData(stepCount, distance, calorie);
		}
	}

	private void handleRealtimeRateTestData(byte[] data) {
		if (mBlePresenter.getRealtimeRateTestListener() != null) {
			// A single unsigned byte, so the rate ranges over 0 to 255.
			int rate = data[1]&0xff;
			mBlePresenter.getRealtimeRateTestListener().onGetRealtimeRateTestData(rate);
		}
	}

	private void handleFindPhone(byte[] data) {
		if (mBlePresenter.getFindPhoneListener() != null) {
			// Byte 1 equal to 1 starts the phone search; any other value stops it.
			if (data[1] == 0x01) {
				mBlePresenter.getFindPhoneListener().onFindPhone();
			} else {
				mBlePresenter.getFindPhoneListener().onStopFindPhone();
			}
		}
	}

	private void handleTotalRealtimeHeartRateData(byte[] data) {
		if (mBlePresenter.getHistoricalHeartRateCallback() != null) {
			// The item count is a big-endian value in bytes 1 and 2; the finish frames below use
			// the same layout.
			int itemCount = ((data[1]&0xff) << 8) | (data[2]&0xff);
			mBlePresenter.getHistoricalHeartRateCallback().onGetTotalRealtimeHeartRateData(itemCount);
		}
	}
	/**
	 * Same layout as the plain heart-rate count, but routed to the sport heart-rate callback
	 * through the same method names.
	 */
	private void handleTotalRealtimeSportHeartRateData(byte[] data) {
		if (mBlePresenter.getHistoricalSportHeartRateCallback() != null) {
			int itemCount = ((data[1]&0xff) << 8) | (data[2]&0xff);
			mBlePresenter.getHistoricalSportHeartRateCallback().onGetTotalRealtimeHeartRateData(itemCount);
		}
	}

	private void handleRealtimeHeartRateItemData(byte[] data) {
		if (mBlePresenter.getHistoricalHeartRateCallback() != null) {
			// Bytes 1 to 4 hold the packed time and byte 5 holds the unsigned rate.
			long time = computeTime(data[1], data[2], data[3], data[4]);
			int heartRate = data[5]&0xff;
			mBlePresenter.getHistoricalHeartRateCallback().onGetRealtimeHeartRateItemData(time,
					heartRate);
		}
	}

	private void handleRealtimeSportHeartRateItemData(byte[] data) {
		if (mBlePresenter.getHistoricalSportHeartRateCallback() != null) {
			long time = computeTime(data[1], data[2], data[3], data[4]);
			int heartRate = data[5]&0xff;
			mBlePresenter.getHistoricalSportHeartRateCallback().onGetRealtimeHeartRateItemData(time,
					heartRate);
		}
	}

	private void handleRequestRealtimeheartRateFinish(byte[] data) {
		if (mBlePresenter.getHistoricalHeartRateCallback() != null) {
			int itemCount = ((data[1]&0xff) << 8) | (data[2]&0xff);
			mBlePresenter.getHistoricalHeartRateCallback()
					.onSyncRealtimeHeartRateFinished(itemCount);
		}
	}
	private void handleRequestRealtimeSportHeartRateFinish(byte[] data) {
		if (mBlePresenter.getHistoricalSportHeartRateCallback() != null) {
			int itemCount = ((data[1]&0xff) << 8) | (data[2]&0xff);
			mBlePresenter.getHistoricalSportHeartRateCallback()
			.onSyncRealtimeHeartRateFinished(itemCount);
		}
	}

	private void handleTotalSleepData(byte[] data) {
		if (mBlePresenter.getSleepDataCallback() != null) {
			// The item count fits one byte here, unlike the 16-bit counts of the other transfers;
			// two packed times follow in bytes 2 to 5 and 6 to 9.
			int sleepItemCount = data[1]&0xff;
			long sleepTime = computeTime(data[2], data[3], data[4], data[5]);
			long sportTime = computeTime(data[6], data[7], data[8], data[9]);
			mBlePresenter.getSleepDataCallback().onGetTotalSleepData(sleepItemCount, sleepTime,
					sportTime);
		}
	}

	private void handleSleepDataItemData(byte[] data) {
		if (mBlePresenter.getSleepDataCallback() != null) {
			// Byte 1 is the sleep type, followed by two packed timestamps in bytes 2 to 5 and 6 to
			// 9.
			int sleepType = data[1]&0xff;
			long time1 = computeTime(data[2], data[3], data[4], data[5]);
			long time2 = computeTime(data[6], data[7], data[8], data[9]);
			mBlePresenter.getSleepDataCallback().onGetSleepItemData(sleepType, time1, time2);
		}
	}

	// Unpacks a 32-bit timestamp: 5 bits year (from 2015), 4 bits month, 5 bits day,
	// 5 bits hour, 6 bits minute, 7 bits second.
	private long computeTime(byte byte1, byte byte2, byte byte3, byte byte4) {
		// getInstance supplies the default time zone; set overwrites year through second but keeps
		// the current millisecond.
		Calendar rightNow = Calendar.getInstance();
		int year = ((byte1&0xff) >>> 3) + 2015;
		// The four month bits span byte 1 and the top bit of byte 2, and the wire month is
		// 1-based. For example byte1 0x00, byte2 0x8C, byte3 0x6A and byte4 0x1E give month index
		// 0, day 3, hour 3, minute 20 and second 30.
		int month = ((((byte1&0xff) & 7) << 1) | ((byte2&0xff) >>> 7)) - 1;
		int day = ((byte2&0xff) & 127) >> 2;
		int hour = ((byte2&0xff & 3) << 3) | ((byte3&0xff) >>> 5);
		int minute = (((byte3&0xff) & 31) << 1) | ((byte4&0xff & 128) >>> 7);
		// Seven bits allow values up to 127, and a lenient Calendar rolls any excess into the
		// following minutes.
		int second = (byte4&0xff) & 127;
		rightNow.set(year, month, day, hour, minute, second);
		return rightNow.getTimeInMillis();
	}

	private void handleSleepDataFinish() {
		if (mBlePresenter.getSleepDataCallback() != null) {
			mBlePresenter.getSleepDataCallback().onSyncSleepDataFinish();
		}
	}

	private void handleStepItemData(byte[] data) {
		if (mBlePresenter.getStepDataCallback() != null) {
			long time = computeTime(data[1], data[2], data[3], data[4]);
			// The time is in bytes 1 to 4 and three big-endian 16-bit values in bytes 5 to 10.
			// Bytes 11 and 12 are skipped, and bytes 13 to 16 are single-byte run values.
			int stepCount = ((data[5]&0xff) << 8) | (data[6]&0xff);
			int distance = ((data[7]&0xff) << 8) | (data[8]&0xff);
			int calorie = ((data[9]&0xff) << 8) | (data[10]&0xff);
			int goRunTime = ((data[13]&0xff));
			int goRunStep = ((data[14]&0xff));
			int goRunDistance = ((data[15]&0xff));
			int goRunCalorie = ((data[16]&0xff));
			mBlePresenter.getStepDataCallback().onGetStepItemData(time, stepCount, distance,
					calorie, goRunTime, goRunStep, goRunDistance, goRunCalorie);
		}
	}

	private void handleSportItemData(byte[] data) {
		if (mBlePresenter.getSportDataCallback() != null) {
			// The start time is in bytes 1 to 4 and the end time in bytes 5 to 8. Three 16-bit
			// values fill bytes 9 to 14, and byte 15 holds the type.
			long startTime = computeTime(data[1], data[2], data[3], data[4]);
			long endTime = computeTime(data[5], data[6], data[7], data[8]);
			int stepCount = ((data[9]&0xff) << 8) | (data[10]&0xff);
			int distance = ((data[11]&0xff) << 8) | (data[12]&0xff);
			int calorie = ((data[13]&0xff) << 8) | (data[14]&0xff);
			// Logs byte 15 as signed and then as unsigned; for example 0x81 logs -127, then 129.
			Log.i("aaa", "data[15]="+data[15]);
			int type = (data[15]&0xff);
			Log.i("aaa", "type="+type);
			mBlePresenter.getSportDataCallback().onGetSportItemData(startTime, endTime, stepCount,
					distance, calorie, type);
		}
	}

	private void handleStepDataFinish() {
		if (mBlePresenter.getStepDataCallback() != null) {
			mBlePresenter.getStepDataCallback().onSyncStepDataFinished();
		}
	}

	private void handleSportDataFinish() {
		if (mBlePresenter.getSportDataCallback() != null) {
			mBlePresenter.getSportDataCallback().onSyncSportDataFinished();
		}
	}

	private void handleTotalStepData(byte[] data) {
		int dataCount = ((data[1]&0xff) << 8) | (data[2]&0xff);
		// Step count, distance and calorie are 24-bit big-endian values; for example 0x01 0x86
		// 0xA0 gives 100000. The whole frame is parsed before the callback check.
		int stepCount = ((data[3]&0xff) << 16) | ((data[4]&0xff) << 8) | (data[5]&0xff);
		int totalDistance = ((data[6]&0xff) << 16) | ((data[7]&0xff) << 8) | (data[8]&0xff);
		int calorie = ((data[9]&0xff) << 16) | ((data[10]&0xff) << 8) | (data[11]&0xff);
		int sportTime = ((data[12]&0xff) << 8) | (data[13]&0xff);

		if (mBlePresenter.getStepDataCallback() != null) {
			mBlePresenter.getStepDataCallback().onGetTotalStepData(dataCount, stepCount,
					totalDistance, calorie, sportTime);
		}
	}

	private void handleTotalSportData(byte[] data) {
		// Only the item count is read from this summary frame.
		int dataCount = ((data[1]&0xff) << 8) | (data[2]&0xff);

		if (mBlePresenter.getSportDataCallback() != null) {
			mBlePresenter.getSportDataCallback().onGetItemCount(dataCount);
		}
	}

	private void handleStartDfuResponse() {
		if (mBlePresenter.getDfuModeCallback() != null) {
			mBlePresenter.getDfuModeCallback().onStartDfuMode();
		}
	}

	private void handleUpWristResponse(byte[] data) {
		if (mBlePresenter.getBrightenScreenOnHandUpCallback() != null) {
			// A zero status byte reports success; anything else reports the error callback.
			if (data[2] == 0x00) {
				mBlePresenter.getBrightenScreenOnHandUpCallback()
						.onSetBrightenScreenOnHandUpSuccess();
			} else {
				mBlePresenter.getBrightenScreenOnHandUpCallback()
						.onSetBrightenScreenOnHandUpEorrer();
			}
		}
	}

	private void handleSetUserInfoResponse() {
		if (mBlePresenter.getUserInfoSetCallback() != null) {
			mBlePresenter.getUserInfoSetCallback().onUserInfoIsSet();
		}
	}

	private void checkMacAddressResponse(byte[] data) {
		if (mBlePresenter.getRequestMacAddressCallback() != null) {
			// Everything after the opcode is forwarded, so the length of the result follows the
			// packet length.
			mBlePresenter.getRequestMacAddressCallback().onReceiveMacAddress(
					Arrays.copyOfRange(data, 1, data.length));
		}
	}

	private void checkTime(byte[] data) {
		if (mBlePresenter.getSyncTimeCallback() != null) {
			// A zero status in byte 2 means the time was accepted; any other value reports an
			// error.
			if (data[2] == 0x00) {
				mBlePresenter.getSyncTimeCallback().onSyncTimeSuccess();
			} else {
				mBlePresenter.getSyncTimeCallback().onSyncTimeError();
			}
		}
	}

}
