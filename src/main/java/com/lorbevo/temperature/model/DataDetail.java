/*
 * Holds one measured value with its time text, the ids that link it to a record and part, and a
 * defective flag. MyDataReceiverListener builds these with the two-argument constructor from
 * memory records, and Record.setDataList reads their values to compute its maximum and minimum.
 */
package com.lorbevo.temperature.model;

public class DataDetail {

	private int detailID;// 多角测量点ID
	private int recordID;// 零件记录ID
	private int partID;// 零件ID
	/**
	 * When built by the listener, this holds text in the form "yyyy-MM-dd HH:mm:ss".
	 */
	private String mDate;
	private double value;
	private boolean defective;//是否不良数据

	public DataDetail() {
	}

	/**
	 * The three ids stay 0 and defective stays false until set.
	 */
	public DataDetail(String mDate, double value) {
		this.mDate = mDate;
		this.value = value;
	}

	public int getDetailID() {
		return detailID;
	}

	public void setDetailID(int detailID) {
		this.detailID = detailID;
	}

	public int getRecordID() {
		return recordID;
	}

	public void setRecordID(int recordID) {
		this.recordID = recordID;
	}

	public int getPartID() {
		return partID;
	}

	public void setPartID(int partID) {
		this.partID = partID;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public String getmDate() {
		return mDate;
	}

	public void setmDate(String mDate) {
		this.mDate = mDate;
	}

	public boolean isDefective() {
		return defective;
	}

	public void setDefective(boolean defective) {
		this.defective = defective;
	}

}
