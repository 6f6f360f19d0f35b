/*
 * Holds a live snapshot of one business in a domain: the active service count split over four
 * ranges, throughput and response time. It is a plain bean in which each setter stores its
 * argument and the annotated getters give Swagger its property text. Values are not checked
 * against each other.
 */
package com.aries.view.api.data;

import io.swagger.annotations.ApiModelProperty;

public class RealtimeBusinessData {

    private short domainId;
    /**
     * A short like domainId, so narrowing an int past 32767 wraps it negative.
     */
    private short businessId;
    private String businessName;
    /**
     * The total is kept apart from the four range counts below, and nothing here makes them add
     * up. For example, activeService 10 may sit beside range counts 4, 3, 2 and 0.
     */
    private int activeService;
    /**
     * Range counts 0 to 3 follow the blue, yellow, orange and red order of the getters'
     * descriptions, so keep that order when filling them.
     */
    private int activeServiceRangeCount0;
    private int activeServiceRangeCount1;
    private int activeServiceRangeCount2;
    private int activeServiceRangeCount3;
    /**
     * A float, so very large rates lose precision beyond about seven significant digits.
     */
    private float tps;
    private float responseTime;
    
    @ApiModelProperty(value = "ID value of Domain")
	public short getDomainId(){
		return domainId;
	}

	public void setDomainId(short domainId){
		this.domainId = domainId;
	}

	@ApiModelProperty(value = "ID value of Business")
	public short getBusinessId(){
		return businessId;
	}

	public void setBusinessId(short businessId){
		this.businessId = businessId;
	}

	@ApiModelProperty(value = "Name of Business")
	public String getBusinessName(){
		return businessName;
	}

	public void setBusinessName(String businessName){
		this.businessName = businessName;
	}

	@ApiModelProperty(value = "Active Services")
	public int getActiveService(){
		return activeService;
	}

	public void setActiveService(int activeService){
		this.activeService = activeService;
	}

	@ApiModelProperty(value = "TPS")
	public float getTps(){
		return tps;
	}

	public void setTps(float tps){
		this.tps = tps;
	}

	@ApiModelProperty(value = "Response Time (ms)")
	public float getResponseTime(){
		return responseTime;
	}

	public void setResponseTime(float responseTime){
		this.responseTime = responseTime;
	}
	@ApiModelProperty(value = "Number of Active Service Equalizer services in blue")
	public int getActiveServiceRangeCount0() {
		return activeServiceRangeCount0;
	}
	public void setActiveServiceRangeCount0(int activeServiceRangeCount0) {
		this.activeServiceRangeCount0 = activeServiceRangeCount0;
	}
	@ApiModelProperty(value = "Number of Active Service Equalizer services in yellow")
	public int getActiveServiceRangeCount1() {
		return activeServiceRangeCount1;
	}
	public void setActiveServiceRangeCount1(int activeServiceRangeCount1) {
		this.activeServiceRangeCount1 = activeServiceRangeCount1;
	}
	@ApiModelProperty(value = "Number of Active Service Equalizer services in orange")
	public int getActiveServiceRangeCount2() {
		return activeServiceRangeCount2;
	}
	public void setActiveServiceRangeCount2(int activeServiceRangeCount2) {
		this.activeServiceRangeCount2 = activeServiceRangeCount2;
	}
	@ApiModelProperty(value = "Number of Active Service Equalizer services in red")
	public int getActiveServiceRangeCount3() {
		return activeServiceRangeCount3;
	}
	public void setActiveServiceRangeCount3(int activeServiceRangeCount3) {
		this.activeServiceRangeCount3 = activeServiceRangeCount3;
	}
	
	
}
