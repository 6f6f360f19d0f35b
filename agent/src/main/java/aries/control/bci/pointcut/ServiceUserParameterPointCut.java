/*
 * Weaves the methods named in the service_user_param table, handing matching and patching to a
 * PerformExecutor that combines this pointcut, its patch executor and an ordered callback. refresh
 * reads the table once and gives it both to the selector and to the callback, so the two reflect
 * the same configuration.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.PatchCallbackWithOrder;
import aries.control.bci.PatchExecutor;
import aries.control.bci.PerformExecutor;
import aries.control.pointcut.ClassPointCutMap;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.util.StringKeyHashtable;

public class ServiceUserParameterPointCut extends AbstractPointCut {
    
    private final PatchCallbackWithOrder callbackWithOrder;
    private final PerformExecutor performExecutor;
    /**
     * Replaced on every refresh, so it is not final.
     */
    private ClassPointCutMap parameterSelector; 
    
    public ServiceUserParameterPointCut() {
        this.patchExecutor = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.SERVICE_USER_PARAMETER);
        // Built before refresh, which calls setParameter on it.
        this.callbackWithOrder = new PatchCallbackWithOrder(this.pointCutFilter);
        this.performExecutor = new PerformExecutor(this, patchExecutor, callbackWithOrder);
        
        refresh();
    }
    
    @Override
    public void refresh() {
        StringKeyHashtable parameter = ConfigCache.getHashtableForValues("service_user_param");
        this.parameterSelector = ClassPointCutMap.fromTable(parameter);
        this.callbackWithOrder.setParameter(parameter);
        filter().refresh();
    }

    @Override
    public boolean perform(ClassLoader loader, Class classBeingRedefined, 
            byte[] classfileBuffer, ClassWrapper classWrapper) {
        // There is no filter check here; the executor receives the class and the current selector.
        return performExecutor.perform(classWrapper, this.parameterSelector);
    }

}
