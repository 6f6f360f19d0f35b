package com.aries.view.api;

import com.aries.view.api.data.User;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class UserListSet {
    @JsonProperty("result") List<User> list;

    public List<User> getList() {
        return list;
    }

    public void setList(List<User> list) {
        this.list = list;
    }
}
