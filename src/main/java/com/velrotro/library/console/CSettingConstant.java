/*
 * Holds the console's debug switches as mutable static flags. showLogInfo sets only the logging
 * flag; the other flags are written directly.
 */
package com.velrotro.library.console;

/**
 * Console 调试开关
 *
 */
public class CSettingConstant
{
	/**
	 * 是否输出LOG信息
	 */
	public static boolean Debug_ShowLog = false;

	/**
	 * 是否解析接收到的数据
	 */
	public static boolean Debug_Analysis_Receive = true;

	/**
	 * 是否真正发送数据
	 */
	public static boolean Debug_Send_Message = true;

	/**
	 * 是否输出收发间隔时间
	 */
	public static boolean Debug_ShowTimeRepeat = false;

	/**
	 * 设置是否输出LOG信息
	 * @param showLog
	 */
	public static void showLogInfo(boolean showLog)
	{
		Debug_ShowLog = showLog;
	}
}
