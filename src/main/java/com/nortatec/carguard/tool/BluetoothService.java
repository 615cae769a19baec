/*
 * Manages one serial Bluetooth link at a time. start listens for an incoming connection and
 * connect dials a device. Whichever succeeds first hands its socket to connected, which starts the
 * reading thread. Every transition runs under the service's lock and ends in setState, which
 * reports the new state to the Handler as MESSAGE_STATE_CHANGE. The reading thread delivers one
 * line at a time, pacing itself on CheckActivity's shared data. dtcPending tracks whether an ATDTC
 * command is still waiting for its $OBD-DTC line.
 */
package com.nortatec.carguard.tool;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.nortatec.carguard.activity.CheckActivity;
import com.nortatec.carguard.sysconstants.SysConstants;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 蓝牙串口(SPP)连接：连接、监听、收发数据都在各自的线程里进行，状态和数据通过 Handler 交给 BluetoothSet。
 * The adapter sends text lines; each MESSAGE_READ carries one line without its line end, and the
 * next line waits until CheckActivity's reader has taken this one (it keeps only one line).
 */
public class BluetoothService {
	private static final String TAG = "BluetoothService";
	private static final String NAME = "CarGuard";
	/**
	 * One UUID is used both to listen and to dial, so either side can open the link.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int STATE_NONE = 0; // 空闲
	public static final int STATE_LISTEN = 1; // 等待外来连接
	public static final int STATE_CONNECTING = 2; // 正在连接
	public static final int STATE_CONNECTED = 3; // 已连接

	/** True from an ATDTC written until the adapter's $OBD-DTC line has been taken by the reader. */
	private static volatile boolean dtcPending;

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	private int mState = STATE_NONE;
	private AcceptThread mAcceptThread;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;

	public BluetoothService(Context context, Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mHandler = handler;
	}

	public static boolean isDtcPending() {
		return dtcPending;
	}

