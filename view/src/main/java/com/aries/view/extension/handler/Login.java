package com.aries.view.extension.handler;

import com.draredor.view.adapter.model.JenniferUser;

/** A login extension (older form of LoginHandler): checks the id and password given on the login page. */
public interface Login {
	JenniferUser preHandle(String id, String password);

	String redirect(String id, String password);
}
