package com.lorbevo.blue.obj;

/**
 * Base of the meter's data objects; the mode tells which kind of frame the object came from.
 */
public class BaseIthermoDataObj {

	private DataObjMode dataObjMode;

	public DataObjMode getDataObjMode() {
		return dataObjMode;
	}

	public void setDataObjMode(DataObjMode dataObjMode) {
		this.dataObjMode = dataObjMode;
	}
}
