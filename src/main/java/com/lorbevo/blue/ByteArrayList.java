/*
 * Growable list of boxed bytes used as a byte buffer: the AddRange overloads append from arrays,
 * and CopyTo drains a prefix.
 */
package com.lorbevo.blue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 自定义字节数组动态list
 */

public class ByteArrayList extends ArrayList<Byte> {

	public ByteArrayList(int capacityIncrement) {
		super(capacityIncrement);
	}

	public ByteArrayList() {
		super();
	}

	// 添加一个数组源序列
	public void AddRange(Byte[] src) {
		List<Byte> list = Arrays.asList(src);
		super.addAll(list);
	}

	public void AddRange(byte[] src) {
		for (int i = 0; i < src.length; i++) {
			Byte mByte = src[i];
			super.add(mByte);
		}
	}

	public void AddRange(byte[] src, int length) {
		for (int i = 0; i < length; i++) {
			Byte mByte = src[i];
			super.add(mByte);
		}
	}

	/**
	 * length acts as an exclusive end index: with startIndex 2 and length 5, src[2] to src[4] are
	 * appended.
	 */
	public void AddRange(byte[] src, int startIndex, int length) {
		for (int i = startIndex; i < length; i++) {
			Byte mByte = src[i];
			super.add(mByte);
		}
	}

	/**
	 * Needs at least length elements; with 5 stored, CopyTo(3) returns the first 3 and leaves 2.
	 */
	public byte[] CopyTo(int length) {
		// 新建一个length长度的
		byte[] buffer = new byte[length];
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = (byte) this.get(i);
		}

		// 移除list中的从index0到length长度的数据
		this.RemoveRange(0, length);
		//返回处理好的长度的数据源
		return buffer;
	}

	public void RemoveRange(int index, int length) {
		super.removeRange(index, length);
	}

}
