/*
 * Applies the SERVICE_GUID_PARAMETER patch to methods configured under service_guid_param. refresh
 * reads one table that both builds the class selector and sets the ordered callback's parameters.
 * perform passes that selector to a PerformExecutor wired to this point-cut, its executor and the
 * callback.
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

/**
 * Provides point-cut for transaction-id creation when method is called.
 * 
 * @see ServiceGuidReturnPointCut
 */
public class ServiceGuidParameterPointCut extends AbstractPointCut {
    
    public ServiceGuidParameterPointCut() {
        patchExecutor = new PatchExecutor( getClass().getSimpleName(), BCI_TYPE.SERVICE_GUID_PARAMETER );
        // The callback receives the inherited filter, since this class assigns none of its own.
        paramCallback = new PatchCallbackWithOrder( pointCutFilter );
        performer = new PerformExecutor( this, patchExecutor, paramCallback );
        refresh();
    }
    
    private ClassPointCutMap paramSelector;
    private final PatchCallbackWithOrder paramCallback;
    
    private final PerformExecutor performer;
    
    @Override
    public void refresh() {
        // The same table feeds both the selector and the callback, so the two agree after every
        // refresh.
        StringKeyHashtable paramOrder = ConfigCache.getHashtableForValues( "service_guid_param" );
        paramSelector = ClassPointCutMap.fromTable( paramOrder );
        paramCallback.setParameter( paramOrder );
        filter().refresh();
    }
    
    @Override
    public boolean perform( ClassLoader loader, Class clazz, 
        byte[] bb, ClassWrapper cr
     ) {        
        return performer.perform( cr, paramSelector );
    }
        
}
