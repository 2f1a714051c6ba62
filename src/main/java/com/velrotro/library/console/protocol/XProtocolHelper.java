/*
 * Builds a send frame from a command's units and finds commands in a shared list. A frame is a
 * long array with one slot per byte, first filled with the message's default value. Each unit that
 * has a size then writes its value, split into big-endian bytes, starting at the unit's index.
 * Long2HexString keeps the low eight bits of each slot as two hex digits, and hexString2Bytes
 * turns such a string into bytes. commandList is searched by both find methods and must be
 * assigned before either runs.
 */
package com.velrotro.library.console.protocol;

import com.velrotro.library.console.bean.Command;
import com.velrotro.library.console.bean.Unit;
import com.velrotro.library.console.bean.XSendMessage;

import java.util.List;
import java.util.Map;

public class XProtocolHelper {
	protected static final String Protocol_Type_Send = "send";
	protected static final String Protocol_Type_Receive = "receive";
	protected static final String _0 = "0";
	
	protected static final String COMMAND_NOT_FOUND_PLEASE_CHECK_THE_PROTOCOL = "Command not found!Please check the protocol!";
	
	protected List<Command> commandList;

	/**
	 * 根据发送消息的数据包更新命令中各unit的值
	 * 
	 * @param message
	 * @param tCommand
	 */
	protected void fillCommandUnit(XSendMessage message, Command tCommand) {
		Map<String, Object> map = message.getDataPicket();
		if (map != null && map.size() > 0) {
			// Each map key is matched to a unit by findTargetUnit, and that unit's value is
			// replaced; units with no key in the map keep their existing value.
			for (String key : map.keySet()) {
				Unit tUnit = tCommand.findTargetUnit(key);
				tUnit.setValue(map.get(key));
			}
		}
	}

	/**
	 * 用于将发送的多种类型转换为Long，字符串按十六进制解析
	 * 
	 * @param object
	 * @return
	 */
	protected Long classCastChange(Object object) {
		try {
			String sValue = null;
			Long lValue;
			// Strings are read as hex, so 1F2 gives 498 and an empty string gives 0. A string that
			// is not hex prints the error and yields 0.
			if (object instanceof String) {
				sValue = (String) object;
				if (sValue == null || sValue.equals("")) {
					sValue = _0;
				}
				lValue = Long.parseLong(sValue, 16);
			} else if (object instanceof Long) {
				lValue = (Long) object;
			} else if (object instanceof Integer) {
				lValue = Long.valueOf((Integer) object);
			} else {
				lValue = (Long) object;
			}
			return lValue;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return 0L;
	}

	/**
	 * 将一个长int根据宽度切割
	 * 
	 * @param lValue
	 * @param width
	 * @return
	 */
	protected int[] spiltValue(Long lValue, int width) {
		// Long.toHexString gives lower-case digits with no padding, so 498 becomes 1f2, which the
		// string overload then pads and splits.
		String value = Long.toHexString(lValue);
		return spiltValue(value, width);
	}

	/**
	 * Object必须为string
	 * 
	 * @param object
	 *            需要切割的字符串
	 * @param width
	 *            切割的宽度
	 * @return
	 */
	protected int[] spiltValue(Object object, int width) {
		String value = (String) object;
		int[] result;
		int lengthValue = value.length();

		// Pads with leading zeros to width*2 digits, so 1f2 with width 2 becomes 01f2 and splits
		// into 0x01 and 0xF2. Each pass reads two characters and writes slot i/2, so the string
		// must hold at most width*2 digits and an even count after padding.
		if (lengthValue < width * 2) {
			int demand = width * 2 - lengthValue;
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < demand; i++) {
				sb.append("0");
			}
			value = sb.append(value).toString();
		}

		result = new int[width];
		int index = 0;
		int strLength = value.length();
		for (int i = 0; i < strLength; i += 2) {
			StringBuffer sb = new StringBuffer(2);
			char temp1 = value.charAt(i);
			char temp2 = value.charAt(i + 1);
			int tempInt = Integer.valueOf(sb.append(temp1).append(temp2)
					.toString(), 16);
			index = (int) Math.ceil(i / 2.0);
			result[index] = tempInt;
		}
		return result;
	}

	/**
	 * 把每位unit的值压到以byte为模型的数组中；
	 * 
	 * @param index
	 * @param tempResult
	 * @param result
	 * @return
	 */
	protected long[] inputTempToResult(int index, int[] tempResult,
			long[] result) {
		if (tempResult != null) {
			for (int i = 0; i < tempResult.length; i++) {
				// Copies the parts into consecutive slots starting at index. A null part array
				// leaves result unchanged, and the same array is returned.
				result[index + i] = tempResult[i];
			}
		}

		return result;
	}

