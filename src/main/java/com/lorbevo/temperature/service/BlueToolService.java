/*
 * Holds process-wide static connection state: a mutable flag read through getIsConnection, and a
 * device type that starts as CLASSIC_AND_BLE.
 */
package com.lorbevo.temperature.service;

import com.lorbevo.blue.DeviceTypeClass;

public class BlueToolService {

    public static boolean connFlag = false;
    public static DeviceTypeClass deviceType = DeviceTypeClass.CLASSIC_AND_BLE;

    public static boolean getIsConnection() {
        return connFlag;
    }
}
