/*
 * Jackson wrapper under "result" whose setter takes a single record rather than a list.
 */
package com.aries.view.api;

import com.aries.view.api.data.PiSqlData;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class PiSqlSet {
    @JsonProperty("result") List<PiSqlData> list;

    public List<PiSqlData> getList() {
        return list;
    }

    /**
     * Replaces any earlier list with a new one-element list; a null argument yields a list holding
     * null.
     */
    public void setList(PiSqlData piSqlData) {
        List<PiSqlData> tmpList = new ArrayList<>();
        tmpList.add(piSqlData);
        this.list = tmpList;
    }
}
