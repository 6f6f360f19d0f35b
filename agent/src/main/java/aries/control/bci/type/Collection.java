/*
 * Singleton type descriptor for collection instrumentation: AsmCollection builds its patch from
 * this descriptor, and injected calls target PlatformObjectCounter.
 */
package aries.control.bci.type;

import aries.base.PlatformObjectCounter;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.async.AsmCollection;

public class Collection extends TypeSuper implements BCI_TYPE.IType {

    public static final BCI_TYPE.IType TYPE = new Collection();
    
    private Collection() {
        className = PlatformObjectCounter.class.getName();
    }
    
    @Override
    public String getType() {
        return "collection";
    }

    @Override
    public Patch create() {
        return new AsmCollection.Builder(this).build();
    }
    
    @Override
    public String start() {
        return "add";
    }

    @Override
    public String startSignature() {
        // JVM descriptor for a method taking one java.util.Collection and returning void; it must
        // match the real add method exactly or the injected call cannot link.
        return "(Ljava/util/Collection;)V";
    }
    
    
}
