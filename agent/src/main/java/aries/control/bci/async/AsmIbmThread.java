/*
 * Instruments thread initialization on IBM VMs. In the method named initialize with the (boolean,
 * ThreadGroup, Thread, AccessControlContext) signature, a hook call built by the inherited
 * createStartCall is inserted before each return and given the Thread argument. patch(byte[])
 * parses the class and, when SystemProperty.IBM_VM is false, only re-serializes it. Otherwise it
 * runs instrumentInitMethods. Then, while enable_detect_oom_on_thread is on (true by default), it
 * also runs the inherited patch(ClassWrapper, String, BCI_TYPE) with the Builder's target class
 * and type.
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

public class AsmIbmThread extends ThreadCommon {

    private static final String initFunc = "initialize";
    private static final String initFuncSig = "(ZLjava/lang/ThreadGroup;Ljava/lang/Thread;Ljava/security/AccessControlContext;)V";
    private static final String threadType = "Ljava/lang/Thread;";

    private final Builder builder;

    private AsmIbmThread(final Builder builder) {
        this.builder = builder;
    }

    public static class Builder implements IBuilder {

    	private final String targetClass;
        private final BCI_TYPE type;

    	public Builder(final String targetClass, final BCI_TYPE type) {
    		this.targetClass = targetClass;
            this.type = type;
        }

        @Override
        public AsmIbmThread build() {
            return new AsmIbmThread(this);
        }
    }

    /**
     * "initialize"メソッドを加工します
     */
    private void instrumentInitMethods(final ClassWrapper cw) {
        for (final MethodWrapper mw : (List<MethodWrapper>) cw.methodWrappers) {
            // Methods that HookingUtil.isOverMethodBytes flags for the hook class are skipped
            // before the name check.
            if (HookingUtil.isOverMethodBytes(this.builder.type.getClassName(), mw)) {
                continue;
            }
            // Both the name and the full descriptor must match, so an overload of initialize with
            // other parameters is not touched.
            if (!initFunc.equals(mw.method.name) || !initFuncSig.equals(mw.method.desc)) {
                continue;
            }
            this.patch(mw.method);
        }
    }

    @Override
    public boolean patch(final ClassWrapper cw) {
    	// Delegates to the ThreadCommon variant, using the target class name and type kept by the
    	// Builder.
    	return this.patch(cw, this.builder.targetClass, this.builder.type);
    }
    /**
     * @param bytes
     *            対象のクラスの中身
     * @return 加工後の対象のクラス
     */
    @Override
    public byte[] patch(final byte[] bytes) {
        final ClassWrapper cw = ASMUtil.parse(bytes);
        if (!SystemProperty.IBM_VM) {
            return ASMUtil.toBytes(cw);
        }
        this.instrumentInitMethods(cw);
        if (ConfigCache.getBoolean("enable_detect_oom_on_thread", true)) {
            this.patch(cw);
        }
        return ASMUtil.toBytes(cw);
    }
    
    /**
     * 各returnの直前に、引数のThreadを渡すフック呼び出しを挿入します
     * @param mvn
     */
    public boolean patch(final MethodNode mvn) {
        // Only the first Thread-typed parameter is used, and its 1-based position is kept in
        // argvClassIndex. With initFuncSig the Thread is argument 2, so argvClassIndex becomes 3
        // and argumentIds[3] is the slot loaded for the hook.
        if (!ASMUtil.checkTarget(mvn))
            return false;
        // threadオブジェクトの特定
        int argvClassIndex = -1;
        final Type[] arguments = Type.getArgumentTypes(mvn.desc);
        for (int argvIndex = 0, arglen = arguments.length; argvIndex < arglen; ++argvIndex) {
            final String value = arguments[argvIndex].getDescriptor();
            if (argvClassIndex < 0 && threadType.equals(value)) {
                argvClassIndex = 1 + argvIndex;
            }
        }
        // Without a Thread parameter nothing is inserted; this is logged and reported as false.
        if (argvClassIndex < 0) {
            Logger.info("can't trace Thread init");
            return false;
        }
        final int[] argumentIds = ASMUtil.getFixedArgumentIndices(mvn);
        final InsnList instructions = mvn.instructions;
        for (final Iterator it = instructions.iterator(); it.hasNext();) {
            final AbstractInsnNode instruction = (AbstractInsnNode) it.next();
            if (ASMUtil.isReturnNode(instruction)) {
                instructions.insertBefore(instruction, //
                        this.createStartCall(argumentIds[argvClassIndex], this.builder.type));
            }
        }
        return true;
    }

}
