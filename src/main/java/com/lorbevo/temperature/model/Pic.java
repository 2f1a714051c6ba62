/*
 * Wraps one picture path string in a package-private field with a getter and setter.
 */
package com.lorbevo.temperature.model;

public class Pic{
	
	String picPathString;
	
	public String getPicPathString() {
		return picPathString;
	}

	public void setPicPathString(String picPathString) {
		this.picPathString = picPathString;
	}

}
