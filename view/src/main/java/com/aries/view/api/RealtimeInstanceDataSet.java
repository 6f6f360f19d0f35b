/*
 * Maps a list of realtime instance records to the JSON key "result"; a list that is never set
 * stays null.
 */
package com.aries.view.api;

import com.aries.view.api.data.RealtimeInstanceData;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class RealtimeInstanceDataSet {
    @JsonProperty("result") List<RealtimeInstanceData> list;

    public List<RealtimeInstanceData> getList() {
        return list;
    }

    public void setList(List<RealtimeInstanceData> list) {
        this.list = list;
    }
}
