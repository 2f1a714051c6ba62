package com.lorbevo.temperature.model;

/**
 * Another app of the maker, listed on the more-apps page: its store page and icon.
 */
public class App {

	private String name;
	private String description;
	private String descriptionCN;
	private String url;
	private int bitmapRes;

	public App(String name, String description, String descriptionCN, String url, int bitmapRes) {
		this.name = name;
		this.description = description;
		this.descriptionCN = descriptionCN;
		this.url = url;
		this.bitmapRes = bitmapRes;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getDescriptionCN() {
		return descriptionCN;
	}

	public String getUrl() {
		return url;
	}

	public int getBitmapRes() {
		return bitmapRes;
	}
}
