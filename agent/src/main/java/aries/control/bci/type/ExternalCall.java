/*
 * Singleton type descriptor for external call tracing. AsmExternalCall builds its patch, and hooks
 * call ProfileExternalCall's start and end with the explicit descriptors given below.
 */
package aries.control.bci.type;

import aries.base.profile.ProfileExternalCall;
import aries.control.bci.AsmExternalCall;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;

public class ExternalCall extends TypeSuper implements BCI_TYPE.IType {

    public static final BCI_TYPE.IType TYPE = new ExternalCall();
    
    private ExternalCall() {
        String className = ProfileExternalCall.class.getName();
        this.className = className;
    }
    
    @Override
    public String getType() {
        return "external_call";
    }

    @Override
    public Patch create() {
        return new AsmExternalCall.Builder("_j5_jf1_", this).build();
    }

    @Override
    public String start() {
        return "start";
    }

    @Override
    public String startSignature() {
        // JVM descriptor: the parameters are byte, int, String, int, String and
        // aries.base.Parameter, and the return type is Object. It must match
        // ProfileExternalCall.start exactly.
        return "(BILjava/lang/String;ILjava/lang/String;Laries/base/Parameter;)Ljava/lang/Object;";
    }

    @Override
    public String end() {
        return "end";
    }
    
    @Override
    public String endSignature() {
        // JVM descriptor: the parameters are Object, Object and Throwable, and the return type is
        // void. It must match ProfileExternalCall.end exactly.
        return "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Throwable;)V";
    }

}
