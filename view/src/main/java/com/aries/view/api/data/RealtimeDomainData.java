package com.aries.view.api.data;

import io.swagger.annotations.ApiModelProperty;

/** The realtime values of a domain in the Open API. */
public class RealtimeDomainData {
	private short domainId;
	private String domainName;
	private String ipAddress;
	private int port;
	private float tps;
	private float responseTime;
	private float concurrentUser;
	private float rejectRate;
	private int activeService;
	private int activeServiceRangeCount0;
	private int activeServiceRangeCount1;
	private int activeServiceRangeCount2;
	private int activeServiceRangeCount3;
	private int hitHour;
	private int visitHour;
	private int hitDay;
	private int visitDay;

	@ApiModelProperty(value = "ID value of Domain")
	public short getDomainId() {
		return domainId;
	}

	public void setDomainId(short domainId) {
		this.domainId = domainId;
	}

	@ApiModelProperty(value = "Name of Domain")
	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	@ApiModelProperty(value = "IP address of the data server")
	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	@ApiModelProperty(value = "Port of the data server")
	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	@ApiModelProperty(value = "Service rate (per second)")
	public float getTps() {
		return tps;
	}

	public void setTps(float tps) {
		this.tps = tps;
	}

	@ApiModelProperty(value = "Average response time (ms)")
	public float getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(float responseTime) {
		this.responseTime = responseTime;
	}

	@ApiModelProperty(value = "Concurrent users")
	public float getConcurrentUser() {
		return concurrentUser;
	}

	public void setConcurrentUser(float concurrentUser) {
		this.concurrentUser = concurrentUser;
	}

	@ApiModelProperty(value = "Reject rate (per second)")
	public float getRejectRate() {
		return rejectRate;
	}

	public void setRejectRate(float rejectRate) {
		this.rejectRate = rejectRate;
	}

	@ApiModelProperty(value = "Active service count")
	public int getActiveService() {
		return activeService;
	}

	public void setActiveService(int activeService) {
		this.activeService = activeService;
	}

	@ApiModelProperty(value = "Active services in the first elapsed-time range")
	public int getActiveServiceRangeCount0() {
		return activeServiceRangeCount0;
	}

	public void setActiveServiceRangeCount0(int activeServiceRangeCount0) {
		this.activeServiceRangeCount0 = activeServiceRangeCount0;
	}

	@ApiModelProperty(value = "Active services in the second elapsed-time range")
	public int getActiveServiceRangeCount1() {
		return activeServiceRangeCount1;
	}

	public void setActiveServiceRangeCount1(int activeServiceRangeCount1) {
		this.activeServiceRangeCount1 = activeServiceRangeCount1;
	}

	@ApiModelProperty(value = "Active services in the third elapsed-time range")
	public int getActiveServiceRangeCount2() {
		return activeServiceRangeCount2;
	}

	public void setActiveServiceRangeCount2(int activeServiceRangeCount2) {
		this.activeServiceRangeCount2 = activeServiceRangeCount2;
	}

	@ApiModelProperty(value = "Active services in the fourth elapsed-time range")
	public int getActiveServiceRangeCount3() {
		return activeServiceRangeCount3;
	}

	public void setActiveServiceRangeCount3(int activeServiceRangeCount3) {
		this.activeServiceRangeCount3 = activeServiceRangeCount3;
	}

	@ApiModelProperty(value = "Service calls this hour")
	public int getHitHour() {
		return hitHour;
	}

	public void setHitHour(int hitHour) {
		this.hitHour = hitHour;
	}

	@ApiModelProperty(value = "Visitors this hour")
	public int getVisitHour() {
		return visitHour;
	}

	public void setVisitHour(int visitHour) {
		this.visitHour = visitHour;
	}

	@ApiModelProperty(value = "Service calls today")
	public int getHitDay() {
		return hitDay;
	}

	public void setHitDay(int hitDay) {
		this.hitDay = hitDay;
	}

	@ApiModelProperty(value = "Visitors today")
	public int getVisitDay() {
		return visitDay;
	}

	public void setVisitDay(int visitDay) {
		this.visitDay = visitDay;
	}
}