	private synchronized void setState(int state) {
		mState = state;
		// arg1 carries the new state, one of the STATE_ constants.
		mHandler.obtainMessage(BluetoothSet.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/** 进入监听状态，等待设备连入 */
	public synchronized void start() {
		// Any dial or open link is dropped first; an existing listener is kept rather than
		// restarted.
		cancelConnections();
		if (mAcceptThread == null) {
			mAcceptThread = new AcceptThread();
			mAcceptThread.start();
		}
		setState(STATE_LISTEN);
	}

	/** 连接设备，在后台线程里进行 */
	public synchronized void connect(BluetoothDevice device) {
		// Drops any current link or dial but leaves the listener running.
		cancelConnections();
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		// Runs under the lock held by the thread that finished, and that thread has already
		// cleared its own field. Otherwise cancelConnections would close the socket just opened.
		cancelConnections();
		if (mAcceptThread != null) {
			mAcceptThread.cancel();
			mAcceptThread = null;
		}
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();

		// Name and address are sent before STATE_CONNECTED, so the UI knows the device by the time
		// the state changes.
		Message msg = mHandler.obtainMessage(BluetoothSet.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(BluetoothSet.DEVICE_NAME, device.getName());
		bundle.putString(SysConstants.BLUETOOTH_DEVICE_ADDRESS, device.getAddress());
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		setState(STATE_CONNECTED);
	}

	public synchronized void stop() {
		cancelConnections();
		if (mAcceptThread != null) {
			mAcceptThread.cancel();
			mAcceptThread = null;
		}
		setState(STATE_NONE);
	}

	public void write(byte[] out) {
		ConnectedThread r;
		synchronized (this) {
			// Bytes written while not connected are dropped silently, and dtcPending stays
			// unchanged.
			if (mState != STATE_CONNECTED) {
				return;
			}
			r = mConnectedThread;
		}
		if (new String(out).startsWith("ATDTC")) {
			dtcPending = true;
		}
		// Written outside the lock so a slow socket write does not block state changes.
		r.write(out);
	}

	private void cancelConnections() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	private void sendToast(String text, int type) {
		Message msg = mHandler.obtainMessage(BluetoothSet.MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(BluetoothSet.TOAST, text);
		bundle.putInt(BluetoothSet.MESSAGE_TYPE, type);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	private static void close(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "close", e);
		}
	}

	/** 监听外来连接 */
	private class AcceptThread extends Thread {
		private BluetoothServerSocket mmServerSocket;

		public void run() {
			try {
				mmServerSocket = mAdapter.listenUsingRfcommWithServiceRecord(NAME, SPP_UUID);
				// Blocks until one device connects; the thread accepts only once and then ends.
				BluetoothSocket socket = mmServerSocket.accept();
				synchronized (BluetoothService.this) {
					// A connection that arrives after the service has left listening, for example
					// after connect or stop, is closed.
					if (mState == STATE_LISTEN) {
						// Cleared before connected, which would otherwise cancel this very thread.
						mAcceptThread = null;
						connected(socket, socket.getRemoteDevice());
					} else {
						close(socket);
					}
				}
			} catch (IOException e) {
				Log.i(TAG, "accept ended: " + e.getMessage());
			}
		}

		void cancel() {
			interrupt();
			// Closing the server socket makes the blocked accept throw, which ends the thread.
			close(mmServerSocket);
		}
	}

	/** 连接设备 */
	private class ConnectThread extends Thread {
		private final BluetoothDevice mmDevice;
		private BluetoothSocket mmSocket;
		private volatile boolean mmCancelled;

		ConnectThread(BluetoothDevice device) {
			mmDevice = device;
		}

		public void run() {
			mAdapter.cancelDiscovery();
			try {
				mmSocket = mmDevice.createRfcommSocketToServiceRecord(SPP_UUID);
				mmSocket.connect();
			} catch (IOException e) {
				close(mmSocket);
				// A cancelled dial fails quietly. A real failure reports MESSAGE_CONNECTION_FAILED
				// and returns to STATE_NONE.
				if (!mmCancelled) {
					sendToast("无法连接设备", BluetoothSet.MESSAGE_CONNECTION_FAILED);
					setState(STATE_NONE);
				}
				return;
			}
			synchronized (BluetoothService.this) {
				// cancel may have run between connect returning and this thread taking the lock;
				// in that case the new socket is closed instead of used.
				if (mmCancelled) {
					close(mmSocket);
					return;
				}
				// Cleared first so connected does not cancel this thread and close the socket it
				// is handing over.
				mConnectThread = null;
				connected(mmSocket, mmDevice);
			}
		}

		void cancel() {
			mmCancelled = true;
			close(mmSocket);
		}
	}

	/** 已连接：读取设备发来的数据行，发送指令 */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private InputStream mmInStream;
		private OutputStream mmOutStream;
		private volatile boolean mmCancelled;

		ConnectedThread(BluetoothSocket socket) {
			mmSocket = socket;
			try {
				mmInStream = socket.getInputStream();
				mmOutStream = socket.getOutputStream();
			} catch (IOException e) {
				Log.e(TAG, "streams", e);
			}
		}

		public void run() {
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			try {
				while (!mmCancelled) {
					int bytes = mmInStream.read(buffer);
					// End of stream is handled like a read error, so the link is reported lost.
					if (bytes < 0) {
						throw new IOException("end of stream");
					}
					for (int i = 0; i < bytes && !mmCancelled; i++) {
						// CR and LF both end a line and empty lines are skipped, so "AB\r\nCD\r"
						// delivers "AB" and then "CD". A partial line waits for the next read.
						if (buffer[i] != '\r' && buffer[i] != '\n') {
							line.write(buffer[i]);
						} else if (line.size() > 0) {
							deliver(line.toByteArray());
							line.reset();
						}
					}
				}
			} catch (IOException e) {
				// A cancelled thread ends quietly; an unexpected loss shows a toast and returns to
				// STATE_NONE.
				if (!mmCancelled) {
					sendToast("设备连接已断开", 0);
					setState(STATE_NONE);
				}
			} finally {
				dtcPending = false; // no answer can come any more
			}
		}

		/**
		 * Hands one line to the UI thread, then waits until it has been stored in CheckActivity and
		 * taken by its reader (a reader that is not running is given up on after half a second).
		 */
		private void deliver(byte[] data) {
			// arg1 is the line length and obj holds the bytes.
			mHandler.obtainMessage(BluetoothSet.MESSAGE_READ, data.length, -1, data).sendToTarget();
			try {
				// Waits up to 1000 × 5 ms, that is 5 s, for the UI thread to handle the message.
				for (int i = 0; i < 1000 && !mmCancelled && mHandler.hasMessages(BluetoothSet.MESSAGE_READ); i++) {
					sleep(5);
				}
				// Then waits up to 100 × 5 ms, that is 0.5 s, for the reader to empty
				// CheckActivity's data.
				for (int i = 0; i < 100 && !mmCancelled && !isEmpty(CheckActivity.getCommData()); i++) {
					sleep(5);
				}
			} catch (InterruptedException e) {
				// cancel interrupts this thread, so an interrupt ends the read loop just as cancel
				// would.
				mmCancelled = true;
			}
			// Cleared only after the answer line has been handed over, so isDtcPending stays true
			// until the reader has it.
			if (new String(data).startsWith("$OBD-DTC")) {
				dtcPending = false;
			}
		}

		private boolean isEmpty(String s) {
			return s == null || s.trim().isEmpty();
		}

		void write(byte[] buffer) {
			try {
				mmOutStream.write(buffer);
				mmOutStream.flush();
				// The sent bytes are echoed to the UI as MESSAGE_WRITE only after a successful
				// flush.
				mHandler.obtainMessage(BluetoothSet.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
			} catch (IOException e) {
				Log.e(TAG, "write", e);
			}
		}

		void cancel() {
			mmCancelled = true;
			// interrupt wakes deliver's sleeps and closing the socket unblocks read; the flag
			// stops the resulting exception from being reported as a lost link.
			interrupt();
			close(mmSocket);
		}
	}
}
