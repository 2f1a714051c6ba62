/*
 * Holds a part template: its name, an image name, and the ids of the template and its product.
 */
package com.lorbevo.temperature.model;

import java.io.Serializable;

/**
 * 物料(零件)测量模板
 */
public class PartTemplate implements Serializable {

	private static final long serialVersionUID = 974572844486570438L;
	/**
	 * Both ids start at -1 rather than the default 0, so a template whose ids were never set reads
	 * -1.
	 */
	private long productID = -1;// 产品种类ID
	private long partID = -1;// 产品模板ID
	private String partName;//产品名称
	private String imageName;//产品图片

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

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}
	
}
