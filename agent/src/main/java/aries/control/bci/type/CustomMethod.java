/*
 * Singleton type descriptor for custom method profiling: AsmServiceProfile builds its patch with
 * this type's prefix, and hooks call ProfileCustomMethod's start and end.
 */
package aries.control.bci.type;

import aries.base.profile.ProfileCustomMethod;
import aries.control.bci.AsmServiceProfile;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;

public class CustomMethod extends TypeSuper implements BCI_TYPE.IType {

    public static final BCI_TYPE.IType TYPE = new CustomMethod();
    
    private CustomMethod() {
        className = ProfileCustomMethod.class.getName();
    }
    
    @Override
    public String getType() {
        return "custom";
    }

    @Override
    public Patch create() {
        // Service uses the same builder but adds a reject method; this one passes only its own
        // prefix and the descriptor.
        return new AsmServiceProfile.Builder("_j5_jf4_", this).build();
    }

    @Override
    public String start() {
        return "start";
    }
    
    @Override
    public String end() {
        return "end";
    }    

}
