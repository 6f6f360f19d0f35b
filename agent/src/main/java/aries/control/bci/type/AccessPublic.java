/*
 * Singleton type descriptor whose patch is an AsmPublic; it sets no target class or hook names, so
 * every TypeSuper default stays null.
 */
package aries.control.bci.type;

import aries.control.bci.AsmPublic;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;

public class AccessPublic extends TypeSuper implements BCI_TYPE.IType {

    public static final BCI_TYPE.IType TYPE = new AccessPublic();
    
    private AccessPublic() {

    }

    @Override
    public String getType() {
        return "access_public";
    }

    @Override
    public Patch create() {
        return new AsmPublic();
    }

}
