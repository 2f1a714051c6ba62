package com.lorbevo.temperature.widget.chart;

import android.content.Context;
import android.content.Intent;

/**
 * Interface abstracting away the chart details.
 */
public interface IDemoChart {
	/**
	 * ContrastChart and TempChart both return null from getName, getDesc and execute.
	 */
	String NAME = "name";

	String DESC = "desc";

	/**
	 * Returns the chart name.
	 * 
	 * @return the chart name
	 */
	String getName();

	/**
	 * Returns the chart description.
	 * 
	 * @return the chart description
	 */
	String getDesc();

	/**
	 * Executes the chart demo.
	 * 
	 * @param context
	 *            the context
	 * @return the built intent
	 */
	Intent execute(Context context);

}
