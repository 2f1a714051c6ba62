/*
 * Holds one product's stored fields (id, mode, image name, name and last-update text) through
 * plain getters and setters; being Serializable, a ProductTemplate can be written out and read
 * back whole.
 */
package com.lorbevo.temperature.model;

import java.io.Serializable;

/**
 * 产品模板: a product of one of the three modes, whose parts are PartTemplates.
 */
public class ProductTemplate implements Serializable {

	/**
	 * A fixed value keeps serialized copies readable after the class changes, as long as the field
	 * changes stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private long productID = -1;// -1 until saved
	private int productMode;// 1 equipment, 2 assembly, 3 temperature
	private String imageName;
	private String productName;
	private String lastUpdate;

	public long getProductID() {
		return productID;
	}

	/**
	 * The value is not checked; setting -1 makes the product read as unsaved again.
	 */
	public void setProductID(long productID) {
		this.productID = productID;
	}

	public int getProductMode() {
		return productMode;
	}

	public void setProductMode(int productMode) {
		this.productMode = productMode;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
}