	/**
	 * 根据字典对单个unit的值进行更新
	 * 
	 * @param unit
	 * @param resultBytes
	 */
	protected void changeUnit(Unit unit, long[] resultBytes) {
		Integer startIndex = unit.index;
		Integer size = unit.size;
		Object value = unit.getValue();

		if (size == null) {// 单个unit的位数未定义不予处理
			return;
		}
		int[] tempResult = null;
		// Sizes below 8 go through classCastChange first. For example, size 2 with value 1F2 gives
		// 498, which becomes bytes 0x01 and 0xF2 at index and index+1. Size 1 stores the whole
		// number in one slot, and Long2HexString later keeps only its low eight bits.
		if (size < 8L) {// 小于8的值先转换为数值
			Long lValue = classCastChange(value);
			if (size != null && size > 1L && lValue != null) {//要确保这里多个int转到多个字节的，转换为2进制的时候，是补位到前面的补0（不是补位到后面的补0）；
				tempResult = spiltValue(lValue, size);
			} else if (lValue != null) {
				tempResult = new int[] { lValue.intValue() };
			}
		} else {
			// Sizes of 8 or more pass the value straight to the string splitter, so it must be a
			// hex String with at most size*2 digits.
			tempResult = spiltValue(value, size);
		}
		inputTempToResult(startIndex, tempResult, resultBytes);
	}

	/**
	 * 根据消息包的协议长度和默认值初始化发送数组
	 * 
	 * @param message
	 * @return
	 */
	protected long[] initSendArray(XSendMessage message) {
		// Every slot starts at the message's default value, so bytes that no unit covers keep it.
		long[] sendInts = new long[message.getProtocolLength()];
		for (int i = 0; i < sendInts.length; i++) {
			sendInts[i] = message.getProtocolDefaultValue();
		}
		return sendInts;
	}

	/**
	 * 在命令序列中寻找xml的命令行
	 * 
	 * @param type
	 * @param unitKey
	 * @param unitValue
	 * @return
	 */
	public Command findTargetCommand(String type, String unitKey,
			Object unitValue) {
		Command tCommand = null;
		for (Command command : commandList) {
			// Type must match exactly and the key case-insensitively. The unit's stored value sets
			// how values are compared: strings ignoring case, and Integer and Long by their int
			// value, so Long values that agree in the low 32 bits count as equal. The break leaves
			// only the unit loop, so when several commands match, the last one in the list is
			// returned.
			if (command.type.equals(type)) {
				for (Unit unit : command.getUnitList()) {
					if (unit.key.equalsIgnoreCase(unitKey)) {
						boolean equals = false;
						Object value = unit.value;
						String type1 = value.getClass().getSimpleName();
						if (type1.contains("String")) {
							String va1 = (String) value;
							String va2 = (String) unitValue;
							equals = va1.equalsIgnoreCase(va2);
						} else if (type1.contains("Integer")) {
							Integer va1 = (Integer) value;
							Integer va2 = (Integer) unitValue;
							equals = va1.intValue() == va2.intValue();
						} else if (type1.contains("Long")) {
							Long va1 = (Long) value;
							Long va2 = (Long) unitValue;
							equals = va1.intValue() == va2.intValue();
						}
						if (equals) {
							tCommand = command;
							break;
						}
					}
				}
			}
		}
		return tCommand;
	}

	public Command findTargetCommandByName(String type, String name) {
		for (Command command : commandList) {
			// Returns the first command whose type and name both match, ignoring case, or null
			// when none does.
			if (command.type.equalsIgnoreCase(type)
					&& command.name.equalsIgnoreCase(name)) {
				return command;
			}
		}
		return null;
	}

	/**
	 * 将每个long取低8位包装为2位的hex String并拼接
	 * 
	 * @param result
	 * @return
	 */
	public static String Long2HexString(long[] result) {
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < result.length; i++) {
			StringBuffer sbtemp = new StringBuffer(2);
			// Each slot is masked to its low eight bits and padded to two digits, so 10 becomes 0a
			// and 0x1F2 becomes f2.
			if ((result[i] & 0xff) < 0x10) {
				sbtemp.append("0");
				sbtemp.append(Long.toString((result[i] & 0xff), 16));
			} else {
				sbtemp.append(Long.toString((result[i] & 0xff), 16));
			}

			String temp = sbtemp.toString();
            // The other positions stay in the lower case that Long.toString produces.
            if (i == 0 || i == 3 || i == 4) {//第0、3、4位转为大写
                temp = temp.toUpperCase();
            }
            
			sb.append(temp);
		}
		
		return sb.toString();
	}

	/**
	 * 转换成数字数组
	 * 
	 * @param adpuofHexString
	 * @return
	 */
	public byte[] hexString2Bytes(String adpuofHexString) {
		// Each character is decoded through Byte.decode with a 0x prefix, so A5 gives 10 and 5,
		// combined as 0xA5. The length is halved, so an odd trailing character is ignored.
		byte[] b = new byte[adpuofHexString.length() / 2];
		byte[] d = adpuofHexString.getBytes();
		// because every two bytes could merge to one byte
		// so the length of b should be the half of hex's
		for (int i = 0; i < b.length; i++) {
			byte b0 = d[i * 2];
			byte b1 = d[(i * 2) + 1];

			// get hex string
			StringBuilder sb = new StringBuilder();
			sb.append("0x").append(new String(new byte[] { b0 }));
			byte b2 = Byte.decode(sb.toString()).byteValue();
			sb = null;
			sb = new StringBuilder();
			sb.append("0x").append(new String(new byte[] { b1 }));
			byte b3 = Byte.decode(sb.toString()).byteValue();
			b[i] = (byte) (b2 << 4 | b3);
		}
		return b;
	}
}
