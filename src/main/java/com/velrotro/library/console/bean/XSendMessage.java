/*
 * Tracks a message to send: a status code, a map of data fields, the sent text and a flag for
 * bypassing the unpacker.
 */
package com.velrotro.library.console.bean;

import java.util.Map;

/**
 * 发送到下位机的数据
 * 
 *
 */
public class XSendMessage extends XDataMessage
{
	/**
	 * These status codes are static but not final, so any code can reassign them.
	 */
	public static int SEND_STATUS_READY = 0;
	public static int SEND_STATUS_SENGING = 1;
	public static int SEND_STATUS_SENGED = 2;
	public static int SEND_STATUS_Failed = -1;
	
	public static int SEND_STATUS_STACK_OVER_FLOW = 999;
	public static int SEND_STATUS_SEND_OVER_TIME = 998;
	
	/**
	 * Starts at 0, the value of SEND_STATUS_READY unless that constant is reassigned.
	 */
	private int sendStatus;
	private Map<String, Object> dataPicket;
	//报文，已发送的string
	private String sendData;
	
	//发送数据不经过解包器
	private boolean sendPassAnalysis;
	
	/**
	 * Steps the status by one, e.g. READY 0 to SENGING 1 to SENGED 2; from Failed (-1) it returns
	 * to 0.
	 */
	public void changeSendStatus()
	{
		sendStatus++;
	}
	public void changeSendStatusFail()
	{
		sendStatus = SEND_STATUS_Failed;
	}
    
	public int getSendStatus()
	{
		return sendStatus;
	}

	public void setSendStatus(int sendStatus)
	{
		this.sendStatus = sendStatus;
	}
	public Map<String, Object> getDataPicket()
	{
		return dataPicket;
	}
	public void setDataPicket(Map<String, Object> dataPicket)
	{
		this.dataPicket = dataPicket;
	}
	
	/**
	 * Reports only the status.
	 */
	@Override
	public String toString()
	{
		return "XSendMessage [sendStatus=" + sendStatus+ "]";
	}
	public String getSendData()
	{
		return sendData;
	}
	public void setSendData(String sendData)
	{
		this.sendData = sendData;
	}
	
	public boolean isSendPassAnalysis()
	{
		return sendPassAnalysis;
	}
	public void setSendPassAnalysis(boolean isSendPassAnalysis)
	{
		this.sendPassAnalysis = isSendPassAnalysis;
	}
	
	
}
