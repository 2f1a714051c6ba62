/*
 * Holds one float measurement with its test time text, plus ids linking it to a product, a part
 * record and a quick record. The class only stores these values and never checks them.
 */
package com.lorbevo.temperature.model;

/**
 * 详细测量数据
 */
public class DetailData {
	private int dataID;//详细测量值ID
	private int productID;//产品ID
	/**
	 * This id is a long while the other ids are int, so values past the int range fit only here.
	 */
	private long partRecordID;//物料(零件)数据ID
	private int quickRecordID;//快速测量数据ID
	private float value;//测试值
	private String testDate;//测试时间
	
	public DetailData(){}
	/**
	 * All ids stay 0 until set.
	 */
	public DetailData(String testDate,float value){
		this.testDate = testDate;
		this.value = value;
	}
	public int getDataID() {
		return dataID;
	}
	public void setDataID(int dataID) {
		this.dataID = dataID;
	}
	public float getValue() {
		return value;
	}
	public void setValue(float value) {
		this.value = value;
	}
	public String getTestDate() {
		return testDate;
	}
	public void setTestDate(String testDate) {
		this.testDate = testDate;
	}
	public int getQuickRecordID() {
		return quickRecordID;
	}
	public void setQuickRecordID(int quickRecordID) {
		this.quickRecordID = quickRecordID;
	}
	public long getPartRecordID() {
		return partRecordID;
	}
	public void setPartRecordID(long partRecordID) {
		this.partRecordID = partRecordID;
	}
	public int getProductID() {
		return productID;
	}
	public void setProductID(int productID) {
		this.productID = productID;
	}
	

}
