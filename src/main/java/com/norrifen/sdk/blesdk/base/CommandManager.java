/*
 * Serializes commands so that only one is handed to the worker at a time. add enqueues a command
 * and calls tryDo. tryDo returns while isLocked is set; otherwise it locks, polls the head,
 * schedules a 1000 ms timeout on the main looper and dispatches a read or a write. unlock, called
 * by a caller or by the timeout, cancels the timeout, clears the lock and starts the next queued
 * command.
 */
package com.norrifen.sdk.blesdk.base;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norrifen.sdk.blesdk.DataTool;

import java.util.concurrent.ConcurrentLinkedQueue;

public class CommandManager {

	private IWorker mWorker;
	private ConcurrentLinkedQueue<CommandInfo> cmdInfoQueue;
	private static final String TAG = "ble";
	/**
	 * Set from dispatch until unlock or cleanTask, so at most one command is in flight.
	 */
	private boolean isLocked;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public CommandManager(IWorker worker) {
		this.mWorker = worker;
		cmdInfoQueue = new ConcurrentLinkedQueue<CommandInfo>();
	}

	public  void add(CommandInfo writeInfo) {
		Log.i(TAG, Thread.currentThread().getName() + "  " + "CommandManager add():" + DataTool.byteArray2HexString(writeInfo.getData()));
		synchronized (cmdInfoQueue) {
			cmdInfoQueue.offer(writeInfo);
		}
		tryDo();
	}

	private synchronized void tryDo() {
		Log.i(TAG, Thread.currentThread().getName() + "  " + "CommandManager tryDo() ,Thread=" + Thread.currentThread().getName());
		if (isLocked)
			return;
		if (cmdInfoQueue.isEmpty())
			return;
		isLocked = true;

		if (mWorker != null) {
			CommandInfo ci = null;
			synchronized (cmdInfoQueue) {
				ci = cmdInfoQueue.poll();
			}
			Log.i(TAG, Thread.currentThread().getName() + "  " + "CommandManager 取出" + DataTool.byteArray2HexString(ci.getData()) + "  ,cmdInfoQueue.size=" + cmdInfoQueue.size() );
			addToTimeoutHandler();
			// Any type other than TYPE_READ is sent as a write.
			if (ci.getType() == CommandInfo.TYPE_READ) {
				mWorker.read(ci);
			} else {
				mWorker.write(ci);
			}
		}
	}

	private void addToTimeoutHandler() {
		// If unlock is not called within 1000 ms, the timeout unlocks so the queue keeps moving.
		mHandler.postDelayed(mTimeoutRunnable, 1000);
	}

	public synchronized void unlock() {
		Log.i(TAG, Thread.currentThread().getName()+"  "+"CommandManager，unlock()");
		try {
			mHandler.removeCallbacks(mTimeoutRunnable);
		} catch (Exception e) {

		}
		isLocked = false;
		tryDo();
	}

	/**
	 * The same instance is posted and removed, which lets removeCallbacks cancel the pending
	 * timeout.
	 */
	private Runnable mTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			unlock();
		}
	};

	/**
	 * Drops queued commands, cancels the pending timeout and clears the lock.
	 */
	public synchronized void cleanTask() {
		mHandler.removeCallbacks(mTimeoutRunnable);
		// cleanTask does not call tryDo, so processing resumes only at the next add.
		cmdInfoQueue.clear();
		isLocked = false;
	}

	public interface IWorker {
		void write(CommandInfo writeInfo);

		void read(CommandInfo writeInfo);
	}

}
