/*
 * Holds the frame keys, sizes and broadcast actions used by TM_ProtocolAdapter. Each frame starts
 * with Header, carries its command key as the second byte and ends with End. The CMD_KEY values
 * are compared, ignoring case, against two hex characters. The CMD_SIZE values are whole-frame
 * lengths in bytes, which the splitter doubles into hex character counts. The ACTION strings are
 * set on received messages to mark which read they belong to.
 */
package com.velrotro.library.console.project;

/**
 * 请求协议相关指令常量.
 *
 */
public class TM_PROTOCOL_CONSTANT {


	/********************************************************************/
	// 新增DataLog 数据发生改变的处理
	public static final String ACTION_Read_Real_DataLog_Data_Ing = "com.velrotro.protocol.tm.datalog_data_ing"; // 实时读取Data log
																											// 数据中的返回值
	public static final String ACTION_Read_Real_DataLog_Data = "com.velrotro.protocol.tm.datalog_data"; // 实时读取Data log
																								// 数据中的返回值
	/********************************************************************/
	// 新增Memory 数据发生改变的处理
	public static final String ACTION_Read_Real_Memory_Data_Ing = "com.velrotro.protocol.tm.memory_data_ing"; // 实时读取Memory
																												// Data
																												// 数据中的返回值
	public static final String ACTION_Read_Real_Memory_Data = "com.velrotro.protocol.tm.memory_data"; // 实时读取Memory
																							// Data
																							// 数据中的返回值

	public static final String ACTION_Read_Real_Time_Data = "com.velrotro.protocol.tm.real_data"; // 实时读取数据

	
	
	// 部分操作数据指令的命令类型
	public static final String CMD_KEY_REAL_TIME = "f0";

	/**
	 * Memory and data-log reads each take two steps: a step-1 frame reports a packet count, and
	 * each step-2 frame carries one packet.
	 */
	public static final String CMD_KEY_Memory_Data_Step_1 = "fa";

	public static final String CMD_KEY_Memory_Data_Step_2 = "fb"; 

	public static final String CMD_KEY_DataLog_Data_Step_1 = "f1"; 

	public static final String CMD_KEY_DataLog_Data_Step_2 = "f2"; 
	

	// 部分操作命令的长度
	public static final int CMD_SIZE_REAL_TIME = 24;

	public static final int CMD_SIZE_DATA_LOG_STEY_1 = 10;

	/**
	 * For example, a 38-byte data-log step-2 frame is 76 hex characters to the splitter.
	 */
	public static final int CMD_SIZE_DATA_LOG_STEY_2 = 38;

	public static final int CMD_SIZE_DATA_MEMORY_STEY_1 = 8;

	public static final int CMD_SIZE_DATA_MEMORY_STEY_2 = 23;
	
	
	
	/**
	 * 请求协议的头
	 */
	public static final String Header = "d5";
	/**
	 * 协议结尾
	 */
	public static final String End = "0d";

}
