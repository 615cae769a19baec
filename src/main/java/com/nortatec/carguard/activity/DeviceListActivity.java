/*
 * Shows paired Bluetooth devices at once and adds unpaired ones that a discovery scan finds. Each
 * row is "name\naddress". A receiver, registered in onCreate and removed in onDestroy, adds rows
 * as devices are found and restores the title when scanning ends. A tap parses the address from
 * the row, stops discovery and returns it.
 */
package com.nortatec.carguard.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nortatec.cargard.R;

/**
 * 选择蓝牙设备：列出已配对的设备，扫描可发现附近的设备。选中后以 RESULT_OK 返回设备地址
 * (EXTRA_DEVICE_ADDRESS)。
 */
public class DeviceListActivity extends Activity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> mDevicesArrayAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_list);
		setTitle(R.string.select_device);
		// 用户返回时视为取消
		setResult(Activity.RESULT_CANCELED);

		// Each item is a plain string "name\naddress", which the click handler splits back apart.
		mDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
		ListView devices = (ListView) findViewById(R.id.new_devices);
		devices.setAdapter(mDevicesArrayAdapter);
		devices.setOnItemClickListener(mDeviceClickListener);
		findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doDiscovery();
			}
		});

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Registered before discovery can start, so no ACTION_FOUND is missed; onDestroy
		// unregisters it.
		registerReceiver(mReceiver, filter);

		// Assumes the device has a Bluetooth adapter; getDefaultAdapter returns null on hardware
		// without one.
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
			mDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
		}
		// A placeholder row keeps the list from looking empty; its text is not a valid address, so
		// tapping it does nothing.
		if (mDevicesArrayAdapter.getCount() == 0) {
			mDevicesArrayAdapter.add(getString(R.string.none_found));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Discovery runs system-wide, so it is cancelled here to stop it outliving the screen.
		mBtAdapter.cancelDiscovery();
		unregisterReceiver(mReceiver);
	}

	private void doDiscovery() {
		setTitle(R.string.scanning);
		// Cancelling first restarts a scan that is already running, not a second request that
		// would be ignored.
		mBtAdapter.cancelDiscovery();
		mBtAdapter.startDiscovery();
	}

	private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			String info = mDevicesArrayAdapter.getItem(position);
			// Takes the text after the last newline; for the placeholder row this is the whole
			// string, which fails the address check below.
			String address = info.substring(info.lastIndexOf('\n') + 1);
			if (!BluetoothAdapter.checkBluetoothAddress(address)) {
				return;
			}
			// Stops an ongoing scan before returning, since discovery slows down a later
			// connection.
			mBtAdapter.cancelDiscovery();
			Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String item = device.getName() + "\n" + device.getAddress();
				// Bonded devices are already listed from getBondedDevices, and getPosition
				// compares strings, so a device found twice is added once.
				if (device.getBondState() != BluetoothDevice.BOND_BONDED && mDevicesArrayAdapter.getPosition(item) < 0) {
					// Removing the placeholder is a no-op when it is not in the list.
					mDevicesArrayAdapter.remove(getString(R.string.none_found));
					mDevicesArrayAdapter.add(item);
				}
			} else {
				// The filter holds only two actions, so anything else is the end of discovery, and
				// the title drops "scanning".
				setTitle(R.string.select_device);
			}
		}
	};
}
