/*
 * Tags a non-empty buffer as RealTimeData; null or empty input skips tagging it.
 */
package com.lorbevo.blue.obj;

public class RealTimeDataObj extends BaseIthermoDataObj {

	public RealTimeDataObj(byte[] dataBuf) {
		if (dataBuf != null && dataBuf.length > 0) {
			setDataObjMode(DataObjMode.RealTimeData);
		}
	}
	
}
