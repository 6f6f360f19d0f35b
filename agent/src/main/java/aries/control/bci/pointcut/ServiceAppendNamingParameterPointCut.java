/*
 * Builds a point cut that patches classes selected by the "service_append_naming_param"
 * configuration table. The constructor wires a PatchExecutor tagged
 * SERVICE_APPEND_NAMING_PARAMETER, a ServiceAppendNamingFilter, an ordered callback built on that
 * filter, and a PerformExecutor combining all three. It then calls refresh to load the
 * configuration. The wiring order matters because the callback needs the filter and the performer
 * needs the callback.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.PatchCallbackWithOrder;
import aries.control.bci.PatchExecutor;
import aries.control.bci.PerformExecutor;
import aries.control.bci.filter.ServiceAppendNamingFilter;
import aries.control.pointcut.ClassPointCutMap;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.util.StringKeyHashtable;

/**
 * Provides point-cut for application-event discovery.
 * 
 * @see ServiceNamingParameterPointCut
 * @see ServiceGuidParameterPointCut 
 */
public class ServiceAppendNamingParameterPointCut extends AbstractPointCut {
    
    private final PatchCallbackWithOrder orderedCallback;
    
    private final PerformExecutor performer;
    
    public ServiceAppendNamingParameterPointCut() {
        patchExecutor = new PatchExecutor( 
            getClass().getSimpleName(), BCI_TYPE.SERVICE_APPEND_NAMING_PARAMETER 
         );
        pointCutFilter = new ServiceAppendNamingFilter();
        orderedCallback = new PatchCallbackWithOrder( pointCutFilter );
        performer = new PerformExecutor( this, patchExecutor, orderedCallback );
        // Runs last because refresh uses orderedCallback, which must already be assigned.
        refresh();
    }
    
    private ClassPointCutMap paramSelector;
    
    @Override
    public void refresh() {
        StringKeyHashtable paramOrder = ConfigCache.getHashtableForValues( 
            "service_append_naming_param"
         );
        // The selector and the callback are built from the same table, so each refresh replaces
        // both together and keeps them consistent.
        paramSelector = ClassPointCutMap.fromTable( paramOrder );        
        orderedCallback.setParameter( paramOrder );
        filter().refresh();
    }
    
    @Override
    public boolean perform( ClassLoader loader, Class clazz, 
        byte[] bb, ClassWrapper cr
     ) {
        // The loader, class and byte arguments are not used here; only the wrapper and the current
        // selector reach the performer.
        return performer.perform( cr, paramSelector );
    }
}
