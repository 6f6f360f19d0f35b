/*
 * Summarizes calls to one SQL statement or external target: how many calls, failures and bad
 * responses there were, and the average, total and maximum response times. It is a plain bean
 * whose setters store values as given.
 */
package com.aries.view.api.data;

import io.swagger.annotations.ApiModelProperty;

public class SqlAndExternalCallStatus {

	private String name;
	private int calls;
	private int failures;
	private int badResponses;
	/**
	 * An average held as a double beside the long total. Nothing here recomputes it, so callers
	 * set both; for example, a total of 1500 over 3 calls gives 500.
	 */
	private double responseTime;
	private long totalResponseTime;
	/**
	 * Held as an int, while the total is a long so that sums above 2,147,483,647 still fit.
	 */
	private int maxResponseTime;
	
	
	public String getName(){
		return name;
	}
	public void setName(String name){
		this.name = name;
	}
	@ApiModelProperty(value = "Calls")
	public int getCalls() {
		return calls;
	}
	public void setCalls(int calls) {
		this.calls = calls;
	}
	
	@ApiModelProperty(value = "Failures")		
	public int getFailures() {
		return failures;
	}
	public void setFailures(int failures) {
		this.failures = failures;
	}
	
	@ApiModelProperty(value = "Bad Responses")	
	public int getBadResponses() {
		return badResponses;
	}
	public void setBadResponses(int badResponses) {
		this.badResponses = badResponses;
	}
	
	@ApiModelProperty(value = "Response Time (ms)")	
	public double getResponseTime() {
		return responseTime;
	}
	public void setResponseTime(double responseTime) {
		this.responseTime = responseTime;
	}
	
	@ApiModelProperty(value = "Sum of total response times of the SQL")
	public long getTotalResponseTime() {
		return totalResponseTime;
	}
	public void setTotalResponseTime(long totalResponseTime) {
		this.totalResponseTime = totalResponseTime;
	}
	public int getMaxResponseTime() {
		return maxResponseTime;
	}
	public void setMaxResponseTime(int maxResponseTime) {
		this.maxResponseTime = maxResponseTime;
	}
	
	}
