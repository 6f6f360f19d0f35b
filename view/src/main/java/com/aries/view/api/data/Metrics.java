package com.aries.view.api.data;

import io.swagger.annotations.ApiModelProperty;

/** The metric names the Open API serves, by object type. */
public class Metrics {
	private String[] domain;
	private String[] instance;
	private String[] business;
	private String[] application;
	private String[] sql;
	private String[] externalCall;

	@ApiModelProperty(value = "Metric names of Domain")
	public String[] getDomain() {
		return domain;
	}

	public void setDomain(String[] domain) {
		this.domain = domain;
	}

	@ApiModelProperty(value = "Metric names of Instance")
	public String[] getInstance() {
		return instance;
	}

	public void setInstance(String[] instance) {
		this.instance = instance;
	}

	@ApiModelProperty(value = "Metric names of Business")
	public String[] getBusiness() {
		return business;
	}

	public void setBusiness(String[] business) {
		this.business = business;
	}

	@ApiModelProperty(value = "Metric names of Application")
	public String[] getApplication() {
		return application;
	}

	public void setApplication(String[] application) {
		this.application = application;
	}

	@ApiModelProperty(value = "Metric names of SQL")
	public String[] getSql() {
		return sql;
	}

	public void setSql(String[] sql) {
		this.sql = sql;
	}

	@ApiModelProperty(value = "Metric names of external call")
	public String[] getExternalCall() {
		return externalCall;
	}

	public void setExternalCall(String[] externalCall) {
		this.externalCall = externalCall;
	}
}
