/*
 * Carries one received message: an action name, checksum and encryption flags, the raw received
 * bytes and an attached object, with getters, setters and a text dump.
 */
package com.velrotro.library.console.bean;

import java.util.Arrays;

/**
 * 接收到的数据
 * 
 *
 */
public class XReceiveMessage extends XDataMessage
{
	private String Action;

	//是否通过校验码验证
	private boolean isPassCheckSum;
	//该数据是否被加密过
	private boolean isEncrypted;
	//recv 到的原数据
	private byte[] sourceData;
	private Object obj;
	
	
	public boolean isPassCheckSum()
	{
		return isPassCheckSum;
	}
	public void setPassCheckSum(boolean isPassCheckSum)
	{
		this.isPassCheckSum = isPassCheckSum;
	}
	public boolean isEncrypted()
	{
		return isEncrypted;
	}
	public void setEncrypted(boolean isEncrypted)
	{
		this.isEncrypted = isEncrypted;
	}
	/**
	 * Returns the stored array itself, so changes made by the caller show up here.
	 */
	public byte[] getSourceData()
	{
		return sourceData;
	}
	public void setSourceData(byte[] sourceData)
	{
		this.sourceData = sourceData;
	}
	public String getAction()
	{
		return Action;
	}
	public void setAction(String Action)
	{
		this.Action = Action;
	}
	public Object getObj()
	{
		return obj;
	}
	public void setObj(Object obj)
	{
		this.obj = obj;
	}
	
	
	@Override
	public String toString()
	{
		// Arrays.toString prints the bytes as signed decimal values.
		return "XReceiveMessage [Action=" + Action + ", isPassCheckSum="
				+ isPassCheckSum + ", isEncrypted=" + isEncrypted
				+ ", sourceData=" + Arrays.toString(sourceData) +", obj=" + obj+ "]";
	}
	
	
}
