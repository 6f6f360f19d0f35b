/*
 * Wraps realtime business records for JSON under "result"; the field is package-private, so code
 * in the same package can set it directly.
 */
package com.aries.view.api;

import com.aries.view.api.data.RealtimeBusinessData;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class RealtimeBusinessDataSet {
    @JsonProperty("result") List<RealtimeBusinessData> list;

    public List<RealtimeBusinessData> getList() {
        return list;
    }

    public void setList(List<RealtimeBusinessData> list) {
        this.list = list;
    }
}
