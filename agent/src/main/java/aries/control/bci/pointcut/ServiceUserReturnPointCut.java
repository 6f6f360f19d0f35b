/*
 * Patches the methods configured under service_user_return, one class at a time. perform applies
 * the pointcut filter and looks up a selector by exact class name. Only if one exists does it pass
 * that selector to the patch executor, together with a basic callback built from the pointcut
 * filter.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchCallbackBasic;
import aries.control.bci.PatchExecutor;
import aries.control.pointcut.ClassPointCutMap;
import aries.control.pointcut.MethodPointCut2;
import aries.org.objectweb.asm.extend.ClassWrapper;

public class ServiceUserReturnPointCut extends AbstractPointCut {
    
    private ClassPointCutMap returnSelector;
    private PatchCallback returnCallback;
    
    public ServiceUserReturnPointCut() {
        patchExecutor = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.SERVICE_USER_RETURN);
        // Created before refresh and kept across refreshes; only the selector is rebuilt.
        this.returnCallback = new PatchCallbackBasic(this.pointCutFilter);
        refresh();
    }
    
    @Override
    public void refresh() {
        returnSelector = ClassPointCutMap.fromSpecs(ConfigCache.getValues("service_user_return"));
        filter().refresh();
    }

    @Override
    public boolean perform(ClassLoader loader, Class classBeingRedefined, 
            byte[] classfileBuffer, ClassWrapper classWrapper) {
        if(!filter().allow(classWrapper)) {
            return false;
        }
        
        final MethodPointCut2 selector = returnSelector.getPointCut(classWrapper.getClassName());
        
        // A class with no selector returns false without reaching the executor.
        return (selector != null) && patchReturn(classWrapper, selector);
    }
    
    private boolean patchReturn(ClassWrapper classWrapper,
            MethodPointCut2 methodPointCut) {
        return patchExecutor.patch(classWrapper, methodPointCut, this.returnCallback);
    }

}
