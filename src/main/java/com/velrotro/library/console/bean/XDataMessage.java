/*
 * Base for sent and received messages. It carries the command type, the checksum and encryption
 * flags, and the protocol length and default value. A ProtocolAdapter is shared by every instance
 * through a static field, and getProtocolAdapter returns null until setProtocolAdapter has been
 * called.
 */
package com.velrotro.library.console.bean;

import com.velrotro.library.console.ProtocolAdapter;

/**
 * 收发数据的基类
 *
 */
public class XDataMessage
{
	/**
	 * 所有消息共用的协议适配器
	 */
	private static ProtocolAdapter protocolAdapter;

	public int arg1;
	public int arg2;

	//命令类型，对应协议中命令的name
	private String type;
	//是否加校验和
	private boolean checkSum;
	//是否加密
	private boolean encrypt;
	//协议长度（字节数）
	private int protocolLength;
	//协议默认值
	private int protocolDefaultValue;

	public static ProtocolAdapter getProtocolAdapter()
	{
		return protocolAdapter;
	}

	public static void setProtocolAdapter(ProtocolAdapter protocolAdapter)
	{
		XDataMessage.protocolAdapter = protocolAdapter;
	}

	public String getType()
	{
		return type;
	}

	public boolean isCheckSum()
	{
		return checkSum;
	}

	public void setCheckSum(boolean checkSum)
	{
		this.checkSum = checkSum;
	}

	public boolean isEncrypt()
	{
		return encrypt;
	}

	public int getProtocolLength()
	{
		return protocolLength;
	}

	public void setProtocolLength(int protocolLength)
	{
		this.protocolLength = protocolLength;
	}

	public int getProtocolDefaultValue()
	{
		return protocolDefaultValue;
	}
}
