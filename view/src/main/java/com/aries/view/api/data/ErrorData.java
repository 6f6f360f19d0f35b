/*
 * Carries one error record for the API: its domain and instance, when it happened, its type and
 * message, a numeric value, the application service and transaction it belongs to, and a profile
 * index. It is a plain bean whose setters store values unchanged. Its annotated getters give
 * Swagger its property text.
 */
package com.aries.view.api.data;

import io.swagger.annotations.ApiModelProperty;

public class ErrorData {

    /**
     * Stored as a short while instanceId is an int, so a domain id narrowed from an int wraps past
     * 32767; for example 32768 becomes -32768.
     */
    private short domainId;
    private String domainName;
    private String time;
    private int instanceId;
    /**
     * Kept apart from instanceId. The two ints are set and read on their own, and nothing here
     * keeps them in step.
     */
    private int instanceOid;
    private String instanceName;
    private String errorType;
    private String message;
    private double value;
    private String applicationName;
    /**
     * Kept as a String, unlike the numeric ids, so the identifier text comes back exactly as it
     * was set.
     */
    private String txid;
    /**
     * A primitive int, so an instance never given a profile index reads it as 0.
     */
    private int profileIndex;

    @ApiModelProperty(value = "ERROR Profile Index of Transaction. If it does not exist, Null")
	public int getProfileIndex() {
		return profileIndex;
	}
	public void setProfileIndex(int profileIndex) {
		this.profileIndex = profileIndex;
	}
	
	@ApiModelProperty(value = "ID value of Domain")
	public short getDomainId(){
		return domainId;
	}

	public void setDomainId(short domainId){
		this.domainId = domainId;
	}

	@ApiModelProperty(value = "Name of Domain")
	public String getDomainName(){
		return domainName;
	}

	public void setDomainName(String domainName){
		this.domainName = domainName;
	}

	@ApiModelProperty(value = "Time the ERROR occured.")
	public String getTime(){
		return time;
	}

	public void setTime(String time){
		this.time = time;
	}

	@ApiModelProperty(value = "ID value of Instance")
	public int getInstanceId(){
		return instanceId;
	}

	public void setInstanceId(int instanceId){
		this.instanceId = instanceId;
	}

	@ApiModelProperty(value = "Name of Instance")
	public String getInstanceName(){
		return instanceName;
	}

	public void setInstanceName(String instanceName){
		this.instanceName = instanceName;
	}

	@ApiModelProperty(value = "Type of ERRORs")
	public String getErrorType(){
		return errorType;
	}

	public void setErrorType(String errorType){
		this.errorType = errorType;
	}

	@ApiModelProperty(value = "Message of ERROR")
	public String getMessage(){
		return message;
	}

	public void setMessage(String message){
		this.message = message;
	}

	@ApiModelProperty(value = "Value of the ERROR. If it does not exist, Null")
	public double getValue(){
		return value;
	}

	public void setValue(double value){
		this.value = value;
	}

	@ApiModelProperty(value = "Name of Application Service raised the ERROR. If it does not exist, Null")
	public String getApplicationName(){
		return applicationName;
	}

	public void setApplicationName(String applicationName){
		this.applicationName = applicationName;
	}
	public int getInstanceOid() {
		return instanceOid;
	}
	public void setInstanceOid(int instanceOid) {
		this.instanceOid = instanceOid;
	}
	
	@ApiModelProperty(value = "ID of Transaction raised the EVENT, If it does not exist, Null")
	public String getTxid(){
		return txid;
	}

	public void setTxid(String txid){
		this.txid = txid;
	}
	
}
