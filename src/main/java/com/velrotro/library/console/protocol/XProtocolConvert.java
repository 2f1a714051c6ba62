/*
 * Turns an outgoing message into the bytes to send, and incoming bytes into a received message.
 * For sending, a send command is found by the message's type, its units are filled from the
 * message's data map and written into a long array of defaults, and that array becomes a hex
 * string and then bytes. A pass-through message skips this and uses its own hex data. Both
 * directions then use the shared protocol adapter from XDataMessage for checksums, encryption and
 * parsing.
 */
package com.velrotro.library.console.protocol;

import com.velrotro.library.console.CSettingConstant;
import com.velrotro.library.console.bean.Command;
import com.velrotro.library.console.bean.Unit;
import com.velrotro.library.console.bean.XDataMessage;
import com.velrotro.library.console.bean.XReceiveMessage;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.exception.ConsoleException;
import com.velrotro.library.console.util.CLog;

import java.util.List;

/**
 * 协议转换适配器主要
 * 该类主要专门完成上行协议的转换以及下行协议的解析
 */
public class XProtocolConvert extends XProtocolHelper{
	

	public XProtocolConvert() {
	}
	
	/**
	 * Stores the given list, which the inherited lookups search.
	 */
	public XProtocolConvert(List<Command> commandList) {
		this.commandList=commandList;
	}
	
	/**
	 * 根据发送数据包区分执行上行协议转换
	 * @param message
	 * @return 发送二进制数组
	 */
	public byte[] convertForSend(XSendMessage message) throws ConsoleException{
		try {
			Command tCommand;
			String sendDatas = null;
			
			//检查命令行
			if(!message.isSendPassAnalysis())
			{
				// Any failure below, including this lookup's not-found error, is caught at the end
				// and rethrown as a new ConsoleException that carries only the message.
				tCommand = findTargetCommandByName(Protocol_Type_Send, message.getType());
				if (tCommand!=null) {
					//命令行中，更新数据值
					fillCommandUnit(message,tCommand);
					//初始化发送字节
					long[] sendInts = initSendArray(message);
					//遍历命令中的消息单位赋值
					for (Unit unit : tCommand.getUnitList()) {
						//更新发送数据报内容
						changeUnit(unit, sendInts);
					}
					//组织数据报中的发送位数串
					sendDatas = Long2HexString(sendInts);
				}else {
					throw new ConsoleException(COMMAND_NOT_FOUND_PLEASE_CHECK_THE_PROTOCOL);
				}
			}else
			{//直接透传发送数据
				sendDatas = message.getSendData();
			}
			//将发送数据包统一转换为二进制
			byte[] sendByteDatas = hexString2Bytes(sendDatas);
			//检查是否校验和
			if (message.isCheckSum() && XDataMessage.getProtocolAdapter() != null) {
				// The checksum is added before encryption, so the adapter encrypts the bytes with
				// their checksum included.
				sendByteDatas = XSendMessage.getProtocolAdapter().checkSum(sendByteDatas);
			}
			//检查是否加密
			if (message.isEncrypt()) {
				sendByteDatas=XDataMessage.getProtocolAdapter().doEncrypt(sendByteDatas);
			}
			CLog.sendLog(CLog.showReceiveData(sendByteDatas));
			
			return sendByteDatas;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ConsoleException(e.getMessage());
		}
	}
	
	/**
	 * 根据接收数据包，格式化成XReceiveMessage包
	 * @param receiveDatas
	 * @return Message中返回接收消息集合
	 */
	public XReceiveMessage convertForReceive(byte[] receiveDatas) {
		XReceiveMessage message = null;
		//接受消息校验结果
		boolean checkResult=false;

		if (XDataMessage.getProtocolAdapter() != null) {
			try {
				//接收消息解码校验
				//检测接收到的信息是否合法
				checkResult = XDataMessage.getProtocolAdapter().checkPassedCheckSum(receiveDatas);
				//检测解密信息
				boolean isEncrypted = false;
				// Bytes that fail the check are deciphered and checked again, and only a pass
				// after deciphering marks the message as encrypted. If the second check also
				// fails, the deciphered bytes are still kept as the source data.
				if (!checkResult) {
						receiveDatas = XDataMessage.getProtocolAdapter().doDecipher(receiveDatas);
						//检测解密信息，检查是否加密了
						checkResult = XDataMessage.getProtocolAdapter().checkPassedCheckSum(receiveDatas);
						if (checkResult) {
							isEncrypted = true;
						}
				}
				message = new XReceiveMessage();
				//设置校验结果
				message.setPassCheckSum(checkResult);
				//设置是否加密
				message.setEncrypted(isEncrypted);
				//设置原始数据
				message.setSourceData(receiveDatas);
				//显示原始数据
				if (CSettingConstant.Debug_ShowLog) {
					CLog.receiveLog(CLog.showReceiveData(receiveDatas));
				}
				//开始分析校验后的数据
				if (checkResult && CSettingConstant.Debug_Analysis_Receive) {
					// Parsing runs only for data that passed the check and only when the analysis
					// flag is on. Otherwise the message holds just the check result, the
					// encryption flag and the source bytes.
					message = XDataMessage.getProtocolAdapter().doAnalyseReceiveData(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Null when no adapter is set or when any step above threw.
		return message;
	}
}
