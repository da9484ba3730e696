/*
 * Holds one queued write: a characteristic UUID string, its payload bytes, and a needLock flag
 * that the two-argument constructor leaves false.
 */
package com.norrifen.sdk.a16.internal;

public class Task {
	public String uuid;
	public byte[] data;
	public boolean needLock;
	
	public Task(String uuid,byte[] data){
		this.uuid = uuid;
		this.data = data;
	}
	
	public Task(String uuid,byte[] data,boolean needLock){
		this.uuid = uuid;
		this.data = data;
		this.needLock = needLock;
	}

}
