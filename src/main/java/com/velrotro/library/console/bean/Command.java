/*
 * Holds one command's name, type, value, reverse setting and list of Unit entries, and can look up
 * a Unit by key.
 */
package com.velrotro.library.console.bean;

import java.util.Iterator;
import java.util.List;

/**
 * 命令属性封装
 * 
 * 
 */
public class Command
{
	public String name;
	public String type;
	public Object value;
	public Integer reverse;
	private List<Unit> unitList;

	@Override
	public String toString()
	{
		// Lists name, type and units only; value and reverse are left out.
		StringBuffer str = new StringBuffer(" name: ").append(name)
				.append( " type: ").append(type);
		if (unitList != null)
		{
			str.append(unitList.toString());
		}
		return str.toString();
	}
	
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public Integer getReverse()
	{
		return reverse;
	}

	public void setReverse(Integer reverse)
	{
		this.reverse = reverse;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public List<Unit> getUnitList()
	{
		return unitList;
	}

	public void setUnitList(List<Unit> unitList)
	{
		this.unitList = unitList;
	}
	
	/**
	 * 查找指定的值的bit unit
	 * @param key
	 * @return
	 */
	public Unit findTargetUnit(String key)
	{
		// Returns the first Unit whose key matches ignoring case, or null when the list is null,
		// empty or has no match.
		if (unitList != null && unitList.size() > 0)
		{
			Iterator<Unit> iterator = unitList.iterator();
			Unit unit = null;
			while (iterator.hasNext())
			{
				unit = iterator.next();
				if (unit.getKey().equalsIgnoreCase(key))
				{
					return unit;
				}
			}
		}
		return null;
	}

}
