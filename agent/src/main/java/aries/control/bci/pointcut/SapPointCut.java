package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.bci.ASMCommon;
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
 * Provides point-cut for discovering SAP program names.
 */
public class SapPointCut extends AbstractPointCut {
    
    public SapPointCut() {
        patchExecutor = new PatchExecutor( getClass().getSimpleName(), BCI_TYPE.SAP_PROGRAM_NAME.create() );
        registerExternalCallType();
    }
    
    /**
     * Registers RfcIoOpenCntl as an external-call type and loads the point-cuts.
     */
    private void registerExternalCallType() {
        
        // The registration happens regardless of the configuration flags checked later in refresh.
        ASMCommon.putExternalCallType( 
            "com.sap.conn.rfc.engine.RfcIoOpenCntl", (byte) 19
        );
        
        refresh();
    }

    /**
     * Leaves classPointCuts empty unless both flags are set; enable_reserved_externalcall defaults
     * to false when it is absent.
     */
    private void applyReservedExternalCalls() {
        if ( ! ConfigCache.getBoolean( "enable_reserved_externalcall", false ) ) {
            return;
        }
        
        if ( ConfigCache.getBoolean( "enable_klugeye" ) ) {
            
            // patch RfcIoOpenCntl.ab_rfcid() as a reserved external call
            classPointCuts.addMethod( 
                "com.sap.conn.rfc.engine.RfcIoOpenCntl", "ab_rfcid()I" 
            );
        }
    }
    
    @Override
    public void refresh() {
        // The map is rebuilt from an empty spec list on every refresh, so a method added earlier
        // is dropped once the flags are turned off.
        classPointCuts = ClassPointCutMap.fromSpecs( new String[0] );
        applyReservedExternalCalls();
        pointCutFilter.refresh();
    }
    
    @Override
    public boolean perform( ClassLoader loader, Class clazz, 
        byte[] bb, ClassWrapper cr
     ) {
        if ( filter().allow( cr ) ) {
            // A null selector means no point-cut covers this class, so nothing is patched and
            // false is returned.
            final MethodPointCut2 mpc = getSelector( cr );
            if ( mpc != null ) {
                return patchSelected( cr, mpc );
            }
        }
        return false;
    }
    
    private boolean patchSelected( ClassWrapper cr, final MethodPointCut2 target ) {
        return patchExecutor.patch( cr, target, new PatchCallback() {
            
            @Override
            public boolean patch(MethodWrapper mr, Patch patch, ClassWrapper cr) {
                return patch.patch( cr, mr );
            }
                
            @Override
            public boolean condition(MethodWrapper mr, ClassWrapper cr, MethodPointCut2 target) {
                // A method qualifies only if it passes the filter's hook check and also matches
                // the selected point-cut's method spec.
                return MethodFilter.isHookable( SapPointCut.this.filter(), cr.getClassName(), mr ) &&
                    ASMPointCutUtil.isMethodOk( mr, target )
                    ;
            }
        });
    }
}
