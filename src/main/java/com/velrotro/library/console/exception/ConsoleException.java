/*
 * A checked exception that carries only a message, for console processing failures.
 */
package com.velrotro.library.console.exception;

/**
 * Console 处理异常
 *
 */
public class ConsoleException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ConsoleException(String message)
	{
		super(message);
	}
}
