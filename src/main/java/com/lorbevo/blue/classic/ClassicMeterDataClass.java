/*
 * Singleton holding one meter-data callback; LoadData notifies that callback only when one is set.
 */
package com.lorbevo.blue.classic;

import com.lorbevo.blue.obj.BaseIthermoDataObj;

public class ClassicMeterDataClass {
	private static ClassicMeterDataClass mymeterclass;
	private ClassicMeterDataCallback datacallback;

	public static synchronized ClassicMeterDataClass getInstance() {
		if (mymeterclass == null)
			mymeterclass = new ClassicMeterDataClass();
		return mymeterclass;

	}

	public void LoadData(byte[] valueBytes) {
		if (datacallback != null) {
			BaseIthermoDataObj meterdataObj = null;
			datacallback.onMeterData(meterdataObj);
		}
	}

	public int getShort(byte addrl) {
		// Masking gives the unsigned value, so (byte) 0xFF yields 255 instead of -1.
		return (addrl & 0xff);

	}

	public interface ClassicMeterDataCallback {
		void onMeterData(BaseIthermoDataObj dataobj);
	}

	public void setOnDataCallback(ClassicMeterDataCallback callback) {
		this.datacallback = callback;
	}
}
