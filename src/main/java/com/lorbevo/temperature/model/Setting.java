/*
 * A serializable settings bean. Each instance field has a plain getter and setter pair, the
 * setters store values without any check, and there is no logic beyond the constructor. The three
 * IDs start at -1 instead of Java's default 0. Every other field keeps its default (0, 0f or
 * false) until a setter runs.
 */
package com.lorbevo.temperature.model;

import java.io.Serializable;

public class Setting implements Serializable {

	/**
	 * Fixed stream ID. Changing it makes objects serialized earlier fail to deserialize with
	 * InvalidClassException, while fields added or removed under the same ID are tolerated.
	 */
	private static final long serialVersionUID = -4068506474701224752L;

	private long settingID;	// 主键
	private long partID;	// 记录单元ID
	private long productID;	// 项目ID
	private float minTemp;
	private float maxTemp;
	private float emissivity;
	private boolean autoEmissivity;	// 是否启用自动发射率
	private boolean alarm;
	private boolean timer;
	private boolean unit;
	private int duration;
	private boolean voice;
	private int voiceType;
	private int sampleRate;	// 采样率
	private int lengthTime;

	// 构造函数

	public Setting() {
		// -1l is a long literal written with a lowercase L suffix; only these three fields get a
		// non-default starting value.
		settingID = -1l;
		partID = -1l;
		productID = -1l;
	}

	public boolean isUnit() {
		return unit;
	}

	public void setUnit(boolean unit) {
		this.unit = unit;
	}

	public long getSettingID() {
		return settingID;
	}

	public void setSettingID(long settingID) {
		this.settingID = settingID;
	}

	public long getPartID() {
		return partID;
	}

	public void setPartID(long partID) {
		this.partID = partID;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public float getMinTemp() {
		return minTemp;
	}

	public void setMinTemp(float minTemp) {
		this.minTemp = minTemp;
	}

	public float getMaxTemp() {
		return maxTemp;
	}

	public void setMaxTemp(float maxTemp) {
		this.maxTemp = maxTemp;
	}

	public float getEmissivity() {
		return emissivity;
	}

	public void setEmissivity(float emissivity) {
		this.emissivity = emissivity;
	}

	public boolean isAutoEmissivity() {
		return autoEmissivity;
	}

	public void setAutoEmissivity(boolean autoEmissivity) {
		this.autoEmissivity = autoEmissivity;
	}

	public boolean isAlarm() {
		return alarm;
	}

	public void setAlarm(boolean alarm) {
		this.alarm = alarm;
	}

	public boolean isTimer() {
		return timer;
	}

	public void setTimer(boolean timer) {
		this.timer = timer;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public boolean isVoice() {
		return voice;
	}

	public void setVoice(boolean voice) {
		this.voice = voice;
	}

	public int getVoiceType() {
		return voiceType;
	}

	public void setVoiceType(int voiceType) {
		this.voiceType = voiceType;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public int getLengthTime() {
		return lengthTime;
	}

	public void setLengthTime(int lengthTime) {
		this.lengthTime = lengthTime;
	}

}
