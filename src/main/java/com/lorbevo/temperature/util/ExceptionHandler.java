/*
 * Forms the base for handlers of one exception type. The constructor reads that type by reflection
 * from the subclass's generic superclass, so each handler must be a subclass, often anonymous,
 * whose type argument is a concrete exception class. handle checks isHandleableTo, casts, calls
 * handleInternal and reports whether it acted, which lets a caller stop at the first match. The
 * static instances show a short toast for socket errors, timeouts, XML parse errors and any other
 * exception.
 */
package com.lorbevo.temperature.util;

import android.content.Context;
import android.widget.Toast;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ExceptionHandler<T extends Exception> {
	
	public static final String NET_ERROR_MESSAGE="当前网络不可用";
	public static final String TIMEOUT_MESSAGE="当前网络不稳定";
	public static final String DATA_ERROR_MESSAGE="数据异常";
	public static final String UNKNOWN_MESSAGE="未知异常";
	
	/**
	 * A null context silently skips the message.
	 */
	public static final ExceptionHandler<SocketException> NET_ERROR=new ExceptionHandler<SocketException>(){
		@Override
		protected void handleInternal(Context ctx, SocketException e) {
			if(ctx!=null)
			Toast.makeText(ctx, NET_ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * SocketTimeoutException does not extend SocketException, so NET_ERROR never takes it and this
	 * handler is needed separately.
	 */
	public static final ExceptionHandler<SocketTimeoutException> TIMEOUT=new ExceptionHandler<SocketTimeoutException>(){
		@Override
		protected void handleInternal(Context ctx, SocketTimeoutException e) {
			if(ctx!=null)
			Toast.makeText(ctx, TIMEOUT_MESSAGE, Toast.LENGTH_SHORT).show();
		}
	};
	
	public static final ExceptionHandler<XmlPullParserException> DATA_ERROR_PULL=new ExceptionHandler<XmlPullParserException>(){
		@Override
		protected void handleInternal(Context ctx, XmlPullParserException e) {
			if(ctx!=null)
			Toast.makeText(ctx, DATA_ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
		}
	};
	
	public static final ExceptionHandler<SAXException> DATA_ERROR_SAX=new ExceptionHandler<SAXException>(){
		@Override
		protected void handleInternal(Context ctx, SAXException e) {
			if(ctx!=null)
			Toast.makeText(ctx, DATA_ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
		}
	};
	
	
	
	/**
	 * It matches every Exception, so in a chain it must come after the specific handlers or they
	 * never run.
	 */
	public static final ExceptionHandler<Exception> UNKNOWN=new ExceptionHandler<Exception>(){
		@Override
		protected void handleInternal(Context ctx, Exception e) {
			if(ctx!=null)
			Toast.makeText(ctx, UNKNOWN_MESSAGE, Toast.LENGTH_SHORT).show();
		}
	};
	
	public static final ExceptionHandler<? extends Exception>[] DEFAULTS=new ExceptionHandler[]{
		NET_ERROR, TIMEOUT, DATA_ERROR_PULL, DATA_ERROR_SAX, UNKNOWN
	};

	private final Class<T> exceptionType;
	/**
	 * When false, only the exact class matches, not its subclasses.
	 */
	private final boolean handleSubclass;

	/**
	 * 通过子类的泛型化参数确定处理异常的具体类型，默认处理该指定类型及其子类
	 * <br/>该子类的类声明必须指定泛型化参数，并且泛型化参数必须是异常类型，否则无法处理，将会有异常输出
	 * <br/>示例：<code>new ExceptionHandler&lt;ConnectException&gt;(){}</code>
	 * <br/>上述例子处理无连接异常及其子类
	 */
	@SuppressWarnings("unchecked")
	protected ExceptionHandler() {
		this(true);
	}

	/**
	 * 通过子类的泛型化参数确定处理异常的具体类型，可指定是否处理该指定类型的子类
	 * <br/>该子类的类声明必须指定泛型化参数，并且泛型化参数必须是异常类型，否者无法处理，将会有异常输出
	 * <br/>示例：<code>new ExceptionHandler&lt;ConnectException&gt;(true){}</code>
	 * <br/>上述例子处理无连接异常，也可以处理该异常的子类
	 * @param handleSubclass true可处理该异常的子类，false则不可
	 */
	@SuppressWarnings("unchecked")
	protected ExceptionHandler(boolean handleSubclass) {
		this.handleSubclass = handleSubclass;

		// getClass() gives the runtime subclass, so the lookup sees the type argument written on
		// that subclass's declaration.
		this.exceptionType = getGenericTypeClassInstance();
		
	}

	public final boolean handle(Context ctx, Exception e) {
		if (isHandleableTo(e)) {
			// The cast cannot fail, because isHandleableTo has already confirmed the type.
			T t = exceptionType.cast(e);
			handleInternal(ctx, t);
			return true;
		}else{
			return false;
		}
	}

	

	@SuppressWarnings("unchecked")
	private Class<T> getGenericTypeClassInstance() {
		Class<?> subClass = getClass();
		Type thisClass = subClass.getGenericSuperclass();
		
		// A subclass with no type argument, for example a raw new ExceptionHandler(){}, gets a
		// plain Class as its superclass and is rejected here.
		if (thisClass instanceof Class) {
			throw new IllegalArgumentException("Missing type parameter.");
		}
		
		ParameterizedType thisGenericClass = (ParameterizedType) thisClass;
		
		// Only the first type argument of the direct superclass counts.
		Type typeArgument = thisGenericClass.getActualTypeArguments()[0];
		
		//正常只处理指定的异常类型
		if(typeArgument instanceof Class<?>){
			
			Class<?> argumentClass = (Class<?>) typeArgument;
			
			if(argumentClass.isArray()){
				throw new IllegalArgumentException("Type-argument cannot be array-type");
			}
			
			if(!Exception.class.isAssignableFrom(argumentClass)){
				throw new IllegalArgumentException("Type-argument can just use the subclass of Exception");
			}
			
			return (Class<T>) argumentClass;
		}else if(typeArgument instanceof  ParameterizedType){
			throw new IllegalArgumentException("Type-argument cannot be ParameterizedType");
		}else if(typeArgument instanceof  GenericArrayType){
			throw new IllegalArgumentException("Type-argument cannot be GenericArrayType");
		}else if(typeArgument instanceof  WildcardType){
			throw new IllegalArgumentException("Type-argument cannot be WildcardType");
		}else{
			throw new IllegalArgumentException("Type-argument cannot determine a known type");
		}
	}

	protected abstract void handleInternal(Context ctx, T e);

	public final Class<T> getExceptionType() {
		return exceptionType;
	}
	
	public final boolean isHandleSubclass() {
		return handleSubclass;
	}
	
	public final boolean isHandleableTo(Exception e) {
		// An exact class match always passes; a subclass passes only with handleSubclass. For a
		// SocketException handler built with false, SocketException matches and ConnectException
		// does not; built with true, both match.
		return exceptionType.equals(e.getClass())||(exceptionType.isAssignableFrom(e.getClass())&&handleSubclass); 
		
	}
}
