/*
 * Entry point that clears ConfigValue.enable_oem first, then hands its arguments to
 * com.aries.view.Main.main.
 */
package com.draredor.view;

import com.aries.view.config.ConfigValue;

public class Main {
	public static void main(String[] args) {
		ConfigValue.enable_oem = false;
		
		com.aries.view.Main.main(args);
	}
}
