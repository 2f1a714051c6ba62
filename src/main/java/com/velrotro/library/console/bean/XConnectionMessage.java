/*
 * Wraps a connection status code and turns it into a fixed status message. An instance built
 * without arguments starts unconnected.
 */
package com.velrotro.library.console.bean;

/**
 * 连接状态
 * 
 *
 */
public class XConnectionMessage
{
	public static final int CONNECTION_STATUS_UNCONNECTION = -1;
	public static final int CONNECTION_STATUS_CONNECTIONED = 666;
	public static final int CONNECTION_STATUS_DISCONNECTION = 667;
	
	public static final String CONNECTION_MESSAGE_UNCONNECT = "IS NOT CONNECTED TO SERVER";
	public static final String CONNECTION_MESSAGE_CONNECTED = "IS CONNECTED TO SERVER";
	public static final String CONNECTION_MESSAGE_DISCONNECT = "THE CONNECTION IS CLOSE";
	
	private int connectionStatus = CONNECTION_STATUS_UNCONNECTION;
	
	public XConnectionMessage() 
	{
	}
	
	public XConnectionMessage(int connectionStatus) 
	{
		this.connectionStatus = connectionStatus;
	}
	
	public int getConnectionStatus()
	{
		return connectionStatus;
	}
	public void setConnectionStatus(int connectionStatus)
	{
		this.connectionStatus = connectionStatus;
	}
	
	@Override
	public String toString()
	{
		// Any code other than the three constants, for example 0, gets the not-connected message,
		// the same as -1.
		switch (connectionStatus) {
		case CONNECTION_STATUS_UNCONNECTION:
			return CONNECTION_MESSAGE_UNCONNECT;
		case CONNECTION_STATUS_CONNECTIONED:
			return CONNECTION_MESSAGE_CONNECTED;
		case CONNECTION_STATUS_DISCONNECTION:
			return CONNECTION_MESSAGE_DISCONNECT;
		default:
			return CONNECTION_MESSAGE_UNCONNECT;
		}
	}
	
	
}
