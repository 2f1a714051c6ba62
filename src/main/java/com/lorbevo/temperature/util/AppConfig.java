package com.lorbevo.temperature.util;

/**
 * EXPORT_PATH is passed to FileUtil.getSavePath to find the folder for every CSV export.
 */
public class AppConfig {

	/**
	 * 导出数据根目录
	 */
	public static final String EXPORT_PATH = "/DS IR Therm/";
}
