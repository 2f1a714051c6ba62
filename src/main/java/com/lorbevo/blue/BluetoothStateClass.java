package com.lorbevo.blue;

/**
 * 蓝牙状态
 */
public enum BluetoothStateClass{

	// 连接中
	connecting,
	// 连接成功
	connectSuccess,
	// 服务配置成功
	connectService,
	// 断开连接
	connectDisconnect,
	// 连接失败
	connectfails,
	// 搜索中
	searching,
	// 搜索完毕
	searchOver,
	// 设备配对中
	paring,
	// 配对完成成功
	parSuccess,
	// 打开蓝牙成功
	openSuccess,
	// 打开蓝牙
	open,
	// 关闭蓝牙
	close,
	/**
	 * BluetoothView switches on these names, so a rename must be matched there.
	 */
	;
}
