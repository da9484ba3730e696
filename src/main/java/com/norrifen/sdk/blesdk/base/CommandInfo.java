/*
 * Describes one queued GATT operation: whether it targets a characteristic or a descriptor,
 * whether it reads or writes, the UUID strings, the payload bytes and a monitor. Instances come
 * only from the two static factories, because the constructor is private. CommandManager reads
 * getType to decide between the worker's read and write calls.
 */
package com.norrifen.sdk.blesdk.base;

import com.norrifen.sdk.blesdk.OperationMonitor;

public class CommandInfo {

	/**
	 * The object field holds one of the OBJECT_ values and the type field holds one of the TYPE_
	 * values; the two sets use distinct numbers.
	 */
	public static final int OBJECT_CHARACTERISTIC = 1,OBJECT_DESCRIPTOR = 2;
	public static final int TYPE_WRITE = 3,TYPE_READ = 4;
	private int object,type;
	private String characteristicUuid,descriptorUuid;
	private byte[] data;
	private OperationMonitor operationMonitor;

	/**
	 * Characteristic commands carry a null descriptorUuid, so consumers must check getObject
	 * before using getDescriptorUuid.
	 */
	public static CommandInfo operateCharacteristic(int type, String characteristicUuid, byte[] data, OperationMonitor operationMonitor){
		return  new CommandInfo(OBJECT_CHARACTERISTIC, type, characteristicUuid, null, data,operationMonitor);

	}

	/**
	 * The type value is not validated. CommandManager treats any value other than TYPE_READ as a
	 * write.
	 */
	public static CommandInfo operateDescriptor(int type, String characteristicUuid, String descriptorUuid, byte[] data, OperationMonitor operationMonitor){
		return  new CommandInfo(OBJECT_DESCRIPTOR,type,characteristicUuid,descriptorUuid,data,operationMonitor);

	}
	private CommandInfo(int object, int type, String characteristicUuid, String descriptorUuid, byte[] data, OperationMonitor operationMonitor) {
		this.object = object;
		this.characteristicUuid = characteristicUuid;
		this.data = data;
		this.type = type;
		this.descriptorUuid = descriptorUuid;
		this.operationMonitor = operationMonitor;
	}

	public String getCharacteristicUuid() {
		return characteristicUuid;
	}

	public void setCharacteristicUuid(String characteristicUuid) {
		this.characteristicUuid = characteristicUuid;
	}

	public String getDescriptorUuid() {
		return descriptorUuid;
	}

	public void setDescriptorUuid(String descriptorUuid) {
		this.descriptorUuid = descriptorUuid;
	}

	public int getObject() {
		return object;
	}

	public void setObject(int object) {
		this.object = object;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public OperationMonitor getOperationMonitor() {
		return operationMonitor;
	}

	public void setOperationMonitor(OperationMonitor operationMonitor) {
		this.operationMonitor = operationMonitor;
	}
}
