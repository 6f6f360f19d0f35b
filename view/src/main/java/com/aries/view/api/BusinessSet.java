package com.aries.view.api;

import com.aries.view.api.data.Business;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class BusinessSet {
    @JsonProperty("result") List<Business> list;

    public List<Business> getList() {
        return list;
    }

    public void setList(List<Business> list) {
        this.list = list;
    }
}
