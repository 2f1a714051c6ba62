/*
 * Tags a non-empty buffer as MemoryData; null or empty input skips tagging.
 */
package com.lorbevo.blue.obj;

public class MemoryDataObj extends BaseIthermoDataObj {

	public MemoryDataObj(byte[] dataBuf) {
		if (dataBuf != null && dataBuf.length > 0) {
			setDataObjMode(DataObjMode.MemoryData);
		}
	}

	
}
