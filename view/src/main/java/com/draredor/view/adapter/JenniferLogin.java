package com.draredor.view.adapter;

import com.draredor.view.adapter.model.JenniferUser;

/**
 * The callback interface used by the login plugin.
 */
public interface JenniferLogin {

    JenniferUser preHandle(String userName, String userLoginId);
    String redirect(String userName, String userId);
}
