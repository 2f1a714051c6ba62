package com.velrotro.library.console.util;

public class ProtocolUtils
{
	/**
	 * convert byte to long
	 * 
	 * @param data
	 * @return
	 */
	public static long byteToLong(byte data)
	{
		// Masking maps -1 to 255, so the result is always in 0..255.
		return data & 0xff;
	}

	/**
	 * convert long to hex string
	 * 
	 * @param data
	 * @return
	 */
	public static String long2HexString(long data)
	{
		StringBuffer sb = new StringBuffer();
		String s = Long.toHexString(data);
		// Pads to two digits only for values below 16; meant for 0..255, where 10 becomes "0a".
		if (data < 16)
		{
			sb.append("0");
		}
		sb.append(s);

		return sb.toString();
	}

	/**
	 * convert byte to hex string
	 * 
	 * @param data
	 * @return
	 */
	public static String byte2HexString(byte data)
	{
		return long2HexString(byteToLong(data));
	}

	/**
	 * convert cmd from byte to long style
	 * 
	 * @param data
	 * @return
	 */
	public static long[] bytesToLongs(byte[] data)
	{
		long[] result = new long[data.length];
		for (int i = 0; i < data.length; i++)
		{
			result[i] = byteToLong(data[i]);
		}

		return result;
	}

	/**
	 * 获取字节上某一位的值
	 * 
	 * @param b
	 * @param index
	 * @return
	 */
	public static int getByteValue(Integer b, int index)
	{
		// Bits are counted from the left of the 8-character string, so index 0 is the top bit. For
		// example, b=5 gives "00000101", and index 5 returns 1. This holds only for b in 0..255.
		String str = Integer.toBinaryString(b);
		str = repairBinary(str, 8);
		System.out.println(str);
		int result = str.charAt(index) == '1' ? 1 : 0;

		return result;
	}
	
	/**
	 * 获取某一范围数值
	 * 
	 * @param b
	 * @param start
	 * @param end
	 * @return
	 */
	public static int getByteValue(Integer b, int start, int end)
	{
		int result = 0;
		
		String str = Integer.toBinaryString(b);
		str = repairBinary(str, 8);
		// end is exclusive. For example, b=0xB4 gives "10110100", and start 0 with end 4 gives
		// "1011", which is 11.
		str = str.substring(start, end);
		System.out.println(str);
		result = Integer.parseInt(str, 2);
		
		return result;
	}

	/**
	 * 将指定的字符串补齐到要求的长度，length为补齐之后的长度
	 * 
	 * @param str
	 * @param length
	 * @return
	 */
	public static String repairBinary(String str, int length)
	{
		int strLength = str.length();
		// Only pads; a string longer than length is returned unchanged.
		if (strLength < length)
		{
			int padding = length - strLength;
			StringBuffer sf = new StringBuffer();
			for (int i = 0; i < padding; i++)
			{
				sf.append("0");
			}
			sf.append(str);

			return sf.toString();
		}
		return str;
	}

	/**
	 * convert string to bytes
	 * 
	 * @param hexString
	 * @return
	 */
	public static byte[] hexString2Bytes(String hexString)
	{
		// Two characters make one byte, and a trailing odd character is ignored. A non-hex
		// character throws NumberFormatException from Byte.decode. For example, "0aFF" gives
		// {0x0a, (byte)0xff}.
		byte[] result = new byte[hexString.length() / 2];
		byte[] temp = hexString.getBytes();
		for (int i = 0; i < result.length; i++)
		{
			result[i] = hexDigitsToByte(temp[(i << 1)], temp[((i << 1) + 1)]);
		}

		return result;
	}

	/**
	 * convert two ASCII hex digits to one byte of data
	 * 
	 * @param hexByte1
	 * @param hexByte2
	 * @return
	 */
	private static byte hexDigitsToByte(byte hexByte1, byte hexByte2)
	{
		// The shift works on an int, so "F" yields 0xF0, and the cast keeps only the low eight
		// bits.
		byte upperNibble = (byte) (Byte.decode("0x" + new String(new byte[] { hexByte1 })).byteValue() << 4);
		byte lowerNibble = Byte.decode("0x" + new String(new byte[] { hexByte2 })).byteValue();

		return (byte) (upperNibble | lowerNibble);
	}
	
	/**
	 * convert string to bytes
	 * 
	 * @param hexString
	 * @return
	 */
	public static byte[] stringToBytes(String hexString)
	{
		byte[] result = new byte[hexString.length() / 2];
		byte[] temp = hexString.getBytes();
		for (int i = 0; i < result.length; i++)
		{
			result[i] = hexDigitsToByte(temp[(i << 1)],temp[((i << 1) + 1)]);
		}

		return result;
	}

	/**
	 * convert byte[] to long[]
	 * 
	 * @param data
	 * @return
	 */
	public static long[] bytesToLong(byte[] data)
	{
		long[] result = new long[data.length];
		for (int i = 0; i < data.length; i++)
		{
			result[i] = data[i] & 0xff;
		}

		return result;
	}

	/**
	 * merger two byte[]
	 * 
	 * @param target1
	 * @param target2
	 * @return
	 */
	public static byte[] mergerByteArrays(byte[] target1, byte[] target2)
	{
		// The bytes of target1 come first, followed by the bytes of target2.
		byte[] result = new byte[target1.length + target2.length];

		for (int i = 0; i < target1.length; i++)
		{
			result[i] = target1[i];
		}
		for (int i = 0; i < target2.length; i++)
		{
			result[(target1.length + i)] = target2[i];
		}

		return result;
	}

	/**
	 * convert long[] to hex string
	 * 
	 * @param data
	 * @return
	 */
	public static String long2String(long[] data)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i++)
		{
			String s = Long.toHexString(data[i]);
			if (data[i] < 16)
			{
				sb.append("0");
			}
			sb.append(s);
		}

		return sb.toString();
	}

	public static String showByteContent(byte[] data)
	{
		long[] temp = bytesToLong(data);

		return long2String(temp);
	}

	/**
	 * 复制原来的byte数组，取现有数据长度进行内部复制
	 * 
	 * @param src
	 * @param length
	 * @return
	 */
	public static byte[] copyBytes(byte[] src, int length)
	{
		// length must not exceed src.length; only the first length bytes are copied.
		byte[] result = new byte[length];
		for (int i = 0; i < length; i++)
		{
			result[i] = src[i];
		}

		return result;
	}
}
