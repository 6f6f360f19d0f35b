/*
 * Lists the outcomes of a login or access attempt, each with a fixed English message read through
 * getMessage. SUCCESS and SUCCESS_TOKEN mean success, and the other constants give a reason for
 * refusal.
 */
package com.aries.view.web.def;

public enum AccessStatusDef {
    SUCCESS("Succeed"),
    SUCCESS_TOKEN("Token authentication"),
    FORCED_LOCKED_USER("User locked by administrator"),
    LOCKED_USER("Locked user with incorrect password"),
    SESSION_OVERFLOW("Login session count exceeded"),
    ACCESS_LIMITED_IP("Access limited IP"),
    UNAUTHORIZED_USER("Unauthorized users"),
    INVALID_USER("User who failed authentication"),
    PASSWORD_CHANGE_USER("Who should change their password"),
    WRONG_ACCESS("Only administrators can log in");

    private String _message;

    AccessStatusDef(String message) {
        _message = message;
    }

    public String getMessage() {
        return _message;
    }
}
