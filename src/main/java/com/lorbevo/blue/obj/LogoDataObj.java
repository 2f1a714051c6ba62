/*
 * Tags a non-empty buffer as LogoData; null or empty input skips tagging.
 */
package com.lorbevo.blue.obj;

public class LogoDataObj extends BaseIthermoDataObj {
	
	public LogoDataObj(byte[] dataBuf) {
		if (dataBuf != null && dataBuf.length > 0) {
			setDataObjMode(DataObjMode.LogoData);
		}
	}

}
