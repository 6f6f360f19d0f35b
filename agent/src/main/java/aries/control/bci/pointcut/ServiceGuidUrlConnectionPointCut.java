/*
 * Applies the SERVICE_GUID_URL_CONNECTION patch to classes listed under
 * service_guid_urlconnection. After the inherited filter accepts a class, an exact class-name
 * lookup chooses the point-cut. An inline callback then patches each method that is hookable and
 * matches that point-cut.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.bci.ASMPointCutUtil;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.pointcut.ClassPointCutMap;
import aries.control.pointcut.MethodFilter;
import aries.control.pointcut.MethodPointCut2;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

/**
 * Provides point-cut for transaction-id creation on URLConnection classes.
 */
public class ServiceGuidUrlConnectionPointCut extends AbstractDefaultPointCut {
    
    public ServiceGuidUrlConnectionPointCut() {
        patchExecutor = new PatchExecutor( 
            getClass().getSimpleName(), BCI_TYPE.SERVICE_GUID_URL_CONNECTION 
        );
        // Without this call urlConnectionSelector would still be null when perform first uses it.
        refresh();
    }
    
    private ClassPointCutMap urlConnectionSelector;
    
    @Override
    public void refresh() {
        urlConnectionSelector = ClassPointCutMap.fromSpecs( 
            ConfigCache.getValues( "service_guid_urlconnection" )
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
        
        // Only an exact class-name entry yields a point-cut; any other class returns false.
        MethodPointCut2 mpc = urlConnectionSelector.getPointCut( cr.getClassName() );
        if ( mpc != null ) {
            return patchUrlConnection( cr, mpc );
        }
        return false;
    }
    
    private boolean patchUrlConnection( ClassWrapper cr, final MethodPointCut2 mpc ) {
        return patchExecutor.patch( cr, mpc, new PatchCallback() {
            @Override
            public boolean condition(MethodWrapper mr, ClassWrapper cr, MethodPointCut2 mpc) {
                // The hook check gets only the class name and the method, so neither the point-cut
                // filter nor an access mask affects which methods qualify.
                return MethodFilter.isHookableMethod( cr.getClassName(), mr ) &&
                    ASMPointCutUtil.isMethodOk( mr, mpc );
            }

            @Override
            public boolean patch(MethodWrapper mr, Patch patch, ClassWrapper cr) {
                return patch.patch( cr, mr );
            }
        });
    } 
}
