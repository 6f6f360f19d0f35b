/*
 * Applies the SERVICE_APPEND_NAMING patch to service methods chosen by five configuration lists:
 * exact classes, superclasses, interfaces, wildcard patterns and access specs. refresh rebuilds
 * each map from ConfigCache and then refreshes the filter. perform requires the class to pass
 * ServiceAppendNamingFilter and asks the inherited getSelector for a point-cut. PatchExecutor then
 * patches every method that the callback's condition accepts.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.bci.ASMPointCutUtil;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.CommonPointCutUtil;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.ServiceAppendNamingFilter;
import aries.control.pointcut.ClassPointCutMap;
import aries.control.pointcut.MethodFilter;
import aries.control.pointcut.MethodPointCut2;
import aries.control.pointcut.WildcardPointCutMap;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

/**
 * Provides point-cut for creating application-event.
 * 
 * @see ServiceAppendNamingReturnPointCut
 * @see ServiceAppendNamingParameterPointCut
 */
public class ServiceAppendNamingPointCut extends AbstractPointCut {
    
    public ServiceAppendNamingPointCut() {        
        patchExecutor = new PatchExecutor( 
            getClass().getSimpleName(), BCI_TYPE.SERVICE_APPEND_NAMING
         );
        pointCutFilter = new ServiceAppendNamingFilter();
        // Runs after the filter is assigned because refresh ends by refreshing that filter.
        refresh();
    }
    
    @Override
    public void refresh() {        
        // Each map replaces the previous one, so a value removed from configuration stops matching
        // after the next refresh.
        classPointCuts = ClassPointCutMap.fromSpecs( 
            ConfigCache.getValues( "service_append_naming_class" )
         );
        superPointCuts = ClassPointCutMap.fromSpecs( 
            ConfigCache.getValues( "service_append_naming_super" )
         );
        interfacePointCuts = ClassPointCutMap.fromSpecs( 
            ConfigCache.getValues( "service_append_naming_interface" )
         );
        // Patterns are built with fromSpecs2, while the three exact maps above use fromSpecs.
        patternPointCuts = WildcardPointCutMap.fromSpecs2( 
            ConfigCache.getValues( "service_append_naming_pattern" )
         );
        // The access specs are combined into one mask, which the callback's hook check receives.
        accessMask = CommonPointCutUtil.makeAccess( 
            ConfigCache.getValues( "service_append_naming_access" )
         );
        filter().refresh();
    }
    
    @Override
    public boolean perform( ClassLoader loader, Class clazz, 
        byte[] bb, ClassWrapper cr
     ) {        
        // Rejecting here skips the selector lookup for classes the filter does not allow.
        if ( ! filter().allow( cr ) ) {
            return false;
        }
        final MethodPointCut2 mpc = getSelector( cr );
        if ( mpc != null ) {
            return patchMatchingMethods( cr, mpc );
        }
        return false;
    }
    
    private boolean patchMatchingMethods( ClassWrapper cr, final MethodPointCut2 target ) {
        return patchExecutor.patch( cr, target, new PatchCallback() {
            
            @Override
            public boolean patch(MethodWrapper mr, Patch patch, ClassWrapper cr) {
                return patch.patch( cr, mr );
            }

            @Override
            public boolean condition(MethodWrapper mr, ClassWrapper cr, MethodPointCut2 target) {
                // Besides the filter, accessMask is passed to the hook check, and the method must
                // also match the selected point-cut.
                return MethodFilter.isHookable( ServiceAppendNamingPointCut.this.pointCutFilter, cr.getClassName(), mr,
                    ServiceAppendNamingPointCut.this.accessMask ) &&
                    ASMPointCutUtil.isMethodOk( mr, target )
                    ;
            }
        });
    }
    
}
