/*
 * Holds one measurement record: name, image name, scene, type, time text, product name and pass
 * ratio, current temperature text, and a list of DataDetail values. maxValue and minValue can be
 * set directly or by the constructor, but setDataList overwrites both with values computed from
 * its list. A fixed serialVersionUID keeps stored objects readable while the fields stay the same.
 */
package com.lorbevo.temperature.model;

import java.io.Serializable;
import java.util.List;

/**
 * 测量数据记录
 */
public class Record implements Serializable {
	/**
	 * Serializable Id
	 */
	private static final long serialVersionUID = 7316027929423187227L;
	private int recordID;// 物料(零件)数据ID
	private String recordName;// 数据名称
	private String imageName;// image filename
	private int scene;// 捕抓数据
	private int recordType;// 数据记录类型
	private String mDate;// 测量时间
	/**
	 * Holds whatever was set last: the constructor or setter value, or the result of setDataList.
	 */
	private double maxValue;// 最高温度
	private double minValue;// 最低温度
	private boolean check;//为真时代表选择该记录，是用于解决历史记录VIEW中的多选状态
	private String currentTemp;//记录用于列表中的当前温度
	private String passRatio;//记录产品通过率
	/**
	 * setDataList stores the caller's list itself, so later changes to that list do not update
	 * maxValue or minValue.
	 */
	private List<DataDetail> dataList;//数据值
	private String productName;									//产品名称
	
	public Record() {
	}

	public Record(String recordName, String imageName, int scene,
			String mDate, double maxValue, double minValue) {
		this.recordName = recordName;
		this.imageName = imageName;
		this.scene = scene;
		this.mDate = mDate;
		this.maxValue = maxValue;
		this.minValue = minValue;
	}

	public int getRecordID() {
		return recordID;
	}

	public void setRecordID(int recordID) {
		this.recordID = recordID;
	}

	public String getRecordName() {
		return recordName;
	}

	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public int getScene() {
		return scene;
	}

	public void setScene(int scene) {
		this.scene = scene;
	}

	public String getmDate() {
		return mDate;
	}

	public void setmDate(String mDate) {
		this.mDate = mDate;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public double getMinValue() {
		return minValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	public boolean getCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public String getCurrentTemp() {
		return currentTemp;
	}

	public void setCurrentTemp(String currentTemp) {
		this.currentTemp = currentTemp;
	}

	public String getPassRatio() {
		return passRatio;
	}

	public void setPassRatio(String passRatio) {
		this.passRatio = passRatio;
	}

	public List<DataDetail> getDataList() {
		return dataList;
	}

	// 设置数据列表并同时计算最高、最低值
	public void setDataList(List<DataDetail> dataList) {
		this.dataList = dataList;
		float tMax = 0;
		float tMin = 0;
		if (dataList != null && !dataList.isEmpty()) {
		for(int i = 0;i < dataList.size();i++){
			if(i == 0){
				tMax = (float)dataList.get(i).getValue();
				tMin = (float)dataList.get(i).getValue();
			}
			tMax = (float)Math.max(tMax, dataList.get(i).getValue());
			tMin = (float)Math.min(tMin, dataList.get(i).getValue());
		}
		}
		// The float results widen back to double, so a value of 0.1 is stored as
		// 0.10000000149011612.
		this.maxValue = tMax;
		this.minValue = tMin;

	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

}
