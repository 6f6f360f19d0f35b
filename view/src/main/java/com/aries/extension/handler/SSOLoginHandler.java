package com.aries.extension.handler;

import com.draredor.view.adapter.model.JenniferUser;

import javax.servlet.http.HttpServletRequest;

/** A single sign-on extension: finds the user (id and password of a view user) in the request, or null. */
public interface SSOLoginHandler {
	JenniferUser preHandle(HttpServletRequest request);
}
