package com.nortatec.carguard.tool;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.nortatec.cargard.R;
import com.nortatec.carguard.activity.CheckActivity;
import com.nortatec.carguard.application.AppApplication;
import com.nortatec.carguard.modle.PersonalInformation;
import com.nortatec.carguard.sysconstants.SysConstants;

/**
 * mBtService stays null until registerService runs, so isConnected and sendMessage need
 * openBluetooth (or ConnectDevices) to have registered it first.
 */
public class BluetoothSet {
	private Context mContext;
	private boolean isBusy; // 标识蓝牙设备是否处于忙的状态，发数据之后必须等蓝牙返回数据后方可再操作否则数据会阻塞！
	private TextView mTitle;
	// Debugging
	private static final String TAG = "BluetoothSet";
	private static final boolean D = true;

	// Message types sent from the BluetoothService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final int MESSAGE_CONNECTION_FAILED = 722; // 设备连接失败消息类型

	// Key names received from the BluetoothService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";
	public static final String MESSAGE_TYPE = "message_type"; // 消息类型

	// 蓝牙的四个状态
	private static final int STATE_OFF = BluetoothAdapter.STATE_OFF; // 蓝牙关闭状态
	private static final int STATE_TURNING_ON = BluetoothAdapter.STATE_TURNING_ON; // 蓝牙打开过程中的状态
	private static final int STATE_ON = BluetoothAdapter.STATE_ON; // 蓝牙开启状态
	private static final int STATE_TURNING_OFF = BluetoothAdapter.STATE_TURNING_OFF; // 蓝牙正在关闭过程中的状态

	// Name of the connected device
	private String mConnectedDeviceName = null;

	// 本地蓝牙适配器
	private BluetoothAdapter mBluetoothAdapter = null;

	// 蓝牙传输服务
	private BluetoothService mBtService;

	private ProgressDialog mDialog = null;
	protected boolean isConnecting;

