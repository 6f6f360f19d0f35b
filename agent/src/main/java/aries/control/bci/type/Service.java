/*
 * Singleton type descriptor for service profiling: AsmServiceProfile builds its patch with its own
 * prefix and a reject method, and hooks call ProfileService's start and end.
 */
package aries.control.bci.type;

import aries.base.profile.ProfileService;
import aries.control.bci.AsmServiceProfile;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;

public class Service extends TypeSuper implements BCI_TYPE.IType {

    public static final BCI_TYPE.IType TYPE = new Service();
    
    private Service() {
        String className = ProfileService.class.getName();
        this.className = className;
    }
    
    @Override
    public String getType() {
        return "service";
    }

    @Override
    public Patch create() {
        // Unlike CustomMethod, this builder also registers the method named reject. No signatures
        // are set, so start and end keep the TypeSuper null descriptors.
        return new AsmServiceProfile.Builder("_j5_jf5_", this)
                .rejectMethod("reject")
                .build();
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
