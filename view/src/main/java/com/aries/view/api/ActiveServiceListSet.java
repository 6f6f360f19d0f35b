/*
 * Wraps active-service records for Jackson under the JSON key "result"; the setter stores the
 * given list itself, not a copy.
 */
package com.aries.view.api;

import com.aries.view.api.data.ActiveServiceData;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ActiveServiceListSet {
    @JsonProperty("result") List<ActiveServiceData> list;

    public List<ActiveServiceData> getList() {
        return list;
    }

    public void setList(List<ActiveServiceData> list) {
        this.list = list;
    }
}
