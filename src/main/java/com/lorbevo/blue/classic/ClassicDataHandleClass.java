/*
 * Reassembles framed packets from a stream of received Bluetooth bytes and passes each complete
 * frame to one registered callback. AddBytes appends bytes and runs protocaldata. protocaldata
 * reads a start byte and a type byte, uses the type to pick the expected frame length and mode,
 * and checks for the end byte at that position. One shared instance from getInstance keeps the
 * buffer, length and mode between calls, so a partial frame waits for more bytes.
 */
package com.lorbevo.blue.classic;

import android.util.Log;

import com.lorbevo.blue.BleUtil;
import com.lorbevo.blue.ByteArrayList;
import com.lorbevo.blue.obj.DataObjMode;

public class ClassicDataHandleClass {

	private String[] hexDigits = { "0", "1", "2", "3", "4", "5", "6", "7",
			"8", "9", "", "", "", "", "", "" };

	private static ClassicDataHandleClass ithemoHandle;
	private ByteArrayList inputbuffer = new ByteArrayList();
	private int datalength = 6;
	private int logoSize = -1;
	private int memorySize = -1;

	private DataObjMode mode;
	private byte dataStartByte = (byte) 0xd5;
	private byte dataEndByte = (byte) 0x0d;
	private ClassicBluetoothDataCallback callback = null;
	private boolean debug = false;
	private String tag = this.getClass().getSimpleName();

	public static synchronized ClassicDataHandleClass getInstance() {
		if (ithemoHandle == null)
			ithemoHandle = new ClassicDataHandleClass();
		return ithemoHandle;
	}

	// 添加数据
	public void AddBytes(byte[] buffer) {
		AddBytes(buffer, buffer.length);
		showLog("2222222222222222222222==========size:" + inputbuffer.size()
				+ "/////" + String.valueOf(inputbuffer.get(0)));
	}

	// 添加数据
	public void AddBytes(byte[] buffer, int lenth) {
		inputbuffer.AddRange(buffer, lenth);
		if (inputbuffer.get(0) == null)
			inputbuffer.clear();
		else
			protocaldata();
	}

	// 解析数据帧
	private void protocaldata() {

		if (inputbuffer.size() >= 6) { // 判断前6个数据是否符合规则
			showLog("333333333333333333333==========size:" + inputbuffer.size()
					+ "/////" + String.valueOf(inputbuffer.get(0)));
			if (inputbuffer.get(0) == dataStartByte) {
				// A type byte not listed here leaves datalength and mode at their previous values,
				// which are 6 and null before the first recognised frame.
				switch (inputbuffer.get(1)) {
				// 查询数据
				case (byte) 0xF1:
					datalength = 10;
					mode = DataObjMode.LogoInfoData;
					break;
				case (byte) 0xF2:
					// Byte 4 gives the payload length: the last log packet is shorter than 38.
					datalength = inputbuffer.get(4) + 6;
					mode = DataObjMode.LogoData;
					break;
				case (byte) 0xF0:
					datalength = 24;
					mode = DataObjMode.RealTimeData;
					break;
				case (byte) 0xFa:// 查询存储信息数据
					datalength = 8;
					mode = DataObjMode.MemoryInfoData;
					break;
				case (byte) 0xFb:
					datalength = 23;
					mode = DataObjMode.MemoryData;
					break;
				default:
					break;
				}
				showLog("44444444444444");
				if (inputbuffer.size() >= datalength) {
					// A frame is accepted only when its last byte, at index datalength - 1, is the
					// end marker; for a 24-byte frame that is index 23.
					if (inputbuffer.get(datalength - 1) == dataEndByte) {
						byte[] outbytes = inputbuffer.CopyTo(datalength);
						showLog(BleUtil.dec_hex(outbytes));
						if (callback != null) { // 判断回调是否存在
							callback.onCompleteBytes(outbytes, mode);
							// Recursing parses any further frame already in the buffer, but this
							// only happens while a callback is set.
							protocaldata();
						}
					} else {
						inputbuffer.RemoveRange(0, datalength - 1);
					}
				}
			} else {
				// A first byte other than the start marker discards the whole buffer, including
				// anything behind it.
				inputbuffer.clear();
			}
		} else {
			// With fewer than 6 bytes, leading bytes are dropped until the start marker is at
			// index 0, so the next append starts aligned.
			while ((inputbuffer.size() > 0)
					&& (inputbuffer.get(0) != dataStartByte))
				inputbuffer.remove(0);

		}

	}

	private void showLog(String string) {
		if (debug) {
			Log.e(tag, string);
		}
	}

	public String byteToHexString(byte b) {
		int n = b;
		// Adding 256 maps a negative signed byte into 0..255; -1 becomes 255, which splits into d1
		// = 15 and d2 = 15.
		if (n < 0) {
			n = 256 + n;
		}
		int d1 = n / 16;
		int d2 = n % 16;
		return hexDigits[d1] + hexDigits[d2];
	}

	private String bytes2HexString(byte[] bytes) {
		String ret = "";
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF prevents sign extension, and a single digit is left-padded, so
			// 0x0A yields "0A".
			String hex = Integer.toHexString(bytes[i] & 0xFF);
			if (hex.length() == 1)
				hex = '0' + hex;
			ret += hex.toUpperCase();
		}
		return ret;
	}

	public void setOnBluetoothDataCallback(ClassicBluetoothDataCallback callback) {
		this.callback = callback;
	}

	public interface ClassicBluetoothDataCallback {
		/**
		 * 当数据改变时回调该方法
		 *
		 * @param bytes
		 */
		public void onCompleteBytes(byte[] bytes, DataObjMode mode);
	}

}
