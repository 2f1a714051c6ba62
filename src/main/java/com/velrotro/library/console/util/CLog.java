package com.velrotro.library.console.util;

import android.util.Log;

import com.velrotro.library.console.CSettingConstant;

/**
 * Every log method logs only while CSettingConstant.Debug_ShowLog is true; otherwise the call does
 * nothing.
 */
public class CLog
{
	/**
	 * send log message
	 * 
	 * @param strLog
	 */
	public static void sendLog(String strLog)
	{
		if (CSettingConstant.Debug_ShowLog)
		{
			Log.i("SendData", strLog);
		}
	}

	/**
	 * send log message
	 * 
	 * @param strFlag
	 * @param strLog
	 */
	public static void sendLog(String strFlag, String strLog)
	{
		if (CSettingConstant.Debug_ShowLog)
		{
			// The flag is appended to the base tag, so strFlag "Ble" logs under the tag
			// "SendDataBle".
			Log.i("SendData" + strFlag, strLog);
		}
	}

	/**
	 * receive log message
	 * 
	 * @param strLog
	 */
	public static void receiveLog(String strLog)
	{
		if (CSettingConstant.Debug_ShowLog)
		{
			Log.i("ReceiveData", strLog);
		}
	}

	/**
	 * receive log message
	 * 
	 * @param strFlag
	 * @param strLog
	 */
	public static void receiveLog(String strFlag, String strLog)
	{
		if (CSettingConstant.Debug_ShowLog)
		{
			Log.i("ReceiveData" + strFlag, strLog);
		}
	}

	/**
	 * other log message
	 * 
	 * @param strFlag
	 * @param strLog
	 */
	public static void otherLog(String strFlag, String strLog)
	{
		if (CSettingConstant.Debug_ShowLog)
		{
			Log.i("SendLib" + strFlag, strLog);
		}
	}

	/**
	 * error log message
	 * 
	 * @param strLog
	 */
	public static void errorLog(String strLog)
	{
		if (CSettingConstant.Debug_ShowLog)
		{
			Log.e("SendLib", strLog);
		}
	}

	/**
	 * Renders each byte as two lowercase hex digits with no separator; an empty array gives "".
	 */
	public static String showReceiveData(byte[] data)
	{
		long[] temp = new long[data.length];
		for (int i = 0; i < data.length; i++)
		{
			// Masking keeps negative bytes unsigned, so -1 prints as "ff" and not as a
			// sign-extended value.
			temp[i] = data[i] & 0xff;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < temp.length; i++)
		{
			String s = Long.toHexString(temp[i]);
			if (temp[i] < 16)
			{
				sb.append("0");
			}
			sb.append(s);
		}
		return sb.toString();
	}
}
