/*
 * Entry point that passes its arguments unchanged to com.aries.view.AdminUtil.main.
 */
package com.draredor.view;

public class AdminUtil {
	public static void main(String[] arguments) throws Exception {
		com.aries.view.AdminUtil.main(arguments);
	}
}
