/*
 * Jackson wrapper that puts DB metrics under "result"; the list is stored by reference, exactly as
 * passed.
 */
package com.aries.view.api;

import com.aries.view.api.data.DBMetrics;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DBMetricsSet {
    @JsonProperty("result") List<DBMetrics> list;

    public List<DBMetrics> getList() {
        return list;
    }

    public void setList(List<DBMetrics> list) {
        this.list = list;
    }
}
