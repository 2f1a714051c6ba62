/*
 * Kinds of data object that a received byte buffer can be wrapped as.
 */
package com.lorbevo.blue.obj;

public enum DataObjMode {
	None,
	RealTimeData,
	MemoryData,
	MemoryInfoData,
	LogoData,
	LogoInfoData
}
