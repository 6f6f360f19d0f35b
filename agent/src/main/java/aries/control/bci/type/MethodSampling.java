/*
 * Singleton type descriptor for sampled method profiling, built exactly like Method but aimed at
 * ProfileMethodSampling's start and end.
 */
package aries.control.bci.type;

import aries.base.profile.ProfileMethodSampling;
import aries.control.bci.AsmMethodProfile;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;

public class MethodSampling extends TypeSuper implements BCI_TYPE.IType {

    public static final BCI_TYPE.IType TYPE = new MethodSampling();
    
    private MethodSampling() {
        String className = ProfileMethodSampling.class.getName();
        this.className = className;
    }
    
    @Override
    public String getType() {
        return "method_sampling";
    }

    @Override
    public Patch create() {
        // The prefix is identical to Method's, so code that tells the two types apart must rely on
        // the type name or target class, not on this string.
        return new AsmMethodProfile.Builder("_j5_jf2_", this).build();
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
