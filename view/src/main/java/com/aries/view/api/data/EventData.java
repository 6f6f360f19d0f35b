/*
 * Carries one event record for the API: domain and instance, time, a severity level, a message and
 * value, the application service and a transaction id. By the getters' descriptions, an event
 * raised by an error fills errorType and one raised by a metric fills metricsName. The bean fills
 * neither by itself and does not force a choice between them. Setters only store their arguments,
 * and annotated getters supply Swagger's descriptions.
 */
package com.aries.view.api.data;

import io.swagger.annotations.ApiModelProperty;

public class EventData {

    /**
     * A short, so a domain id above 32767 narrowed into it wraps; for example 32768 becomes
     * -32768.
     */
    private short domainId;
    private String domainName;
    private String time;
    private int instanceId;
    /**
     * Separate from instanceId and never derived from it in this class.
     */
    private int instanceOid;
    private String instanceName;
    /**
     * Paired with metricsName. The shown code lets both be set, or neither, so readers should not
     * assume exactly one is non-null.
     */
    private String errorType;
    private String metricsName;
    /**
     * Severity travels as free text, and no set of allowed levels is checked here.
     */
    private String eventLevel;
    private String message;
    private double value;
    private String applicationName;
    private String txid;
    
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

	@ApiModelProperty(value = "Time the EVENT occurred")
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

	@ApiModelProperty(value = "If the EVENT is raised by ERROR, this is Type of ERRORs")
	public String getErrorType(){
		return errorType;
	}

	public void setErrorType(String errorType){
		this.errorType = errorType;
	}

	@ApiModelProperty(value = "If the EVENT is raised by Metrics, this is name of Metrics. Refer to Detailed Descriptions for Each Metric")
	public String getMetricsName(){
		return metricsName;
	}

	public void setMetricsName(String metricsName){
		this.metricsName = metricsName;
	}

	@ApiModelProperty(value = "Severity of EVENT")
	public String getEventLevel(){
		return eventLevel;
	}

	public void setEventLevel(String eventLevel){
		this.eventLevel = eventLevel;
	}

	@ApiModelProperty(value = "Message of EVENT")
	public String getMessage(){
		return message;
	}

	public void setMessage(String message){
		this.message = message;
	}

	@ApiModelProperty(value = "Value of EVENT")
	public double getValue(){
		return value;
	}

	public void setValue(double value){
		this.value = value;
	}

	@ApiModelProperty(value = "Name of Application Service raised the EVENT")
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
	
	@ApiModelProperty(value = "ID of X-View Basic Data raised the EVENT")
	public String getTxid(){
		return txid;
	}

	public void setTxid(String txid){
		this.txid = txid;
	}
	
}
