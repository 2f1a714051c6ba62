/*
 * Holds one part measurement: its ids, record and product names, image file name and test time
 * text, plus max, min, mean and difference temperatures and a pass rate. Every value is stored as
 * passed in; the class computes none of them and checks none, so min above max or a difference
 * unequal to max minus min is kept as given. The fixed serialVersionUID keeps stored objects
 * readable while the fields stay the same.
 */
package com.lorbevo.temperature.model;

import java.io.Serializable;

/**
 * 零件测量数据记录
 */
@Deprecated
public class PartRecord implements Serializable {
	/**
	 * Serializable Id
	 */
	private static final long serialVersionUID = -8432756663974040822L;
	/**
	 * Not set by the full constructor; it stays 0 until setRecordID is called.
	 */
	private int recordID;// 物料(零件)数据ID
	/**
	 * Part and product ids are long while recordID is int.
	 */
	private long partID;// 物料(零件)模板ID
	private long productID;// 产品种类模板ID
	/**
	 * Stored as given; the class gives this number no meaning.
	 */
	private int scence;// 捕抓数据
	private String imageName;// image filename
	private String recordName;// 物料（零件）数据名称
	private String productName;// 产品种类模板名称
	private String testDate;// 测量时间
	private float maxTemp;// 最高温度
	private float minTemp;// 最低温度
	private float meanTemp;// 平均温度
	private float diffTemp;// 温差
	/**
	 * No range is enforced, so any float is kept.
	 */
	private float passRate;// 通过率

	public PartRecord() {
	}

	/**
	 * rName is stored as recordName and pName as productName; recordID is left at 0.
	 */
	public PartRecord(long partID, long productID, int scence,
			String imageName, String rName, String pName, String testDate,
			float maxTemp, float minTemp, float meanTemp, float diffTemp,
			float passRate) {
		this.partID = partID;
		this.productID = productID;
		this.scence = scence;
		this.imageName = imageName;
		this.recordName = rName;
		this.productName = pName;
		this.testDate = testDate;
		this.maxTemp = maxTemp;
		this.minTemp = minTemp;
		this.meanTemp = meanTemp;
		this.diffTemp = diffTemp;
		this.passRate = passRate;
	}

	public int getRecordID() {
		return recordID;
	}

	public void setRecordID(int recordID) {
		this.recordID = recordID;
	}

	public long getPartID() {
		return partID;
	}

	public void setPartID(long partId) {
		this.partID = partId;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productId) {
		this.productID = productId;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getRecordName() {
		return recordName;
	}

	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}

	public int getScence() {
		return scence;
	}

	public void setScence(int scence) {
		this.scence = scence;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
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

	public float getPassRate() {
		return passRate;
	}

	public void setPassRate(float passRate) {
		this.passRate = passRate;
	}

}
