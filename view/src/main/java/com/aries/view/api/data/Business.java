/*
 * Holds one business definition as a plain getter/setter bean. Swagger annotations on some getters
 * supply the property descriptions in the generated API documentation. No method computes
 * anything, and each setter only stores its argument in the matching field.
 */
package com.aries.view.api.data;

import io.swagger.annotations.ApiModelProperty;

public class Business{
	
    /**
     * Declared as short, so a wider id narrowed into it wraps silently; for example 32768 becomes
     * -32768.
     */
    private short businessId;
    private int businessOid;
    private String name;
    private String description;
    private int badResponseTime;
    private String businessIndex;
    private String[] ruleList;
    
    @ApiModelProperty(value = "Id of Business")
	public short getBusinessId(){
		return businessId;
	}
	public void setBusinessId(short businessId){
		this.businessId = businessId;
	}
	
	@ApiModelProperty(value = "Name of Business")
	public String getName(){
		return name;
	}
	public void setName(String name){
		this.name = name;
	}
	
	
	public String getDescription(){
		return description;
	}
	public void setDescription(String description){
		this.description = description;
	}
	
	@ApiModelProperty(value = "Rule of Business are configured. Returns in an arrangement form, as it is possible to return as multiple strings.")
	public String[] getRuleList(){
		return ruleList;
	}
	/**
	 * Stores the caller's array itself, not a copy, so later changes to its elements show through
	 * this object. The same is true of changes made to the array that getRuleList returns.
	 */
	public void setRuleList(String[] ruleList){
		this.ruleList = ruleList;
	}
	@ApiModelProperty(value = "BAD_RESPONSE_TIME_ERROR default value. Refer to Table Column Descriptions of Business.")
	public int getBadResponseTime(){
		return badResponseTime;
	}
	public void setBadResponseTime(int badResponseTime){
		this.badResponseTime = badResponseTime;
	}
	
	public String getBusinessIndex(){
		return businessIndex;
	}
	public void setBusinessIndex(String businessIndex){
		this.businessIndex = businessIndex;
	}
	public int getBusinessOid() {
		return businessOid;
	}
	
	public void setBusinessOid(int businessOid) {
		this.businessOid = businessOid;
	}
	
}
