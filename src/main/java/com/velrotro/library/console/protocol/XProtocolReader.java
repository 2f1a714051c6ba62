/*
 * Loads command definitions from an XML stream into objects of classes the caller supplies. Each
 * child of the root becomes a command instance, and each of its children becomes a unit instance;
 * both are filled by reflection. Element data goes into a public field named value, and each
 * attribute goes into the public field of the same name. Parsing happens only in the
 * three-argument constructor, after the classes are set, and the result is read through
 * getCommandList.
 */
package com.velrotro.library.console.protocol;

import com.velrotro.library.console.bean.Command;
import com.velrotro.library.console.bean.Unit;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 从XML协议中读取 Command 对象及其 Unit 集合
 */
public class XProtocolReader {
	private Class<?> commandClass;
	private Class<?> unitClass;

	public static final String SEND_TYPE = "send";
	public static final String RECEIVE_TYPE = "receive";

	private List<Command> commandList;// 协议中的发送命令集合

	public XProtocolReader() {
	}

	
	public XProtocolReader(InputStream inputStream,Class<?> initCommandClass,Class<?> initUnitClass){
		// The classes are assigned before parsing because parseElement instantiates them.
		commandClass=initCommandClass;
		unitClass=initUnitClass;
		try {
			// If reading the stream fails, the errors are only printed, and commandList keeps the
			// empty list that parseCommands assigned before the read.
			commandList=parseCommands(inputStream);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析输入流中的协议命令集合
	 */
	@SuppressWarnings("unchecked")
	private List<Command> parseCommands(InputStream inputStream)
			throws MalformedURLException, DocumentException {

		commandList = new ArrayList<Command>();

		SAXReader reader = new SAXReader();
		Document doc = reader.read(inputStream);
		Element xElement = doc.getRootElement();

		for (Iterator<Element> iterator = xElement.elementIterator(); iterator
				.hasNext();) {
			Element element = iterator.next();
			Command command = (Command) parseElement(element, commandClass);
			List<Unit> unitList = new ArrayList<Unit>();
			// The list is attached before it is filled, and the same list is also written into a
			// public field named unitList when the class has one.
			command.setUnitList(unitList);

			for (Iterator<Element> iterator2 = element.elementIterator(); iterator2
					.hasNext();) {
				Element childElement = iterator2.next();
				Unit unit = (Unit) parseElement(childElement, unitClass);
				unitList.add(unit);
			}
			Field[] fields = command.getClass().getFields();
			for (Field field : fields) {
				String name = field.getName();
				if ("unitList".equals(name)) {
					try {
						field.set(command, unitList);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
			commandList.add(command);
		}
		return commandList;
	}

	/**
	 * 将单个 XML 标签解析为指定类的实例
	 * @param element
	 * @param parseClass
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private static Object parseElement(Element element, Class<?> parseClass) {
		Object object = null;
		try {
			// Needs a public no-argument constructor; if creation fails, the error is printed and
			// object stays null.
			object = parseClass.newInstance();
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		}
		Object data = element.getData();
		Field[] fields = parseClass.getFields();
		if (data != null) {
			try {
				// Only public fields are visible here; a class without a public value field just
				// prints the error.
				Field valueField = parseClass.getField("value");
				valueField.set(object, data);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		for (Iterator<Attribute> iterator = element.attributeIterator(); iterator
				.hasNext();) {
			Attribute attribute = iterator.next();
			for (Field field : fields) {
				String fieldName = field.getName();
				Class<?> type = field.getType();
				String simpleName = type.getSimpleName();
				if (fieldName.equals(attribute.getName())) {
					try {
						String temp = attribute.getValue();
						// Fields whose type name contains Integer get the attribute parsed with
						// Integer.valueOf, and every other field gets the raw string. Attributes
						// with no matching public field are ignored.
						if (simpleName.contains("Integer")) {
							field.set(object, Integer.valueOf(temp));
						} else {
							field.set(object, temp);
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return object;
	}

	public void setProtocolClass(Class<?> initCommandClass,
			Class<?> initUnitClass) {
		// Changes which classes parseElement instantiates; it does not re-read anything already
		// parsed.
		commandClass = initCommandClass;
		unitClass = initUnitClass;
	}

	public List<Command> getCommandList() {
		return commandList;
	}

	public void setCommandList(List<Command> commandList) {
		this.commandList = commandList;
	}

}
