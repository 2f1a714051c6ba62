/*
 * Tags a non-empty buffer as LogoInfoData; null or empty input skips tagging. The buffer is not
 * parsed, so the size fields below are filled only through their setters.
 */
package com.lorbevo.blue.obj;

public class LogoInfoDataObj extends BaseIthermoDataObj{
	
	/**
	 * Stays -1 until a caller sets it; packSize starts at 32 and dataSize at -1.
	 */
	private int byteSize = -1;
	private int packSize = 32;
	
	private int dataSize = -1;
	
	public LogoInfoDataObj(byte[] dataBuf){
		if (dataBuf != null && dataBuf.length > 0) {
			setDataObjMode(DataObjMode.LogoInfoData);
		}
	}
	
	public int getByteSize() {
		return byteSize;
	}
	public void setByteSize(int byteSize) {
		this.byteSize = byteSize;
	}
	public int getPackSize() {
		return packSize;
	}
	public void setPackSize(int packSize) {
		this.packSize = packSize;
	}
	public int getDataSize() {
		return dataSize;
	}
	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}
}
