/*
 * Holds one part's settings within a record: names, sMax, sMin and sEmissivity as doubles, and
 * sampleRate and lengthTime as ints. Values are stored as given, with no check that sMin is at
 * most sMax or that the counts are positive.
 */
package com.lorbevo.temperature.model;

public class RecordPart {
	private int partID;
	private int recordID;
	private String partName;
	private String productName;
	private double sMax;
	private double sMin;
	private double sEmissivity;
	private int sampleRate;
	private int lengthTime;
	
	public RecordPart(){}
	/**
	 * Sets every field except partID, which stays 0 until setPartID is called; super() here only
	 * runs Object's constructor.
	 */
	public RecordPart(int recordID, String partName, String productName,
			double sMax, double sMin, double sEmissivity, int sampleRate,
			int lengthTime) {
		super();
		this.recordID = recordID;
		this.partName = partName;
		this.productName = productName;
		this.sMax = sMax;
		this.sMin = sMin;
		this.sEmissivity = sEmissivity;
		this.sampleRate = sampleRate;
		this.lengthTime = lengthTime;
	}
	public int getPartID() {
		return partID;
	}
	public void setPartID(int partID) {
		this.partID = partID;
	}
	public int getRecordID() {
		return recordID;
	}
	public void setRecordID(int recordID) {
		this.recordID = recordID;
	}
	public String getPartName() {
		return partName;
	}
	public void setPartName(String partName) {
		this.partName = partName;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public double getsMax() {
		return sMax;
	}
	public void setsMax(double sMax) {
		this.sMax = sMax;
	}
	public double getsMin() {
		return sMin;
	}
	public void setsMin(double sMin) {
		this.sMin = sMin;
	}
	public double getsEmissivity() {
		return sEmissivity;
	}
	public void setsEmissivity(double sEmissivity) {
		this.sEmissivity = sEmissivity;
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
