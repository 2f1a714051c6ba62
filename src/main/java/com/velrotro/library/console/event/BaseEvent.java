/*
 * Carries one bus message: action selects the handling, while obj, arg1 and arg2 hold its data.
 */
package com.velrotro.library.console.event;

public class BaseEvent {

	public int action;  //动作， 用于标记此次Event的用效，便于对不同的Event做不同的逻辑处理。
	public Object obj;  //传入的参数对象
	public int arg1;    //int类型参数
	public int arg2;    //Int类型参数
	
	public BaseEvent() {
		super();
	}

	public BaseEvent(int action, Object obj) {
		super();
		this.action = action;
		this.obj = obj;
	}

	
}
