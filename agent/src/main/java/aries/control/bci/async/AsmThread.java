/*
 * Works on the whole class: init is found by exact descriptor, the AccessControlContext variant
 * first and the four-argument one only when that yields false, and run is handed to ThreadCommon.
 * On an IBM VM the class is parsed and serialized back with no instrumentation. The name argument
 * for the start hook is located by scanning init's parameter types for the first String.
 */
package aries.control.bci.async;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.IBuilder;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.HookingUtil;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.AbstractInsnNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.MethodNode;
import aries.util.SystemProperty;

import java.util.Iterator;
import java.util.List;

/**
 * Calls the start hook with this and the thread name before each return of Thread.init,
 * and wraps run so that thrown Throwables reach the end hook.
 */
public class AsmThread extends ThreadCommon {
    private static final String INIT_METHOD = "init";
    private static final String INIT_DESC = "(Ljava/lang/ThreadGroup;Ljava/lang/Runnable;Ljava/lang/String;J)V";
    private static final String INIT_DESC_WITH_CONTEXT = "(Ljava/lang/ThreadGroup;Ljava/lang/Runnable;Ljava/lang/String;JLjava/security/AccessControlContext;)V";
    private static final String STRING_DESC = "Ljava/lang/String;";

    /**
     * hookName names the try/catch parts injected into run through ThreadCommon, and bciType names
     * the hook class and its methods.
     */
    private final Builder builder;


    private AsmThread(final Builder builder){
        this.builder = builder;
    }

    public static class Builder implements IBuilder {
        private final String hookName;
        private final BCI_TYPE bciType;

        public Builder(String hookName, BCI_TYPE bciType){
            this.hookName = hookName;
            this.bciType = bciType;
        }

        @Override
        public AsmThread build() {
            return new AsmThread(this);
        }
    }

    @Override
    public boolean patch(ClassWrapper cw) {
        return patch(cw, builder.hookName, builder.bciType);
    }

    @Override
    public byte[] patch(byte[] classBuffer) {
        ClassWrapper cw = ASMUtil.parse(classBuffer);
        if(SystemProperty.IBM_VM){
            return ASMUtil.toBytes(cw);
        }
        // findInitMethod returns false both when no init matches and when the match fails the
        // target check; either way the second descriptor is tried.
        if(!findInitMethod(cw, INIT_DESC_WITH_CONTEXT)) {
            findInitMethod(cw, INIT_DESC);
        }

        // The setting defaults to true, so run is wrapped unless it is turned off.
        if(ConfigCache.getBoolean("enable_detect_oom_on_thread", true))
            patch(cw);
        return ASMUtil.toBytes(cw);
    }


    private boolean findInitMethod(ClassWrapper cw, String descriptor) {
        for (MethodWrapper m : (List<MethodWrapper>) cw.methodWrappers) {
            // Methods that isOverMethodBytes flags for the hook class are skipped before the name
            // test.
            if(HookingUtil.isOverMethodBytes(builder.bciType.getClassName(), m)) continue;

            if(INIT_METHOD.equals(m.method.name) &&
                descriptor.equals(m.method.desc)){
                return instrumentInit(m.method);
            }
        }
        return false;
    }

    private boolean instrumentInit(MethodNode m) {
        if(!ASMUtil.checkTarget(m)) return false;

        // 1-based position of the String parameter; for INIT_DESC, (ThreadGroup, Runnable, String,
        // long), the String sits at i = 2, giving 3, and the context variant gives the same.
        int nameIdx = findStringArgIndex(m);
        if(nameIdx < 0){
            Logger.info("can't trace Thread init");
        }

        // The 1-based position indexes this array, and the chosen entry is the local slot that
        // createStartCall loads as the hook's second argument.
        int[] argList = ASMUtil.getFixedArgumentIndices(m);

        InsnList list = m.instructions;
        AbstractInsnNode current = null;
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            current = (AbstractInsnNode) iter.next();

            if(!ASMUtil.isReturnNode(current)){
                continue;
            }

            list.insertBefore(current, createStartCall(argList[nameIdx], builder.bciType));
        }

        return true;
    }

    private int findStringArgIndex(MethodNode m) {
        int index = -1;

        Type[] argTypes = Type.getArgumentTypes(m.desc);
        for(int i = 0, size = argTypes.length; i < size; i++){

            String desc = argTypes[i].getDescriptor();

            // The index < 0 test keeps the first String found; later String parameters do not
            // replace it.
            if(index < 0 && STRING_DESC.equals(desc)){
                index = i + 1;
            }
        }

        return index;
    }
}
