package com.aries.view;

/**
 * Extension type handler 기본.
 */
public interface ExtensionHandler {

	/**
	 * do something.
	 */
	void postHandle();
}