	public BluetoothSet(Context context) {
		this.mContext = context;
		this.isBusy = false;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	public BluetoothSet(Context context, TextView tView) {
		this.mContext = context;
		this.mTitle = tView;
		this.isBusy = false;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * getDefaultAdapter returns null when the device has no Bluetooth hardware.
	 */
	public Boolean isSupported() {
		return mBluetoothAdapter != null;
	}

	/**
	 * Dereferences mBtService, so call only when isRegistered returns true.
	 */
	public Boolean isConnected() {
		return mBtService.getState() == BluetoothService.STATE_CONNECTED;
	}

	public Boolean isRegistered() {
		return mBtService != null;
	}

	/**
	 * 得到标识蓝牙设备是否忙的状态，忙的过程中不允许再发数据.
	 * 
	 * @return 返回蓝牙是否处于忙的状态
	 */
	public synchronized boolean getIsBusy() {
		return isBusy;
	}

	/**
	 * 设置蓝牙为忙或空的状态.
	 * 
	 * @param state 蓝牙设备的状态
	 */
	public synchronized void setIsBusy(boolean state) {
		isBusy = state;
	}

	/**
	 * When the adapter is off, enable() does not wait, so registration is deferred until the
	 * polling thread reports STATE_ON to mHandler. When enable() refuses at once, the dialog closes
	 * and no thread polls.
	 */
	public void openBluetooth() {
		if (!mBluetoothAdapter.isEnabled()) {
			mDialog = new ProgressDialog(mContext);
			mDialog.setMessage("正在打开蓝牙...");
			mDialog.show();
			if (mBluetoothAdapter.enable()) {
				new OpenBluetoothThread().start();
			} else {
				mDialog.dismiss();
			}
		} else {
			registerService();
		}
	}

	/**
	 * When no service is registered, this only logs.
	 */
	public void stopBTService() {
		if (mBtService != null) {
			mBtService.stop();
		}
		if (D)
			Log.e(TAG, "--- ON STOP ---");
	}

	/**
	 * Starts only from STATE_NONE, so a service that is already listening or connected is not
	 * restarted.
	 */
	public void startBTService() {
		if (D)
			Log.e(TAG, "--- ON START ---");
		if (mBtService != null) {
			// Only if the state is STATE_NONE, do we know that we haven't
			// started already
			if (mBtService.getState() == BluetoothService.STATE_NONE) {
				// Start the Bluetooth services
				mBtService.start();
			}
		} else {
			Log.i(TAG, "蓝牙服务未注册!");
		}
	}

	/**
	 * 发送指令到蓝牙
	 * 
	 * @param message
	 *            指令内容
	 * @return 指令发送成功返回1并改变蓝牙状态，没发送或未连接返回0
	 */
	public int sendMessage(String message) {
		// Check that we're actually connected before trying anything
		int result = 0;
		if (mBtService.getState() != BluetoothService.STATE_CONNECTED) {
			// 检测是否连接了蓝牙设备
			Toast.makeText(mContext, R.string.not_connected, Toast.LENGTH_SHORT)
					.show();
		} else if (message.length() > 0) {
			// 检测是否有需要发送的消息
			byte[] send = message.getBytes();
			mBtService.write(send);
			// The busy flag is cleared when a MESSAGE_READ reply arrives.
			setIsBusy(true);
			result = 1;
		}
		return result;
	}

	// 注册蓝牙服务
	private void registerService() {
		if (mBtService == null) {
			mBtService = new BluetoothService(mContext, mHandler);
		}
	}

	/**
	 * 连接蓝牙设备。
	 * 
	 * @param sMacAddress
	 * @param handler
	 *            连接过程中，可能需要将等到的消息返回，到Handler中
	 */
	public void ConnectDevices(String sMacAddress, Handler handler) {
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(sMacAddress);
		registerService();
		// Attempt to connect to the device
		mBtService.connect(device);
		
		// This handler gets 134342 when the connection succeeds and 3432 when a connection-failed
		// toast arrives.
		this.handler = handler;
	}
	
	// The Handler that gets information back from the BluetoothService
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				if (D)
					Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
				switch (msg.arg1) {
				case BluetoothService.STATE_CONNECTED:
					DebugLog.loge(TAG, "BluetoothService.STATE_CONNECTED");
					isConnecting = false;
					if (handler!= null) {
						handler.sendEmptyMessage(134342);
					}
					break;
				case BluetoothService.STATE_CONNECTING:
					DebugLog.loge(TAG, "BluetoothService.STATE_CONNECTING");
					isConnecting = true;
					break;
				case BluetoothService.STATE_NONE:
				case BluetoothService.STATE_LISTEN:
					DebugLog.loge(TAG, "BluetoothService.STATE_NONE");
					// The saved address is cleared only when the drop follows a connecting state,
					// not after a disconnect from an established connection.
					if (isConnecting) {
						SharedPreferencesHelper.putString(SysConstants.BLUETOOTH_DEVICE_ADDRESS, "");
						isConnecting = false;
						DebugLog.loge(TAG, "BluetoothService.STATE_NONe --- Clear Cache");
					}
					break;
				}
				break;
			case MESSAGE_READ:
				byte[] readBuf = (byte[]) msg.obj;
				// construct a string from the valid bytes in the buffer
				String readMessage = new String(readBuf, 0, msg.arg1);
				CheckActivity.setCommData(readMessage);
				setIsBusy(false);
				break;
			case MESSAGE_WRITE:
				byte[] writeBuf = (byte[]) msg.obj;
				// construct a string from the buffer
				String writeMessage = new String(writeBuf);
				if (D)
					Log.d(TAG, "发送数据:" + writeMessage);

				break;
			case MESSAGE_DEVICE_NAME:
				DebugLog.loge(TAG, "BluetoothService.MESSAGE_DEVICE_NAME");
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
				
				// 保存连接过的蓝牙设备地址
				String mac = msg.getData().getString(SysConstants.BLUETOOTH_DEVICE_ADDRESS);
				SharedPreferencesHelper.putString(SysConstants.BLUETOOTH_DEVICE_ADDRESS, mac);
				
				PersonalInformation mPerInfo = AppApplication.getIformation();
				// getIformation is dereferenced, so a user record must exist by the time a device
				// connects.
				SharedPreferencesHelper.putString(String.valueOf(mPerInfo.getUserId()) + "connected_device", true);

				Toast.makeText(mContext,
						"连接到蓝牙设备 " + mConnectedDeviceName,
						Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_TOAST:
				Bundle b = msg.getData();
				Toast.makeText(mContext,
						b.getString(TOAST),
						Toast.LENGTH_SHORT).show();
				
				if (handler != null && MESSAGE_CONNECTION_FAILED == b.getInt(MESSAGE_TYPE)) {
					handler.sendEmptyMessage(3432);
				}
				DebugLog.loge(TAG, "BluetoothService.MESSAGE_TOAST");
				break;
			// This value comes from OpenBluetoothThread, not from BluetoothService, and it
			// dismisses the dialog shown in openBluetooth.
			case STATE_ON:
				mDialog.dismiss();
				registerService();
				break;
			default:
				break;
			}
		}
	};
	
	private Handler handler;

	/**
	 * Reads the adapter state again after each 50 ms sleep and posts it; mHandler acts only on
	 * STATE_ON and ignores 10, 11 and 13. STATE_ON is posted also when the loop first sees it at
	 * its check. Falling back to STATE_OFF after STATE_TURNING_ON means enabling failed: the
	 * dialog closes and the thread ends.
	 */
	private class OpenBluetoothThread extends Thread {
		@Override
		public void run() {
			Log.i("THREAD", "运行线程!");
			boolean turningOn = false;
			while (true) {
				if (mBluetoothAdapter.getState() != STATE_ON) {
					if (turningOn && mBluetoothAdapter.getState() == STATE_OFF) {
						mDialog.dismiss();
						break;
					}
					turningOn |= mBluetoothAdapter.getState() == STATE_TURNING_ON;
					try {
						sleep(50);
						Message msg = new Message();
						msg.what = mBluetoothAdapter.getState();
						mHandler.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
						mDialog.dismiss();
					}
				} else {
					mHandler.sendEmptyMessage(STATE_ON);
					break;
				}
			}
		}
	}
}
