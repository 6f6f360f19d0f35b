/*
 * Wraps transaction data under the JSON key "result", exposing a list even though the setter
 * accepts only one record.
 */
package com.aries.view.api;

import com.aries.view.api.data.TransactionData;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class TransactionSet {
    @JsonProperty("result") List<TransactionData> list;

    public List<TransactionData> getList() {
        return list;
    }

    /**
     * Each call discards the previous list, so a list set through here never holds more than one
     * record.
     */
    public void setList(TransactionData transactionData) {
        List<TransactionData> tmpList = new ArrayList<>();
        tmpList.add(transactionData);
        this.list = tmpList;
    }
}
