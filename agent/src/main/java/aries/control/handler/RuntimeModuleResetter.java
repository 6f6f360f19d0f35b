/*
 * Only keys listed in ExcludedPropertyKeys go to a resetter built for the runtime module; the
 * result tells whether the key was handed over.
 */
package aries.control.handler;

import aries.base.ModuleManager;

class RuntimeModuleResetter {
    static boolean resetModuleIfListed(String key) {
        if(ExcludedPropertyKeys.isExcludedProperty(key)) {
            ModuleResetterFactory.createModuleResetter(ModuleManager.getRuntimeModule()).accept(key);
            return true;
        }

        return false;
    }
}
