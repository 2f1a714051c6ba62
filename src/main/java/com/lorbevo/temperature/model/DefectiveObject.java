/*
 * Holds a name and a temperature, both as strings stored exactly as given, with no parsing or
 * checks.
 */
package com.lorbevo.temperature.model;

import java.io.Serializable;

public class DefectiveObject implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored objects readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 6851844823052136242L;
	private String _name;
	private String _temperature;

	// 名称
	public void setName(String name) {
		this._name = name;
	}
	public String getName(){
		return _name;
	}
	// 温度
	public void setTemperature(String temp) {
		this._temperature = temp;
	}

	public String getTemperature() {
		return _temperature;
	}
}
