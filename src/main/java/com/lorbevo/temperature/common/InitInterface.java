package com.lorbevo.temperature.common;

/**
 * 接口 : 初始化数据
 * 
 */
public interface InitInterface {

	/**
	 * 初始化
	 */
	public void InitData();

	/**
	 * 初始化布局样式
	 */
	public void InitView();

	/**
	 * 初始化监听
	 */
	public void InitListener();
}
