/*
 * Builds a point cut that works like the append-naming variant but is configured from the
 * "profile_service_name_param" table. Its callback is built on a ServicePointCutFilter. A second
 * filter, ServiceNamingParameterFilter, gates perform: classes that filter rejects return false
 * and never reach the PerformExecutor. refresh reloads the table and the selector, then refreshes
 * both filters.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.ClassFilter;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.PatchCallbackWithOrder;
import aries.control.bci.PatchExecutor;
import aries.control.bci.PerformExecutor;
import aries.control.bci.filter.ServiceNamingParameterFilter;
import aries.control.bci.filter.ServicePointCutFilter;
import aries.control.pointcut.ClassPointCutMap;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.util.StringKeyHashtable;

/**
 * Provides point-cut for application-event discovery.
 * 
 * @see ServiceAppendNamingParameterPointCut
 * @see ServiceGuidParameterPointCut 
 */
public class ServiceNamingParameterPointCut extends AbstractPointCut {
    
    private final PatchCallbackWithOrder paramCallback;
    
    private final PerformExecutor performer;
    
    public ServiceNamingParameterPointCut() {
        patchExecutor = new PatchExecutor( 
            getClass().getSimpleName(), BCI_TYPE.SERVICE_NAMING_PARAMETER 
         );
        pointCutFilter = new ServicePointCutFilter();
        paramCallback = new PatchCallbackWithOrder( pointCutFilter );
        performer = new PerformExecutor( this, patchExecutor, paramCallback );
        // Must be assigned before refresh() runs, because refresh calls paramFilter.refresh();
        // until this line the final field is still null, so that call would throw a
        // NullPointerException.
        paramFilter = new ServiceNamingParameterFilter();
        refresh();
    }
    
    private ClassPointCutMap paramSelector;
    
    private final ClassFilter paramFilter;
    
    @Override
    public void refresh() {        
        StringKeyHashtable paramOrder = ConfigCache.getHashtableForValues( 
            "profile_service_name_param"
         );
        paramSelector = ClassPointCutMap.fromTable( paramOrder );        
        paramCallback.setParameter( paramOrder );
         
        filter().refresh();
        // Both filters are refreshed so that configuration changes reach the gate as well as the
        // callback's filter.
        paramFilter.refresh();
    }

    @Override
    public boolean perform( ClassLoader loader, Class clazz, 
        byte[] bb, ClassWrapper cr
     ) {
        // A rejected class skips patching entirely, and the false result reports that no point cut
        // was applied.
        if ( ! paramFilter.allow( cr ) ) {
            return false;
        }
        
        return performer.perform( cr, paramSelector );
    }
    
}
