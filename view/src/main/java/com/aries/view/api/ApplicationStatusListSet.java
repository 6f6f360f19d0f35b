/*
 * Holds application status rows that Jackson maps to and from the "result" key; getList returns
 * null until a list is set.
 */
package com.aries.view.api;

import com.aries.view.api.data.ApplicationStatus;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ApplicationStatusListSet {
    @JsonProperty("result") List<ApplicationStatus> list;

    public List<ApplicationStatus> getList() {
        return list;
    }

    public void setList(List<ApplicationStatus> list) {
        this.list = list;
    }
}
