package com.aries.view.concurrent;

import com.aries.view.Logger;
import com.aries.view.core.nio.DataServerException;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for chart-data tasks run on an executor. Subclasses fetch the data in callChartData, and
 * call() logs the elapsed time and the request when the whole task took more than 15,000 ms.
 */
public abstract class ChartCallable  implements Callable<Void>{
	/**
	 * Set when the task object is built, not when it starts, so time spent waiting in the executor
	 * queue counts toward the 15-second limit.
	 */
	private long reqTime = System.currentTimeMillis();
	protected JSONObject command;

	public ChartCallable(JSONObject cmd) {
		this.command = cmd;
	}

	/**
	 * 여기에 timeout만들어야하는데...... 
	 */
	@Override
	public Void call() throws JSONException, IOException, DataServerException, ExecutionException, InterruptedException, TimeoutException{
		// If callChartData throws, the exception leaves call() at once and no timing is logged.
		callChartData();
		
		long resTime = System.currentTimeMillis() - reqTime;
		if (resTime > 15 * 1000) {
			Logger.warn("ChartData searching is too slow. Time => " + resTime + "ms. Should check the ViewServer or DataServer status");
			Logger.warn("Request Message => " + command.toString());
		}
		return null;
	}
	
	public abstract void callChartData() throws JSONException, IOException, DataServerException, ExecutionException, InterruptedException, TimeoutException;
}
