/*
 * Link type of a found device, which selects where orders and connections go.
 */
package com.lorbevo.blue;

/**
 * 设备类型
 *
 */
public enum DeviceTypeClass {

	//未知的设备
	UNKNOWN,
	CLASSIC , 
	CLASSIC_AND_BLE ,
	BLE ;

}
