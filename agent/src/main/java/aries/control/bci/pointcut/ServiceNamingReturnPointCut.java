/*
 * Applies the SERVICE_NAMING_RETURN patch to methods listed under profile_service_name_return. A
 * class must pass both ServicePointCutFilter and ServiceNamingReturnFilter before an exact
 * class-name lookup in returnSelector picks the point-cut. PatchExecutor then applies the patch
 * through a PatchCallbackBasic built on ServicePointCutFilter. refresh rebuilds the selector and
 * refreshes both filters.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.ClassFilter;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchCallbackBasic;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.ServiceNamingReturnFilter;
import aries.control.bci.filter.ServicePointCutFilter;
import aries.control.pointcut.ClassPointCutMap;
import aries.control.pointcut.MethodPointCut2;
import aries.org.objectweb.asm.extend.ClassWrapper;

/**
 * Provides point-cut for registering application-event discovery 
 * from returning value of specified method.
 * 
 * @see ServiceAppendNamingReturnPointCut
 * @see ServiceGuidReturnPointCut
 */
public class ServiceNamingReturnPointCut extends AbstractPointCut {
    
    public ServiceNamingReturnPointCut() {
        patchExecutor = new PatchExecutor( 
            getClass().getSimpleName(), BCI_TYPE.SERVICE_NAMING_RETURN 
         );
        pointCutFilter = new ServicePointCutFilter();
        // Constructed after pointCutFilter is set, so the callback gets the ServicePointCutFilter.
        returnCallback = new PatchCallbackBasic( pointCutFilter );
        // This second filter is checked only in perform and is not passed to the callback.
        returnFilter = new ServiceNamingReturnFilter();
        refresh();
    }
    
    private ClassPointCutMap returnSelector;
    private PatchCallback returnCallback;
    
    private final ClassFilter returnFilter;
    
    @Override
    public void refresh() {        
        returnSelector = ClassPointCutMap.fromSpecs( 
            ConfigCache.getValues( "profile_service_name_return" )
         );
        filter().refresh();  
        returnFilter.refresh(); 
    }
    
    @Override
    public boolean perform( ClassLoader loader, Class clazz, 
        byte[] bb, ClassWrapper cr
     ) {        
        // Both filters must accept the class; if either one rejects it, no lookup or patching
        // happens.
        if ( ! ( filter().allow( cr ) && returnFilter.allow( cr ) ) ) {
            return false;
        }
        
        MethodPointCut2 mpc = returnSelector.getPointCut( cr.getClassName() );
        if ( mpc != null ) {
            return patchReturn( cr, mpc );
        }
        return false;
    }
    
    private boolean patchReturn( ClassWrapper cr, MethodPointCut2 mpc ) {
        // Which methods get patched is decided by the executor together with the callback, which
        // wraps ServicePointCutFilter.
        return patchExecutor.patch( cr, mpc, returnCallback );
    }
   
}
