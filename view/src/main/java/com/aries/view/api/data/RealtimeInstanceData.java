/*
 * Holds a live snapshot of one instance: its identity, active services and their four ranges,
 * throughput, response time, concurrent users, rejections, process CPU and memory, heap, and
 * hourly and daily visit counts. It is a plain bean with no logic, where setters store arguments
 * as given and annotated getters give Swagger its property descriptions. Nothing checks that
 * related fields agree, such as heap used against heap committed.
 */
package com.aries.view.api.data;

import io.swagger.annotations.ApiModelProperty;

public class RealtimeInstanceData {

    private short domainId;
    /**
     * Declared short here, unlike the int instanceId in ErrorData and EventData. Copying an id
     * from those wraps past 32767; for example 32768 becomes -32768.
     */
    private short instanceId;
    /**
     * Stored independently of instanceId, and no method derives one from the other.
     */
    private int instanceOid;
    private String instanceName;
    private String instanceDescription; 
    /**
     * The total of active services. The four range counts are separate fields, and nothing sums or
     * compares them.
     */
    private int activeService;
    /**
     * Index 0 to 3 maps to blue, yellow, orange and red in the getters' descriptions.
     */
    private int activeServiceRangeCount0;
    private int activeServiceRangeCount1;
    private int activeServiceRangeCount2;
    private int activeServiceRangeCount3;
    /**
     * A float, so above 16,777,216 not every whole number can be represented exactly.
     */
    private float tps;
    /**
     * In milliseconds, per its getter's description.
     */
    private float responseTime;
    /**
     * Also a float, so averaged values keep their fraction.
     */
    private float concurrentUser;
    /**
     * A float although its description counts rejected services, so a fractional value set by a
     * caller is kept as is.
     */
    private float rejectRate;
    /**
     * A percent, per its getter's description, and a float, so values such as 12.5 keep their
     * fraction.
     */
    private float procCPU;
    /**
     * The memory and heap fields are in megabytes per their descriptions, and heapUsed is not
     * checked against heapCommitted.
     */
    private float procMemory;
    private float heapCommitted;
    private float heapUsed;
    /**
     * The hit and visit counters are ints with no reset logic here, so whatever the caller sets is
     * returned.
     */
    private int hitHour;
    private int visitHour;
	private int visitDay;
    
    @ApiModelProperty(value = "Total time taken for applicable Calls")
	public int getHitHour() {
		return hitHour;
	}
	public void setHitHour(int hitHour) {
		this.hitHour = hitHour;
	}
    
    @ApiModelProperty(value = "Hourly Visitors")
	public int getVisitHour() {
		return visitHour;
	}
	public void setVisitHour(int visitHour) {
		this.visitHour = visitHour;
	}
    
    @ApiModelProperty(value = "ID value of Instance")
   	public short getInstanceId(){
   		return instanceId;
   	}

   	public void setInstanceId(short instanceId){
   		this.instanceId = instanceId;
   	}

   	@ApiModelProperty(value = "Name of Instance")
   	public String getInstanceName(){
   		return instanceName;
   	}

   	public void setInstanceName(String instanceName){
   		this.instanceName = instanceName;
   	}

   	@ApiModelProperty(value = "Process CPU Usage (%)")
   	public float getProcCPU() {
   		return procCPU;
   	}

   	public void setProcCPU(float procCPU) {
   		this.procCPU = procCPU;
   	}

   	@ApiModelProperty(value = "Process Memory Usage (MB)")
   	public float getProcMemory() {
   		return procMemory;
   	}

   	public void setProcMemory(float procMemory) {
   		this.procMemory = procMemory;
   	}

   	@ApiModelProperty(value = "Heap Memory Size (MB)")
   	public float getHeapCommitted() {
   		return heapCommitted;
   	}

   	public void setHeapCommitted(float heapCommitted) {
   		this.heapCommitted = heapCommitted;
   	}

   	@ApiModelProperty(value = "Heap Memory Usage (MB)")
   	public float getHeapUsed() {
   		return heapUsed;
   	}

   	public void setHeapUsed(float heapUsed) {
   		this.heapUsed = heapUsed;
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

   	@ApiModelProperty(value = "Concurrent Users")
   	public float getConcurrentUser(){
   		return concurrentUser;
   	}

   	public void setConcurrentUser(float concurrentUser){
   		this.concurrentUser = concurrentUser;
   	}

   	@ApiModelProperty(value = "Number of application services rejected by PLC (refer toLoad Control (PLC, Peak Load Control))")
   	public float getRejectRate(){
   		return rejectRate;
   	}

   	public void setRejectRate(float rejectRate){
   		this.rejectRate = rejectRate;
   	}

   	@ApiModelProperty(value = "ID value of Domain")
   	public short getDomainId(){
   		return domainId;
   	}

   	public void setDomainId(short domainId){
   		this.domainId = domainId;
   	}

    @ApiModelProperty(value = "Daily Visitors")
    public int getVisitDay() {
		return visitDay;
	}
	public void setVisitDay(int visitDay) {
		this.visitDay = visitDay;
	}
	
	@ApiModelProperty(value = "Description of Instance")	
	public String getInstanceDescription(){
		return instanceDescription;
	}
	public void setInstanceDescription(String instanceDescription){
		this.instanceDescription = instanceDescription;
	}
	
	public int getInstanceOid() {
		return instanceOid;
	}
	
	public void setInstanceOid(int instanceOid) {
		this.instanceOid = instanceOid;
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
