/*
 * A mutable holder for one command data unit: key, index, size and a value of any type.
 */
package com.velrotro.library.console.bean;

/**
 * 命令中的数据单元，由XML协议的属性填充
 *
 */
public class Unit
{
	public String key;
	public Integer index;
	public Integer size;
	public Object value;

	public String getKey()
	{
		return key;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}
}
