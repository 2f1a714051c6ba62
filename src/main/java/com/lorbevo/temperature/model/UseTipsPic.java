package com.lorbevo.temperature.model;

/**
 * One page of the use tips: a drawable resource.
 */
public class UseTipsPic {

	private int picRes;

	public UseTipsPic(int picRes) {
		this.picRes = picRes;
	}

	public int getPicRes() {
		return picRes;
	}
}
