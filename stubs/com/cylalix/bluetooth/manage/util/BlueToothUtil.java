/*
 * Stand-in for the Whty Bluetooth SDK's link state: whether the reader's Bluetooth link is up.
 * The stand-in AndroidDeviceApi sets it when it connects and disconnects.
 */
package com.cylalix.bluetooth.manage.util;

public class BlueToothUtil {
	public static volatile boolean ACL_BT_CONN_STATE = false;
}
