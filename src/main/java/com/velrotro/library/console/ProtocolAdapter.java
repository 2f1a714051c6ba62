package com.velrotro.library.console;

import com.velrotro.library.console.bean.XReceiveMessage;

import java.util.ArrayList;

/**
 * 协议适配器，由具体项目实现校验、加解密、拆包及解析
 *
 */
public interface ProtocolAdapter
{
	/**
	 * 给发送数据加上校验和
	 * @param data
	 * @return
	 */
	public byte[] checkSum(byte[] data);

	/**
	 * 检查接收数据是否通过校验
	 * @param originalData
	 * @return
	 */
	public boolean checkPassedCheckSum(byte[] originalData);

	/**
	 * 加密
	 * @param originalData
	 * @return
	 */
	public byte[] doEncrypt(byte[] originalData);

	/**
	 * 解密
	 * @param encryptData
	 * @return
	 */
	public byte[] doDecipher(byte[] encryptData);

	/**
	 * 解析接收到的数据
	 * @param receiveData
	 * @return
	 */
	public XReceiveMessage doAnalyseReceiveData(XReceiveMessage receiveData);

	/**
	 * 将一次读取的数据拆分为单个数据包
	 * @param vData
	 * @return
	 */
	public ArrayList<byte[]> doReceiveDataSplit(byte[] vData);
}
