/*
 * Tags a non-empty buffer as MemoryInfoData; null or empty input skips tagging it.
 */
package com.lorbevo.blue.obj;

public class MemoryInfoDataObj extends BaseIthermoDataObj {
	 

	public MemoryInfoDataObj(byte[] dataBuf) {
		if (dataBuf != null && dataBuf.length > 0) {
			setDataObjMode(DataObjMode.MemoryInfoData);
		}
	}

	 
}
