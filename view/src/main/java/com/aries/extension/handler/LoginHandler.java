package com.aries.extension.handler;

import com.draredor.view.adapter.model.JenniferUser;

/** A login extension: checks the id and password given on the login page. */
public interface LoginHandler {
	/** The user to log in, or null to refuse. */
	JenniferUser preHandle(String id, String password);

	/** The menu to open after the login, or null for the user's default. */
	String redirect(String id, String password);
}
