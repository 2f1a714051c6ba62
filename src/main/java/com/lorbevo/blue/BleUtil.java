package com.lorbevo.blue;

import com.velrotro.library.console.util.CLog;

/**
 * 蓝牙数据工具
 */
public class BleUtil {

	/**
	 * Hex dump of a frame, two lowercase digits a byte, the same as the console's dump.
	 */
	public static String dec_hex(byte[] data) {
		return CLog.showReceiveData(data);
	}

	/**
	 * Narrows a command that Protocal8889 builds as ints (0..255) to the bytes that are sent.
	 */
	public static byte[] int_to_byte(int[] comm) {
		byte[] order = new byte[comm.length];
		for (int i = 0; i < comm.length; i++) {
			order[i] = (byte) comm[i];
		}
		return order;
	}
}
