/*
 * Pairs a time label with one numeric result in a small bean that is filled at construction and
 * can be changed through its setters.
 */
package com.aries.view.api.data;

import io.swagger.annotations.ApiModelProperty;

public class DBMetrics  {
    private String time;
    private double value;

    /**
     * This is the only constructor, so Java supplies no no-argument one.
     */
    public DBMetrics(String time, double value) {
        this.time = time;
        this.value = value;
    }

    @ApiModelProperty(value = "Time as the standard of value.")
	public String getTime(){
		return time;
	}

	public void setTime(String time){
		this.time = time;
	}
	
	@ApiModelProperty(value = "Search results according to the search options.")
	public double getValue(){
		return value;
	}

	public void setValue(double value){
		this.value = value;
	}
}
