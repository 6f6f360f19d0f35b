package aries.control.handler;

import aries.base.IModuleMain;

/**
 * Factory for reset listeners that delegate to a module.
 */
public class ModuleResetterFactory {

    /**
     * Create a ResetListener for the provided IModuleMain.
     *
     * @param moduleMain The IModuleMain instance to use for resetting modules
     * @return A new ResetListener that resets modules using moduleMain.reset()
     */
    public static ResetListener createModuleResetter(final IModuleMain moduleMain) {
        return new ResetListener() {
            @Override
            public void accept(String key) {
                moduleMain.reset(key);
            }
        };
    }
}
