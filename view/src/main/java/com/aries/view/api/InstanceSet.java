package com.aries.view.api;

import com.aries.view.api.data.Instance;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class InstanceSet {
    @JsonProperty("result") List<Instance> list;

    public List<Instance> getList() {
        return list;
    }

    public void setList(List<Instance> list) {
        this.list = list;
    }
}
