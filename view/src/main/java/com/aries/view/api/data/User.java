package com.aries.view.api.data;

import io.swagger.annotations.ApiModelProperty;

/** A view user in the Open API. */
public class User {
	private String id;
	private String name;

	@ApiModelProperty(value = "Login id of the user")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@ApiModelProperty(value = "Name of the user")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
