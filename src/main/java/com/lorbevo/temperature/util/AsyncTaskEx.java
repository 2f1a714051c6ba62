/*
 * Wraps a platform AsyncTask in a private delegate that forwards each lifecycle callback to an
 * overridable method here. Any exception from doInBackground is stored on the delegate, and the
 * task is then cancelled, so onCancelled(exception) runs in place of onPostExecute. onCancelled
 * passes that exception along the registered handlers in the order they were added, and stops at
 * the first one that accepts it. Handlers are registered in the delegate's onPreExecute, on the UI
 * thread, before the subclass's own onPreExecute.
 */
package com.lorbevo.temperature.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.util.LinkedHashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 自定义AsyncTask异步任务类，类ExceptionHandler对异常处理的控制
 * 
 * @param <Params>
 * @param <Progress>
 * @param <Result>
 */
public abstract class AsyncTaskEx<Params, Progress, Result> {
	/**
	 * Keyed by exception class, so adding a second handler for the same class replaces the first
	 * but keeps its original place in the order.
	 */
	private final LinkedHashMap<Class<? extends Exception>, ExceptionHandler<? extends Exception>> handlers;
	private final AsyncTaskEx<Params, Progress, Result>.AsyncTaskDelegate asyncTaskDelegate;
	private final Context context;

	protected AsyncTaskEx(Context context) {
		this.handlers = new LinkedHashMap<Class<? extends Exception>, ExceptionHandler<? extends Exception>>();
		this.asyncTaskDelegate = new AsyncTaskDelegate();
		this.context = context;
	}

	public final boolean isCancelled() {
		return asyncTaskDelegate.isCancelled();
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		return asyncTaskDelegate.cancel(mayInterruptIfRunning);
	}

	public final Result get() throws InterruptedException, ExecutionException {
		return asyncTaskDelegate.get();
	}

	public final Result get(long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {
		return asyncTaskDelegate.get(timeout, unit);
	}

	public final AsyncTask.Status getStatus() {
		return asyncTaskDelegate.getStatus();
	}

	public final AsyncTaskEx<Params, Progress, Result> execute(Params... params) {
		asyncTaskDelegate.execute(params);
		return this;
	}

	/**
	 * Before Honeycomb the executor is ignored and the task runs through plain execute.
	 */
	public final AsyncTaskEx<Params, Progress, Result> executeOnExecutor(
			Executor exec, Params... params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asyncTaskDelegate.executeOnExecutor(exec, params);
		} else {
			asyncTaskDelegate.execute(params);
		}
		return this;
	}

	protected final void publishProgress(Progress... values) {
		asyncTaskDelegate.publishProgressInternal(values);
	}

	protected final void addExceptionHandler(
			ExceptionHandler<? extends Exception> handler) {
		handlers.put(handler.getExceptionType(), handler);
	}

	/**
	 * The generic return lets a subclass write return error(msg) in doInBackground. The thrown
	 * CancellationException is caught by the delegate and goes to the handlers like any other
	 * exception.
	 */
	protected final <T> T error(String message) throws CancellationException {
		throw new CancellationException(message);
	}

	protected abstract Result doInBackground(Params... params) throws Exception;

	protected final Context getContext() {
		return context;
	}

	/**
	 * The first handler unwraps an InvocationException and runs the whole chain again on its
	 * cause. An override that does not call super drops all five of these handlers.
	 */
	protected void onSetExceptionHandlers() {
		this.addExceptionHandler(new ExceptionHandler<InvocationException>() {
			@Override
			protected void handleInternal(Context ctx, InvocationException e) {
				onCancelled(e.getCause());
			}
		});
		this.addExceptionHandler(ExceptionHandler.NET_ERROR);
		this.addExceptionHandler(ExceptionHandler.TIMEOUT);
		this.addExceptionHandler(ExceptionHandler.DATA_ERROR_PULL);
		this.addExceptionHandler(ExceptionHandler.DATA_ERROR_SAX);
	}

	protected void onPreExecute() {
		
	}

	protected void onPostExecute(Result result) {

	}

	protected void onProgressUpdate(Progress... values) {

	}

	/**
	 * A null exception, as after a plain cancel, reaches no handler.
	 */
	protected void onCancelled(Exception e) {
		if (e != null) {
			for (ExceptionHandler<? extends Exception> handler : this.handlers
					.values()) {
				if (handler.handle(context, e)) {
					break;
				}
			}
		}
	}

	public final AsyncTask<Params, Progress, Result> toAsyncTask() {
		return asyncTaskDelegate;
	}

	private final class AsyncTaskDelegate extends
			AsyncTask<Params, Progress, Result> {
		private Exception exception;

		private AsyncTaskDelegate() {
			super();
		}

		private void publishProgressInternal(Progress... values) {
			super.publishProgress(values);
		}

		@Override
		protected Result doInBackground(Params... params) {
			try {
				return AsyncTaskEx.this.doInBackground(params);
			} catch (final Exception e) {
				exception = e;
				// cancel(false) makes AsyncTask call onCancelled rather than onPostExecute, so the
				// null returned here is never delivered.
				cancel(false);
				return null;
			}
		}

		@Override
		protected void onPreExecute() {
			AsyncTaskEx.this.onSetExceptionHandlers();
			// UNKNOWN accepts Exception and all its subclasses and is added last, so any exception
			// that no earlier handler takes still gets a message.
			if (!handlers.containsKey(Exception.class)) {
				AsyncTaskEx.this.addExceptionHandler(ExceptionHandler.UNKNOWN);
			}
			AsyncTaskEx.this.onPreExecute();
		}

		@Override
		protected void onPostExecute(Result result) {
			AsyncTaskEx.this.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Progress... values) {
			AsyncTaskEx.this.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			// The stored exception is null when cancel came from outside, for example the
			// back-button confirmation.
			AsyncTaskEx.this.onCancelled(this.exception);
		}

	}

}
