/*
 * Holds SQL and external-call status rows under the JSON key "result"; the annotation sits on its
 * own line but applies to the field below.
 */
package com.aries.view.api;

import com.aries.view.api.data.SqlAndExternalCallStatus;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class SqlAndExternalCallStatusListSet {
    @JsonProperty("result")
    List<SqlAndExternalCallStatus> list;

    public List<SqlAndExternalCallStatus> getList() {
        return list;
    }

    public void setList(List<SqlAndExternalCallStatus> list) {
        this.list = list;
    }
}
