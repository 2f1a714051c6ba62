package com.velrotro.library.console.listener;

import com.velrotro.library.console.bean.XConnectionMessage;
import com.velrotro.library.console.bean.XReceiveMessage;
import com.velrotro.library.console.bean.XSendMessage;

/**
 * 数据接收及状态反馈接口
 *
 */
public interface DataReceiverListener
{
	/**
	 * 接收到数据
	 * @param recevieData
	 */
	public void dataReceive(XReceiveMessage recevieData);

	/**
	 * 连接状态反馈
	 * @param connectionMessage
	 */
	public void connectionReport(XConnectionMessage connectionMessage);

	/**
	 * 发送状态反馈
	 * @param sendMessage
	 */
	public void dataSendReport(XSendMessage sendMessage);
}
