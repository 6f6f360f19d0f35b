/*
 * Applies the SERVICE_GUID_RETURN patch to methods listed under service_guid_return. perform
 * checks the inherited filter and then looks the class up by exact name in returnSelector.
 * PatchExecutor applies the patch through a PatchCallbackBasic built on that same filter. refresh
 * rebuilds the selector and refreshes the filter.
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

/**
 * Provides point-cut for transaction-id creation from returning-value of 
 * specified method.
 * 
 * @see ServiceGuidParameterPointCut
 */
public class ServiceGuidReturnPointCut extends AbstractPointCut {
    
    public ServiceGuidReturnPointCut() {
        patchExecutor = new PatchExecutor( getClass().getSimpleName(), BCI_TYPE.SERVICE_GUID_RETURN );
        // The callback is built before refresh runs, but refresh only refreshes the filter object
        // and never replaces it.
        returnCallback = new PatchCallbackBasic( pointCutFilter );
        refresh();
    }
    
    private ClassPointCutMap returnSelector;
    private PatchCallback returnCallback;
    
    @Override
    public void refresh() {
        returnSelector = ClassPointCutMap.fromSpecs( 
            ConfigCache.getValues( "service_guid_return" )
        );
        pointCutFilter.refresh();
    }
    
    @Override
    public boolean perform( ClassLoader loader, Class clazz, 
        byte[] bb, ClassWrapper cr
     ) {        
        if ( ! filter().allow( cr ) ) {
            return false;
        }
        
        // Returns null for any class not named in the configuration, and perform then returns
        // false.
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
