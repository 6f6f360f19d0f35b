package com.draredor.view.adapter.model;

import com.draredor.view.adapter.JenniferModel;

import java.util.LinkedHashMap;
import java.util.Map;

/** The user a login adapter accepts; null fields take the defaults of the view. */
public class JenniferUser implements JenniferModel {
	private String id;
	private String password;
	private String name;
	private String groupId;
	private String email;
	private String company;
	private String dept;
	private String jobTitle;
	private String cellphone;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("id", id);
		map.put("password", password);
		map.put("name", name);
		map.put("groupId", groupId);
		map.put("email", email);
		map.put("company", company);
		map.put("dept", dept);
		map.put("jobTitle", jobTitle);
		map.put("cellphone", cellphone);
		return map;
	}
}
