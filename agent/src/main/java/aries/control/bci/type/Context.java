/*
 * Singleton type descriptor whose patch comes from AsmContext and whose hook is the wrap method of
 * ProfileContext. No start signature is given, so the TypeSuper null default applies.
 */
package aries.control.bci.type;

import aries.base.jdk.ProfileContext;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.async.AsmContext;

public class Context extends TypeSuper implements BCI_TYPE.IType {

    public static final BCI_TYPE.IType TYPE = new Context();
    
    private Context() {
        String className = ProfileContext.class.getName();
        this.className = className;
    }
    
    @Override
    public String getType() {
        return "context";
    }

    @Override
    public Patch create() {
        return new AsmContext.Builder(this).build();
    }

    @Override
    public String start() {
        return "wrap";
    }
    
    
}
