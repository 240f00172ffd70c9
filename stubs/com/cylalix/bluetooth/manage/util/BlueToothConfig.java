/*
 * Stand-in for the Whty Bluetooth SDK's configuration holder: only the phone's Bluetooth adapter,
 * which the reader controller asks for the remote device of an address.
 */
package com.cylalix.bluetooth.manage.util;

import android.bluetooth.BluetoothAdapter;

public class BlueToothConfig {
	public static BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
}
