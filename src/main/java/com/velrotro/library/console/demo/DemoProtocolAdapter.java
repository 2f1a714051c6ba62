package com.velrotro.library.console.demo;

import com.velrotro.library.console.ProtocolAdapter;
import com.velrotro.library.console.bean.XReceiveMessage;
import com.velrotro.library.console.util.CLog;
import com.velrotro.library.console.util.ProtocolUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class DemoProtocolAdapter implements ProtocolAdapter {

	private String pendingData;

	@Override
	public byte[] checkSum(byte[] data) {
		return data;
	}

	@Override
	public boolean checkPassedCheckSum(byte[] bs) {
		return true;
	}

	@Override
	public byte[] doEncrypt(byte[] content) {
		return content;
	}

	@Override
	public byte[] doDecipher(byte[] content) {
		return content;
	}

	
	@Override
	public XReceiveMessage doAnalyseReceiveData(XReceiveMessage receiveData) {
		return receiveData;
	}

	@Override
	public ArrayList<byte[]> doReceiveDataSplit(byte[] vData) {
		ArrayList<String> vSingleData = null;
		ArrayList<byte[]> resopnse = null;
		try {
			String temp = CLog.showReceiveData(vData);
			vSingleData = new ArrayList<String>();
			if (null != pendingData && pendingData.length() > 0) {
				temp = new StringBuffer().append(pendingData).append(temp)
						.toString();
				pendingData = null;
			}
			// A piece that starts with d5 and holds 46 hex characters is cut after them, so a d5
			// byte in its data splits nothing. Any other piece runs to the next d5 at a byte
			// boundary (an even index from 2), not to one made of two bytes' halves as in "0d 5f".
			while (true) {
				// 以d5为分隔拆分数据包
				int next = temp.startsWith("d5") && temp.length() >= 46 ? 46 : temp.indexOf("d5", 1);
				while (next > 0 && next % 2 != 0)
					next = temp.indexOf("d5", next + 1);
				if (next < 0 || next >= temp.length()) {
					break;
				} else {
					vSingleData.add(temp.substring(0,
							next));
					temp = temp.substring(
							next,
							temp.length());
				}
			}
			vSingleData.add(temp);
			resopnse = new ArrayList<byte[]>();
			Iterator<String> vIterator = vSingleData.iterator();
			while (vIterator.hasNext()) {
				String data = vIterator.next();
				// Only pieces of exactly 46 hex characters (23 bytes) are converted. Any other
				// piece is kept in pendingData and put in front of the next read; a later
				// odd-sized piece replaces an earlier one.
				if (46 == data.length())
					resopnse.add(ProtocolUtils.hexString2Bytes(data));
				else {
					pendingData = data;
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			pendingData = null;
		} catch (Exception ex) {
			ex.printStackTrace();
			pendingData = null;
		}
		// Null if an exception occurs before the result list is created. Any exception also drops
		// the pending data.
		return resopnse;
	}

}
