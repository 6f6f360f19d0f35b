package com.aries.view.api;

import com.aries.view.api.data.EventData;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class EventListSet {
    @JsonProperty("result") List<EventData> list;

    public List<EventData> getList() {
        return list;
    }

    public void setList(List<EventData> list) {
        this.list = list;
    }
}
