/*
 * Holds one quick measurement: an image bitmap, name, test time text, current, max, min, mean and
 * difference temperatures, and a check flag. Values are stored as given and never derived from
 * each other. The fixed serialVersionUID keeps stored objects readable while the other fields stay
 * the same.
 */
package com.lorbevo.temperature.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 快速测量数据记录
 */
public class QuickRecord implements Serializable {

	/**
	 * Serializable Id
	 */
	private static final long serialVersionUID = 2737002647276036453L;
	private int recordID;// 记录ID
	/**
	 * Transient, so the bitmap is not written when the record is serialized and reads back as null
	 * after deserialization.
	 */
	private transient Bitmap image;// 图片
	private String recordName;// 名称
	private String testDate;// 测量时间
	/**
	 * Set only through setCurrentTemp; neither constructor assigns it, so it starts at 0.
	 */
	private float currentTemp;// 当前测量温度
	private float maxTemp;// 最高温度
	private float minTemp;// 最低温度
	private float meanTemp;// 平均温度
	private float diffTemp;// 温差
	/**
	 * Starts false and is changed only through setCheck.
	 */
	private boolean check = false;
	
	public QuickRecord() {
	}

	/**
	 * recordID and currentTemp are left at 0, and the bitmap is kept by reference.
	 */
	public QuickRecord(Bitmap image, String rName, String testDate,
			float maxTemp, float minTemp, float meanTemp, float diffTemp) {
		this.image = image;
		this.recordName = rName;
		this.testDate = testDate;
		this.maxTemp = maxTemp;
		this.minTemp = minTemp;
		this.meanTemp = meanTemp;
		this.diffTemp = diffTemp;
	}

	public int getRecordID() {
		return recordID;
	}

	public void setRecordID(int recordID) {
		this.recordID = recordID;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public String getRecordName() {
		return recordName;
	}

	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}

	public String getTestDate() {
		return testDate;
	}

	public void setTestDate(String testDate) {
		this.testDate = testDate;
	}

	public float getMaxTemp() {
		return maxTemp;
	}

	public void setMaxTemp(float maxTemp) {
		this.maxTemp = maxTemp;
	}

	public float getMinTemp() {
		return minTemp;
	}

	public void setMinTemp(float minTemp) {
		this.minTemp = minTemp;
	}

	public float getMeanTemp() {
		return meanTemp;
	}

	public void setMeanTemp(float meanTemp) {
		this.meanTemp = meanTemp;
	}

	public float getDiffTemp() {
		return diffTemp;
	}

	public void setDiffTemp(float diffTemp) {
		this.diffTemp = diffTemp;
	}

	public boolean getCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public float getCurrentTemp() {
		return currentTemp;
	}

	public void setCurrentTemp(float currentTemp) {
		this.currentTemp = currentTemp;
	}

}
