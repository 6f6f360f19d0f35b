/*
 * Traces JNDI lookups by patching the lookup methods of concrete naming-context classes. These are
 * javax.naming.InitialContext, when enable_reserved_context_pointcut is on (default true), and any
 * class listed in naming_context_class. Both checks reject interfaces, so only concrete classes
 * are instrumented.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.config.AgentConfigValueDef;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.DummyFilter;
import aries.control.pointcut.MethodFilter;
import aries.control.pointcut.MethodPointCut2;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.util.StringSet;

/**
 * JNDI系のBCI(InitialContext.lookupのトレス)
 */
public class ContextPointCut extends AbstractDefaultPointCut {

    public static final String LOOKUP_METHOD = "lookup";

    public ContextPointCut() {
        patchExecutor = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.CONTEXT);
        // The filter is set before refresh() so that it exists when refresh runs.
        pointCutFilter = new DummyFilter();
        refresh();
    }

    public boolean perform(ClassLoader cl, Class clazz, byte[] data/*unused*/, ClassWrapper classWrapper) {
        if (!filter().allow(classWrapper)) {
            return false;
        }
        // A class must qualify by at least one route; for example, an interface named in
        // naming_context_class is rejected by both.
        if (!isReservedContext(classWrapper.isInterface(), classWrapper.getClassName())
            && !isNamingContext(classWrapper.isInterface(), classWrapper.getClassName())) {
            return false;
        }
        return patchLookup(classWrapper);
    }

    private boolean patchLookup(ClassWrapper classWrapper) {
        // A null point cut is passed because methods are selected by name alone in the callback
        // below.
        return patchExecutor.patch(classWrapper, null, new PatchCallback() {

            public boolean condition(MethodWrapper methodWrapper, ClassWrapper classWrapper, MethodPointCut2 pc) {
                return MethodFilter.matchesMethodName(classWrapper, methodWrapper, LOOKUP_METHOD);
            }

            public boolean patch(MethodWrapper methodWrapper, Patch patch, ClassWrapper classWrapper) {
                return patch.patch(methodWrapper);
            }
        });
    }

    private boolean isReservedContext(boolean isInterface, String className) {
        return !isInterface
            && ConfigCache.getBoolean("enable_reserved_context_pointcut", true)
            && "javax.naming.InitialContext".equals(className);
    }

    private boolean isNamingContext(boolean isInterface, String className) {
        // The set is read from ConfigCache on every call, so a config change affects the next
        // class examined. AgentConfigValueDef.naming_context_class is the fallback.
        StringSet namingContext = ConfigCache.getStringSet("naming_context_class", AgentConfigValueDef.naming_context_class);
        return !isInterface && namingContext.contains(className);
    }
}
