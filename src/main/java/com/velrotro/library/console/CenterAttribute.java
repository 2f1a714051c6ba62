/*
 * Holds settings for a server connection: an Android Context, a send engine type, a protocol
 * resource id, a flag for sending data that bypasses the unpacker, and a reconnect attempt count.
 * Values are set through the constructors or setters and read back unchanged.
 */
package com.velrotro.library.console;

import android.content.Context;

/**
 * 服务器配置及扩展
 *
 */
public class CenterAttribute
{
	
	/**
	 * 非自定义协议
	 */
	public static final int IS_NOT_USER_PROTOCOL = -1;
	
	private Context context;
	
	private int sendEngineType;
	
	/**
	 * 封包解包
	 */
	private int protocolRes;
	
	/**
	 * 是否发送不经过解包器的数据
	 */
	private boolean sendPassAnalysis;
	
	/**
	 * 重连尝试次数
	 */
	private int reconnectTime;
	
	/**
	 * 配置一个非自定义协议服务器
	 * @param context
	 */
	public CenterAttribute(Context context) 
	{
		// With this constructor protocolRes stays 0 and sendPassAnalysis stays false.
		this.context = context;
	}
	
	/**
	 * Passing IS_NOT_USER_PROTOCOL leaves protocolRes at 0 and turns sendPassAnalysis on; any
	 * other value is stored and the flag stays false.
	 */
	public CenterAttribute(Context context , int protocolRes) 
	{
		this.context = context;
		if (protocolRes != IS_NOT_USER_PROTOCOL) 
		{
			this.protocolRes = protocolRes;
		}
		else
		{
			sendPassAnalysis = true;
		}
	}
	
	public Context getContext()
	{
		return context;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	public int getProtocolRes()
	{
		return protocolRes;
	}

	public void setProtocolRes(int protocolRes)
	{
		this.protocolRes = protocolRes;
	}

	public int getSendEngineType()
	{
		return sendEngineType;
	}

	public void setSendEngineType(int sendEngineType)
	{
		this.sendEngineType = sendEngineType;
	}

	public boolean isSendPassAnalysis()
	{
		return sendPassAnalysis;
	}

	public void setSendPassAnalysis(boolean isSendPassAnalysis)
	{
		this.sendPassAnalysis = isSendPassAnalysis;
	}

	public int getReconnectTime()
	{
		return reconnectTime;
	}

	public void setReconnectTime(int reconnectTime)
	{
		this.reconnectTime = reconnectTime;
	}
	
}
