/*
 * Carries error records under the JSON key "result"; setList replaces the field with the caller's
 * list.
 */
package com.aries.view.api;

import com.aries.view.api.data.ErrorData;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ErrorListSet {
    @JsonProperty("result") List<ErrorData> list;

    public List<ErrorData> getList() {
        return list;
    }

    public void setList(List<ErrorData> list) {
        this.list = list;
    }
}
