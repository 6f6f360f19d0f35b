/*
 * Sets the global platform from the second command-line argument when exactly two arguments are
 * given; any other count leaves the platform unchanged.
 */
package com.aries.view;

import com.aries.view.core.Perspective;

public class PerspectiveInitializer {
    static void initialize(String[] args) {
        if(args.length == 2) {
            String requestPlatform = args[1];
            // Only an exact lowercase match passes, and valueOf then needs enum constants with
            // exactly these names; any other value is only logged.
            if(requestPlatform.equals("java") || requestPlatform.equals("php") || requestPlatform.equals("net")) {
                Perspective.currentPlatform = Perspective.Platform.valueOf(requestPlatform);
                Logger.info("PlatForm : " + requestPlatform);
            } else {
                Logger.info("Invalid PlatForm : " + requestPlatform);
            }
        }
    }
}
