/*
 * Applies the SERVICE_APPEND_NAMING_RETURN patch to methods listed under
 * service_append_naming_return. The point-cut is chosen only by an exact class-name lookup in
 * returnSelector. Once ServiceAppendNamingFilter accepts the class, PatchExecutor applies the
 * patch through a PatchCallbackBasic built on that same filter.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchCallbackBasic;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.ServiceAppendNamingFilter;
import aries.control.pointcut.ClassPointCutMap;
import aries.control.pointcut.MethodPointCut2;
import aries.org.objectweb.asm.extend.ClassWrapper;

/**
 * Provides point-cut for registering application-event discovery 
 * from returning value of specified method.
 * 
 * @see ServiceGuidReturnPointCut
 * @see ServiceNamingReturnPointCut
 */
public class ServiceAppendNamingReturnPointCut extends AbstractPointCut {
    
    public ServiceAppendNamingReturnPointCut() {  
        patchExecutor = new PatchExecutor( 
            getClass().getSimpleName(), BCI_TYPE.SERVICE_APPEND_NAMING_RETURN 
         );
        pointCutFilter = new ServiceAppendNamingFilter();
        // Built after the filter is assigned, so the callback holds the ServiceAppendNamingFilter.
        returnCallback = new PatchCallbackBasic( pointCutFilter );
        refresh();
    }
    
    private ClassPointCutMap returnSelector;
    private PatchCallback returnCallback;
    
    @Override
    public void refresh() {        
        // No superclass, interface or pattern maps are set here; only listed class names select
        // methods.
        returnSelector = ClassPointCutMap.fromSpecs( 
            ConfigCache.getValues( "service_append_naming_return" )
         );
        filter().refresh();
    }
    
    @Override
    public boolean perform( ClassLoader loader, Class clazz, 
        byte[] bb, ClassWrapper cr
     ) {        
        if ( ! filter().allow( cr ) ) {
            return false;
        }
        
        // A class that is not listed yields null, and the method returns false without patching.
        MethodPointCut2 mpc = returnSelector.getPointCut( cr.getClassName() );
        if ( mpc != null ) {
            return patchReturn( cr, mpc );
        }
        return false;
    }
    
    private boolean patchReturn( ClassWrapper cr, MethodPointCut2 mpc ) {
        return patchExecutor.patch( cr, mpc, returnCallback );
    }
   
}
