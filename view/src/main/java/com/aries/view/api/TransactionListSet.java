package com.aries.view.api;

import com.aries.view.api.data.TransactionData;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class TransactionListSet {
    @JsonProperty("result") List<TransactionData> list;

    public List<TransactionData> getList() {
        return list;
    }

    public void setList(List<TransactionData> list) {
        this.list = list;
    }
}
