/*
 * Applies the RMI_SEND_GUID patch to classes that RmiSendGuidFilter accepts. No method selector is
 * consulted. perform checks the class filter, then hands PatchExecutor a null target and a
 * callback that patches any method the same filter does not ignore.
 */
package aries.control.bci.pointcut;

import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.RmiSendGuidFilter;
import aries.control.pointcut.MethodPointCut2;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

/**
 * Provides pointcut for sending RMI GUID information.
 */
public class RmiSendGuidPointCut extends AbstractDefaultPointCut {
    
    public RmiSendGuidPointCut() {
        // The executor is keyed by this class's simple name and the RMI_SEND_GUID patch type.
        patchExecutor = new PatchExecutor( getClass().getSimpleName(), BCI_TYPE.RMI_SEND_GUID );
        pointCutFilter = new RmiSendGuidFilter();
        // Called last so that the filter assigned above is in place when the inherited refresh
        // runs.
        refresh();
    }
    
    @Override
    public boolean perform( ClassLoader loader, Class clazz, 
        byte[] bb, ClassWrapper cr
     ) {
        if ( filter().allow( cr ) ) {
            return patchRmiSendGuid( cr );
        }
        return false;
    }
    
    /**
     * Patches every method of the class that the filter does not ignore.
     */
    private boolean patchRmiSendGuid( ClassWrapper cr ) {
        // With a null target no MethodPointCut2 narrows the methods, so selection rests only on
        // the condition below, which ignores its mpc argument.
        return patchExecutor.patch( cr, null, new PatchCallback() {
            
            @Override
            public boolean patch(MethodWrapper mr, Patch patch, ClassWrapper cr) {
                return patch.patch( cr, mr );
            }
            
            @Override
            public boolean condition(MethodWrapper mr, ClassWrapper cr, MethodPointCut2 mpc) {
                return !pointCutFilter.ignore( mr );
            }
        });
    }
}
