/*
 * Names used to locate the agent's modules, packages, libraries and configuration files;
 * RUNTIME_MODULE_MAIN is the class that RuntimeModuleRunnable loads by name.
 */
package aries.base;

import java.io.File;

public final class ProductConstants {
    public static final String CONTROL_MODULE_MAIN = "aries.control.ModuleMain";
    public static final String RUNTIME_MODULE_MAIN = "aries.runtime.ModuleMain";

    public static final String START_PACKAGE = "aries.";
    public static final String START_BASE_PACKAGE = "aries.base";
    public static final String START_PREFIX_PACKAGE = "aries";

    public static String LIB_PREFIX = "jennifer";
    /**
     * Computed once when the class initialises, so a later assignment to LIB_PREFIX does not
     * change it; the same holds for the config file paths below.
     */
    public static String IMPL_LIB_PREFIX = LIB_PREFIX + ".impl";

    public static String ARCHIVE_PREFIX_PREFIX = "jennifer";

    public static String PRODUCT_TO_LOWERCASE = "Jennifer".toLowerCase();
    public static String PRODUCT_TO_UPPERCASE = "JENNIFER".toUpperCase();
    public static String DEFAULT_CONFIG_FILE = "." + File.separator + PRODUCT_TO_LOWERCASE + ".conf";

    public static String EMBEDDED_CONFIG_FILE = "config/" + ProductConstants.PRODUCT_TO_LOWERCASE + ".ctr.ini";

    private ProductConstants() {

    }
}
