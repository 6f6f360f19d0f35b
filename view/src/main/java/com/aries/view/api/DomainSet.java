package com.aries.view.api;

import com.aries.view.api.data.Domain;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DomainSet {
    @JsonProperty("result") List<Domain> list;

    public List<Domain> getList() {
        return list;
    }

    public void setList(List<Domain> list) {
        this.list = list;
    }
}
